/*
 * Lets the user pick a border image and returns its path to the caller as the "border_path" extra
 * with RESULT_OK, or RESULT_CANCELED on back. Border categories come from the stored "meta_data"
 * JSON. If there are any, the first one is loaded; otherwise the bundled border plus the
 * metadata's bordersDatas are shown. A non-default category is first read from the DatabaseHelper
 * cache by BorderLoadTask. On a miss, loadDirectoryBorders posts a request,
 * DirectoryResponseHandler puts the body into the shared metaDataResponse, and ParseBordersTask
 * parses it, caches it and shows it. Every loader refills the one shared borderPaths list, and
 * showBorders hands that list to the adapter.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.adapters.BorderAdapter;
import com.hd.fashion.adapters.BorderCategoryAdapter;
import com.hd.fashion.typetoken.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.database.DatabaseHelper;
import com.hd.fashion.api.ApiUrls;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BorderActivity extends AdActivity {
    private RecyclerView borderRecycler, categoryRecycler;
    private BorderAdapter borderAdapter;

    private TextView noMediaText;
    /**
     * The one list every loader clears and refills on the main thread before calling showBorders;
     * BorderLoadTask and ParseBordersTask build their own lists in the background and copy them in
     * only in onPostExecute.
     */
    private ArrayList<String> borderPaths = new ArrayList<>();
    /**
     * Filled by loadMetaDataCategories during onCreate; whenever it is non-empty, its last entry
     * is the synthetic "Default" category.
     */
    private ArrayList<DirectoryCategoryData> categories = new ArrayList<DirectoryCategoryData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_border);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Must run before BorderAdapter is constructed further down, since the adapter takes
        // imageLoader at construction.
        initImageLoader();
        // Has to come before setCategories and before the size check further down, which both
        // depend on the list being filled here.
        loadMetaDataCategories();
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setVisibility(View.GONE);
        categoryRecycler = (RecyclerView) findViewById(R.id.list_border_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new BorderCategoryAdapter(getHostActivity());
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(categories);
        categoryRecycler.setHasFixedSize(true);
        categoryAdapter.setListener(new BorderCategoryAdapter.OnBorderCategoryClickListener() {
            @Override
            public void onItemClick(int i, View view) {
                processAd();
                // The clicked view's tag is cast to a category; a null tag ignores the click apart
                // from the ad call above.
                DirectoryCategoryData directoryCategoryData = (DirectoryCategoryData) view.getTag();
                if (directoryCategoryData != null) {
                    Logger.debug(TAG, "directoryCategoryData category_id:" + directoryCategoryData.category_id);
                    Logger.debug(TAG, "directoryCategoryData category_name:" + directoryCategoryData.category_name);
                    loadCategory(directoryCategoryData);
                }
            }
        });

        borderRecycler = (RecyclerView) findViewById(R.id.list_border);
        borderRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        borderAdapter = new BorderAdapter(imageLoader);
        borderRecycler.setAdapter(borderAdapter);
        borderRecycler.setHasFixedSize(true);
        borderAdapter.setListener(new BorderAdapter.OnBorderClickListener() {
            @Override
            public void onItemClick(int i, View view) {
                // A null or empty path ignores the click, so the screen stays open and no result
                // is set.
                String border_path = (String) view.getTag();
                if (border_path != null && border_path.length() != 0) {
                    Logger.debug(TAG, "border_path::" + border_path);
                    Intent data = new Intent();
                    data.putExtra("border_path", border_path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        // Example: metadata listing three border categories gives four entries here (Default
        // appended last), and the first metadata category is loaded. With none, the category strip
        // is hidden and only the default borders appear.
        if (categories.size() != 0) {
            categoryRecycler.setVisibility(View.VISIBLE);
            loadCategory(categories.get(0));
        } else {
            categoryRecycler.setVisibility(View.GONE);
            loadDefaultBorders();
        }
        ImageView cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Ads are requested only when a network is reported available.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }
    }

    /**
     * Toggles the no-media text by whether any path is present. The adapter receives the list even
     * when it is empty, so stale items are replaced.
     */
    private void showBorders() {
        if (borderPaths != null && borderPaths.size() > 0) {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        } else {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
        }
        borderAdapter.setPaths(borderPaths);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed() so the caller sees a cancel rather than a leftover
        // result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Created lazily on the first show and reused afterwards.
     */
    Dialog progressDialog;

    private void initImageLoader() {
        try {
            // If getInstance throws, the error is only logged and imageLoader stays null when
            // passed to the adapter.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * true shows the dialog, false cancels and hides it. The dialog is not cancelable, so only
     * this method closes it. Errors are logged and swallowed so a window problem cannot crash a
     * load step.
     */
    private void showProgressDialog(boolean mode) {
        try {
            if (mode) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

    private String TAG = "BorderActivity";
    private ImageLoader imageLoader;
    /**
     * Created as a field initializer, so it exists before onCreate. BorderLoadTask reads it and
     * ParseBordersTask writes it on background threads.
     */
    private DatabaseHelper borderDb = new DatabaseHelper(getHostActivity());
    /**
     * Shared by all three parse sites, each of which reassigns it before use.
     */
    private Type responseType;
    private MetaDataCategory metaData;
    private String metaDataResponse;
    private BorderCategoryAdapter categoryAdapter;
    /**
     * Holds only the latest client; loadDirectoryBorders cancels the previous one's requests
     * before replacing it.
     */
    private AsyncHttpClient httpClient;

    /**
     * Parses the stored "meta_data" JSON into categories. An empty or missing preference leaves
     * categories empty, which makes onCreate fall back to loadDefaultBorders.
     */
    private void loadMetaDataCategories() {
        metaDataResponse = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (metaDataResponse != null && metaDataResponse.length() > 0) {
            Logger.debug(TAG, "response:" + metaDataResponse);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataResponse, responseType);
            if (metaData != null) {
                if (metaData.border_categoryDatas != null && !metaData.border_categoryDatas.isEmpty()) {
                    Logger.debug(TAG, "border_categoryDatas:" + metaData.border_categoryDatas.size());
                    categories.addAll(metaData.border_categoryDatas);
                }
            }
            // Append a default entry that shows the bundled borders
            if (categories.size() > 0) {
                DirectoryCategoryData categoryData = new DirectoryCategoryData();
                categoryData.dir_path = "";
                // The marker id that loadCategory compares case-insensitively to route this entry
                // to loadDefaultBorders.
                categoryData.category_id = "directory_default";
                categoryData.category_name = "Default";
                categories.add(categoryData);
            }
        }
    }

    /**
     * The bundled asset border is always first, followed by the metadata's bordersDatas. Example:
     * two entries there give three paths.
     */
    private void loadDefaultBorders() {
        borderPaths.clear();
        borderPaths.add("assets://border_00.png");
        // Re-reads the preference rather than using metaDataResponse, because
        // DirectoryResponseHandler may have replaced that field with a directory response.
        metaDataResponse = AppUtils.getString(getHostActivity(), "meta_data", "");
        if (metaDataResponse != null && metaDataResponse.length() > 0) {
            Logger.debug(TAG, "loadBorder response:" + metaDataResponse);
            responseType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataResponse, responseType);
            if (metaData != null) {
                if (metaData.bordersDatas != null && !metaData.bordersDatas.isEmpty()) {
                    Logger.debug(TAG, "borderArrayList:" + metaData.bordersDatas.size());
                    borderPaths.addAll(metaData.bordersDatas);
                }
            }
        }
        showBorders();
    }

    private void loadCategory(DirectoryCategoryData category) {
        try {
            // A null category_id throws here, and the catch leaves borderPaths untouched.
            if (category.category_id.equalsIgnoreCase("directory_default")) {
                loadDefaultBorders();
            } else {
                // Cleared on the main thread before the task starts; the task fills it again in
                // onPostExecute with this category's cached paths.
                borderPaths.clear();
                new BorderLoadTask(category).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class BorderLoadTask extends AsyncTask<Void, Void, DirectoryCategoryData> {
        DirectoryCategoryData category;
        /**
         * Starts empty, so a failed database read leaves nothing cached and onPostExecute falls
         * through to the network fetch.
         */
        ArrayList<String> cachedPaths = new ArrayList<>();

        BorderLoadTask(DirectoryCategoryData category) {
            this.category = category;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        protected DirectoryCategoryData doInBackground(Void... unused) {
            try {
                // Reads the per-category cache written by ParseBordersTask. An empty result sends
                // onPostExecute to the network fetch instead.
                // The shared list is filled on the main thread, in onPostExecute.
                cachedPaths = borderDb.getDirectoryImagePaths(category.category_id);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // The same category is passed through so onPostExecute can hand it to
            // loadDirectoryBorders.
            return category;
        }

        protected void onPostExecute(DirectoryCategoryData category) {
            super.onPostExecute(category);
            showProgressDialog(false);
            borderPaths.clear();
            borderPaths.addAll(cachedPaths);
            if (borderPaths.size() > 0) {
                showBorders();
            } else {
                // No cached paths, so the borders are fetched from the server; until then the
                // cleared list keeps the previous paths off screen only after the next
                // showBorders.
                loadDirectoryBorders(category);
            }
        }
    }

    private void loadDirectoryBorders(DirectoryCategoryData category) {
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            try {
                String directoryPath = null;
                // Example: dir_path "a/" and category_id "b" give "a/b". The two are joined
                // without an added separator, and an empty or null dir_path sends the id alone.
                if (category.dir_path != null && category.dir_path.length() != 0) {
                    directoryPath = category.dir_path + category.category_id;
                } else {
                    directoryPath = category.category_id;
                }
                RequestParams param = ApiUrls.getDirectoryParams(getHostActivity(), directoryPath);
                // Cancels any in-flight request, so a slow response for an earlier category cannot
                // overwrite metaDataResponse after this one starts.
                if (httpClient != null) {
                    httpClient.cancelRequests(getHostActivity(), true);
                }
                httpClient = new AsyncHttpClient();
                AppUtils.configureClient(getHostActivity(), httpClient, true);
                httpClient.post(getHostActivity(), ApiUrls.getDirectoryUrl(getHostActivity()), param, new DirectoryResponseHandler(category));

            } catch (Exception ex) {
                Logger.logException(ex);
            }
        } else {
            // Without a network only an alert appears, and the border list stays as BorderLoadTask
            // left it, empty.
            AlertUtils.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    /**
     * Bound to one category so the response is cached under the id it was requested for. Because
     * onFinish follows both success and failure, ParseBordersTask runs once per request.
     */
    private class DirectoryResponseHandler extends AsyncHttpResponseHandler {
        DirectoryCategoryData category;

        DirectoryResponseHandler(DirectoryCategoryData category) {
            this.category = category;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog stays up through ParseBordersTask, whose onPostExecute closes it.
            showProgressDialog(true);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The response is kept in the shared field metaDataResponse, replacing the
                // metadata JSON read earlier. ParseBordersTask reads it from there instead of
                // getting it as a parameter.
                metaDataResponse = new String(response, "UTF-8");
                // The length check only gates the log line; an empty body still reaches
                // ParseBordersTask, which then skips parsing.
                if (metaDataResponse.length() > 0) {
                    Logger.debug(TAG, "DirectoryResponceHandler response:" + metaDataResponse);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and failure. After a failure, onFailure has emptied
            // metaDataResponse, so nothing is stored.
            new ParseBordersTask(category).execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
            try {
                Logger.debug(TAG, "error:" + error.getMessage());
                // A null value makes ParseBordersTask skip parsing, so nothing is written to the
                // cache.
                metaDataResponse = null;
                showProgressDialog(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Reads the shared metaDataResponse rather than a parameter, so it must start after
     * DirectoryResponseHandler has set that field.
     */
    private class ParseBordersTask extends AsyncTask<Void, Void, Void> {
        DirectoryCategoryData category;
        ArrayList<String> parsedPaths;

        ParseBordersTask(DirectoryCategoryData category) {
            this.category = category;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        protected Void doInBackground(Void... unused) {
            try {
                if (metaDataResponse != null && metaDataResponse.length() > 0) {
                    Logger.debug(TAG, "response:" + metaDataResponse);
                    // Reassigns the shared responseType, which here describes a JSON array of
                    // strings.
                    responseType = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // Example: ["x.png","y.png"] yields two paths, each saved under this category
                    // id and then shown.
                    ArrayList<String> directoryArrayList = new Gson().fromJson(metaDataResponse, responseType);
                    if (directoryArrayList != null && !directoryArrayList.isEmpty()) {
                        Logger.debug(TAG, "directoryArrayList:" + directoryArrayList.size());
                        for (int i = 0; i < directoryArrayList.size(); i++) {
                            // One database row per path. On the next visit to this category,
                            // BorderLoadTask finds the rows and skips the network.
                            borderDb.saveDirectoryData(category.category_id, directoryArrayList.get(i));
                        }
                        // Left null when the array is missing or empty, which onPostExecute treats
                        // as nothing to show.
                        parsedPaths = directoryArrayList;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            showProgressDialog(false);
            // Replaced only when a non-empty list arrived, so an empty response keeps whatever
            // was shown before.
            if (parsedPaths != null) {
                borderPaths.clear();
                borderPaths.addAll(parsedPaths);
            }
            // When nothing was parsed, borderPaths is still the empty list left by BorderLoadTask,
            // so the no-media text appears.
            showBorders();
        }
    }

    @Override
    public void onDestroy() {
        // Every release step sits in one try, so a failure part way through skips the rest but
        // still reaches super.onDestroy().
        try {
            // The pending request and the progress dialog end with the screen.
            if (httpClient != null) httpClient.cancelRequests(getHostActivity(), true);
            showProgressDialog(false);
            // Dropping the parsed state and list contents means nothing from this screen is kept
            // by the fields after destruction.
            metaDataResponse = null;
            responseType = null;
            metaData = null;
            borderPaths.clear();
            borderAdapter.clear();
            borderRecycler.removeAllViewsInLayout();
            borderRecycler.setAdapter(null);
            categories.clear();
            categoryAdapter.clear();
            categoryRecycler.removeAllViewsInLayout();
            categoryRecycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called outside the try so the base class always gets its destroy call, whatever the
        // cleanup above did.
        super.onDestroy();
    }
}
