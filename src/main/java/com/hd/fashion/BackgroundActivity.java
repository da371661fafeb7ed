/*
 * Lets the user choose a background image and returns its path to the calling screen as the
 * background_path result extra. Categories come from the cached meta_data JSON, and the first one
 * opens at start. For a server category, DirectoryLoadTask first reads its image list from the
 * local DatabaseHelper cache. If that cache is empty, fetchDirectoryList requests the list over
 * HTTP: DirectoryResponseHandler stores the body in the shared responseJson field, and
 * DirectoryParseTask parses it, saves it and shows it. The Default category shows the incoming
 * image plus the meta_data backgrounds, and a gallery pick goes through CropActivity so the
 * cropped file becomes the result.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.DirectoryCategoryData;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.adapters.BackgroundAdapter;
import com.hd.fashion.adapters.CategoryAdapter;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.UriPathResolver;
import com.hd.fashion.typetoken.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.database.DatabaseHelper;
import com.hd.fashion.api.ApiUrls;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BackgroundActivity extends AdActivity {
    private String logTag = "BackgroundActivity";
    private TextView noMediaText;
    private RecyclerView categoryList;
    private RecyclerView backgroundList;

    private AsyncHttpClient httpClient;
    /**
     * Picture passed in by the caller, taken from crop_path when present and otherwise from
     * image_path; loadDefaultBackgrounds lists it first.
     */
    private String imagePath;
    /**
     * File chosen in the gallery; set in onActivityResult and checked for existence by openCrop
     * before cropping.
     */
    private File imageFile;
    private MetaDataCategory metaData;
    private ImageLoader imageLoader;
    private Dialog progressDialog;
    /**
     * Shared by several steps: it holds the meta_data JSON while categories or defaults load, then
     * the raw HTTP body passed from DirectoryResponseHandler to DirectoryParseTask; onFailure sets
     * it to null so that parsing is skipped.
     */
    private String responseJson;
    private Type responseType;

    /**
     * Local store of image paths keyed by category id; DirectoryLoadTask reads it and
     * DirectoryParseTask writes it.
     */
    private DatabaseHelper directoryCache = new DatabaseHelper(getHostActivity());
    /**
     * The single list handed to the background adapter by showBackgrounds; each loader clears or
     * refills it before calling showBackgrounds.
     */
    private ArrayList<String> backgroundPaths = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private BackgroundAdapter backgroundAdapter;
    /**
     * Filled by loadMetaDataCategories before the category adapter is built; an empty list means
     * the category row is hidden.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // When both extras are present, crop_path takes precedence over image_path.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")) {
            imagePath = getIntent().getExtras().getString("crop_path");
        } else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");
        }
        // Fills imageLoader, which must happen before the BackgroundAdapter below is
        // constructed with it, or the adapter gets null.
        initImageLoader();
        // Must run before categories is given to the adapter and before the size check further
        // down that decides which list opens first.
        loadMetaDataCategories();

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryList = (RecyclerView) findViewById(R.id.list_background_category);
        categoryList.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(getHostActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                processAd();
                // The adapter stores the tapped DirectoryCategoryData in the view tag; a null tag
                // does nothing.
                DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) view.getTag();
                if (directoryCategoryData != null) {
                    Logger.log(logTag, "directoryCategoryData category_id:" + directoryCategoryData.category_id);
                    Logger.log(logTag, "directoryCategoryData category_name:" + directoryCategoryData.category_name);
                    loadCategory(directoryCategoryData);
                }
            }
        });

        backgroundList = (RecyclerView) findViewById(R.id.list_background);
        backgroundList.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        backgroundAdapter = new BackgroundAdapter(imageLoader);
        backgroundList.setAdapter(backgroundAdapter);
        backgroundList.setHasFixedSize(true);
        backgroundAdapter.setListener(new BackgroundAdapter.BackgroundClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The tag holds an image path or URL; a null or empty tag leaves the screen open.
                String background_path = (String) view.getTag();
                if (background_path != null && background_path.length() != 0) {
                    Logger.log(logTag, "background_path::" + background_path);
                    Intent intent = new Intent();
                    intent.putExtra("background_path", background_path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // With categories, the first entry opens; it is a server category, because Default is
        // appended last. With none, the row is hidden and the default backgrounds are shown
        // directly.
        if (categories.size() != 0) {
            categoryList.setVisibility(View.VISIBLE);
            loadCategory(categories.get(0));
        } else {
            categoryList.setVisibility(View.GONE);
            loadDefaultBackgrounds();
        }

        ImageView addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(addPhotoListener);

        ImageView cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Ads are requested only while a network connection is available.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }
    }

    /**
     * Shows the no-media text when the list is empty and hides it otherwise, then passes the list
     * to the adapter; each loader calls this once backgroundPaths holds its final content.
     */
    private void showBackgrounds() {
        if (backgroundPaths != null && backgroundPaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE)
                noMediaText.setVisibility(View.GONE);
        } else {
            if (noMediaText.getVisibility() == View.GONE)
                noMediaText.setVisibility(View.VISIBLE);
        }
        backgroundAdapter.setPaths(backgroundPaths);
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled, so the caller receives no background_path.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /*---------------------------* View.OnClickListener addPhotoListener *------------------------------*/
    View.OnClickListener addPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                openImagePickerOrRequestPermission();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    };

    /*---------------------------* Show or hide the progress dialog *------------------------------*/
    private void showProgressDialog(boolean boolenable) {
        // Builds the dialog on first use and reuses it later, so repeated calls with true never
        // stack dialogs. False cancels and hides the single instance. The dialog cannot be
        // dismissed by the user while a load runs.
        try {
            if (boolenable) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setCancelable(false);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e1) {
            try {
                Logger.logException(e1);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /*---------------------------* Load Background Category Array List from cached meta data *-----------------------*/
    private void loadMetaDataCategories() {
        // Parses the cached meta_data JSON and copies its background categories. A Default entry
        // with id directory_default is appended only when at least one category came back. For
        // example, two server categories give a list of three with Default last; with none,
        // categories stays empty and onCreate hides the row.
        responseJson = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.log(logTag, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);
            if (metaData != null && metaData.background_categoryDatas != null && !metaData.background_categoryDatas.isEmpty()) {
                Logger.log(logTag, "background_categoryDatas:" + metaData.background_categoryDatas.size());
                categories.addAll(metaData.background_categoryDatas);
            }
            if (categories.size() > 0) {
                DirectoryCategoryData directoryCategoryData = new DirectoryCategoryData();
                directoryCategoryData.dir_path = "";
                directoryCategoryData.category_id = "directory_default";
                directoryCategoryData.category_name = "Default";
                categories.add(directoryCategoryData);
            }
        }
    }

    /*---------------------------* Load Background Data Array List from cached meta data *-----------------------*/
    private void loadDefaultBackgrounds() {
        // Rebuilds backgroundPaths for the Default category: the incoming image first, then the
        // meta_data backgrounds in their JSON order.
        backgroundPaths.clear();
        if (imagePath != null && imagePath.length() != 0) {
            if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
                backgroundPaths.add(imagePath);
            } else
                backgroundPaths.add("file:///" + imagePath);
        }
        responseJson = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.log(logTag, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);
            if (metaData != null && metaData.backgroundsDatas != null && !metaData.backgroundsDatas.isEmpty()) {
                Logger.log(logTag, "backgroundArrayList:" + metaData.backgroundsDatas.size());
                backgroundPaths.addAll(metaData.backgroundsDatas);
            }
        }
        showBackgrounds();
    }

    /**
     * First step for a server category: reads the cached paths off the main thread while the
     * progress dialog shows. Whether anything was found decides between showing the cache and
     * going to the network.
     */
    private class DirectoryLoadTask extends AsyncTask<Void, Void, DirectoryCategoryData> {

        DirectoryCategoryData directory;
        ArrayList<String> cachedPaths = new ArrayList<>();

        DirectoryLoadTask(DirectoryCategoryData directory) {
            this.directory = directory;
        }

        /*---------------------------* onPreExecute *------------------------------*/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                // Read here and shown on the main thread, so a category tapped meanwhile is not mixed in.
                cachedPaths = directoryCache.getDirectoryImagePaths(directory.category_id);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Returns the category it was given, so the main-thread step knows what to fetch if
            // the cache is empty; on a read error, cachedPaths stays the empty list from its
            // initializer.
            return directory;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData directoryCategoryData) {
            onDirectoryLoaded(directoryCategoryData);
        }

        /**
         * Replaces the list with the cached paths. An empty cache, or a failed read, calls
         * fetchDirectoryList for the same category, which fills the list later through
         * DirectoryParseTask.
         */
        protected void onDirectoryLoaded(DirectoryCategoryData directoryCategoryData) {
            super.onPostExecute(directoryCategoryData);
            // close the progress dialog
            showProgressDialog(false);
            backgroundPaths.clear();
            backgroundPaths.addAll(cachedPaths);
            if (backgroundPaths.size() > 0) {
                // updating UI from Background Array List
                showBackgrounds();
            } else {
                fetchDirectoryList(directoryCategoryData);
            }
        }
    }

    /*---------------------------* Load Directory Data Array List in background thread *-----------------------*/
    private class DirectoryParseTask extends AsyncTask<Void, Void, Void> {

        /**
         * Category the fetched paths belong to; its category_id is the cache key they are saved
         * under.
         */
        DirectoryCategoryData directory;
        /**
         * Stays null unless a non-empty JSON array was parsed; onPathsSaved then leaves the list
         * as it was.
         */
        ArrayList<String> parsedPaths;

        DirectoryParseTask(DirectoryCategoryData directory) {
            this.directory = directory;
        }

        /*---------------------------* onPreExecute *------------------------------*/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the shared responseJson field, which onSuccess has just filled; if the
                // request failed, onFailure has emptied it.
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.log(logTag, "response:" + responseJson);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // Expects the body to be a JSON array of strings; for example,
                    // ["a.jpg","b.jpg"] yields two paths. Each is saved under the category id, so
                    // the next DirectoryLoadTask for that category finds them and skips the
                    // network.
                    ArrayList<String> directoryArrayList = new Gson().fromJson(responseJson, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.log(logTag, "directoryArrayList:" + directoryArrayList.size());
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            directoryCache.saveDirectoryData(directory.category_id, directoryArrayList.get(i));
                        }
                        parsedPaths = directoryArrayList;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onPathsSaved(aVoid);
        }

        /**
         * On a failed or empty response, parsedPaths is null and backgroundPaths stays empty,
         * since loadCategory and onDirectoryLoaded already cleared it; showBackgrounds then shows
         * the no-media text.
         */
        protected void onPathsSaved(Void aVoid) {
            super.onPostExecute(aVoid);
            // close the progress dialog
            showProgressDialog(false);
            if (parsedPaths != null) {
                backgroundPaths.clear();
                backgroundPaths.addAll(parsedPaths);
            }
            // updating UI from Background Array List
            showBackgrounds();
        }
    }

    /**
     * Callbacks for the directory request. The library calls onStart first, then onSuccess or
     * onFailure, then onFinish. Parsing starts from onFinish, so it runs after either outcome and
     * reads whatever responseJson holds at that moment.
     */
    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {

        DirectoryCategoryData directory;

        DirectoryResponseHandler(DirectoryCategoryData directory) {
            this.directory = directory;
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            // Decodes the body as UTF-8 into the shared field that DirectoryParseTask reads next.
            try {
                // JSON Object
                responseJson = new String(body, "UTF-8");
                if (responseJson.length() > 0) {
                    Logger.log(logTag, "DirectoryResponceHandler response:" + responseJson);
                }
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            new DirectoryParseTask(directory).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            try {
                Logger.log(logTag, "error:" + e.getMessage());
                // Null makes DirectoryParseTask skip parsing; that task still runs from onFinish
                // and shows the empty state.
                responseJson = null;
                showProgressDialog(false);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    /**
     * Routes a tapped or initial category. The id directory_default, compared ignoring case, shows
     * the default list at once. Any other id clears the list and starts DirectoryLoadTask, which
     * goes to the network only when the cache is empty.
     */
    private void loadCategory(DirectoryCategoryData directoryCategoryData) {
        try {
            if (directoryCategoryData.category_id.equalsIgnoreCase("directory_default")) {
                loadDefaultBackgrounds();
            } else {
                backgroundPaths.clear();
                new DirectoryLoadTask(directoryCategoryData).execute();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Requests the image list for one category from the directory URL; reached only when the local
     * cache had nothing for it.
     */
    private void fetchDirectoryList(DirectoryCategoryData directory) {

        // checking network connection availability
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            try {
                String directory_path;
                if (directory.dir_path != null && directory.dir_path.length() != 0) {
                    // Example: dir_path "bg/" and category_id "12" give "bg/12"; with no dir_path,
                    // the id alone is sent.
                    directory_path = directory.dir_path + directory.category_id;
                } else {
                    directory_path = directory.category_id;
                }

                RequestParams requestParams = ApiUrls.getDirectoryParams(getHostActivity(), directory_path);

                // cancel existing HTTP client requests
                if (httpClient != null) {
                    // Drops the request from the previous client, so an older response cannot
                    // arrive after a newer one and overwrite responseJson.
                    httpClient.cancelRequests(getHostActivity(), true);
                }

                // Instantiate Http Client
                httpClient = new AsyncHttpClient();
                // configure Http Client
                AppUtils.configureClient(getHostActivity(), httpClient, true);
                // execute HTTP request
                httpClient.get(getHostActivity(), ApiUrls.getDirectoryUrl(getHostActivity()), requestParams, new DirectoryResponseHandler(directory));

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Offline, an alert is shown and the list stays empty; onDirectoryLoaded has already
            // closed the progress dialog.
            AlertUtils.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /*---------------------------*
     * Open Gallery only after checking STORAGE permissions
     *-----------------------------------*/
    private void openImagePickerOrRequestPermission() {
        // With storage permission, the gallery opens. Otherwise permission is requested with
        // requestCodeNine, and onRequestPermissionsResult calls back here once it is granted.
        if (hasStoragePermissions()) {
            pickImageFromGallery();
        } else {
            requestStoragePermissions(AppConstants.requestCodeNine);
        }
    }

    // override callback after permissions requested
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Rechecks the permission rather than reading grantResults; if it is still denied, nothing
        // happens until the user taps again.
        if (requestCode == AppConstants.requestCodeNine) {
            if (hasStoragePermissions()) {
                openImagePickerOrRequestPermission();
            }
        }
    }

    /*-------------------------* Open Mobile Gallery to choose single picture *---------------------------*/
    public void pickImageFromGallery() {
        // Asks any app that handles ACTION_GET_CONTENT for one image; the result arrives in
        // onActivityResult under request code 333.
        try {
            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            pickIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(pickIntent, 333);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File file;
        Uri fileUri;
        String selectedImagePath;
        // 333 is the gallery pick and 218 is the crop screen; both request codes must match those
        // used by pickImageFromGallery and openCrop.
        if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                imageFile = null;
                // imageFile was reset just above, so when this pick cannot be resolved, openCrop
                // sees null instead of an earlier pick.
                if (data != null && data.getData() != null) {
                    fileUri = data.getData();
                    Logger.log(logTag, "tmp_fileUri : " + fileUri.getPath());
                    // Turns the content URI into a file path; a null or empty result leaves
                    // imageFile null.
                    selectedImagePath = UriPathResolver.getPath(getHostActivity(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(logTag, "selectedImagePath : " + selectedImagePath);
                        file = new File(selectedImagePath);
                        Logger.log(logTag, "fileUri : " + file.getAbsolutePath());
                        imageFile = file;
                    }
                }
                // Runs even when no path could be resolved, so the "picture not exist" toast is shown.
                openCrop();
            }
        } else if (requestCode == 218) {
            if (resultCode == RESULT_OK) {
                // Both extras must be present and non-empty, but only crop_path feeds the result.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    // getting path from back navigation crop image screen
                    String croppedImagePath = data.getStringExtra("crop_path");
                    String originalImagePath = data.getStringExtra("image_path");
                    if (croppedImagePath != null && croppedImagePath.length() != 0 && originalImagePath != null && originalImagePath.length() != 0) {
                        Logger.log(logTag, "crop_path::" + croppedImagePath);
                        Logger.log(logTag, "image_path::" + originalImagePath);
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("background_path", "file:///" + croppedImagePath);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /*---------------------------* Open Crop Activity to crop selected picture *---------------------------*/
    public void openCrop() {
        // Starts CropActivity through startActivityWithAd, passing the file's absolute path as
        // image_uri and waiting for request code 218; a null or deleted file shows a toast
        // instead.
        if (imageFile != null && imageFile.exists()) {
            String selectedImagePath = imageFile.getAbsolutePath();
            Logger.log(logTag, "file_path::" + selectedImagePath);
            Intent intent = new Intent(getHostActivity(), CropActivity.class);
            intent.putExtra("image_uri", selectedImagePath);
            startActivityWithAd(getHostActivity(), intent, 218);
        } else {
            AlertUtils.showToast(getHostActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The pending request and the progress dialog end with the screen.
            if (httpClient != null) httpClient.cancelRequests(getHostActivity(), true);
            // Clears the lists and detaches both adapters. Everything sits in one try block, so a
            // step that throws skips the rest, but super.onDestroy still runs.
            showProgressDialog(false);
            responseJson = null;
            responseType = null;
            metaData = null;
            backgroundPaths.clear();
            backgroundAdapter.clear();
            backgroundList.removeAllViewsInLayout();
            backgroundList.setAdapter(null);
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
