/*
 * Lets the user erase parts of an image by hand or by a threshold, or restore erased parts, then
 * saves the result as a PNG and returns its path to the calling activity. onCreate reads the
 * image_uri extra, wires each button and seek bar to a listener, and posts a load. That load sends
 * URLs and package-local files through the Universal Image Loader singleton and other paths
 * through BitmapLoader. Both load routes end by stacking two EraseView layers in mainLayout: a
 * green-tinted overlay below and the editable view above. Mode buttons switch eraseView's integer
 * erase mode and show the matching seek-bar panel, and Apply writes the final bitmap on a
 * background thread before finishing with RESULT_OK.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.multitouch.MultiTouchListener;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.hd.fashion.erase.BitmapLoader;
import com.hd.fashion.erase.EraseView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EraserActivity extends AdActivity {

//  region Variables

  private EraseView eraseView,overlayView;

  private RelativeLayout mainLayout;
  private LinearLayout thresholdLayout,offsetLayout,redoLayout,undoLayout;
  private ImageView thresholdCloseButton,offsetCloseButton,settingButton;
  private SeekBar eraseOffsetSeekBar,thresholdSeekBar,restoreOffsetSeekBar,restoreRadiusSeekBar;
  private TextView redoText,undoText;
  
  /**
   * Created lazily on the first showProgress(true) and reused for every later show and hide.
   */
  private Dialog loadingDialog;

  /**
   * Assigned inside Apply's background task just before saveErasedBitmap reads it, so it is null
   * until the first Apply.
   */
  File erasedFile;
  ImageLoader imageLoader;

  /**
   * Value of the image_uri extra; it picks the load route and is handed back unchanged as the
   * image_path result extra.
   */
  private String imagePath;

  private String tag = getClass().getSimpleName();

  //endregion

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_eraser);
    if (getSupportActionBar() != null) getSupportActionBar().hide();

    if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
      imagePath = getIntent().getExtras().getString("image_uri");
    } else {
      // finish() only schedules closing, so the rest of onCreate still runs with imagePath left
      // null.
      EraserActivity.this.finish();
    }

    AnalyticsTracker.trackScreen(getHostActivity(), "Eraser");

    // The load posted by initViews calls loadImage, which uses imageLoader, so the loader is
    // fetched first.
    initImageLoader();
    initViews();

    // Banner and direct ads are requested only when a network is available.
    if (AppUtils.isNetworkAvailable(getHostActivity())) {
      loadBannerAd();
      processDirectAdIfNeeded();
    }
  }


  //region support methods

  private void initImageLoader() {
    try {
      // If this throws, imageLoader stays null and a later loadImage call fails inside the posted
      // load's catch block.
      this.imageLoader = ImageLoader.getInstance();

    } catch (Exception e) {
      Logger.reportException(e);
    }
  }

  private void initViews() {
    this.mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

    this.thresholdLayout = (LinearLayout)findViewById(R.id.lay_threshold_seek);
    // Both settings panels start hidden; the mode buttons and the settings button reveal them.
    this.thresholdLayout.setVisibility(View.GONE);
    this.thresholdCloseButton = (ImageView)findViewById(R.id.img_close_threshold_seek);
    this.thresholdCloseButton.setOnClickListener(closeThresholdListener);

    this.offsetLayout = (LinearLayout)findViewById(R.id.lay_offset_seek);
    this.offsetLayout.setVisibility(View.GONE);
    this.offsetCloseButton = (ImageView)findViewById(R.id.img_close_offset_seek);
    this.offsetCloseButton.setOnClickListener(closeOffsetListener);

    ImageView applyButton = (ImageView) findViewById(R.id.img_applay);
    applyButton.setOnClickListener(applyListener);

    LinearLayout manualEraseLayout = (LinearLayout) findViewById(R.id.lay_main_manual_erase);
    manualEraseLayout.setOnClickListener(manualEraseListener);

    LinearLayout autoEraseLayout = (LinearLayout) findViewById(R.id.lay_main_auto_erase);
    autoEraseLayout.setOnClickListener(autoEraseListener);

    LinearLayout restoreEraseLayout = (LinearLayout) findViewById(R.id.lay_main_restore_eraser);
    restoreEraseLayout.setOnClickListener(restoreEraseListener);

    ImageView zoomEraseLayout = (ImageView) findViewById(R.id.lay_main_zoom_eraser);
    zoomEraseLayout.setOnClickListener(zoomEraseListener);

    this .settingButton = (ImageView) findViewById(R.id.lay_main_setting_eraser);
    this.settingButton.setOnClickListener(settingListener);

    this.undoLayout = (LinearLayout) findViewById(R.id.lay_main_undo_eraser);
    this.undoLayout.setOnClickListener(undoListener);

    this.redoLayout = (LinearLayout) findViewById(R.id.lay_main_redo_eraser);
    this.redoLayout.setOnClickListener(redoListener);

    this.undoText = (TextView) findViewById(R.id.btn_undo_erase);
    this.redoText = (TextView) findViewById(R.id.btn_redo_erase);

    // Undo and redo start disabled and are enabled only through eraseView's undo/redo listener
    // callbacks.
    undoLayout.setEnabled(false);
    redoLayout.setEnabled(false);

    restoreOffsetSeekBar = (SeekBar) findViewById(R.id.seek_bar_offset_restore);
    restoreOffsetSeekBar.setOnSeekBarChangeListener(restoreOffsetListener);
    restoreRadiusSeekBar = (SeekBar) findViewById(R.id.seek_bar_radius_restore);
    restoreRadiusSeekBar.setOnSeekBarChangeListener(radiusListener);

    eraseOffsetSeekBar = (SeekBar) findViewById(R.id.seek_bar_offset_threshold);
    eraseOffsetSeekBar.setOnSeekBarChangeListener(thresholdOffsetListener);
    thresholdSeekBar =(SeekBar) findViewById(R.id.seek_bar_threshold);
    thresholdSeekBar.setOnSeekBarChangeListener(thresholdListener);

    // Posted to the layout's queue so it runs after the pending layout pass, when mainLayout's
    // width and height can be used to scale the image.
    mainLayout.post(new Runnable() {
      @Override
      public void run() {
        try {
          if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
            loadImage(imagePath);
          } else if (imagePath.contains(EraserActivity.this.getPackageName())) {
            loadImage("file:///" + imagePath);
          } else {
            showBitmapFromPath(imagePath);
          }
        } catch (Exception e) {
          Logger.reportException(e);
        }
      }
    });

  }

  private void loadImage(String filePath) {
    Logger.log(tag, "file_path:" + filePath);
    // onLoadingStarted shows the dialog and every ending callback hides it, but only
    // onLoadingComplete builds the erase views; after a failure or cancel eraseView stays null and
    // the null-checked click listeners do nothing.
    this.imageLoader.loadImage(filePath, new ImageLoadingListener() {
      @Override
      public void onLoadingCancelled(String imageUri, View view) {
        Logger.log(tag, "onLoadingCancelled");
        showProgress(false);
      }

      @Override
      public void onLoadingStarted(String imageUri, View view) {
        Logger.log(tag, "onLoadingStarted");
        showProgress(true);
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        Logger.log(tag, "onLoadingFailed");
        showProgress(false);
      }

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Logger.log(tag, "Image Loaded");
        showProgress(false);
        showBitmap(loadedImage);
      }
    });
  }

  /**
   * Shows or hides one shared, non-cancelable, untitled dialog with a transparent background;
   * exceptions from the window are logged, not thrown.
   */
  private void showProgress(boolean isShowFB) {
    try {
      if (isShowFB) {
        if (this.loadingDialog == null) {
          this.loadingDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
          this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          this.loadingDialog.setContentView(R.layout.custom_dialog_progress);
          this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          this.loadingDialog.setCancelable(false);

        }
        if (!this.loadingDialog.isShowing()) {
          this.loadingDialog.show();
        }
      } else {
        if (this.loadingDialog != null) {
          this.loadingDialog.cancel();
          this.loadingDialog.hide();
        }
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  /**
   * Runs on the Apply task's worker thread: writes eraseView's final bitmap as PNG into
   * erasedFile, asks AppUtils to scan the file, and returns its absolute path.
   */
  private String saveErasedBitmap() {
    Bitmap finalBitmap = this.eraseView.getFinalBitmap();
    try (FileOutputStream out = new FileOutputStream(this.erasedFile)) {
      finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      e.printStackTrace();
    }
    String erasedPath = erasedFile.getAbsolutePath();
    try {
      AppUtils.scanFile(this.getHostActivity(), erasedFile);
      Logger.log(this.tag, "crop_path:" + erasedPath);

      // A save within the same second reuses the file name, so cached copies under that path are
      // dropped to keep the image loader from serving the older bitmap.
      MemoryCacheUtils.removeFromCache(erasedPath, this.imageLoader.getMemoryCache());
      DiskCacheUtils.removeFromCache(erasedPath, this.imageLoader.getDiskCache());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return erasedPath;
  }

  @Override
  public void onBackPressed() {
    // Set before super so the caller receives RESULT_CANCELED instead of any result set earlier.
    setResult(Activity.RESULT_CANCELED);
    super.onBackPressed();
  }

  /**
   * Builds the two erase layers from a bitmap delivered by the image loader; showBitmapFromPath
   * repeats these steps for local files, so a change here should be made in both.
   */
  private void showBitmap(Bitmap loadedImage) {
    eraseView = new EraseView(this);
    overlayView = new EraseView(this);

    try {
      // Scaled against mainLayout's measured size, which is why the load is posted after layout.
      Bitmap scaleBMP = BitmapLoader.scaleToFit(loadedImage, mainLayout.getWidth(), mainLayout.getHeight());
      eraseView.setImageBitmap(scaleBMP);
      // The overlay is made from the same scaled bitmap, so both layers have the same width and
      // height.
      overlayView.setImageBitmap(createOverlay(scaleBMP));
      eraseView.setEraseEnabled(false);
      // 0: zoom mode
      eraseView.setEraseMode(0);
      eraseView.invalidate();

      // setProgress fires onProgressChanged when the value changes: 500 gives an erase offset of
      // 500 - 300 = 200 and 20 gives a radius of 20 + 10 = 30.
      restoreOffsetSeekBar.setProgress(500);
      restoreRadiusSeekBar.setProgress(20);
    } catch (Exception e) {
      e.printStackTrace();
    }

    final FrameLayout imgFrame = (FrameLayout) findViewById(R.id.main_rel_parent);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgFrame.getLayoutParams();
    // Clears any earlier layers and resets zoom so a newly loaded image starts at scale 1.
    mainLayout.removeAllViews();
    mainLayout.setScaleX(1.0f);
    mainLayout.setScaleY(1.0f);
    // Added first, the overlay is drawn beneath eraseView.
    mainLayout.addView(overlayView);
    mainLayout.addView(eraseView);
    // Setting the frame's own params again requests a new layout pass for the added views.
    imgFrame.setLayoutParams(lp);
    // 101: manual erase mode
    overlayView.setEraseMode(101);
    overlayView.setEraseEnabled(false);
    eraseView.invalidate();
    // The overlay stays hidden until restore mode shows it.
    overlayView.setVisibility(View.GONE);

    // The callbacks may come from any thread, so they go through setUndoRedoButton, which runs the
    // change on the UI thread.
    eraseView.setUndoRedoListener(new EraseView.EraseViewListener() {
      @Override
      public void onUndoStateChanged(boolean b) {

        if (!b) {
          setUndoRedoButton(undoLayout, undoText, R.drawable.ic_erase_undo_selector, false);
        } else {
          setUndoRedoButton(undoLayout, undoText, R.drawable.ic_erase_undo_active_selector, true);
        }
      }

      @Override
      public void onRedoStateChanged(boolean b) {

        if (!b) {
          setUndoRedoButton(redoLayout, redoText, R.drawable.ic_erase_redo_selector, false);
        } else {
          setUndoRedoButton(redoLayout, redoText, R.drawable.ic_erase_redo_active_selector, true);
        }
      }
    });
  }

  /**
   * Same steps as showBitmap, but the source bitmap is decoded from a local path by BitmapLoader.
   */
  private void showBitmapFromPath(String path) {
    this.eraseView = new EraseView(this);
    this.overlayView = new EraseView(this);

    try {
      Bitmap scaleBMP = BitmapLoader.scaleToFit(BitmapLoader.loadBitmap(path,this), mainLayout.getWidth(), mainLayout.getHeight());
      eraseView.setImageBitmap(scaleBMP);
      overlayView.setImageBitmap(createOverlay(scaleBMP));
      eraseView.setEraseEnabled(false);
      // 0: zoom mode
      eraseView.setEraseMode(0);
      eraseView.invalidate();

      restoreOffsetSeekBar.setProgress(500);
      restoreRadiusSeekBar.setProgress(20);
    } catch (Exception e) {
      e.printStackTrace();
    }

    final FrameLayout imgFrame = (FrameLayout) findViewById(R.id.main_rel_parent);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgFrame.getLayoutParams();
    mainLayout.removeAllViews();
    mainLayout.setScaleX(1.0f);
    mainLayout.setScaleY(1.0f);
    mainLayout.addView(overlayView);
    mainLayout.addView(eraseView);
    imgFrame.setLayoutParams(lp);
    // 101: manual erase mode
    overlayView.setEraseMode(101);
    overlayView.setEraseEnabled(false);
    eraseView.invalidate();
    overlayView.setVisibility(View.GONE);

    eraseView.setUndoRedoListener(new EraseView.EraseViewListener() {
      @Override
      public void onUndoStateChanged(boolean b) {

        if (!b) {
          setUndoRedoButton(undoLayout, undoText, R.drawable.ic_erase_undo_selector, false);
        } else {
          setUndoRedoButton(undoLayout, undoText, R.drawable.ic_erase_undo_active_selector, true);
        }
      }

      @Override
      public void onRedoStateChanged(boolean b) {

        if (!b) {
          setUndoRedoButton(redoLayout, redoText, R.drawable.ic_erase_redo_selector, false);
        } else {
          setUndoRedoButton(redoLayout, redoText, R.drawable.ic_erase_redo_active_selector, true);
        }
      }
    });
  }

  /**
   * Holds one pending button update so it can be run on the UI thread.
   */
  private class ButtonStateRunnable implements Runnable {

    final int drawableRes;
    final boolean enabled;
    final LinearLayout layout;
    final TextView textView;

    ButtonStateRunnable(LinearLayout lay, TextView textView,int res, boolean enab) {
      this.textView = textView;
      this.layout = lay;
      this.drawableRes = res;
      this.enabled = enab;
    }

    @Override
    public void run() {
      // The second argument is the top slot, so the icon sits above the button's text.
      textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
      layout.setEnabled(enabled);
    }
  }

  public void setUndoRedoButton(LinearLayout layout, TextView textView, int res, boolean enab) {
    // runOnUiThread runs at once when already on the UI thread and otherwise posts to it.
    runOnUiThread(new ButtonStateRunnable(layout, textView, res, enab));

  }

  /**
   * Copies the bitmap and fills the whole canvas with green at alpha 80 of 255 (about 31%);
   * drawPaint also covers transparent pixels, so the entire image area is tinted.
   */
  public Bitmap createOverlay(Bitmap bmp) {
    Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
    Canvas c = new Canvas(output);
    Paint alpha = new Paint();
    alpha.setColor(Color.GREEN);
    alpha.setAlpha(80);
    c.drawBitmap(bmp, 0.0f, 0.0f, null);
    c.drawPaint(alpha);
    return output;
  }

  /**
   * Returns the saved PNG path as erase_path and the original input as image_path.
   */
  private void setEraseResult(String result){
    // The PNG lies in the app's own files, so no storage permission is needed to hand it back.
    try {
      Intent returnIntent = new Intent();
      returnIntent.putExtra("erase_path", result);
      returnIntent.putExtra("image_path", imagePath);
      setResult(Activity.RESULT_OK, returnIntent);
    } catch (Exception e) {
      Logger.logException(e);
    }

  }


  //endregion

//  region listeners


  private class UndoRunnable implements Runnable {
    /**
     * Dismissed by run() on the worker thread.
     */
    final ProgressDialog dialog;

    UndoRunnable(ProgressDialog pgDialog) {
      this.dialog = pgDialog;
    }

    /**
     * Posts the undo to the UI thread, then sleeps one second on the worker, so the dialog closes
     * about a second later whether or not the undo has run.
     */
    @Override
    public void run() {
      try {
        EraserActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            EraserActivity.this.eraseView.undo();
          }
        });
        Thread.sleep(1000L);
      } catch (Exception e) {
        e.printStackTrace();
      }
      dialog.dismiss();
    }
  }

  private class RedoRunnable implements Runnable {
    final ProgressDialog dialog;

    RedoRunnable(ProgressDialog pgDialog) {
      this.dialog = pgDialog;
    }

    /**
     * Same timing as UndoRunnable, with redo posted instead.
     */
    @Override
    public void run() {
      try {
        EraserActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            EraserActivity.this.eraseView.redo();
          }
        });
        Thread.sleep(1000L);
      } catch (Exception e) {
        e.printStackTrace();
      }
      dialog.dismiss();
    }
  }

  /**
   * Maps progress to an offset by subtracting 300: progress 0 gives -300, 300 gives 0, 500 gives
   * 200.
   */
  SeekBar.OnSeekBarChangeListener thresholdOffsetListener = new SeekBar.OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      eraseView.setOffsetErase(progress - 300);
      eraseView.invalidate();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
  };

  /**
   * Same mapping as the threshold-panel offset bar; both bars set the one erase offset, and the
   * manual and restore modes read it back.
   */
  SeekBar.OnSeekBarChangeListener restoreOffsetListener = new SeekBar.OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      eraseView.setOffsetErase(progress - 300);
      eraseView.invalidate();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
  };

  /**
   * Adds 10 so the radius never drops below 10; progress 20 gives 30.
   */
  SeekBar.OnSeekBarChangeListener radiusListener = new SeekBar.OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      eraseView.setRadius(progress + 10);
      eraseView.invalidate();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
  };

  /**
   * The threshold is applied only when the finger lifts, so programmatic setProgress calls never
   * change it; progress 0 gives a threshold of 10.
   */
  SeekBar.OnSeekBarChangeListener thresholdListener = new SeekBar.OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
      eraseView.setThreshold(seekBar.getProgress() + 10);
    }
  };

  /**
   * Saves on an AsyncTask so PNG encoding and file writing stay off the UI thread, with the shared
   * dialog shown around it.
   */
  View.OnClickListener applyListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      if (eraseView != null) {
        try {
          new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
              super.onPreExecute();
              showProgress(true);
            }

            @Override
            protected String doInBackground(String... params) {
              String outPath = null;
              try {
                // Named from the current time in whole seconds, so 1234567 ms gives
                // "erased_1234.png" in the app's files directory.
                erasedFile = new File(getFilesDir(), "erased_" + (System.currentTimeMillis() / 1000) + ".png");
                outPath = saveErasedBitmap();
              } catch (Exception e) {
                Logger.logError(getHostActivity(),"erased_",e);
              }
              return outPath;
            }

            @Override
            protected void onPostExecute(String result) {
              super.onPostExecute(result);
              showProgress(false);
              // A null or empty path only hides the dialog, leaving the activity open for another
              // try.
              if (result != null && result.length() != 0) {
                setEraseResult(result);
                EraserActivity.this.finish();
              }
            }

          }.execute();

        } catch (Exception e) {
          Logger.logError(getHostActivity(),"erased_",e);
        }
      }

    }
  };

  View.OnClickListener closeThresholdListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Only reacts when the click came from the threshold panel's own close button.
      if(view == thresholdCloseButton){
        if(thresholdLayout.getVisibility()==View.VISIBLE){
          thresholdLayout.setVisibility(View.GONE);
        }
      }
    }
  };

  View.OnClickListener closeOffsetListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Only reacts when the click came from the offset panel's own close button.
      if(view == offsetCloseButton){
        if(offsetLayout.getVisibility()==View.VISIBLE){
          offsetLayout.setVisibility(View.GONE);
        }
      }
    }
  };

  /**
   * Closes any open panel, then shows a non-cancelable dialog and runs the undo on a new thread.
   */
  View.OnClickListener undoListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (thresholdLayout.getVisibility() == View.VISIBLE) {
        thresholdLayout.setVisibility(View.GONE);
      }
      if (offsetLayout.getVisibility() == View.VISIBLE) {
        offsetLayout.setVisibility(View.GONE);
      }
      if (eraseView != null) {
        String str_undo = getString(R.string.btn_manual_undo);
        str_undo = str_undo + "...";
        ProgressDialog ringProgressDialog = ProgressDialog.show(AppUtils.getDialogContext(getHostActivity()), "", str_undo, true);
        ringProgressDialog.setCancelable(false);
        new Thread(new UndoRunnable(ringProgressDialog)).start();
      }
    }
  };

  /**
   * Mirrors undoListener with redo.
   */
  View.OnClickListener redoListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (thresholdLayout.getVisibility() == View.VISIBLE) {
        thresholdLayout.setVisibility(View.GONE);
      }
      if (offsetLayout.getVisibility() == View.VISIBLE) {
        offsetLayout.setVisibility(View.GONE);
      }
      if (eraseView != null) {
        String str_redo = getString(R.string.btn_manual_redo);
        str_redo = str_redo + "...";
        ProgressDialog ringProgressDialog = ProgressDialog.show(AppUtils.getDialogContext(getHostActivity()), "", str_redo, true);
        ringProgressDialog.setCancelable(false);
        new Thread(new RedoRunnable(ringProgressDialog)).start();
      }
    }
  };

  View.OnClickListener manualEraseListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (offsetLayout.getVisibility() == View.GONE) {
        offsetLayout.setVisibility(View.VISIBLE);
      }
      if (thresholdLayout.getVisibility() == View.VISIBLE) {
        thresholdLayout.setVisibility(View.GONE);
      }
      if (eraseView != null) {
        // Converts the view's values back to progress by inverting the bar mappings (+300, -10),
        // so the change listeners receive the same offset and radius.
        restoreOffsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
        restoreRadiusSeekBar.setProgress(eraseView.getRadiusErase() - 10);
        if (overlayView.getVisibility() == View.VISIBLE) {
          overlayView.setVisibility(View.GONE);
        }
        eraseView.setEraseEnabled(true);
        // Clearing the layout's touch listener removes the handler that zoom mode attaches.
        mainLayout.setOnTouchListener(null);
        eraseView.setZoomScale(mainLayout.getScaleX());
        // 101: manual erase mode
        eraseView.setEraseMode(101);
        eraseView.invalidate();
      }
    }
  };

  View.OnClickListener zoomEraseListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (offsetLayout.getVisibility() == View.VISIBLE) {
        offsetLayout.setVisibility(View.GONE);
      }
      if (thresholdLayout.getVisibility() == View.VISIBLE) {
        thresholdLayout.setVisibility(View.GONE);
      }
      if (eraseView != null) {
        eraseView.setEraseEnabled(false);
        // Zoom mode disables erasing and hands the layout's touches to a MultiTouchListener.
        mainLayout.setOnTouchListener(new MultiTouchListener(null));
        if (overlayView.getVisibility() == View.VISIBLE) {
          overlayView.setVisibility(View.GONE);
        }
        // Passes the current layout scale so eraseView can match the brush to the zoom level; the
        // erase modes pass it again, after any pinch.
        eraseView.setZoomScale(EraserActivity.this.mainLayout.getScaleX());
        // 0: zoom mode
        eraseView.setEraseMode(0);
        eraseView.invalidate();
      }
    }
  };

  View.OnClickListener autoEraseListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (offsetLayout.getVisibility() == View.VISIBLE) {
        offsetLayout.setVisibility(View.GONE);
      }
      if (thresholdLayout.getVisibility() == View.GONE) {
        thresholdLayout.setVisibility(View.VISIBLE);
      }
      if (eraseView != null) {
        // Loads the current offset and threshold into the auto panel's bars using the inverse
        // mappings.
        eraseOffsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
        thresholdSeekBar.setProgress(eraseView.getThreshold() - 10);
        if (overlayView.getVisibility() == View.VISIBLE) {
          overlayView.setVisibility(View.GONE);
        }
        eraseView.setEraseEnabled(true);
        mainLayout.setOnTouchListener(null);
        eraseView.setZoomScale(mainLayout.getScaleX());
        // 103: automatic (threshold) erase mode
        eraseView.setEraseMode(103);
        eraseView.invalidate();
      }
    }
  };

  View.OnClickListener restoreEraseListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (offsetLayout.getVisibility() == View.GONE) {
        offsetLayout.setVisibility(View.VISIBLE);
      }
      if (thresholdLayout.getVisibility() == View.VISIBLE) {
        thresholdLayout.setVisibility(View.GONE);
      }
      if (eraseView != null) {
        restoreOffsetSeekBar.setProgress(eraseView.getOffsetErase() + 300);
        restoreRadiusSeekBar.setProgress(eraseView.getRadiusErase() - 10);
        // Restore is the only mode that shows the tinted overlay beneath eraseView.
        if (overlayView.getVisibility() == View.GONE) {
          overlayView.setVisibility(View.VISIBLE);
        }
        eraseView.setEraseEnabled(true);
        mainLayout.setOnTouchListener(null);
        eraseView.setZoomScale(mainLayout.getScaleX());
        // 102: restore mode
        eraseView.setEraseMode(102);
        eraseView.invalidate();
      }
    }
  };

  View.OnClickListener settingListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The settings button toggles the panel for the current mode: the offset panel in modes 101
      // and 102, the threshold panel in 103, closing the other; in zoom mode 0 nothing changes.
      if (settingButton != null && eraseView != null) {
        if (eraseView.getEraseMode() == 101) {
          if (offsetLayout.getVisibility() == View.VISIBLE) {
            offsetLayout.setVisibility(View.GONE);
          } else {
            offsetLayout.setVisibility(View.VISIBLE);
          }
          if (thresholdLayout.getVisibility() == View.VISIBLE) {
            thresholdLayout.setVisibility(View.GONE);
          }
        } else if (eraseView.getEraseMode() == 102) {
          if (offsetLayout.getVisibility() == View.VISIBLE) {
            offsetLayout.setVisibility(View.GONE);
          } else {
            offsetLayout.setVisibility(View.VISIBLE);
          }
          if (thresholdLayout.getVisibility() == View.VISIBLE) {
            thresholdLayout.setVisibility(View.GONE);
          }
        } else if (eraseView.getEraseMode() == 103) {
          if (thresholdLayout.getVisibility() == View.VISIBLE) {
            thresholdLayout.setVisibility(View.GONE);
          } else {
            thresholdLayout.setVisibility(View.VISIBLE);
          }
          if (offsetLayout.getVisibility() == View.VISIBLE) {
            offsetLayout.setVisibility(View.GONE);
          }
        }
      }
    }
  };

  //endregion

}
