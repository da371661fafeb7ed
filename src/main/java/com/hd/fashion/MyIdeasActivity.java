/*
 * Shows a category's saved idea images in a vertical list, loading first from a local database and
 * then page by page from a server, and lets the user view, download, delete, share, search or set
 * each image. onCreate reads the ids and builds the list, then starts LocalLoadTask; an empty
 * database result calls loadNextPage, whose ImagesResponseHandler keeps the raw body in
 * responseBody and, when done, runs ServerLoadTask to parse and store it. imageDataList is filled
 * by both tasks and mirrored into the application object. Actions on an image not yet on disk go
 * through fetchAndQueue and SaveBitmapTask, and handleDownloadedQueue then picks the follow-up
 * step from the queue's share_type.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.google.gson.Gson;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.ads.BooleanCallback;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.RecyclerPager;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.adapters.IdeasAdapter;
import com.hd.fashion.api.ApiUrls;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.hd.fashion.database.DatabaseHelper;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.hd.fashion.typetoken.TypeToken;
import com.hd.fashion.zoom.ImageAttacher;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Ad and helper members used here but not declared in this class, such as showDirectAd,
 * startActivityWithAd, processDirectAdIfNeeded and permissionHelper, come from AdActivity or its
 * ancestors.
 */
public class MyIdeasActivity extends AdActivity {
    private String logTag = getClass().getSimpleName();
    /**
     * Built in a field initializer, so getHostActivity() is called while the object is
     * constructed, before onCreate runs.
     */
    private DatabaseHelper ideasDatabase = new DatabaseHelper(getHostActivity());
    private ImageLoader imageLoader;

    /**
     * Raw server reply. ImagesResponseHandler.onSuccess writes it and ServerLoadTask reads it.
     * loadNextPage nulls it before each request, so after a failed request ServerLoadTask finds
     * nothing to parse and returns false.
     */
    private String responseBody;
    private Type responseType;
    private Category category;
    /**
     * Both ids key the database rows that the tasks read and write. Only categoryId goes into the
     * server request.
     */
    private String categoryId, parentId;

    /**
     * The one list the adapter is given. The two load tasks add to it on background threads, and
     * loadImageDataList replaces its content.
     */
    private ArrayList<ImageData> imageDataList = new ArrayList<>();
    private RecyclerView recyclerView;
    private IdeasAdapter adapter;
    private Dialog progressDialog;
    private AsyncHttpClient httpClient;
    private TextView noMediaView;
    private Dialog fullImageDialog;
    /**
     * Replaced each time the dialog opens. The image-load callback reads this field, so it acts on
     * the attacher of the latest dialog.
     */
    private ImageAttacher imageAttacher;

    /**
     * Gate for loading the next page. isLoadMoreEnabled() returns it, enableLoadMore() sets it
     * true and disableLoadMore() sets it false. It is true only while the local count differs
     * from the stored total count.
     */
    private boolean loadMoreEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ideas);
        // This call only fetches the ImageLoader singleton. It must run before the adapter below is
        // built, which receives imageLoader.
        initImageLoader();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The "category_id" extra wins. Without it, the id stored by AppShareHelper is used.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id")) {
            categoryId = getIntent().getExtras().getString("category_id");
        } else {
            categoryId = AppShareHelper.getCategoryId(getHostActivity());
        }
        // The fallback here is also AppShareHelper.getCategoryId, so when neither extra is sent,
        // parentId and categoryId hold the same value.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("parent_id")) {
            parentId = getIntent().getExtras().getString("parent_id");
        } else {
            parentId = AppShareHelper.getCategoryId(getHostActivity());
        }
        recyclerView = (RecyclerView) findViewById(R.id.list_my_ideas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new IdeasAdapter(getHostActivity(), imageLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Each row view carries its ImageData as a tag. Only clicks on R.id.lay_my_ideas open the
        // dialog. The dialog opens whatever the ad callback reports, and a false result also
        // re-runs processDirectAdIfNeeded first.
        adapter.setOnIdeaClickListener(new IdeasAdapter.OnIdeaClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                final ImageData photo = (ImageData) v.getTag();
                if (photo != null) {
                    if (v.getId() == R.id.lay_my_ideas) {
                        showDirectAd(new BooleanCallback() {
                            @Override
                            public void onResult(boolean value) {
                                if (!value)
                                    processDirectAdIfNeeded();
                                showFullImageDialog(getHostActivity(), photo);
                            }
                        });
                    }
                }
            }
        });
        noMediaView = (TextView) findViewById(R.id.imgNoMedia);
        noMediaView.setVisibility(View.GONE);
        // The banner and direct ads are set up only when a network is available. The local list
        // loads either way.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }
        try {
            // The list is cleared before the task adds database rows, so the rows are not appended
            // twice to stale content.
            imageDataList.clear();
            new LocalLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One listener serves five dialog buttons. Each button reads its ImageData from its own tag,
     * set in showFullImageDialog, and the action is picked by view id.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageData photo = (ImageData) v.getTag();
            if (photo != null) {
                if (v.getId() == R.id.img_share) {
                    shareImage(photo);
                } else if (v.getId() == R.id.img_share_whatup) {
                    if (AppUtils.isAppInstalled(getHostActivity(), "com.whatsapp")) {
                        shareToWhatsapp(photo);
                    } else {
                        permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_install_application_first));
                    }
                } else if (v.getId() == R.id.img_edit_image) {
                    // The edit button closes the dialog before editImage, because editImage ends
                    // the activity with a result.
                    if (fullImageDialog != null) {
                        fullImageDialog.dismiss();
                        fullImageDialog = null;
                    }
                    editImage(photo);
                } else if (v.getId() == R.id.img_download) {
                    // The download button toggles. If the image is not on disk it is downloaded,
                    // and if it is, a delete confirmation is shown instead.
                    if (!AppUtils.isImageSaved(getHostActivity(), photo)) {
                        downloadImage(photo);
                    } else {
                        showDeleteDialog(photo);
                    }
                } else if (v.getId() == R.id.img_setimageas) {
                    setImageAs(photo);
                }
            }
        }
    };
    /**
     * The download/delete button of the open dialog. It is kept so that finished downloads and
     * deletes can switch its icon, and it is set to null on dismiss so later callbacks skip it.
     */
    private ImageView dialogDownloadView;

    /**
     * Closes any open dialog, then builds a full-screen, transparent, titleless dialog. It wires
     * the action buttons, tags each with the photo, and loads a screen-sized image into a zoomable
     * view.
     */
    public void showFullImageDialog(final Activity activity, final ImageData photo) {
        if (fullImageDialog != null) {
            fullImageDialog.dismiss();
            fullImageDialog = null;
        }
        try {
            fullImageDialog = new Dialog(activity);
            Window window = fullImageDialog.getWindow();
            // Android needs the window feature to be requested before setContentView adds content.
            fullImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When the dialog has no window, none of the wiring runs and the dialog is never
            // shown.
            if (window != null) {
                fullImageDialog.setContentView(R.layout.dialog_full_image);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                fullImageDialog.setCanceledOnTouchOutside(false);

                // Share to WhatsApp
                ImageView imgShareWhatsapp = (ImageView) window.findViewById(R.id.img_share_whatup);
                imgShareWhatsapp.setOnClickListener(shareClickListener);
                // Edit
                ImageView imgEdit = (ImageView) window.findViewById(R.id.img_edit_image);
                imgEdit.setOnClickListener(shareClickListener);
                // Share
                ImageView imgShare = (ImageView) window.findViewById(R.id.img_share);
                imgShare.setOnClickListener(shareClickListener);
                // Download
                dialogDownloadView = (ImageView) window.findViewById(R.id.img_download);
                dialogDownloadView.setOnClickListener(shareClickListener);
                // The icon shows the current disk state: a download icon if the file is missing, a
                // delete icon if it is saved.
                if (!AppUtils.isImageSaved(getHostActivity(), photo)) {
                    dialogDownloadView.setImageResource(R.drawable.icon_ideas_download);
                } else {
                    dialogDownloadView.setImageResource(R.drawable.icon_ideas_delete_image);
                }
                // Set image as
                ImageView imgSetImageAs = (ImageView) window.findViewById(R.id.img_setimageas);
                imgSetImageAs.setOnClickListener(shareClickListener);
                imgSetImageAs.setTag(photo);
                dialogDownloadView.setTag(photo);
                imgShare.setTag(photo);
                imgShareWhatsapp.setTag(photo);
                imgEdit.setTag(photo);
                // Buy
                ImageView btnBuy = (ImageView) window.findViewById(R.id.img_buy);
                // The buy button carries the same tag and opens a reverse image search for the
                // photo.
                btnBuy.setTag(photo);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageData photo = (ImageData) v.getTag();
                        if (photo != null)
                            searchByImage(getHostActivity(), photo);
                    }
                });
                ImageView imgClose = (ImageView) window.findViewById(R.id.img_cancel);
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing only dismisses the dialog. The dismiss listener below then
                        // clears dialogDownloadView.
                        fullImageDialog.dismiss();
                    }
                });

                final ImageView imgView = (ImageView) window.findViewById(R.id.dialog_image);
                final ProgressBar progressBar = (ProgressBar) window.findViewById(R.id.progress_bar_dialog);
                try {
                    // The attacher adds zoom handling to the image view and shows the picture with
                    // CENTER_INSIDE scaling.
                    imageAttacher = new ImageAttacher(imgView);
                    imageAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    // Clears the previous picture so the old photo is not seen while the new one
                    // loads.
                    imgView.setImageResource(0);
                    imgView.setImageBitmap(null);
                    progressBar.setVisibility(View.VISIBLE);
                    Logger.log(logTag, "my_ideas_path:" + ApiUrls.getSizedImageUrl(activity, photo, AppShareHelper.getScreenWidthBucket(activity)));
                    // The URL is sized by the screen width bucket, the same one searchByImage
                    // falls back to.
                    imageLoader.displayImage(ApiUrls.getSizedImageUrl(activity, photo, AppShareHelper.getScreenWidthBucket(activity)), imgView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Once the bitmap is in place, the attacher is updated and its zoom
                            // reset, so each new image starts unzoomed.
                            progressBar.setVisibility(View.GONE);
                            imageAttacher.update();
                            imageAttacher.resetZoom();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    Logger.logError(e);
                }
                fullImageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        dialogDownloadView = null;
                    }
                });
                fullImageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the ImageLoader singleton. If getInstance throws, the error is logged and
     * imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void enableLoadMore() {
        loadMoreEnabled = true;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    private AlertDialog deleteDialog;

    /**
     * Dismisses the delete dialog if it is showing, cancels it and drops the reference, so at most
     * one delete dialog is kept. Errors are only logged.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks before removing a saved image. Confirming deletes the local file, evicts it from both
     * image caches and refreshes the dialog's download icon. Cancelling only closes the dialog.
     */
    public void showDeleteDialog(final ImageData photo) {
        try {
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null)
                                    dialog.dismiss();
                                // The saved state is checked again at confirm time, so nothing is
                                // deleted if the file is already gone.
                                if (AppUtils.isImageSaved(getHostActivity(), photo)) {
                                    String sdPath = AppUtils.getSavedImagePath(photo);
                                    if (sdPath != null && sdPath.length() > 0) {
                                        final File current = new File(sdPath);
                                        AppUtils.deleteImageFile(getHostActivity(), current);
                                        try {
                                            // The cache entries for a saved file are keyed by its
                                            // absolute local path.
                                            MemoryCacheUtils.removeFromCache(current.getAbsolutePath(), imageLoader.getMemoryCache());
                                            DiskCacheUtils.removeFromCache(current.getAbsolutePath(), imageLoader.getDiskCache());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The icon is worked out again from isImageSaved rather than
                                    // assumed, so a delete that did not remove the file keeps the
                                    // delete icon.
                                    if (dialogDownloadView != null) {
                                        if (!AppUtils.isImageSaved(getHostActivity(), photo)) {
                                            dialogDownloadView.setImageResource(R.drawable.icon_ideas_download);
                                        } else {
                                            dialogDownloadView.setImageResource(R.drawable.icon_ideas_delete_image);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
            );
            builder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (dialog != null)
                                    dialog.dismiss();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
            );
            deleteDialog = builder.create();
            deleteDialog.show();
            // AlertDialog returns its buttons only after the dialog is created and shown, so the
            // colors are set after show().
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getHostActivity(), R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Builds a Google search-by-image URL from the photo's source_url. When that is null or empty,
     * it uses the sized image URL instead. The encoded URL is opened in WebViewActivity with
     * requestCodeOne, so onActivityResult later runs processDirectAdIfNeeded.
     */
    public void searchByImage(Activity activity, ImageData photo) {
        try {
            String url;
            if (photo.source_url == null || photo.source_url.length() == 0) {
                url = "https://www.google.com/searchbyimage?client=webbrowser&rls=en&site=search&image_url=" + Uri.encode(ApiUrls.getSizedImageUrl(activity, photo, AppShareHelper.getScreenWidthBucket(activity)));
            } else {
                url = "https://www.google.com/searchbyimage?client=webbrowser&rls=en&site=search&image_url=" + Uri.encode(photo.source_url);
            }
            Intent browserIntent = new Intent(getHostActivity(), WebViewActivity.class);
            browserIntent.putExtra("web_url", url);

            startActivityWithAd(getHostActivity(), browserIntent, AppConstants.requestCodeOne);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shares the photo through a chooser. A saved file is shared at once and needs no network. An
     * unsaved photo needs a connection and is downloaded with share_type 2 first. Offline with no
     * saved file, only an alert is shown.
     */
    public void shareImage(final ImageData photo) {
        if (!AppUtils.isImageSaved(getHostActivity(), photo) && !AppUtils.isNetworkAvailable(getHostActivity())) {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            if (!AppUtils.isImageSaved(getHostActivity(), photo)) {
                MyQueue queue = new MyQueue();
                queue.photo = photo;
                queue.share_type = 2;// share

                try {
                    String rootPath = AppUtils.getRootPath(getHostActivity(), true);
                    // When getRootPath gives null or an empty path, nothing happens and no message
                    // is shown.
                    if (rootPath != null && rootPath.length() != 0) {
                        fetchAndQueue(queue);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                String sdcardPath = AppUtils.getSavedImagePath(photo);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    shareCaption(getHostActivity(), sdcardPath);
                }
            }
        }
    }

    /**
     * Same flow as shareImage, but aimed at the WhatsApp package. The download path uses
     * share_type 3, which handleDownloadedQueue maps to the same shareToPackage call.
     */
    public void shareToWhatsapp(final ImageData photo) {
        if (!AppUtils.isImageSaved(getHostActivity(), photo) && !AppUtils.isNetworkAvailable(getHostActivity())) {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            if (!AppUtils.isImageSaved(getHostActivity(), photo)) {
                MyQueue queue = new MyQueue();
                queue.photo = photo;
                queue.share_type = 3;// share to WhatsApp
                try {
                    String rootPath = AppUtils.getRootPath(getHostActivity(), true);
                    if (rootPath != null && rootPath.length() != 0) {
                        fetchAndQueue(queue);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                String sdcardPath = AppUtils.getSavedImagePath(photo);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    shareToPackage(getHostActivity(), sdcardPath, "com.whatsapp");
                }
            }
        }
    }

    /**
     * Sends the remote image URL, not a local file, back as both the image and the crop path, then
     * finishes. Nothing is downloaded here.
     */
    public void editImage(final ImageData photo) {
        String path = ApiUrls.getImageUrl(getHostActivity(), photo);
        returnImagePaths(path, path);
    }

    /**
     * Ends the activity with RESULT_OK and two extras, "image_path" and "crop_path", for the
     * caller that started it for a result.
     */
    private void returnImagePaths(String mehndi, String crop) {
        try {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("image_path", mehndi);
            returnIntent.putExtra("crop_path", crop);
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Offers the image to apps that accept it, through ACTION_ATTACH_DATA. The network check comes
     * before the saved-file check, so offline it alerts even for an image already on disk. An
     * unsaved image is downloaded with share_type 1 first.
     */
    private void setImageAs(final ImageData photo) {
        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            if (!AppUtils.isImageSaved(getHostActivity(), photo)) {
                MyQueue queue = new MyQueue();
                queue.photo = photo;
                queue.share_type = 1;// set_as
                try {
                    String rootPath = AppUtils.getRootPath(getHostActivity(), true);
                    if (rootPath != null && rootPath.length() != 0) {
                        fetchAndQueue(queue);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                String sdcardPath = AppUtils.getSavedImagePath(photo);
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    scanAndOpenImage(sdcardPath);
                }
            }
        }
    }

    /**
     * Always downloads again with share_type 0 when online. The click listener calls it only when
     * isImageSaved is false.
     */
    private void downloadImage(final ImageData photo) {
        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            MyQueue queue = new MyQueue();
            queue.photo = photo;
            queue.share_type = 0;// download
            try {
                String rootPath = AppUtils.getRootPath(getHostActivity(), true);
                if (rootPath != null && rootPath.length() != 0) {
                    fetchAndQueue(queue);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Fetches the full image for a queued action. The URL is first evicted from the memory and
     * disk caches, so loadImage fetches it fresh instead of returning a cached bitmap. The
     * progress dialog stays up from load start until SaveBitmapTask finishes, or until the load
     * fails, is cancelled or yields no bitmap.
     */
    public void fetchAndQueue(final MyQueue queue) {
        String url_path = ApiUrls.getImageUrl(getHostActivity(), queue.photo);
        Logger.log(logTag, "url_path:" + url_path);
        MemoryCacheUtils.removeFromCache(url_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(url_path, imageLoader.getDiskCache());
        imageLoader.loadImage(url_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                String msg = getString(R.string.preparing_to_share);
                // Only share_type 0, a plain download, gets the download message. Every other type
                // shows the "preparing to share" text.
                if (queue.share_type == 0) {
                    msg = getString(R.string.download_pic);
                }
                showProgress(true, msg);
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false, getString(R.string.loading));
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false, getString(R.string.loading));
                permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_no_images_found));
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap dBitmap) {
                if (dBitmap != null) {
                    new SaveBitmapTask(queue, dBitmap).execute();
                } else {
                    showProgress(false, getString(R.string.loading));
                    permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_no_images_found));
                }
            }
        });
    }

    /**
     * Writes the fetched bitmap to storage on a background thread at JPEG quality 100, then hands
     * the queue on to handleDownloadedQueue on the main thread.
     */
    private class SaveBitmapTask extends AsyncTask<String, Void, String> {
        private MyQueue queue;
        private int quality = 100;
        private String format = "jpg";
        private String fileName = "";
        private Bitmap bitmap;

        SaveBitmapTask(final MyQueue queue, final Bitmap bitmap) {
            this.queue = queue;
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... parameters) {
            String path = null;
            try {
                // The file name joins a fixed prefix, the photo id and the photo name with
                // underscores. For example, id 12 and name "a" give "Mehndi Designs_12_a".
                fileName = "Mehndi Designs" + "_" + queue.photo.id + "_" + queue.photo.name;
                if (bitmap != null) {
                    try {
                        path = AppUtils.saveBitmap(getHostActivity(), bitmap, fileName, quality, format);
                    } catch (Exception e) {
                        Logger.logError(getHostActivity(), "SaveFilesTask", e);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Stays null when the bitmap is null or saveBitmap throws, and onPostExecute then
            // reports that saving failed.
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                showProgress(false, getString(R.string.loading));
                if (path != null && path.length() != 0) {
                    Logger.log(logTag, "Wallpaper has been download successfully.");
                    File file = new File(path);
                    if (file.exists()) {
                        handleDownloadedQueue(queue);
                    } else {
                        AppUtils.deleteImageFile(getHostActivity(), file);
                        try {
                            MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
                            DiskCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_no_images_found));
                    }
                } else {
                    permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_failed_to_save_image));
                }
            } catch (Exception e) {
                permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_failed_to_save_image));
                Logger.logException(e);
            }
        }

    }

    /**
     * Looks up the saved path again from the photo rather than using the path SaveBitmapTask
     * returned. It scans the file into the media store, refreshes the dialog icon, then acts on
     * share_type: 1 set as, 2 share, 3 WhatsApp, 4 Instagram, 5 return the paths. Any other value,
     * 0 included, only shows a "downloaded" message. If no saved path is found, nothing at all
     * happens.
     */
    public void handleDownloadedQueue(final MyQueue queue) {
        String sdcardPath = AppUtils.getSavedImagePath(queue.photo);
        if (sdcardPath != null && sdcardPath.length() > 0) {
            Logger.log("sdcardPath", sdcardPath);
            File file = new File(sdcardPath);
            AppUtils.scanFile(getHostActivity(), file);
            if (dialogDownloadView != null) {
                if (!AppUtils.isImageSaved(getHostActivity(), queue.photo)) {
                    dialogDownloadView.setImageResource(R.drawable.icon_ideas_download);
                } else {
                    dialogDownloadView.setImageResource(R.drawable.icon_ideas_delete_image);
                }
            }
            if (queue.share_type == 1) {
                scanAndOpenImage(sdcardPath);
            } else if (queue.share_type == 2) {
                shareCaption(getHostActivity(), sdcardPath);
            } else if (queue.share_type == 3) {
                shareToPackage(getHostActivity(), sdcardPath, "com.whatsapp");
            } else if (queue.share_type == 4) {
                shareToPackage(getHostActivity(), sdcardPath, "com.instagram.android");
            } else if (queue.share_type == 5) {
                returnImagePaths(sdcardPath, sdcardPath);
            } else {
                permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_downloaded_successfully));
            }
        }
    }

    /**
     * Only an existing regular file is handled. After the media scanner reports the file's content
     * Uri, a "Set as:" chooser with ACTION_ATTACH_DATA is started on the UI thread. If starting it
     * throws, a plain ACTION_VIEW of the same Uri is tried.
     */
    public void scanAndOpenImage(String sdcardPath) {
        try {
            File current = new File(sdcardPath);
            if (current.isFile()) {
                MediaScannerConnection.scanFile(getHostActivity(), new String[]{current.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        try {
                            // The scan callback is not guaranteed to run on the main thread, so
                            // the intent is started through runOnUiThread.
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.log(logTag, "picUri : " + uri);
                                    try {
                                        Intent picMessageIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        picMessageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        picMessageIntent.setDataAndType(uri, "image/*");
                                        picMessageIntent.putExtra("mimeType", "image/*");

                                        startActivityWithAd(getHostActivity(), Intent.createChooser(picMessageIntent, "Set as:"), AppConstants.requestCodeOne);
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                        try {
                                            Intent photoPickerIntent = new Intent();
                                            photoPickerIntent.setAction(android.content.Intent.ACTION_VIEW);
                                            photoPickerIntent.setDataAndType(uri, "image/*");
                                            startActivityWithAd(getHostActivity(), photoPickerIntent, AppConstants.requestCodeOne);
                                        } catch (Exception ex) {
                                            Logger.logException(ex);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                            showProgress(false, getString(R.string.loading));
                            permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_fail_to_load_image));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_fail_to_load_image));
        }

    }

    /**
     * Copies the share caption to the clipboard and shows a toast, then sends the file through an
     * ACTION_SEND chooser. The file is exposed through the FileProvider whose authority is the
     * package name plus ".provider", with read permission granted. A failure in the clipboard step
     * is only logged and the share still goes ahead. The method returns early only if logging
     * itself throws.
     */
    public void shareCaption(Activity activity, String sdcardPath) {
        try {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.message), AppShareHelper.buildDownloadMessage(activity, activity.getString(R.string.default_share_text)));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Caption copied to clipboard.\nPlease use Long Press to paste it when you share.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            try {
                Logger.logError(e);
            } catch (Exception e1) {
                Logger.logException(e1);
                return;
            }
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(sdcardPath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.buildDownloadMessage(activity, activity.getString(R.string.default_share_text)));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityWithAd(getHostActivity(), Intent.createChooser(intent, "Share image by..."), AppConstants.requestCodeOne);
        } catch (Exception e1) {
            Logger.logException(e1);
        }
    }

    /**
     * Like shareCaption, but aims the intent at one package through AppUtils.setTargetPackage
     * before wrapping it in the chooser. The clipboard step is skipped when packageName is null or
     * equals "com.whatsapp", ignoring case. The caption still goes in EXTRA_TEXT either way.
     */
    public void shareToPackage(Activity activity, String sdcardPath, String packageName) {
        try {
            if (packageName != null && !packageName.equalsIgnoreCase("com.whatsapp")) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.message), AppShareHelper.buildDownloadMessage(activity, activity.getString(R.string.default_share_text)));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Caption copied to clipboard.\nPlease use Long Press to paste it when you share.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            try {
                Logger.logError(e);
            } catch (Exception e1) {
                Logger.logError(e1);
                return;
            }
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(sdcardPath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.buildDownloadMessage(activity, activity.getString(R.string.default_share_text)));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            AppUtils.setTargetPackage(activity, intent, packageName);
            startActivityWithAd(getHostActivity(), Intent.createChooser(intent, "Share image by..."), AppConstants.requestCodeOne);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Requests the next batch from the server, passing the adapter's current count and 6 as
     * strings. With 12 items shown, the params get "12" and "6". It turns loading off first, so
     * scroll events during the request cannot start another. Any earlier request is cancelled, and
     * a fresh client is used each time.
     */
    public void loadNextPage() {
        try {
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                RequestParams params = ApiUrls.buildIdeasParams(getHostActivity(), categoryId, String.valueOf(adapter.getItemCount()), String.valueOf(6));
                Logger.log(logTag, "params:" + params);
                disableLoadMore();
                if (httpClient != null)
                    httpClient.cancelRequests(getHostActivity(), true);
                // The body is reset so a failed request leaves nothing for ServerLoadTask to
                // parse.
                responseBody = null;
                httpClient = new AsyncHttpClient();
                AppUtils.configureClient(getHostActivity(), httpClient, true);
                httpClient.post(getHostActivity(), ApiUrls.getIdeasUrl(getHostActivity()), params, new ImagesResponseHandler());
            } else {
                permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Fills the list from the database on a background thread, then decides whether more remains
     * on the server by comparing the local count with the stored total. For example, 18 rows
     * against a total of 30 gives true, while 30 of 30 gives false.
     */
    private class LocalLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                imageDataList.addAll(ideasDatabase.getIdeasImageData(categoryId, parentId));
                saveImageDataList(getHostActivity(), imageDataList);
                // Pushes the list to the application object and reads it back, so imageDataList
                // ends up holding what the application returns.
                loadImageDataList(getHostActivity());
                Logger.log(logTag, "ideasImageDatas size:" + imageDataList.size());
                result = imageDataList.size() != ideasDatabase.getIdeasCategoryTotalCount(categoryId, parentId);
            } catch (Exception e) {
                Logger.logException(e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false, getString(R.string.loading));
            Logger.log(logTag, "result:" + result);
            // An empty database result goes straight to the server. The flag is still false, so
            // onFinish parses the reply.
            if (imageDataList.size() > 0) {
                refreshList();
                // The flag is set in a posted runnable, which runs on a later main-thread turn
                // after refreshList has handed the new list to the adapter.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!result) {
                            disableLoadMore();
                        } else {
                            enableLoadMore();
                        }
                    }
                });
            } else {
                loadNextPage();
            }
        }
    }

    /**
     * Parses responseBody into a Category with Gson. With status 1 and images, each image is saved
     * to the database under both ids and appended to the list. A non-empty total_count replaces
     * the stored total, and the result is whether the local size still differs from it. Status 0,
     * a null category, another status or null imageData all return false.
     */
    private class ServerLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                if (responseBody != null && responseBody.length() > 0) {
                    Logger.log(logTag, "response:" + responseBody);
                    responseType = new TypeToken<Category>() {
                    }.getType();
                    category = new Gson().fromJson(responseBody, responseType);
                    if (category != null && category.statuscode == 0) {
                        result = false;
                    } else if (category != null && category.statuscode == 1 && category.imageData != null && !category.imageData.isEmpty()) {
                        for (int index = 0; index < category.imageData.size(); index++) {
                            ideasDatabase.saveIdeasImageData(category.imageData.get(index), categoryId, parentId);
                            imageDataList.add(category.imageData.get(index));
                        }
                        saveImageDataList(getHostActivity(), imageDataList);
                        loadImageDataList(getHostActivity());
                        if (category.total_count != null && category.total_count.length() != 0) {
                            ideasDatabase.updateIdeasCategoryTotalCount(categoryId, parentId, category.total_count);
                        }
                        Logger.log(logTag, "ideasImageDatas.size():" + imageDataList.size());
                        // For example, 6 items before, 6 new items and a total of "20" give 12 !=
                        // 20, so the result is true and scrolling can load again.
                        result = imageDataList.size() != ideasDatabase.getIdeasCategoryTotalCount(categoryId, parentId);
                    } else if (category != null && category.statuscode == 1 && category.imageData != null && category.imageData.isEmpty()) {
                        if (category.total_count != null && category.total_count.length() != 0) {
                            ideasDatabase.updateIdeasCategoryTotalCount(categoryId, parentId, category.total_count);
                        }
                        Logger.log(logTag, "ideasImageDatas.size():" + imageDataList.size());
                        result = imageDataList.size() != ideasDatabase.getIdeasCategoryTotalCount(categoryId, parentId);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            showProgress(false, getString(R.string.loading));
            Logger.log(logTag, "result:" + result);
            // The list is refreshed even when parsing failed, so an empty result shows the
            // no-media view.
            refreshList();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (!result) {
                        disableLoadMore();
                    } else {
                        enableLoadMore();
                    }
                }
            });
        }
    }

    private class ImagesResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                MyIdeasActivity.this.responseBody = new String(responseBody, "UTF-8");
                if (MyIdeasActivity.this.responseBody.length() > 0) {
                    Logger.log(logTag, "getImages response:" + MyIdeasActivity.this.responseBody);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                Logger.log(logTag, "error:" + error.getMessage());
                showProgress(false, getString(R.string.loading));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true, getString(R.string.loading));
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // After a request the flag is normally false, having been cleared in loadNextPage,
            // so the response is parsed. If it is true, only the progress dialog is closed.
            if (!isLoadMoreEnabled()) {
                new ServerLoadTask().execute();
            } else {
                showProgress(false, getString(R.string.loading));
            }
        }
    }

    /**
     * Hands the list to the MyApplication instance. If the application object is of another type,
     * the failed cast is caught and logged.
     */
    public void saveImageDataList(Context ctx, ArrayList<ImageData> imageDatas) {
        try {
            MyApplication app = (MyApplication) ctx.getApplicationContext();
            app.setImageList(imageDatas);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears imageDataList, then refills it from the list the application object holds.
     */
    public void loadImageDataList(Context ctx) {
        try {
            MyApplication app = (MyApplication) ctx.getApplicationContext();
            imageDataList.clear();
            imageDataList.addAll(app.getImageList());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the no-media view only while the list is empty, and always passes the current list to
     * the adapter.
     */
    private void refreshList() {
        if (imageDataList != null && imageDataList.size() > 0) {
            if (noMediaView.getVisibility() == View.VISIBLE) {
                noMediaView.setVisibility(View.GONE);
            }
        } else {
            if (noMediaView.getVisibility() == View.GONE) {
                noMediaView.setVisibility(View.VISIBLE);
            }
        }
        adapter.setIdeas(imageDataList);
    }

    /**
     * Keeps a single non-cancelable progress dialog. It is created on first show and then reused,
     * with its message text updated on every call. Hiding cancels and hides it but keeps the
     * object, and calling hide before any show does nothing.
     */
    private void showProgress(boolean isShow, String message) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setCancelable(false);
                }
                Window window = progressDialog.getWindow();
                if (window != null) {
                    TextView textView = (TextView) window.findViewById(R.id.txt_message);
                    textView.setText(message);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        TextView textView = (TextView) window.findViewById(R.id.txt_message);
                        textView.setText(message);
                    }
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

    /**
     * Every returning activity closes the progress dialog and any open alert. Each
     * startActivityWithAd call in this class uses requestCodeOne, so those returns also run
     * processDirectAdIfNeeded.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        try {
            showProgress(false, getString(R.string.loading));
            permissionHelper.dismissAlert();
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (reqCode == AppConstants.requestCodeOne)
            processDirectAdIfNeeded();
    }

    @Override
    public void onDestroy() {
        try {
            // The pending request and the progress dialog end with the screen.
            if (httpClient != null) httpClient.cancelRequests(getHostActivity(), true);
            showProgress(false, getString(R.string.loading));
            if (fullImageDialog != null) {
                fullImageDialog.dismiss();
                fullImageDialog = null;
            }
            // Drops the parsed data and empties the list and adapter before the adapter is
            // detached from the view.
            responseBody = null;
            responseType = null;
            category = null;
            imageDataList.clear();
            adapter.clearIdeas();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // Load the next page when the list is scrolled near its end
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // RecyclerPager reads the counts from the view. For example, 4 visible children, first
            // visible position 7 and 16 items give lastItem 11, which is at least 16 minus 5, so
            // the end counts as reached.
            RecyclerPager recyclerPager = RecyclerPager.from(recyclerView);
            int lastItem = 0;
            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = recyclerPager.getItemCount();
            lastItem += visibleItemCount;
            lastItem += recyclerPager.findFirstVisibleItemPosition();
            boolean endReached = lastItem >= totalItemCount - 5;
            // This fires on every scroll event near the end. Repeats are blocked because
            // loadNextPage clears the flag before its request.
            if (endReached) {
                if (isLoadMoreEnabled())
                    loadNextPage();
            }
        }
    };

}
