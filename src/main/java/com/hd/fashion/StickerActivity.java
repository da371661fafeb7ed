/*
 * Lets the user choose a sticker image and returns its path to the calling screen as the
 * "sticker_path" extra with RESULT_OK. Categories come from a stored metadata JSON string, and a
 * category's stickers are read from the local database first, then fetched from the server and
 * saved when none are stored. The server path chains CachedStickersLoader, then
 * fetchStickersFromServer, then DirectoryResponseHandler and then StickerPathsParser, passing the
 * raw response through the shared responseJson field. A user photo can also become a sticker by
 * going through a gallery pick (333), CropActivity (218) and EraserActivity (219) in that order,
 * each step started from onActivityResult.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.hd.fashion.api.ApiUrls;
import com.hd.fashion.database.DatabaseHelper;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.hd.fashion.typetoken.TypeToken;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class StickerActivity extends AdActivity {
    private String TAG = "StickerActivity";
    private Dialog progressDialog;
    private RecyclerView stickerRecyclerView;
    private RecyclerView categoryRecyclerView;
    /**
     * Shared by the metadata loaders, the HTTP handler and the parser; the handler writes it and
     * StickerPathsParser reads it, so it holds only the most recent value.
     */
    private String responseJson;
    private Type responseType;
    private DatabaseHelper dbHelper = new DatabaseHelper(getHostActivity());
    private AsyncHttpClient imageRequest;
    private TextView noMediaText;
    ImageLoader imageLoader;

    private MetaDataCategory metaData;
    private File selectedFile;
    /**
     * The list handed to stickerAdapter by showStickers; every loader clears and refills it before
     * calling showStickers.
     */
    private ArrayList<String> stickerPaths = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private BackgroundAdapter stickerAdapter;
    /**
     * Filled by loadMetaDataCategories before the category adapter is created, so it already holds
     * its final contents when setCategories runs.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // This must run before the BackgroundAdapter is built below, because the adapter is given
        // imageLoader when it is constructed.
        initImageLoader();
        // Runs before the category list is attached below, because the choice at the end of
        // onCreate between the category bar and the default stickers depends on whether this found
        // any categories.
        loadMetaDataCategories();

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);

        categoryRecyclerView = (RecyclerView) findViewById(R.id.list_sticker_category);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(getHostActivity());
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryRecyclerView.setHasFixedSize(true);
        categoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // processAd runs on every category tap, before the tag is checked.
                processAd();
                Object tag = view.getTag();
                if (tag != null) {
                    // The category adapter is expected to put a DirectoryCategoryData in each item
                    // view's tag; a null tag makes the tap load nothing.
                    DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) tag;
                    Logger.debug(TAG, "directoryCategoryData category_id:" + directoryCategoryData.category_id);
                    Logger.debug(TAG, "directoryCategoryData category_name:" + directoryCategoryData.category_name);
                    loadStickersForCategory(directoryCategoryData);
                }
            }
        });
        stickerRecyclerView = (RecyclerView) findViewById(R.id.list_sticker);
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(getHostActivity(), 2));
        stickerAdapter = new BackgroundAdapter(imageLoader);
        stickerRecyclerView.setAdapter(stickerAdapter);
        stickerRecyclerView.setHasFixedSize(true);
        stickerAdapter.setListener(new BackgroundAdapter.BackgroundClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The tag holds the sticker path string; an empty or null tag leaves the screen
                // open.
                String tag = (String) view.getTag();
                if (tag != null && tag.length() != 0) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("sticker_path", tag);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
        // With no categories, for example when no metadata is stored or it lists no sticker
        // categories, the category bar is hidden and the stickers listed directly in the metadata
        // are shown. Otherwise the first category is loaded, which is never the Default entry
        // because that one is appended last.
        if (categories.size() != 0) {
            categoryRecyclerView.setVisibility(View.VISIBLE);
            loadStickersForCategory(categories.get(0));
        } else {
            categoryRecyclerView.setVisibility(View.GONE);
            loadDefaultStickers();
        }
        ImageView imageView = (ImageView) findViewById(R.id.img_add_photo);
        imageView.setOnClickListener(addPhotoClickListener);
        ImageView imageViewCancel = (ImageView) findViewById(R.id.img_cancel);
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The banner and the direct ad are only requested when a network is available at creation
        // time.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }
    }

    /**
     * Shows the no-media text when the list is null or empty and hides it otherwise; the
     * visibility checks only avoid redundant calls. For example, an empty list after a failed
     * download leaves the grid empty with the text shown. The adapter is updated in both cases.
     */
    private void showStickers() {
        if (stickerPaths != null
                && stickerPaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        stickerAdapter.setPaths(stickerPaths);
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the caller does not read a sticker path; the cancel
        // button also goes through here.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initImageLoader() {
        try {
            // On failure imageLoader stays null and the sticker adapter receives null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * true shows the one shared progress dialog, creating it on first use as a non-cancelable,
     * untitled dialog with a transparent background; false cancels and hides it if it was ever
     * created. Several async steps call this one after another, so the dialog can be shown again
     * while it is already visible, which the isShowing check tolerates.
     */
    private void showProgressDialog(boolean isFacebook) {
        try {
            if (isFacebook) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
        } catch (Exception e) {
            try {
                Logger.logException(e);
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        }
    }

    private void loadMetaDataCategories() {
        // Cleared first so a second call does not duplicate entries.
        categories.clear();
        responseJson = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.debug(TAG, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            // Gson fills MetaDataCategory from the stored JSON; an empty stored string skips
            // parsing entirely and leaves categories empty.
            metaData = new Gson().fromJson(responseJson, responseType);
            if (metaData != null) {
                if (metaData.stickers_categoryDatas != null && !metaData.stickers_categoryDatas.isEmpty()) {
                    Logger.debug(TAG, "stickers_categoryDatas:" + metaData.stickers_categoryDatas.size());
                    categories.addAll(metaData.stickers_categoryDatas);
                }
            }
            // The built-in stickers are offered as a last category
            if (categories.size() > 0) {
                // With three server categories the list ends with four entries, the last being
                // this synthetic one; its id is what loadStickersForCategory checks to route to
                // loadDefaultStickers.
                DirectoryCategoryData directoryCategoryData = new DirectoryCategoryData();
                directoryCategoryData.dir_path = "";
                directoryCategoryData.category_id = "directory_default";
                directoryCategoryData.category_name = "Default";
                categories.add(directoryCategoryData);
            }
        }
    }

    /**
     * Parses the same stored metadata again and takes its plain sticker list rather than the
     * categories; showStickers runs even when nothing was found, so an empty list shows the
     * no-media text.
     */
    private void loadDefaultStickers() {
        stickerPaths.clear();
        responseJson = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.debug(TAG, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);
            if (metaData != null) {
                if (metaData.stickersDatas != null && !metaData.stickersDatas.isEmpty()) {
                    Logger.debug(TAG, "stickersArrayList:" + metaData.stickersDatas.size());
                    stickerPaths.addAll(metaData.stickersDatas);
                }
            }
        }
        showStickers();
    }

    private void loadStickersForCategory(DirectoryCategoryData directoryCategoryData) {
        try {
            // The id is compared ignoring case; any other id goes through the asynchronous
            // database lookup instead.
            if (directoryCategoryData.category_id
                    .equalsIgnoreCase("directory_default")) {
                loadDefaultStickers();
            } else {
                // Cleared at once, but the grid keeps showing the old stickers until the loader
                // finishes and calls showStickers or the server fetch completes.
                stickerPaths.clear();
                new CachedStickersLoader(directoryCategoryData).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the category's stickers from the local database; falls back to the server when none are stored
    private class CachedStickersLoader extends AsyncTask<Void, Void, DirectoryCategoryData> {
        /**
         * The category whose stickers are loaded; it is passed on to the server fetch if the
         * database has none.
         */
        DirectoryCategoryData category;
        ArrayList<String> cachedPaths = new ArrayList<>();

        CachedStickersLoader(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                // Read here; stickerPaths is filled on the main thread, in onPostExecute.
                cachedPaths = dbHelper.getDirectoryImagePaths(category.category_id);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // The category is returned even on a database error, so onPostExecute can still fall
            // back to the server.
            return category;
        }

        protected void onPostExecute(DirectoryCategoryData data) {
            super.onPostExecute(data);
            showProgressDialog(false);
            // Runs on the main thread, so stickerPaths is only changed there and never while the
            // adapter might be reading it.
            stickerPaths.clear();
            stickerPaths.addAll(cachedPaths);
            // An empty database result, including one caused by an exception in doInBackground,
            // leads to a network request.
            if (stickerPaths.size() > 0) {
                showStickers();
            } else {
                fetchStickersFromServer(data);
            }
        }
    }

    private void fetchStickersFromServer(DirectoryCategoryData directoryCategoryData) {
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            try {
                // The request path is the directory path followed by the category id when a
                // directory path is set, otherwise the id alone; for example dir_path "stickers/"
                // with id "12" gives "stickers/12", and an empty dir_path gives "12".
                String path = (directoryCategoryData.dir_path != null && directoryCategoryData.dir_path.length() != 0)
                        ? directoryCategoryData.dir_path + directoryCategoryData.category_id
                        : directoryCategoryData.category_id;
                RequestParams params = ApiUrls.getDirectoryParams(getHostActivity(), path);
                // Any earlier request still running is cancelled before a new client is made for
                // this category.
                if (imageRequest != null) {
                    imageRequest.cancelRequests(getHostActivity(), true);
                }
                imageRequest = new AsyncHttpClient();
                AppUtils.configureClient(getHostActivity(), imageRequest, true);
                imageRequest.post(getHostActivity(), ApiUrls.getDirectoryUrl(getHostActivity()), params, new DirectoryResponseHandler(directoryCategoryData));
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Offline, the grid is not refreshed and keeps what it showed before; stickerPaths is
            // left empty.
            AlertUtils.showAlert(getHostActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
        }
    }

    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Kept so the parser can save the downloaded paths under this category's id.
         */
        DirectoryCategoryData category;

        DirectoryResponseHandler(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Decoded as UTF-8 before Gson reads it in the parser.
                responseJson = new String(responseBody, "UTF-8");
                if (responseJson.length() > 0)
                    Logger.debug(TAG, "DirectoryResponceHandler response:" + responseJson);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The parser is started after success or failure alike; after a failure responseJson
            // is null, so it saves nothing and shows the current, empty list.
            new StickerPathsParser(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.debug(TAG, "error:" + error.getMessage());
                // Nulled so the parser that onFinish starts does not reparse an older response.
                responseJson = null;
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    // Parses the downloaded sticker list and stores each path for the category
    private class StickerPathsParser extends AsyncTask<Void, Void, Void> {
        DirectoryCategoryData category;
        /**
         * Stays null unless a non-empty list was parsed; onPostExecute uses that to decide whether
         * to replace the shown list.
         */
        ArrayList<String> parsedPaths;

        StickerPathsParser(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        protected Void doInBackground(Void... params) {
            try {
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.debug(TAG, "response:" + responseJson);
                    // The server response is expected to be a JSON array of path strings.
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList = new Gson().fromJson(responseJson, responseType);
                    if (directoryArrayList != null) {
                        if (!directoryArrayList.isEmpty()) {
                            Logger.debug(TAG, "directoryArrayList:" + directoryArrayList.size());
                            for (int i = 0; i < directoryArrayList.size(); i++) {
                                // Each path is stored under the category id, so the next visit to
                                // this category is served by CachedStickersLoader without a
                                // network request.
                                dbHelper.saveDirectoryData(category.category_id, directoryArrayList.get(i));
                            }
                            parsedPaths = directoryArrayList;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            // Replaced only once a non-empty list has parsed, so a bad response does not wipe
            // what is already shown.
            if (parsedPaths != null) {
                stickerPaths.clear();
                stickerPaths.addAll(parsedPaths);
            }
            showStickers();
        }
    }

    /**
     * Exceptions from the add-photo flow are reported rather than thrown out of the click handler.
     */
    View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                onAddPhotoClicked();
            } catch (Exception ex) {
                Logger.reportException(ex);
            }
        }
    };

    /**
     * Without storage permission a request is made with requestCodeNine; the picker then opens
     * from onRequestPermissionsResult once it is granted.
     */
    private void onAddPhotoClicked() {
        if (hasStoragePermissions()) {
            pickImageFromGallery();
        } else {
            requestStoragePermissions(AppConstants.requestCodeNine);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request, or one with another code, does nothing; a granted one re-enters
        // onAddPhotoClicked, which now finds the permission and opens the picker.
        if (requestCode == AppConstants.requestCodeNine
                && hasStoragePermissions()) {
            onAddPhotoClicked();
        }
    }

    public void pickImageFromGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The request code 333 ties the picker's result to the first branch of
            // onActivityResult.
            startActivityForResult(intent, 333);
        } catch (Exception ex) {
            Logger.reportException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is one step of the photo-to-sticker chain: 333 the gallery pick, 218
        // the crop and 219 the erase; a result that is not RESULT_OK stops the chain at that step.
        if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                // Reset so a file from an earlier pick is never cropped when this pick cannot be
                // resolved.
                selectedFile = null;
                if (data != null) {
                    if (data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Logger.debug(TAG, "tmp_fileUri : " + tmp_fileUri.getPath());

                        // The content Uri is turned into a file path; a null or empty result
                        // leaves selectedFile null.
                        String selectedImagePath = UriPathResolver.getPath(getHostActivity(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            Logger.debug(TAG, "selectedImagePath : " + selectedImagePath);
                            selectedFile = new File(selectedImagePath);
                            Logger.debug(TAG, "fileUri : " + selectedFile.getAbsolutePath());
                        }
                    }
                }
                // This runs on every successful pick, even when the path could not be resolved. In
                // that case selectedFile stays null and triggers the message.
                openCrop();
            }
        } else if (requestCode == 218) {
            if (resultCode == RESULT_OK) {
                if (data != null
                        && data.getExtras() != null) {
                    // Both extras must be present and non-empty, but only crop_path is passed on
                    // to the eraser.
                    if (data.getExtras().containsKey("crop_path")
                            && data.getExtras().containsKey("image_path")) {
                        String crop_path = data.getStringExtra("crop_path");
                        String image_path = data.getStringExtra("image_path");
                        if (crop_path != null && crop_path.length() != 0
                                && image_path != null && image_path.length() != 0) {
                            Logger.debug(TAG, "crop_path::" + crop_path);
                            Logger.debug(TAG, "image_path::" + image_path);
                            try {
                                openEraser(crop_path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 219) {
            if (resultCode == RESULT_OK) {
                if (data != null
                        && data.getExtras() != null) {
                    if (data.getExtras().containsKey("erase_path")) {
                        String erase_path = data.getStringExtra("erase_path");
                        if (erase_path != null && erase_path.length() != 0) {
                            Logger.debug(TAG, "erase_path::" + erase_path);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("sticker_path", "file:///" + erase_path);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                }
            }
        }
    }

    public void openCrop() {
        // The file must exist on disk, not only be non-null; otherwise a toast is shown and the
        // chain ends.
        if (selectedFile != null && selectedFile.exists()) {
            String file_path = selectedFile.getAbsolutePath();
            Logger.debug(TAG, "file_path::" + file_path);
            Intent intent = new Intent(getHostActivity(), CropActivity.class);
            intent.putExtra("image_uri", file_path);
            // Started with request code 218, so its result comes back to the crop branch of
            // onActivityResult.
            startActivityWithAd(getHostActivity(), intent, 218);
        } else {
            AlertUtils.showToast(getHostActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    public void openEraser(String file_path) {
        // An empty path shows a toast instead of opening the eraser.
        if (file_path != null && file_path.length() != 0) {
            Logger.debug(TAG, "file_path::" + file_path);
            Intent intent = new Intent(getHostActivity(), EraserActivity.class);
            intent.putExtra("image_uri", file_path);
            // Started with request code 219; its result finishes this screen with the erased
            // image.
            startActivityWithAd(getHostActivity(), intent, 219);
        } else {
            AlertUtils.showToast(getHostActivity(), getString(R.string.msg_no_images_found));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The pending request and the progress dialog end with the screen.
            if (imageRequest != null) imageRequest.cancelRequests(getHostActivity(), true);
            showProgressDialog(false);
            // The shared loading state is dropped so nothing from this screen is kept after it
            // closes.
            responseJson = null;
            responseType = null;
            metaData = null;
            stickerPaths.clear();
            categories.clear();
            categoryAdapter.clear();
            categoryRecyclerView.removeAllViewsInLayout();
            // Detaching the adapters after clearing them removes the recycler views' links to
            // their data.
            categoryRecyclerView.setAdapter(null);
            stickerAdapter.clear();
            stickerRecyclerView.removeAllViewsInLayout();
            stickerRecyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
