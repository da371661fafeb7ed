/*
 * Lists the images the app has saved in a vertical RecyclerView and lets the user share, set as,
 * delete or open each one. onCreate builds the list and wires one click listener that routes by
 * the clicked view's id. It then starts LoadImagesTask, which clears the shared imagePaths list,
 * fills it off the UI thread and hands it to showImages. A confirmed delete purges the file from
 * the image loader caches and starts a fresh LoadImagesTask. Share and set-as launches use
 * AppConstants.requestCodeTwo, and onActivityResult uses that code and 216 to decide what happens
 * on return.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.adapters.ImageAdapter;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.io.File;
import java.util.ArrayList;

public class MyAlbumActivity extends AdActivity {

    /**
     * Used as the debug log tag in launchSetAsChooser; it is the runtime class's simple name, so a
     * subclass would log under its own name.
     */
    private String logTag = this.getClass().getSimpleName();

    private RecyclerView recyclerView;

    private ImageAdapter adapter;

    /**
     * Hidden at start and whenever a load finds images; shown only when a load ends with no paths.
     */
    private TextView emptyView;

    /**
     * Created on first use and reused for every later load; see showProgressDialog.
     */
    private Dialog progressDialog;

    /**
     * Held so a new delete request can close the previous dialog first; dismissDeleteDialog resets
     * it to null.
     */
    private AlertDialog deleteDialog;

    /**
     * Filled by initImageLoader(), so it must run before the adapter is built; it stays null if
     * ImageLoader.getInstance() throws.
     */
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        AnalyticsTracker.trackScreen(getHostActivity(), "Downloads");
        // Must come before the adapter line below, which receives imageLoader.
        initImageLoader();

        recyclerView = (RecyclerView) findViewById(R.id.list_my_album);

        LinearLayoutManager llm = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new ImageAdapter(imageLoader);
        recyclerView.setAdapter(adapter);
        // The RecyclerView's own size does not change with the adapter's contents, so adapter
        // updates need not re-measure it.
        recyclerView.setHasFixedSize(true);


        adapter.setListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // Each clickable child view carries the image's file path as its tag; a missing or
                // empty tag ends the click here with no feedback.
                String imageUri = (String) v.getTag();

                if (imageUri == null || imageUri.length() == 0) {
                    return;
                }

                // Existence is checked before any action, so a path from the last load that no
                // longer exists on storage only shows a message.
                if (!AppUtils.fileExists(getHostActivity(), imageUri)) {
                    permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
                } else {

                    if (v.getId() == R.id.img_share) {
                        shareImage(imageUri);
                    } else if (v.getId() == R.id.img_share_whatup) {

                        // Targeted sharing is attempted only when the fixed package is installed;
                        // otherwise the user is asked to install it first.
                        if (AppUtils.isAppInstalled(getHostActivity(), "com.whatsapp")) {
                            shareToWhatsApp(imageUri);
                        } else {
                            permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_install_application_first));
                        }

                    } else if (v.getId() == R.id.img_share_instagram) {

                        if (AppUtils.isAppInstalled(getHostActivity(), "com.instagram.android")) {
                            shareToInstagram(imageUri);
                        } else {
                            permissionHelper.showMessage(getHostActivity(), getString(R.string.msg_install_application_first));
                        }

                    } else if (v.getId() == R.id.img_download) {
                        // The view with id img_download triggers deletion, not a download.
                        deleteImage(imageUri);
                    } else if (v.getId() == R.id.img_setimageas) {
                        setImageAs(imageUri);
                    } else if (v.getId() == R.id.lay_my_ideas) {
                        // Opens ShareActivity with request code 216; a RESULT_OK from it makes
                        // onActivityResult finish this screen with RESULT_OK as well.
                        Intent intent = new Intent(getHostActivity(), ShareActivity.class);
                        intent.putExtra("image_uri", imageUri);
                        intent.putExtra("from_main", false);
                        startActivityWithAd(getHostActivity(), intent, 216);
                    }

                }


            }
        });

        emptyView = (TextView) findViewById(R.id.imgNoMedia);
        // Hidden until the first load finishes; showImages then decides its state.
        emptyView.setVisibility(View.GONE);

        // Ads are requested only when a network is available; the image list loads either way.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {

            loadBannerAd();

            processDirectAdIfNeeded();

        }

        // The list is filled asynchronously, and the progress dialog stays up until onPostExecute
        // runs.
        new LoadImagesTask().execute();
    }


    /**
     * This and the other share and set-as entry points below check the network first and show a
     * connection alert instead of acting when none is available.
     */
    public void shareImage(String imageUri){
        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            shareImageWithCaption(getHostActivity(), imageUri);
        }
    }

    public void shareToWhatsApp(String imageUri){

        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            shareImageToPackage(getHostActivity(), imageUri, "com.whatsapp");
        }
    }

    public void shareToInstagram(String imageUri){

        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            shareImageToPackage(getHostActivity(), imageUri, "com.instagram.android");
        }
    }

    private void setImageAs(String imageUri){

        if (!AppUtils.isNetworkAvailable(getHostActivity())) {
            permissionHelper.showAlert(getHostActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        } else {
            launchSetAsChooser(imageUri);
        }
    }

    /**
     * Asks for confirmation first; the file is removed only when the positive button is pressed,
     * while cancel or a back press just closes the dialog.
     */
    public void deleteImage(final String filePath) {

        try {

            // Closing any earlier delete dialog keeps at most one on screen and keeps deleteDialog
            // pointing at the visible one.
            dismissDeleteDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);

            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_del, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The path is checked again because the file may have gone while the
                        // dialog was open; if it has, nothing is deleted and the list is not
                        // reloaded.
                        if (AppUtils.fileExists(getHostActivity(), filePath)) {
                            AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Image Views", "Delete");
                            final File file_status_save = new File(filePath);
                            AppUtils.deleteImageFile(getHostActivity(), file_status_save);

                            // Drop the deleted file from both caches
                            try {
                                // Both caches are purged by the file's absolute path; a failure
                                // here is only printed, and the reload below still runs.
                                MemoryCacheUtils.removeFromCache(file_status_save.getAbsolutePath(), imageLoader.getMemoryCache());
                                DiskCacheUtils.removeFromCache(file_status_save.getAbsolutePath(), imageLoader.getDiskCache());
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }

                            // Reloading rebuilds imagePaths from storage, so the deleted file
                            // drops out of the list, and the empty view appears if it was the last
                            // one.
                            new LoadImagesTask().execute();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }


            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            deleteDialog = builder.create();
            deleteDialog.show();
            // Button colours can only be set after show(), because AlertDialog creates its buttons
            // when it is shown and getButton returns null before that.
            deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(getHostActivity(), R.color.bg_theme_system));
            deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_light_gray));

        } catch (Exception ex) {
            // Any failure building or showing the dialog is reported, and the delete is then not
            // offered.
            Logger.reportException(ex);
        }
    }

    /**
     * Resolves the file to a media content Uri through a media scan and then offers the system
     * attach-data chooser for it; a path that is not an existing regular file does nothing at all.
     */
    public void launchSetAsChooser(String filePath) {
        try {
            final File file_status = new File(filePath);
            if (file_status.isFile()) {
                // The content Uri arrives only in the scan callback, so the chooser is started
                // from there rather than after this call returns.
                MediaScannerConnection.scanFile(getHostActivity(), new String[]{file_status.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        try {
                            // Activities are started on the UI thread, because the scan callback
                            // is not guaranteed to run there.
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug(logTag, "picUri : " + uri);
                                    try {
                                        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                                        setAs.addCategory(Intent.CATEGORY_DEFAULT);
                                        setAs.setDataAndType(uri, "image/*");
                                        setAs.putExtra("mimeType", "image/*");
                                        // Uses the same request code as the share actions, so
                                        // returning from the chooser leads to
                                        // processDirectAdIfNeeded in onActivityResult.
                                        startActivityWithAd(getHostActivity(), Intent.createChooser(setAs, "Set as:"), AppConstants.requestCodeTwo);
                                    } catch (Exception e2) {
                                        Logger.logException(e2);
                                        // Fall back to simply viewing the image
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setDataAndType(uri, "image/*");
                                            startActivityWithAd(getHostActivity(), intent, AppConstants.requestCodeTwo);
                                        } catch (Exception ex2) {
                                            Logger.logException(ex2);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logException(e);
                            showProgressDialog(false);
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
     * Copies the caption to the clipboard with a toast, then opens a generic share chooser
     * carrying the image plus the same caption as text; a clipboard failure is reported and
     * sharing continues.
     */
    public void shareImageWithCaption(Activity activity, String mediaPath) {
        try {
            try {
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(
                        ClipData.newPlainText(
                                getString(R.string.message), AppShareHelper.buildDownloadMessage(activity, activity.getString(R.string.default_share_text))));
                Toast.makeText(getApplicationContext(),
                        "Caption copied to clipboard.\n" +
                                "Please use Long Press to paste it when you share.", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
                Logger.reportException(ignored);
            }
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            // FileProvider.getUriForFile throws if the authority, which is the package name plus
            // ".provider", has no matching provider or the file lies outside its configured paths;
            // the outer catch then logs it and no chooser appears.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(mediaPath)));
            intent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.buildDownloadMessage(activity, activity.getString(R.string.default_share_text)));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.setType("image/*");
            // Lets the receiving app read the content Uri without needing its own storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityWithAd(getHostActivity(), Intent.createChooser(intent, "Share image by..."), AppConstants.requestCodeTwo);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds the same share intent as shareImageWithCaption but narrows it to pkgName through
     * AppUtils.setTargetPackage; failures are reported rather than only logged.
     */
    public void shareImageToPackage(Activity activity, String mediaPath, String pkgName) {

        try {
            // The caption goes to the clipboard for every target except WhatsApp
            if ((pkgName != null && !pkgName.equalsIgnoreCase("com.whatsapp")) ) {
                // The package comparison ignores case, and a null pkgName skips this clipboard
                // step as well.
                try {
                    ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(
                            ClipData.newPlainText(
                                    getString(R.string.message), AppShareHelper.buildDownloadMessage(activity, activity.getString(R.string.default_share_text))));
                    Toast.makeText(getApplicationContext(),
                            "Caption copied to clipboard.\n" +
                                    "Please use Long Press to paste it when you share.", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                    Logger.reportException(ignored);
                }
            }
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(mediaPath)));
            intent.putExtra(Intent.EXTRA_TEXT, AppShareHelper.buildDownloadMessage(activity, activity.getString(R.string.default_share_text)));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            AppUtils.setTargetPackage(activity, intent, pkgName);
            startActivityWithAd(getHostActivity(), Intent.createChooser(intent, "Share image by..."), AppConstants.requestCodeTwo);
        } catch (Exception e) {
            Logger.reportException(e);
        }

    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Example: a list of two paths hides the empty view and passes both paths to the adapter. An
     * empty list is still handed to the adapter before the empty view is shown. A null list only
     * shows the empty view.
     */
    private void showImages(ArrayList<String> imagePaths) {

        if (imagePaths != null && imagePaths.size() > 0) {

            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }

            adapter.setPaths(imagePaths);

        } else {

            if (imagePaths != null) {
                adapter.setPaths(imagePaths);
            }

            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passing true shows the dialog, building it once with no title, a transparent background and
     * no user cancel. Passing false cancels and hides it but keeps the instance for reuse, and
     * does nothing if it was never built.
     */
    private void showProgressDialog(boolean isLoading) {
        try {
            if (isLoading) {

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
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null){
                if(deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog.cancel();
                deleteDialog = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try{
            // Returning from any launched screen closes the progress dialog and any alert left
            // from before the launch.
            showProgressDialog(false);
            permissionHelper.dismissAlert();
        }catch (Exception ex){
            Logger.logException(ex);
        }

        // 216 is the code used when opening ShareActivity; its RESULT_OK closes this screen and
        // passes RESULT_OK on to this screen's caller.
        if (requestCode == 216 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        // requestCodeTwo comes back from the share and set-as launches.
        if(requestCode == AppConstants.requestCodeTwo){
            processDirectAdIfNeeded();
        }
    }

    @Override
    public void onDestroy() {

        // Empties the shared list and the adapter and detaches the adapter before teardown; any
        // exception is printed so super.onDestroy() still runs.
        try {
            // The progress dialog ends with the screen.
            showProgressDialog(false);
            imagePaths.clear();
            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shared by LoadImagesTask and showImages: cleared on the UI thread in onPreExecute, filled in
     * doInBackground, then passed to showImages in onPostExecute.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Each run reloads the list from scratch; onCreate starts one and each confirmed delete starts
     * another.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            imagePaths.clear();
            showProgressDialog(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Without storage permission the list stays empty, so the empty view is shown. If
                // getSavedImagePaths throws, addAll never runs, the exception is logged and the
                // list also stays empty.
                if (hasStoragePermissions()) {
                    imagePaths.addAll(AppUtils.getSavedImagePaths());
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
            showImages(imagePaths);
        }
    }

}
