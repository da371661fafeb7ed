/*
 * Lets the user crop one image named by the "image_uri" extra and hands the result back to the
 * calling activity. onCreate reads the extra and then calls initViews, which picks a loader from
 * the form of the string. App-private files and http or https URLs go through the universal image
 * loader. Other local paths go through a media-scanner lookup and then CropImageView.startLoad.
 * One shared click listener changes the crop ratio, rotates the image, or saves the crop as a PNG
 * on a background task and finishes with RESULT_OK. A single progress dialog, built on first use,
 * is shown and closed around each load and save.
 */
package com.hd.fashion;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.callback.CropLoadCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.helper.AlertHelper;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity runs ads through AdActivity and takes its permission and host helpers from there.
 * All state lives in instance fields: the view references, the source string, the output file and
 * the progress dialog.
 */
public class CropActivity extends AdActivity {

    // Views ///////////////////////////////////////////////////////////////////////////////////////
    private CropImageView cropImageView;
    /**
     * Set once in initImageLoader from the shared singleton. It is used both to load remote and
     * app-private images and to clear cache entries after a save.
     */
    ImageLoader imageLoader;
    private LinearLayout layCropFree,
            layCrop11,
            layCrop4To3,
            layCrop16To9,
            layCrop3To4,
            layCrop9To16;
    private TextView txtCropFree,
            txtCrop11,
            txtCrop4To3,
            txtCrop16To9,
            txtCrop3To4,
            txtCrop9To16;
    private ImageView imgCropFree,
            imgCrop11,
            imgCrop4To3,
            imgCrop16To9,
            imgCrop3To4,
            imgCrop9To16;
    private ImageView imgRotateClockwise,
            imgRotateCounterClockwise,
            imgCropDone;
    /**
     * Holds the raw "image_uri" extra as received. It may be a file path, an http or https URL, or
     * another local path, and the branch in initViews depends on which. It is also sent back
     * unchanged as "image_path".
     */
    private String imageUri;
    /**
     * Resolves to the runtime class's simple name and is used only as the log tag.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Shows user-facing messages, here only the load-failure message in showLoadFailure.
     */
    private AlertHelper toaster = new AlertHelper();
    // Other ///////////////////////////////////////////////////////////////////////////////////////
    private File croppedFile;

    // Lifecycle ///////////////////////////////////////////////////////////////////////////////////
    private Dialog progressDialog;

    /**
     * Order matters: the layout must be set before initViews looks up its views, and imageUri must
     * be read before initViews uses it to choose a loader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById call in initViews depends on this layout, so it has to be set before
        // initViews runs.
        setContentView(R.layout.activity_cropview);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Each link in the chain is checked, so a missing intent, missing extras or a missing key
        // all take the finish() path rather than throwing here.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
        } else {
            // finish() only asks for the activity to close, so the rest of onCreate, including
            // initViews and the ad setup, still runs before that happens.
            finish();
        }

        AnalyticsTracker.trackScreen(getHostActivity(), "Cropper");

        // The loader has to exist before initViews, because initViews may call loadImage at once
        // for app-private or remote sources.
        initImageLoader();
        initViews();

        // Banner and interstitial setup are skipped when there is no network, so offline cropping
        // shows no ads.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();

            String strInterstitialID = AppUtils.getString(getHostActivity(), "google_interstitial_id", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Only a non-empty id string leads to resetting the stored "previous_load_add_data"
            // flag and calling processDirectAdIfNeeded().
            if (strInterstitialID.length() != 0) {
                // Store
                AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);

                // Process Ad
                processDirectAdIfNeeded();
            }
        }
    }

    /**
     * Any exception from getInstance is logged and swallowed. In that case imageLoader stays null
     * and later loader calls fail inside their own try blocks.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Feature Methods /////////////////////////////////////////////////////////////////////////////
    private void initViews() {
        // Every clickable view gets the same cropClickListener, which tells the clicked view apart
        // by reference equality. That listener is an instance-field initializer, so it is already
        // non-null when these calls run.
        imgRotateClockwise = (ImageView) findViewById(R.id.img_rotate_clockwise);
        imgRotateClockwise.setOnClickListener(cropClickListener);
        imgRotateCounterClockwise = (ImageView) findViewById(R.id.img_rotate_counter_clockwise);
        imgRotateCounterClockwise.setOnClickListener(cropClickListener);
        imgCropDone = (ImageView) findViewById(R.id.img_crop_done);
        imgCropDone.setOnClickListener(cropClickListener);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        // The view starts in FREE mode, which matches the Free option's layout shown as active by
        // default. Handles are always visible, and guide lines appear only while touching.
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        layCropFree = (LinearLayout) findViewById(R.id.lay_crop_free);
        layCrop11 = (LinearLayout) findViewById(R.id.lay_crop_11);
        layCrop4To3 = (LinearLayout) findViewById(R.id.lay_crop_4_3);
        layCrop3To4 = (LinearLayout) findViewById(R.id.lay_crop_3_4);
        layCrop16To9 = (LinearLayout) findViewById(R.id.lay_crop_16_9);
        layCrop9To16 = (LinearLayout) findViewById(R.id.lay_crop_9_16);
        txtCropFree = (TextView) findViewById(R.id.txt_crop_free);
        txtCrop11 = (TextView) findViewById(R.id.txt_crop_11);
        txtCrop4To3 = (TextView) findViewById(R.id.txt_crop_4_3);
        txtCrop3To4 = (TextView) findViewById(R.id.txt_crop_3_4);
        txtCrop16To9 = (TextView) findViewById(R.id.txt_crop_16_9);
        txtCrop9To16 = (TextView) findViewById(R.id.txt_crop_9_16);
        imgCropFree = (ImageView) findViewById(R.id.img_crop_free);
        imgCrop11 = (ImageView) findViewById(R.id.img_crop_11);
        imgCrop4To3 = (ImageView) findViewById(R.id.img_crop_4_3);
        imgCrop3To4 = (ImageView) findViewById(R.id.img_crop_3_4);
        imgCrop16To9 = (ImageView) findViewById(R.id.img_crop_16_9);
        imgCrop9To16 = (ImageView) findViewById(R.id.img_crop_9_16);

        layCropFree.setOnClickListener(cropClickListener);
        layCrop11.setOnClickListener(cropClickListener);
        layCrop4To3.setOnClickListener(cropClickListener);
        layCrop3To4.setOnClickListener(cropClickListener);
        layCrop16To9.setOnClickListener(cropClickListener);
        layCrop9To16.setOnClickListener(cropClickListener);

        try {
            // The package-name test runs first. Any string containing the package name, even an
            // http URL, is treated as a file path. If that file does not exist, nothing is loaded
            // and no progress dialog appears.
            if (imageUri.contains(getPackageName())) {
                File file = new File(imageUri);
                if (file.exists()) {
                    loadImage("file:///" + file.getAbsolutePath());
                }
            } else if (imageUri.startsWith("https://") || imageUri.startsWith("http://")) {
                loadImage(imageUri);
            } else {
                loadLocalImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Load Bitmap
     */
    private void loadImage(String file_path) {
        Logger.debug(tag, "file_path:" + file_path);
        // Each callback closes the dialog opened in onLoadingStarted. Only onLoadingComplete puts
        // the bitmap into the crop view. A failure or cancel leaves the view empty and, unlike
        // loadLocalImage, shows no message.
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(tag, "onLoadingStarted");

                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(tag, "onLoadingFailed");

                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(tag, "Image Loaded");
                showProgressDialog(false);
                cropImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.debug(tag, "onLoadingCancelled");

                showProgressDialog(false);
            }
        });
    }


    /**
     * Saves the cropped bitmap to the crop file and returns its path
     *
     * @return absolute path of the saved crop
     */
    private String saveCroppedImage() {
        // Called only from the background task in the click listener, after croppedFile has been
        // assigned there. The returned absolute path becomes the "crop_path" extra.
        String crop_path;

        // Process image as bitmap
        Bitmap cropped = cropImageView.getCroppedBitmap();

        // Save image file
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output. A
            // failed write is only printed, and the path is still returned to the caller.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is read from croppedFile itself, so it is the same value whether or not
        // compress succeeded.
        crop_path = croppedFile.getAbsolutePath();
        try {
            // Scan and cache-clearing failures are printed and ignored, so they never stop the
            // path from being returned.
            AppUtils.scanFile(getHostActivity(), croppedFile);
            Logger.debug(tag, "crop_path:" + crop_path);
            // Drop any cached copies of this path
            MemoryCacheUtils.removeFromCache(crop_path, imageLoader.getMemoryCache());
            // Removing the memory and disk entries keyed by this path means a later load of the
            // same path through imageLoader decodes the newly written file.
            DiskCacheUtils.removeFromCache(crop_path, imageLoader.getDiskCache());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return crop_path;
    }

    // Button Click ////////////////////////////////////////////////////////////////////////////////
    View.OnClickListener cropClickListener = new View.OnClickListener() {
        // Every click first checks storage permission. Without it, the permission request with
        // requestCodeFour is the only effect, and the user must click again once permission is
        // granted. With it, exactly one branch runs, chosen by comparing v with the stored view
        // references.
        @Override
        public void onClick(View v) {
            // This request code goes to requestStoragePermissions. Nothing in this class reads it
            // back.
            int requestCode = AppConstants.requestCodeFour;
            boolean isPermissionNeedToHandle = false;
            if (!hasStoragePermissions()) {
                isPermissionNeedToHandle = true;
                requestStoragePermissions(requestCode);
            }

            if (!isPermissionNeedToHandle) {
                // Saving runs on an AsyncTask. The dialog opens in onPreExecute on the UI thread,
                // the file is written in doInBackground, and the dialog is closed and the activity
                // finished in onPostExecute.
                if (v == imgCropDone) {
                    try {
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                // Show Progress dialog
                                showProgressDialog(true);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                try { // Generation of new location
                                    // The name uses whole seconds. For example, 1234567 ms gives
                                    // 1234, so the file is cropped_1234.png in app-private
                                    // storage. Two saves within the same second map to the same
                                    // file name.
                                    croppedFile = new File(getFilesDir(), "cropped_" + (System.currentTimeMillis() / 1000) + ".png");
                                    Intent intent = new Intent();
                                    intent.putExtra("image_path", imageUri);
                                    // saveCroppedImage() writes croppedFile, so croppedFile must be
                                    // assigned before this line. The result intent carries both
                                    // the source URI and the saved crop path.
                                    intent.putExtra("crop_path", saveCroppedImage());
                                    // The result is set from the background thread before finish()
                                    // in onPostExecute. If anything above throws, setResult is
                                    // skipped and the caller gets whatever result was set earlier.
                                    setResult(RESULT_OK, intent);
                                } catch (Exception e) {
                                    Logger.logError(getHostActivity(), "cropped_", e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void file) {
                                super.onPostExecute(file);
                                // Hide Progress dialog
                                showProgressDialog(false);
                                // finish() runs whether the save succeeded or not, so the caller
                                // must check the result code and extras.
                                finish();
                            }
                        }.execute();
                    } catch (Exception e) {
                        Logger.logError(getHostActivity(), "cropped_", e);
                    }
                } else if (v == layCropFree) {
                    try {
                        txtCropFree.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_active));
                        txtCrop11.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop4To3.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop3To4.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop16To9.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop9To16.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));

                        imgCropFree.setVisibility(View.VISIBLE);
                        imgCrop11.setVisibility(View.INVISIBLE);
                        imgCrop4To3.setVisibility(View.INVISIBLE);
                        imgCrop3To4.setVisibility(View.INVISIBLE);
                        imgCrop16To9.setVisibility(View.INVISIBLE);
                        imgCrop9To16.setVisibility(View.INVISIBLE);

                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == layCrop11) {
                    try {
                        txtCropFree.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop11.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_active));
                        txtCrop4To3.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop3To4.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop16To9.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop9To16.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));

                        imgCropFree.setVisibility(View.INVISIBLE);
                        imgCrop11.setVisibility(View.VISIBLE);
                        imgCrop4To3.setVisibility(View.INVISIBLE);
                        imgCrop3To4.setVisibility(View.INVISIBLE);
                        imgCrop16To9.setVisibility(View.INVISIBLE);
                        imgCrop9To16.setVisibility(View.INVISIBLE);

                        // The 1:1 option maps to the library's SQUARE mode, not to a ratio
                        // constant.
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == layCrop4To3) {
                    try {
                        txtCropFree.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop11.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop4To3.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_active));
                        txtCrop3To4.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop16To9.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop9To16.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));

                        imgCropFree.setVisibility(View.INVISIBLE);
                        imgCrop11.setVisibility(View.INVISIBLE);
                        imgCrop4To3.setVisibility(View.VISIBLE);
                        imgCrop3To4.setVisibility(View.INVISIBLE);
                        imgCrop16To9.setVisibility(View.INVISIBLE);
                        imgCrop9To16.setVisibility(View.INVISIBLE);

                        // The 4:3 and 3:4 branches differ only in which label and indicator are
                        // active and in RATIO_4_3 versus RATIO_3_4.
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == layCrop3To4) {
                    try {
                        txtCropFree.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop11.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop4To3.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop3To4.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_active));
                        txtCrop16To9.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop9To16.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));

                        imgCropFree.setVisibility(View.INVISIBLE);
                        imgCrop11.setVisibility(View.INVISIBLE);
                        imgCrop4To3.setVisibility(View.INVISIBLE);
                        imgCrop3To4.setVisibility(View.VISIBLE);
                        imgCrop16To9.setVisibility(View.INVISIBLE);
                        imgCrop9To16.setVisibility(View.INVISIBLE);

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == layCrop16To9) {
                    try {
                        txtCropFree.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop11.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop4To3.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop3To4.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop16To9.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_active));
                        txtCrop9To16.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));

                        imgCropFree.setVisibility(View.INVISIBLE);
                        imgCrop11.setVisibility(View.INVISIBLE);
                        imgCrop4To3.setVisibility(View.INVISIBLE);
                        imgCrop3To4.setVisibility(View.INVISIBLE);
                        imgCrop16To9.setVisibility(View.VISIBLE);
                        imgCrop9To16.setVisibility(View.INVISIBLE);

                        // RATIO_16_9 and RATIO_9_16 are set by the two remaining ratio branches in
                        // the same way.
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == layCrop9To16) {
                    try {
                        txtCropFree.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop11.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop4To3.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop3To4.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop16To9.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_normal));
                        txtCrop9To16.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_crop_active));

                        imgCropFree.setVisibility(View.INVISIBLE);
                        imgCrop11.setVisibility(View.INVISIBLE);
                        imgCrop4To3.setVisibility(View.INVISIBLE);
                        imgCrop3To4.setVisibility(View.INVISIBLE);
                        imgCrop16To9.setVisibility(View.INVISIBLE);
                        imgCrop9To16.setVisibility(View.VISIBLE);

                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == imgRotateClockwise) {
                    try {
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (v == imgRotateCounterClockwise) {
                    try {
                        cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    };

    /**
     * Back always reports RESULT_CANCELED before the default handling closes the activity, so the
     * caller gets no crop extras.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /** Closes the progress dialog and tells the user the picture could not be loaded. */
    private void showLoadFailure() {
        // Used by every failure path in loadLocalImage to close the dialog and show one user
        // message.
        showProgressDialog(false);
        toaster.showMessage(getHostActivity(), getString(R.string.msg_fail_to_load_image));
    }

    /**
     * The progress dialog opens first. Every path after that either leads to startLoad's callbacks
     * or to showLoadFailure, except when startLoad itself throws, which is only logged.
     */
    private void loadLocalImage() {
        Logger.debug(tag, "file_path:" + imageUri);
        try {
            showProgressDialog(true);
            File file = new File(imageUri);
            // isFile() is false for a missing path or a directory, and either case goes straight
            // to showLoadFailure without scanning.
            if (file.isFile()) {
                // The file is scanned first so the media store returns a content Uri for it. Only
                // a non-null Uri is loaded; a null one closes the progress dialog with a message.
                MediaScannerConnection.scanFile(getHostActivity(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri picUri) {
                        if (picUri != null) {
                            try {
                                // The scan callback is not assumed to run on the UI thread. The
                                // crop view and the dialog are therefore touched only inside
                                // runOnUiThread.
                                getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug(tag, "picUri : " + picUri);
                                        try {
                                            // Loads through the content Uri that the scanner
                                            // returned, not through the raw path. onLoaded only
                                            // closes the dialog, while onError also shows the
                                            // failure message.
                                            cropImageView.startLoad(picUri, new CropLoadCallback() {
                                                @Override
                                                public void onLoaded() {
                                                    showProgressDialog(false);
                                                }

                                                @Override
                                                public void onError() {
                                                    showLoadFailure();
                                                }
                                            });
                                        } catch (Exception e) {
                                            Logger.logError(getHostActivity(), tag, e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Logger.logError(getHostActivity(), tag, e);
                                showLoadFailure();
                            }
                        } else {
                            // A null Uri means the scanner gave nothing loadable, so the failure
                            // is reported on the UI thread.
                            getHostActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadFailure();
                                }
                            });
                        }
                    }
                });
            } else {
                showLoadFailure();
            }
        } catch (Exception e) {
            Logger.logError(getHostActivity(), tag, e);
            showLoadFailure();
        }
    }

    /**
     * Passing true shows the single shared dialog, creating it on the first call. Passing false
     * closes it if it exists. Every failure is logged and swallowed, so a call from a finishing
     * activity never throws to the caller.
     */
    private void showProgressDialog(boolean isShow) {
        try {
            if (isShow) {
                try {
                    // The dialog is built only once and reused. Later show and hide calls on it
                    // leave the stored field set.
                    if (progressDialog == null) {
                        progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        // The dialog is not cancelable, so back and outside touches cannot close
                        // it. Only a call with false closes it.
                        progressDialog.setCancelable(false);
                    }

                    // This check makes repeated show calls harmless. For example, onLoadingStarted
                    // followed by a user save click opens only one dialog.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    // A close request before any show finds progressDialog null and does nothing.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Any result returning to this activity, such as from the permission or ad flows in
     * AdActivity, closes a progress dialog that may still be open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressDialog(false);
    }
}
