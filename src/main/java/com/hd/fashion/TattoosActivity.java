/*
 * Lets the user choose a tattoo image and returns its path to the calling activity as the
 * "tattoos_path" result extra. Categories and a default tattoo list come from the "meta_data" JSON
 * read through AppUtils. Choosing a category first reads that category's cached paths from
 * DatabaseHelper in LoadTattoosTask. Only when that cache is empty does it fetch the directory
 * over HTTP, after which ParseTattoosTask stores and shows the returned paths. The shared tattoos
 * list is what showTattoos hands to the grid, and each loader clears and refills it. A gallery
 * pick instead goes through CropActivity (request 218) and EraserActivity (request 219) before the
 * erased file path is returned.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.UriPathResolver;
import com.hd.fashion.adapters.CategoryAdapter;
import com.hd.fashion.adapters.BackgroundAdapter;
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

public class TattoosActivity extends AdActivity {

    private String logTag = "TattoosActivity";
    private TextView noMediaView;
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    private RecyclerView tattooList;
    private BackgroundAdapter tattooAdapter;
    /**
     * Client for the current directory request, kept so that a new request or onDestroy can cancel
     * the one still running.
     */
    private AsyncHttpClient downloader;
    /**
     * Holds the last JSON read from preferences or received from the server. The meta-data
     * loaders, the response handler and ParseTattoosTask all share it, and ParseTattoosTask parses
     * whatever it holds when it runs.
     */
    private String responseJson;
    private MetaDataCategory metaData;
    /**
     * Reused Gson type: MetaDataCategory when reading the meta data, ArrayList<String> when
     * ParseTattoosTask parses a directory response.
     */
    private Type responseType;
    /**
     * Per-category cache of image paths: LoadTattoosTask reads from it and ParseTattoosTask writes
     * to it.
     */
    private DatabaseHelper tattooDatabase = new DatabaseHelper(getHostActivity());
    /**
     * Paths currently shown in the grid, cleared and refilled by every loader and handed to the
     * adapter in showTattoos.
     */
    private ArrayList<String> tattoos = new ArrayList<>();
    ImageLoader imageLoader;
    /**
     * File chosen from the gallery, set in onActivityResult and checked by openCrop.
     */
    private File imageFile;
    /**
     * Tattoo categories from the meta data plus the appended Default entry; it stays empty when
     * the meta data has no categories.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<>();
    /**
     * Created on first show and reused for every later show and hide.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tattoos);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        // Must run before the tattoo adapter is built, because imageLoader is passed into
        // BackgroundAdapter's constructor and would otherwise still be null.
        initImageLoader();
        // Fills categories from meta data before the adapter copies them (below) and before the
        // visibility and first-load decision.
        loadMetaDataCategories();
        noMediaView = (TextView) findViewById(R.id.imgNoMedia);
        // Hidden at start; showTattoos toggles it once a list has been loaded.
        noMediaView.setVisibility(View.GONE);

        categoryList = (RecyclerView) findViewById(R.id.list_tattoos_category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(),LinearLayoutManager.HORIZONTAL,false);
        categoryList.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(getHostActivity());
        categoryList.setAdapter(categoryAdapter);
        // Receives the list already filled by loadMetaDataCategories above.
        categoryAdapter.setCategories(categories);
        categoryList.setHasFixedSize(true);
        categoryAdapter.setListener(new CategoryAdapter.CategoryClickListener() {

            @Override
            public void onItemClick(int pos, View view) {
                // processAd runs on every category click, before the tag is checked.
                processAd();
                // The clicked cell carries its DirectoryCategoryData as the view tag; without a
                // tag the click only triggers processAd.
                DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) view.getTag();
                if (directoryCategoryData != null) {
                    Logger.log(logTag, "directoryCategoryData category_id:" + directoryCategoryData.category_id);
                    Logger.log(logTag, "directoryCategoryData category_name:" + directoryCategoryData.category_name);
                    loadCategoryTattoos(directoryCategoryData);
                }
            }
        });

        tattooList = (RecyclerView) findViewById(R.id.list_tattoos);
        tattooList.setLayoutManager(new GridLayoutManager(getHostActivity(), 2));
        tattooAdapter = new BackgroundAdapter(imageLoader);
        tattooList.setAdapter(tattooAdapter);
        tattooList.setHasFixedSize(true);
        tattooAdapter.setListener(new BackgroundAdapter.BackgroundClickListener() {

            @Override
            public void onItemClick(int pos, View view) {
                // The cell tag holds the image path. A null or empty tag is ignored; otherwise the
                // path is returned as tattoos_path and the screen closes.
                String path = (String) view.getTag();
                if (path != null && path.length() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("tattoos_path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // With categories present, the first one loads at once; without them the row is hidden and
        // the default meta-data list is shown. For example, meta data with two tattoo categories
        // yields three entries including Default, and the first real category is loaded.
        if (categories.size() != 0) {
            categoryList.setVisibility(View.VISIBLE);
            loadCategoryTattoos(categories.get(0));
        } else {
            categoryList.setVisibility(View.GONE);
            loadDefaultTattoos();
        }

        ImageView picUpload = (ImageView) findViewById(R.id.img_add_photo);
        picUpload.setOnClickListener(pickImageListener);

        ImageView back = (ImageView) findViewById(R.id.img_cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        // Ads are requested only when a network is available.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }
    }

    /**
     * Shows the empty-state text when the list is null or empty and hides it otherwise. In both
     * cases it then passes the list to the adapter.
     */
    private void showTattoos() {
        if (tattoos != null && tattoos.size() > 0) {
            if (noMediaView.getVisibility() == View.VISIBLE) {
                noMediaView.setVisibility(View.GONE);
            }

        } else {
            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
        }

        tattooAdapter.setPaths(tattoos);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED, so the caller receives no tattoos_path.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Takes the shared ImageLoader instance; on an exception imageLoader stays null and is passed
     * to the adapter as null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Shows or hides one reusable progress dialog. Any exception while doing so is logged rather
     * than thrown, so callers in async callbacks carry on.
     */
    private void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Not cancelable, so the user cannot dismiss it while a load runs; each loader
                    // hides it when done.
                    progressDialog.setCancelable(false);
                }
                if (!progressDialog.isShowing()){
                    progressDialog.show();
                }
            } else if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.hide();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Rebuilds categories from tattoos_categoryDatas in the stored meta data. With no stored JSON
     * or no categories, the list stays empty.
     */
    private void loadMetaDataCategories() {

        categories.clear();
        responseJson = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.log(logTag, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);
            if (metaData != null && metaData.tattoos_categoryDatas != null && !metaData.tattoos_categoryDatas.isEmpty()) {
                Logger.log(logTag, "tattoos_categoryDatas:" + metaData.tattoos_categoryDatas.size());
                categories.addAll(metaData.tattoos_categoryDatas);
            }

            // A trailing "Default" category shows the tattoos listed in the meta data itself
            if(categories.size()>0){
                // Added only when at least one real category exists, so an empty list still leads
                // onCreate to loadDefaultTattoos. Its id "directory_default" is what
                // loadCategoryTattoos checks to use the meta-data list instead of the database.
                DirectoryCategoryData category = new DirectoryCategoryData();
                category.dir_path = "";
                category.category_id = "directory_default";
                category.category_name = "Default";
                categories.add(category);
            }
        }
    }

    /**
     * Replaces tattoos with tattoosDatas from the stored meta data and shows the result. With no
     * stored JSON or an empty list, the empty-state text appears.
     */
    private void loadDefaultTattoos() {
        tattoos.clear();
        responseJson = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (responseJson != null && responseJson.length() > 0) {
            Logger.log(logTag, "response:" + responseJson);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(responseJson, responseType);
            if (metaData != null && metaData.tattoosDatas != null && !metaData.tattoosDatas.isEmpty()) {
                Logger.log(logTag, "tattoossArrayList:" + metaData.tattoosDatas.size());
                tattoos.addAll(metaData.tattoosDatas);
            }
        }
        showTattoos();
    }

    /**
     * Sends the Default entry to the meta-data list and every other category to LoadTattoosTask.
     * An exception here, such as a null category_id, is only printed.
     */
    private void loadCategoryTattoos(DirectoryCategoryData categoryData) {
        try {
            if (categoryData.category_id.equalsIgnoreCase("directory_default")) {
                loadDefaultTattoos();
            } else {
                // Cleared before the task starts; the task fills it again in onPostExecute.
                tattoos.clear();
                new LoadTattoosTask(categoryData).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the directory listing for one category. Without a network it shows a connection
     * alert and leaves the grid as it was cleared.
     */
    private void downloadDirectory(DirectoryCategoryData category) {
        if(AppUtils.isNetworkAvailable(getHostActivity())){
            try {
                // The directory name is the category id, prefixed by dir_path when one is set; for
                // example, dir_path "tattoos/" and id "skull" give "tattoos/skull".
                String directory = category.category_id;
                if(category.dir_path!=null && category.dir_path.length()!=0){
                    directory = category.dir_path + category.category_id;
                }
                RequestParams rp = ApiUrls.getDirectoryParams(getHostActivity(),directory);
                // Cancels any request still running, so that only the latest category's response
                // reaches a handler.
                if (null != downloader) {
                    downloader.cancelRequests(getHostActivity(), true);
                }
                // A fresh client is created for each request and configured by AppUtils. The
                // handler carries the category so the response is stored under its id.
                downloader = new AsyncHttpClient();
                AppUtils.configureClient(getHostActivity(), downloader,true);
                downloader.get(getHostActivity(), ApiUrls.getDirectoryUrl(getHostActivity()), rp, new DirectoryResponseHandler(category));

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        else {
            AlertUtils.showAlert(getHostActivity(),getString(R.string.title_connection),getString(R.string.msg_connection_not_available),false);
        }
    }

    /**
     * Opens the gallery when storage permission is held, otherwise asks for it with
     * requestCodeNine; onRequestPermissionsResult comes back here once permission is granted.
     */
    private void checkPermissionAndPick() {
        if(hasStoragePermissions()){
            pickImageFromGallery();
        }else{
            requestStoragePermissions(AppConstants.requestCodeNine);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request made by checkPermissionAndPick is handled, and if permission is still
        // missing nothing happens.
        if (requestCode == AppConstants.requestCodeNine) {
            if (hasStoragePermissions()){
                checkPermissionAndPick();
            }
        }
    }

    /**
     * Click handler for the add-photo button; exceptions from the permission flow are logged, not
     * thrown.
     */
    View.OnClickListener pickImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                checkPermissionAndPick();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    };

    /**
     * Asks any app handling ACTION_GET_CONTENT for one image; the result arrives in
     * onActivityResult under request code 333.
     */
    public void pickImageFromGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 333);
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Drives the chain gallery, then crop, then eraser. Code 333 resolves the picked Uri to a file
     * and opens the crop screen, 218 passes the cropped file to the eraser, and 219 returns the
     * erased file as this screen's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                // Reset so that a file from an earlier pick cannot be cropped again when the new
                // pick fails to resolve.
                imageFile = null;
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    Logger.log(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    // Converts the content Uri to a file path; a null or empty path leaves
                    // imageFile null.
                    String selectedImagePath = UriPathResolver.getPath(getHostActivity(),tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(logTag, "selectedImagePath : " + selectedImagePath);
                        imageFile = new File(selectedImagePath);
                        Logger.log(logTag, "fileUri : " + imageFile.getAbsolutePath());
                    }
                }
                // Called even when no path could be resolved. In that case imageFile is null,
                // which produces the "picture not exist" alert.
                openCrop();
            }
        } else if(requestCode == 218){
            if(resultCode == RESULT_OK){
                // Both extras must be present and non-empty, though only crop_path is passed on to
                // the eraser.
                if (data!=null && data.getExtras()!=null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {

                    String crop_path = data.getStringExtra("crop_path");
                    String image_path = data.getStringExtra("image_path");
                    if (crop_path!=null && crop_path.length()!=0 && image_path!=null && image_path.length()!=0) {
                        Logger.log(logTag, "crop_path::" + crop_path);
                        Logger.log(logTag, "image_path::" + image_path);
                        try {
                            openEraser(crop_path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } else if(requestCode == 219){
            if(resultCode == RESULT_OK && data!=null && data.getExtras()!=null && data.getExtras().containsKey("erase_path")){
                String erase_path = data.getStringExtra("erase_path");
                if (erase_path != null && erase_path.length()!=0) {
                    Logger.log(logTag, "erase_path::" + erase_path);
                    Intent intent = new Intent();
                    // The erased file goes back under the same tattoos_path key as a grid choice,
                    // but as a file URI string.
                    intent.putExtra("tattoos_path", "file:///" + erase_path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Starts CropActivity with request code 218 only when the picked file exists on disk;
     * otherwise it alerts that the picture is not on the memory card.
     */
    public void openCrop(){
        if(imageFile!=null && imageFile.exists()) {
            String file_path = imageFile.getAbsolutePath();
            Logger.log(logTag, "file_path::" + file_path);
            Intent crop_intent = new Intent(getHostActivity(),CropActivity.class);
            crop_intent.putExtra("image_uri",file_path);
            startActivityWithAd(getHostActivity(),crop_intent,218);
        } else {
            AlertUtils.showAlert(getHostActivity(),getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Starts EraserActivity with the cropped path and request code 219; an empty path shows a
     * no-images alert instead.
     */
    public void openEraser(String file_path) {
        if (file_path!=null && file_path.length()!=0) {
            Logger.log(logTag, "file_path::" + file_path);
            Intent eraser_intent = new Intent(getHostActivity(),EraserActivity.class);
            eraser_intent.putExtra("image_uri", file_path);
            startActivityWithAd(getHostActivity(), eraser_intent, 219);
        } else {
            AlertUtils.showAlert(getHostActivity(), getString(R.string.msg_no_images_found));
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The pending request and the progress dialog end with the screen.
            if (downloader != null) downloader.cancelRequests(getHostActivity(), true);
            showProgressDialog(false);
            responseJson = null;
            responseType = null;
            metaData = null;
            // Empties both lists and detaches both adapters. Any exception is printed, so
            // super.onDestroy still runs.
            tattoos.clear();
            categories.clear();
            categoryAdapter.clear();
            categoryList.removeAllViewsInLayout();
            categoryList.setAdapter(null);
            tattooAdapter.clear();
            tattooList.removeAllViewsInLayout();
            tattooList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Reads a category's cached paths off the main thread and either shows them or, when the cache
     * is empty, falls back to downloadDirectory.
     */
    private class LoadTattoosTask extends AsyncTask<Void, Void, DirectoryCategoryData> {

        DirectoryCategoryData category;
        /**
         * Starts empty, so a database exception leads to a download rather than a crash.
         */
        ArrayList<String> cachedPaths = new ArrayList<>();

        LoadTattoosTask(DirectoryCategoryData category){
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected DirectoryCategoryData doInBackground(Void... params) {
            try {
                // Read off the main thread; tattoos is filled in onPostExecute.
                cachedPaths = tattooDatabase.getDirectoryImagePaths(category.category_id);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Returns the category itself so onPostExecute knows what to download.
            return category;
        }

        @Override
        protected void onPostExecute(DirectoryCategoryData result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            tattoos.clear();
            tattoos.addAll(cachedPaths);
            // For example, a category cached with twelve paths shows them at once, while one with
            // zero paths triggers the network request.
            if (tattoos.size() > 0) {
                showTattoos();
            } else {
                downloadDirectory(result);
            }
        }
    }

    /**
     * Parses the server's JSON array of paths, saves each path under the category id, then shows
     * them.
     */
    private class ParseTattoosTask extends AsyncTask<Void, Void, Void> {

        DirectoryCategoryData category;
        /**
         * Stays null when the response is empty, unparsable or an empty array; onPostExecute then
         * leaves tattoos unchanged.
         */
        ArrayList<String> parsedPaths;

        ParseTattoosTask(DirectoryCategoryData category){
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the responseJson set by DirectoryResponseHandler.onSuccess; after a
                // failure it is null and nothing is parsed.
                if (responseJson != null && responseJson.length() > 0) {
                    Logger.log(logTag, "response:" + responseJson);
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> directoryArrayList = new Gson().fromJson(responseJson, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.log(logTag, "directoryArrayList:" + directoryArrayList.size());
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            // One database row per path, so the next LoadTattoosTask for this
                            // category finds them and skips the download.
                            tattooDatabase.saveDirectoryData(category.category_id, directoryArrayList.get(i));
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            if (parsedPaths != null) {
                tattoos.clear();
                tattoos.addAll(parsedPaths);
            }
            // Called even when nothing was parsed, so an empty category shows the no-media text.
            showTattoos();
        }
    }

    /**
     * Handles the directory request: onStart shows progress, onSuccess keeps the body in
     * responseJson, onFailure clears it, and onFinish hands off to ParseTattoosTask.
     */
    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {

        DirectoryCategoryData category;

        DirectoryResponseHandler(DirectoryCategoryData category){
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
                // Decoded as UTF-8 and only stored here; parsing happens later in
                // ParseTattoosTask.
                responseJson = new String(responseBody, "UTF-8");
                if (responseJson.length() > 0) {
                    Logger.log(logTag, "DirectoryResponceHandler response:" + responseJson);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // This also runs after a failure, in which case onFailure has emptied responseJson and
            // nothing is stored.
            new ParseTattoosTask(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.log(logTag, "error:" + error.getMessage());
                // Cleared so that JSON left over from earlier, such as the meta data, is not
                // parsed as this category's paths.
                responseJson = null;
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
