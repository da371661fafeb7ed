/*
 * Runs the photo editor screen. A photo sits in foregroundImage over a background ImageView, with
 * an overlay drawn as mainLayout's foreground and a container of movable text, snap text and image
 * stickers on top. Toolbar listeners open picker activities, each under its own request code, and
 * onActivityResult sends the returned path to the loader that sets the photo, background, overlay
 * or a new sticker. A touch on a sticker stores it in currentStickerView, which every panel, seek
 * bar and colour or font action reads; clearStickerSelection clears it before most toolbar actions.
 * Filters run on a background task against the unfiltered photo, and saving captures mainLayout,
 * then opens ShareActivity with the written file.
 */
package com.hd.fashion;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchEventCallback;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.adapters.FilterAdapter;
import com.hd.fashion.adapters.FontAdapter;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.BooleanCallback;
import com.hd.fashion.ads.FontProvider;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.UriPathResolver;
import com.hd.fashion.helper.AlertHelper;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.hd.fashion.colorpicker.ColorPickerBuilder;
import com.hd.fashion.colorpicker.ColorSelectedListener;
import com.hd.fashion.colorwheel.ColorChangeListener;
import com.hd.fashion.colorwheel.ShapeStyle;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.sticker.ImageStickerView;
import com.hd.fashion.sticker.SnapTextView;
import com.hd.fashion.sticker.TextStickerView;
import com.hd.fashion.typetoken.TypeToken;

import net.alhazmy13.imagefilter.ImageFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Extends AdActivity, which supplies getHostActivity, the permission helpers,
 * startActivityWithAd, showDirectAd and processDirectAdIfNeeded used throughout. Most listeners
 * are fields built when the instance is created and are attached to their views in bindViews, so
 * nothing responds to clicks before onCreate has run.
 */
public class MainActivity extends AdActivity {
    /**log tag*/
    private String logTag = this.getClass().getSimpleName();
    /**
     * Used only by cropSelectedFile, to tell the user that the picked image could not be
     * turned into an existing file.
     */
    private AlertHelper messageHelper = new AlertHelper();

    /**
     * Opens CustomKeyboardActivity under request 215. onActivityResult turns the text returned
     * under "edit_text_path" into a full-width snap text sticker. hideAllViews and clearStickerSelection
     * run first, so the filter drawer, the sticker panels and the current selection are cleared
     * before the new screen appears.
     */
    View.OnClickListener photoSnapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearStickerSelection();
                Intent intentKeyboard = new Intent(getHostActivity(), CustomKeyboardActivity.class);
                startActivityWithAd(getHostActivity(), intentKeyboard, 215);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Request 312. BorderActivity returns "border_path", and loadDirectoryImage sets that image as
     * mainLayout's foreground drawable, which draws over the photo and every sticker.
     */
    View.OnClickListener borderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearStickerSelection();
            hideAllViews(null);
            Intent intentBorder = new Intent(getHostActivity(), BorderActivity.class);
            startActivityWithAd(getHostActivity(), intentBorder, 312);
        }
    };
    /**
     * Request 313. The returned "background_path" goes through loadDirectoryBackground into
     * backgroundImage, the layer behind the photo.
     */
    View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearStickerSelection();
            hideAllViews(null);
            Intent intentBackground = new Intent(getHostActivity(), BackgroundActivity.class);
            intentBackground.putExtra("crop_path", cropPath);
            intentBackground.putExtra("image_path", imagePath);
            startActivityWithAd(getHostActivity(), intentBackground, 313);
        }
    };
    /**
     * Marks the canvas as changed before anything is picked, so a later back press shows the
     * save-or-discard dialog even if this pick is cancelled. Request 319 returns "shayari_path",
     * which is added as an ordinary wrap-content text sticker.
     */
    View.OnClickListener shayariClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hasUnsavedChanges = true;
                clearStickerSelection();
                hideAllViews(null);
                Intent intentShayariType = new Intent(getHostActivity(), ShayariTypeDialogActivity.class);
                startActivityWithAd(getHostActivity(), intentShayariType, 319);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Request 214 returns "edit_text_path". A non-empty value becomes a text sticker through
     * addTextSticker, with the default size, colour and font.
     */
    View.OnClickListener addTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hasUnsavedChanges = true;
                clearStickerSelection();
                hideAllViews(null);
                Intent intentKeyboard = new Intent(getHostActivity(), CustomKeyboardActivity.class);
                startActivityWithAd(getHostActivity(), intentKeyboard, 214);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * showColorPicker runs in the showDirectAd callback whatever result it reports. A false result
     * also calls processDirectAdIfNeeded before the picker opens.
     */
    View.OnClickListener bgColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                clearStickerSelection();
                hideAllViews(null);
                showDirectAd(new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (!result) {
                            processDirectAdIfNeeded();
                        }
                        showColorPicker();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Starts the photo-source flow. choosePhotoSource checks storage permission and then opens
     * either the body gallery (request 314) or the system image picker (request 333). Failures are
     * only logged, so a failing click does nothing visible.
     */
    View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                clearStickerSelection();
                hideAllViews(null);
                choosePhotoSource();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    /**
     * Acts only when a photo path is known. CropActivity receives imagePath as "image_uri" and,
     * under request 218, returns new "crop_path" and "image_path" values, which reload the
     * displayed photo.
     */
    View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearStickerSelection();
                if (imagePath != null && imagePath.length() != 0) {
                    Intent intentCrop = new Intent(getHostActivity(), CropActivity.class);
                    intentCrop.putExtra("image_uri", imagePath);
                    startActivityWithAd(getHostActivity(), intentCrop, 218);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same contract as the crop button, but under request 219. The edited file comes back under
     * "erase_path" and is stored in cropPath, so loadImageFromPaths displays the erased version
     * while imagePath still holds the source.
     */
    View.OnClickListener eraseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hideAllViews(null);
                clearStickerSelection();
                if (imagePath != null && imagePath.length() != 0) {
                    Intent intentEraser = new Intent(getHostActivity(), EraserActivity.class);
                    intentEraser.putExtra("image_uri", imagePath);
                    startActivityWithAd(getHostActivity(), intentEraser, 219);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The canvas size is captured only while the stored values are 0, which is the first time this
     * runs, from mainLayout's laid-out size. Every later resize is computed from these stored
     * values, not from the current size, so picking a ratio twice gives the same result and does
     * not shrink the canvas again.
     */
    View.OnClickListener canvasSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canvasHeight == 0) {
                canvasHeight = mainLayout.getHeight();
            }
            if (canvasWidth == 0) {
                canvasWidth = mainLayout.getWidth();
            }
            Logger.debug(logTag, "newLayout frm_main_lHeight:" + canvasHeight);
            Logger.debug(logTag, "newLayout frm_main_lWeight:" + canvasWidth);
            clearStickerSelection();
            hideAllViews(null);
            showCanvasSizeDialog();
        }
    };
    /**
     * Set by almost every editing action and by selecting a sticker, and cleared only when
     * SaveTask finishes. onBackPressed reads it to choose between the save-or-discard dialog and
     * leaving with RESULT_CANCELED.
     */
    boolean hasUnsavedChanges = false;
    /**
     * Request 316. TattoosActivity returns "tattoos_path", which goes through addStickerFromPath
     * like a regular sticker and becomes a movable image sticker.
     */
    View.OnClickListener tattooClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearStickerSelection();
            hideAllViews(null);
            Intent intentTattoos = new Intent(getHostActivity(), TattoosActivity.class);
            startActivityWithAd(getHostActivity(), intentTattoos, 316);
        }
    };
    /**
     * Request 311. The returned "sticker_path" is loaded by addStickerFromPath and added to
     * stickerContainer as an image sticker.
     */
    View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearStickerSelection();
            hideAllViews(null);
            Intent intentSticker = new Intent(getHostActivity(), StickerActivity.class);
            startActivityWithAd(getHostActivity(), intentSticker, 311);
        }
    };
    /**
     * Handles the sticker toolbar. Each button checks the runtime type of currentStickerView,
     * because the three sticker classes are handled through separate casts here. A null or
     * unrecognised selection calls clearStickerSelection, which clears the selection and closes the
     * panels.
     */
    View.OnClickListener stickerActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Snap text stickers and the other sticker kinds use separate confirmation dialogs
            // with different messages. Both remove currentStickerView from stickerContainer on
            // confirm and then set it to null.
            if (v == deleteStickerView) {
                if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                    showDeleteSnapTextDialog();
                } else if (currentStickerView != null) {
                    showDeleteStickerDialog(getHostActivity());
                }
            } else if (v == visibilityView) {
                if (currentStickerView != null) {
                    if (currentStickerView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) currentStickerView;
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                            textStickerView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            visibilityView.setImageResource(R.drawable.ic_menu_visible);
                            textStickerView.setViewVisibility(View.VISIBLE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                    } else if (currentStickerView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                            visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                            imageStickerView.setViewVisibility(View.GONE);
                        } else {
                            imageEditPanel.setVisibility(View.VISIBLE);
                            visibilityView.setImageResource(R.drawable.ic_menu_visible);
                            imageStickerView.setViewVisibility(View.VISIBLE);
                        }
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }
                    } else if (currentStickerView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                            snapTextView.setViewVisibility(View.GONE);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            visibilityView.setImageResource(R.drawable.ic_menu_visible);
                            snapTextView.setViewVisibility(View.VISIBLE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                    } else {
                        clearStickerSelection();
                    }
                } else {
                    clearStickerSelection();
                }
            } else if (v == zoomView) {
                if (currentStickerView != null) {
                    if (currentStickerView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) currentStickerView;
                        if (textStickerView.getScaleEnabled()) {
                            textStickerView.setScaleEnabled(false);
                            zoomView.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                        } else {
                            textStickerView.setScaleEnabled(true);
                            zoomView.setImageResource(R.drawable.ic_menu_zoom);
                        }
                    } else if (currentStickerView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
                        if (imageStickerView.getScaleEnabled()) {
                            imageStickerView.setScaleEnabled(false);
                            zoomView.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                        } else {
                            imageStickerView.setScaleEnabled(true);
                            zoomView.setImageResource(R.drawable.ic_menu_zoom);
                        }
                    } else if (currentStickerView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                        if (snapTextView.getScaleEnabled()) {
                            snapTextView.setScaleEnabled(false);
                            zoomView.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                        } else {
                            snapTextView.setScaleEnabled(true);
                            zoomView.setImageResource(R.drawable.ic_menu_zoom);
                        }
                    } else {
                        clearStickerSelection();
                    }
                } else {
                    clearStickerSelection();
                }
            } else if (v == rotateView) {
                if (currentStickerView != null) {
                    if (currentStickerView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) currentStickerView;
                        if (textStickerView.getRotateEnabled()) {
                            textStickerView.setRotateEnabled(false);
                            rotateView.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                        } else {
                            textStickerView.setRotateEnabled(true);
                            rotateView.setImageResource(R.drawable.ic_menu_rotate_lock);
                        }
                    } else if (currentStickerView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
                        if (imageStickerView.getRotateEnabled()) {
                            imageStickerView.setRotateEnabled(false);
                            rotateView.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                        } else {
                            imageStickerView.setRotateEnabled(true);
                            rotateView.setImageResource(R.drawable.ic_menu_rotate_lock);
                        }
                    } else if (currentStickerView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                        if (snapTextView.getRotateEnabled()) {
                            snapTextView.setRotateEnabled(false);
                            rotateView.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                        } else {
                            snapTextView.setRotateEnabled(true);
                            rotateView.setImageResource(R.drawable.ic_menu_rotate_lock);
                        }
                    } else {
                        clearStickerSelection();
                    }
                } else {
                    clearStickerSelection();
                }
            } else if (v == translateView) {
                if (currentStickerView != null) {
                    if (currentStickerView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) currentStickerView;
                        if (textStickerView.getTranslateEnabled()) {
                            textStickerView.setTranslateEnabled(false);
                            translateView.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                        } else {
                            textStickerView.setTranslateEnabled(true);
                            translateView.setImageResource(R.drawable.ic_menu_movement_lock);
                        }
                    } else if (currentStickerView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
                        if (imageStickerView.getTranslateEnabled()) {
                            imageStickerView.setTranslateEnabled(false);
                            translateView.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                        } else {
                            imageStickerView.setTranslateEnabled(true);
                            translateView.setImageResource(R.drawable.ic_menu_movement_lock);
                        }
                    } else if (currentStickerView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                        if (snapTextView.getTranslateEnabled()) {
                            snapTextView.setTranslateEnabled(false);
                            translateView.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                        } else {
                            snapTextView.setTranslateEnabled(true);
                            translateView.setImageResource(R.drawable.ic_menu_movement_lock);
                        }
                    } else {
                        clearStickerSelection();
                    }
                } else {
                    clearStickerSelection();
                }
            } else if (v == closeStickerView) {
                if (currentStickerView != null) {
                    if (currentStickerView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) currentStickerView;
                        textStickerView.setTranslateEnabled(false);
                        textStickerView.setRotateEnabled(false);
                        textStickerView.setScaleEnabled(false);
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                            textStickerView.setViewVisibility(View.GONE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                        if (editStickerLayout.getVisibility() == View.VISIBLE) {
                            editStickerLayout.setVisibility(View.GONE);
                        }
                    } else if (currentStickerView instanceof ImageStickerView) {
                        ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
                        imageStickerView.setTranslateEnabled(false);
                        imageStickerView.setRotateEnabled(false);
                        imageStickerView.setScaleEnabled(false);
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                            visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                            imageStickerView.setViewVisibility(View.GONE);
                        }
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }
                        if (editStickerLayout.getVisibility() == View.VISIBLE) {
                            editStickerLayout.setVisibility(View.GONE);
                        }
                    } else if (currentStickerView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                        snapTextView.setTranslateEnabled(false);
                        snapTextView.setRotateEnabled(false);
                        snapTextView.setScaleEnabled(false);
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                            snapTextView.setViewVisibility(View.GONE);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                        if (editStickerLayout.getVisibility() == View.VISIBLE) {
                            editStickerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        clearStickerSelection();
                    }
                } else {
                    clearStickerSelection();
                }
            }
        }
    };
    /**
     * Two bars share this listener and are told apart by view id: opacity_seek drives text and
     * snap text stickers, and sb_alpha drives image stickers. A bar moved while a sticker of the
     * other kind is selected changes nothing.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.opacity_seek:
                    // The fromUser check is needed because onStickerSelected calls setProgress to
                    // show the selected sticker's stored alpha; without it, that sync would write
                    // the value straight back. Progress is stored as the layer alpha and divided
                    // by 255 for the view alpha, so a progress of 128 gives 128 / 255, about 0.50.
                    if (fromUser) {
                        if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
                            TextStickerView textStickerView = (TextStickerView) currentStickerView;
                            textStickerView.setLayerAlpha(progress);
                            textStickerView.setAlpha(textStickerView.getLayerAlpha() / 255f);
                        } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                            SnapTextView snapTextView = (SnapTextView) currentStickerView;
                            snapTextView.setLayerAlpha(progress);
                            snapTextView.setAlpha(snapTextView.getLayerAlpha() / 255f);
                        }
                    }
                    break;
                case R.id.sb_alpha:
                    if (fromUser) {
                        if (currentStickerView != null && currentStickerView instanceof ImageStickerView) {
                            ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
                            imageStickerView.setLayerAlpha(progress);
                            imageStickerView.setAlpha(imageStickerView.getLayerAlpha() / 255f);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Shared by every sticker's multi-touch handler and by the photo's MultiTouchListener. Every
     * touch event stores the touched view as currentStickerView, but only ACTION_DOWN runs
     * onStickerSelected to open the matching panel. When the photo is touched the view is
     * foregroundImage, which matches no sticker type, so onStickerSelected clears the selection.
     */
    TouchEventCallback touchListener = new TouchEventCallback() {

        @Override
        public void onTouchEvent(View view, MotionEvent event) {
            Logger.debug(logTag, "::myTouchListener :: " + event.getAction());
            currentStickerView = view;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onStickerSelected();
                    break;
            }
        }
    };


    /**
     * imagePath is the source photo handed to crop and erase; cropPath is the version actually
     * displayed. Both start from the launching intent's extras and are replaced by crop, erase and
     * body-gallery results.
     */
    private String imagePath;
    private String cropPath;

    /**
     * SaveTask captures mainLayout, including background, photo, overlay and stickers, writes it
     * through AppUtils.saveBitmap, and opens ShareActivity under request 216 with the saved path.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                clearStickerSelection();
                hideAllViews(null);
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", "Save");
                new SaveTask().execute(mainLayout);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    /**
     * Built once, when the activity instance is created, from the current time in whole seconds.
     * Every save made from the same instance therefore passes the same name to
     * AppUtils.saveBitmap.
     */
    private String saveFileName = "Mehndi Designs_" + System.currentTimeMillis() / 1000;

    /**
     * Set from the picker result (request 333) and read by cropSelectedFile. It is cleared on
     * every RESULT_OK from the picker and set only when the returned URI resolves to a non-empty path.
     */
    File selectedFile;
    private LinearLayout effectDrawer;
    private RecyclerView filtersList;
    private FilterAdapter filterAdapter;
    private FrameLayout mainLayout;
    private ImageView foregroundImage;
    private ImageView backgroundImage;
    private ImageView rotateLockView;
    private ImageView zoomLockView;
    private ImageView translateLockView;
    /**
     * originalBitmap always holds the photo as loaded, never a filtered copy, so each filter
     * starts from it and filters do not stack. filteredBitmap holds the last FilterTask output.
     * Both are recycled in onDestroy.
     */
    private Bitmap originalBitmap;
    private Bitmap filteredBitmap;
    protected FrameLayout stickerContainer;
    /**
     * Text Editor Panel
     */
    protected View textEditPanel;
    protected View imageEditPanel;
    /**
     * Sets the starting colour of the picker opened from the background-colour button, and is
     * overwritten with each colour confirmed there.
     */
    private int backgroundColor = 0x80ffa86f;
    protected SeekBar opacitySeekBar;
    private SeekBar alphaSeekBar;
    protected FontProvider fontProvider;
    /**
     * The sticker that the panels, seek bars and toolbar act on. touchListener sets it on every
     * touch; clearStickerSelection and the delete dialogs clear it. onActivityResult reads it for
     * requests 318 and 444, so the edited text lands on whichever sticker is selected when the
     * result arrives.
     */
    protected View currentStickerView;
    private ImageView rotateView;
    private ImageView zoomView;
    private ImageView translateView;
    private ImageView deleteStickerView;
    private ImageView visibilityView;
    private ImageView closeStickerView;
    private LinearLayout editStickerLayout;
    /**
     * A single progress dialog with no title that cannot be cancelled. showProgressDialog creates
     * it on first use and reuses it for every image load, filter run and save.
     */
    private Dialog progressDialog;
    /**
     * Gesture handler for the photo, created the first time a photo loads and reused for later
     * photos, so its lock states carry over. Until it exists, the lock buttons below only mark the
     * canvas as changed.
     */
    private MultiTouchListener multiTouchHelper;
    /**
     * Holds the alert dialog created most recently, so dismissAlert can close it before a new
     * dialog replaces the reference.
     */
    private AlertDialog alertDialog;


    /**
     * These locks act on the photo in foregroundImage through multiTouchHelper, not on stickers.
     * The icons follow the same scheme as the sticker toolbar: the "lock_enable" drawable means
     * the gesture is off.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == zoomLockView) {
                try {
                    hasUnsavedChanges = true;
                    clearStickerSelection();
                    if (multiTouchHelper != null) {
                        if (multiTouchHelper.isScaleEnabled()) {
                            multiTouchHelper.setScaleEnabled(false);
                            zoomLockView.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                        } else {
                            multiTouchHelper.setScaleEnabled(true);
                            zoomLockView.setImageResource(R.drawable.ic_menu_zoom);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == rotateLockView) {
                try {
                    hasUnsavedChanges = true;
                    clearStickerSelection();
                    if (multiTouchHelper != null) {
                        if (multiTouchHelper.isRotateEnabled()) {
                            multiTouchHelper.setRotateEnabled(false);
                            rotateLockView.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                        } else {
                            multiTouchHelper.setRotateEnabled(true);
                            rotateLockView.setImageResource(R.drawable.ic_menu_rotate_lock);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (v == translateLockView) {
                try {
                    hasUnsavedChanges = true;
                    clearStickerSelection();
                    if (multiTouchHelper != null) {
                        if (multiTouchHelper.isTranslateEnabled()) {
                            multiTouchHelper.setTranslateEnabled(false);
                            translateLockView.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                        } else {
                            multiTouchHelper.setTranslateEnabled(true);
                            translateLockView.setImageResource(R.drawable.ic_menu_movement_lock);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    };
    /**
     * Passing effectDrawer to hideAllViews leaves the drawer alone, so the check below sees its
     * real state and the button works as a toggle. Opening waits for the showDirectAd callback;
     * closing happens at once.
     */
    View.OnClickListener filterDrawerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearStickerSelection();
            hideAllViews(effectDrawer);
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            } else {
                showDirectAd(new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (!result) {
                            processDirectAdIfNeeded();
                        }
                        effectDrawer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };
    /**
     * Only ever closes the drawer; unlike the toggle button, it cannot open it.
     */
    View.OnClickListener closeFiltersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearStickerSelection();
            hideAllViews(effectDrawer);
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
        }
    };
    ImageLoader imageLoader;
    /**
     * Native canvas size, 0 until the canvas-size button captures mainLayout's dimensions. Every
     * ratio in showCanvasSizeDialog is computed from these two values.
     */
    private int canvasHeight;
    private int canvasWidth;
    /**
     * Entries parsed from the filters.json asset and handed to FilterAdapter. The list is cleared
     * in onDestroy.
     */
    private ArrayList<String> filterPaths = new ArrayList<String>();

    /**
     * The order of steps matters. The intent extras must be read before bindViews, because
     * bindViews ends by loading the photo from them. initImageLoader must run before bindViews,
     * because FilterAdapter is built with imageLoader. loadFilters must run after bindViews,
     * because it fills filterAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Either extra may be missing. loadImageFromPaths then shows its built-in default image
        // instead of a picked photo.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_path")) {
            imagePath = getIntent().getExtras().getString("image_path");
            Logger.debug(logTag, "image_path::" + imagePath);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("crop_path")) {
            cropPath = getIntent().getExtras().getString("crop_path");
            Logger.debug(logTag, "crop_path::" + cropPath);
        }
        // Records the screen view under the name "Dashboard", the same name the save and discard
        // events use.
        AnalyticsTracker.trackScreen(getHostActivity(), "Dashboard");
        initImageLoader();
        bindViews();
        loadFilters();
        // Ads are requested only when AppUtils reports a connection. Offline, the editor works
        // without them.
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }
    }

    /**
     * Exceptions from getInstance are logged, not thrown, so onCreate continues either way.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wires the canvas toolbar, the filter list, the canvas views, the photo lock buttons and both
     * sticker panels. The photo loads last, once every view the load callbacks touch has been
     * found.
     */
    private void bindViews() {
        ((ImageView) findViewById(R.id.imagesave)).setOnClickListener(saveClickListener);
        (findViewById(R.id.img_add_text)).setOnClickListener(addTextClickListener);
        (findViewById(R.id.img_add_shayari)).setOnClickListener(shayariClickListener);
        (findViewById(R.id.img_add_canvas_size)).setOnClickListener(canvasSizeClickListener);
        (findViewById(R.id.img_add_tattoo)).setOnClickListener(tattooClickListener);
        (findViewById(R.id.img_add_photo)).setOnClickListener(addPhotoClickListener);
        (findViewById(R.id.img_crop_photo)).setOnClickListener(cropClickListener);
        (findViewById(R.id.img_erase_photo)).setOnClickListener(eraseClickListener);
        (findViewById(R.id.img_add_bg_background)).setOnClickListener(backgroundClickListener);
        (findViewById(R.id.img_add_bg_color)).setOnClickListener(bgColorClickListener);
        (findViewById(R.id.img_add_sticker)).setOnClickListener(stickerClickListener);
        (findViewById(R.id.img_add_border)).setOnClickListener(borderClickListener);
        (findViewById(R.id.img_main_filter_effects)).setOnClickListener(filterDrawerClickListener);
        (findViewById(R.id.img_close_filters)).setOnClickListener(closeFiltersClickListener);
        // The filter drawer starts hidden. Only filterDrawerClickListener opens it; hideAllViews
        // and the close button shut it.
        effectDrawer = (LinearLayout) findViewById(R.id.effect_drawer);
        effectDrawer.setVisibility(View.GONE);
        filtersList = (RecyclerView) findViewById(R.id.list_filters);
        filtersList.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(imageLoader);
        filtersList.setAdapter(filterAdapter);
        // A tile whose tag is null or empty is ignored. The click position is passed straight to
        // FilterTask as the filter index, so position 0 restores the unfiltered photo and other
        // positions select cases in applyFilter.
        filterAdapter.setListener(new FilterAdapter.FilterClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                String imgPath = (String) view.getTag();
                if (imgPath != null && imgPath.length() != 0) {
                    try {
                        hasUnsavedChanges = true;
                        new FilterTask(position).execute();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        });
        // mainLayout is the view that gets resized, given the overlay drawable and captured on
        // save. foregroundImage and backgroundImage are resized along with it in resizeCanvas.
        mainLayout = ((FrameLayout) findViewById(R.id.frameMainLayout));
        foregroundImage = ((ImageView) findViewById(R.id.img_main_fg));
        backgroundImage = ((ImageView) findViewById(R.id.img_main_bg));
        rotateLockView = (ImageView) findViewById(R.id.img_rotate_lock);
        rotateLockView.setOnClickListener(lockClickListener);
        zoomLockView = (ImageView) findViewById(R.id.img_zoom_lock);
        zoomLockView.setOnClickListener(lockClickListener);
        translateLockView = (ImageView) findViewById(R.id.img_translate_lock);
        translateLockView.setOnClickListener(lockClickListener);
        (findViewById(R.id.img_main_photo_snap_text)).setOnClickListener(photoSnapClickListener);
        // Supplies the default font name and resolves font names to typefaces. Stickers store the
        // name, and the typeface is looked up from it each time it is applied.
        fontProvider = new FontProvider(getResources());
        stickerContainer = (FrameLayout) findViewById(R.id.main_sticker_view);
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        imageEditPanel = findViewById(R.id.main_motion_image_entity_edit_panel);
        opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seek);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaSeekBar = (SeekBar) findViewById(R.id.sb_alpha);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        bindTextControls();
        translateView = (ImageView) findViewById(R.id.img_sticker_translate_lock);
        translateView.setOnClickListener(stickerActionListener);
        zoomView = (ImageView) findViewById(R.id.img_sticker_zoom_lock);
        zoomView.setOnClickListener(stickerActionListener);
        rotateView = (ImageView) findViewById(R.id.img_sticker_rotate_lock);
        rotateView.setOnClickListener(stickerActionListener);
        deleteStickerView = (ImageView) findViewById(R.id.img_sticker_delete);
        deleteStickerView.setOnClickListener(stickerActionListener);
        visibilityView = (ImageView) findViewById(R.id.img_sticker_visible);
        visibilityView.setOnClickListener(stickerActionListener);
        closeStickerView = (ImageView) findViewById(R.id.img_close_sticker);
        closeStickerView.setOnClickListener(stickerActionListener);
        editStickerLayout = (LinearLayout) findViewById(R.id.lay_edit_sticker);
        // The sticker toolbar stays hidden until onStickerSelected opens it for a touched sticker.
        editStickerLayout.setVisibility(View.GONE);
        loadImageFromPaths();
    }

    /**
     * Chooses how to load the displayed photo from cropPath. Both paths must be non-empty,
     * otherwise the built-in drawable URI is loaded. A path containing the package name is treated
     * as a file the app wrote itself. An http or https path is loaded as a URL, and any other path
     * is loaded as a file URI.
     */
    private void loadImageFromPaths() {
        if (cropPath == null || cropPath.length() == 0 || imagePath == null || imagePath.length() == 0) {
            loadMainPhoto("drawable://" + R.drawable.default_photo);
        } else {
            Logger.debug(logTag, "crop_path::" + cropPath);
            Logger.debug(logTag, "image_path::" + imagePath);
            try {
                // An app-written file is loaded only if it still exists; if it is gone, nothing
                // changes and the previous photo stays on screen.
                if (cropPath.contains(getPackageName())) {
                    File cropFile = new File(cropPath);
                    if (cropFile.exists()) {
                        loadMainPhoto("file:///" + cropFile.getAbsolutePath());
                    }
                } else if (cropPath.startsWith("https://") || cropPath.startsWith("http://")) {
                    loadMainPhoto(cropPath);
                } else {
                    // A path from elsewhere, such as a picked gallery file, is given the file URI
                    // prefix without checking that the file exists; a missing file shows up
                    // through onLoadingFailed instead.
                    loadMainPhoto("file:///" + cropPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation before deleting a snap text sticker, and cannot be dismissed by
     * tapping outside. On confirm it shows a toast, removes currentStickerView from
     * stickerContainer and clears the selection. The button colours are set after show() because
     * AlertDialog creates its buttons only when it is shown.
     */
    public void showDeleteSnapTextDialog() {
        try {
            AlertDialog.Builder d = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            d.setMessage(R.string.msg_delete_snap_text_view);
            d.setCancelable(false);
            d.setPositiveButton(R.string.btn_del, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        Toast.makeText(getHostActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
                        if (currentStickerView != null) {
                            stickerContainer.removeView(currentStickerView);
                            currentStickerView = null;
                        }
                        clearStickerSelection();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            d.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
            });


            alertDialog = d.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getHostActivity(), R.color.bg_theme_system));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    /**
     * Manages only the filter drawer. Passing effectDrawer leaves it alone so a toggle listener
     * can decide; null or any other view closes it if it is open.
     */
    @SuppressWarnings("UnusedParameters")
    public void hideAllViews(View v) {
        if (v != null) {
            if (v != effectDrawer) {
                if (effectDrawer.getVisibility() == View.VISIBLE) {
                    effectDrawer.setVisibility(View.GONE);
                }
            }
        } else {
            if (effectDrawer.getVisibility() == View.VISIBLE) {
                effectDrawer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * true shows the shared progress dialog, creating it on first use; false cancels and hides it.
     * Every loader calls true when loading starts and false on failure, completion or
     * cancellation, and onActivityResult also calls false so a dialog shown before a launch does
     * not stay up.
     */
    private void showProgressDialog(boolean isLoading) {
        if (isLoading) {
            try {
                if (progressDialog == null) {
                    progressDialog = new Dialog(AppUtils.getDialogContext(getHostActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // A transparent ColorDrawable gives the window a transparent background, so only the
                    // custom layout inside the dialog is visible.
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setCancelable(false);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e1) {
                try {
                    Logger.logError(e1);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        } else {
            try {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            } catch (Exception e1) {
                try {
                    Logger.logError(e1);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
    }

    /**
     * Loads an image by URI and sets it as mainLayout's overlay drawable. Border results from
     * request 312 use this path, and the progress dialog covers the load.
     */
    private void loadDirectoryImage(String imagePath) {
        Logger.debug(logTag, "image_path:" + imagePath);
        imageLoader.loadImage(imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(logTag, "Image Loaded");
                showProgressDialog(false);
                setForegroundBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                Logger.debug(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }

    /**
     * A FrameLayout draws its foreground above all of its children, so the overlay covers the
     * photo and every sticker. Setting a new one replaces the previous overlay. A null bitmap
     * changes nothing.
     */
    private void setForegroundBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                hasUnsavedChanges = true;
                BitmapDrawable drawable = new BitmapDrawable(getResources(), loadedImage);
                mainLayout.setForeground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The picker starts at backgroundColor and shows circular swatches in six columns. Live
     * colour changes are ignored; only the OK button stores the colour and fills the background
     * layer with it.
     */
    private void showColorPicker() {
        try {
            ColorPickerBuilder.with(getHostActivity())
                    .setTitle(R.string.title_choose_color)
                    .setSelectedColor(backgroundColor)
                    .setShape(ShapeStyle.Shape.CIRCLE)
                    .setColumns(6)
                    .setColorChangeListener(new ColorChangeListener() {

                        @Override
                        public void onColorChanged(int color) {

                        }
                    })
                    .setPositiveButton(R.string.btn_ok, new ColorSelectedListener() {
                        @Override
                        public void onColorSelected(DialogInterface dialog, int color,
                                                    Integer[] allColors) {
                            dialog.dismiss();
                            backgroundColor = color;
                            Logger.debug("check", "in textcolor text" + backgroundColor);

                            try {

                                hasUnsavedChanges = true;
                                backgroundImage.setImageDrawable(new ColorDrawable(backgroundColor));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .build()
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loading flow as loadDirectoryImage, but the bitmap ends up in backgroundImage, behind
     * the photo, through setBackgroundBitmap.
     */
    private void loadDirectoryBackground(String imagePath) {
        Logger.debug(logTag, "image_path:" + imagePath);
        imageLoader.loadImage(imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(logTag, "Image Loaded");
                showProgressDialog(false);
                setBackgroundBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                Logger.debug(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });

    }

    /**
     * A null bitmap is ignored silently. An exception while setting the image shows the
     * load-failure toast instead of crashing.
     */
    private void setBackgroundBitmap(Bitmap loadedImage) {
        if (loadedImage != null) {
            try {
                hasUnsavedChanges = true;
                backgroundImage.setImageBitmap(loadedImage);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getHostActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * After the showDirectAd callback, closes any previous alert and lists the items of
     * R.array.CanvasSize. Item 1 makes a square as wide as the canvas. Items 2, 4, 6 and 8 scale
     * the height, and items 3, 5, 7 and 9 scale the width. Item 0, or any higher index, restores
     * the captured size.
     */
    private void showCanvasSizeDialog() {
        showDirectAd(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    processDirectAdIfNeeded();
                }
                try {
                    dismissAlert();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
                    alertDialogBuilder.setTitle(R.string.title_canvas_size);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setItems(R.array.CanvasSize, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Worked example with a captured size of 1080 by 1920: item 9 gives
                            // 1080 × 0.5625 = 607.5, truncated to 607 by the int cast, so the
                            // canvas becomes 607 by 1920. Item 8 gives a height of 1080, and item
                            // 1 gives 1080 by 1080.
                            if (id == 9) {
                                int calculatedWidth = (int) (canvasWidth * 0.5625f);
                                Logger.debug(logTag, "newLayout calculatedWidth:" + calculatedWidth);
                                resizeCanvas(calculatedWidth, canvasHeight);
                            } else if (id == 8) {
                                int calculatedHeight = (int) (canvasHeight * 0.5625f);
                                Logger.debug(logTag, "newLayout calculatedHeight:" + calculatedHeight);
                                resizeCanvas(canvasWidth, calculatedHeight);
                            } else if (id == 7) {
                                int calculatedWidth = (int) (canvasWidth * 0.625f);
                                Logger.debug(logTag, "newLayout calculatedWidth:" + calculatedWidth);
                                resizeCanvas(calculatedWidth, canvasHeight);
                            } else if (id == 6) {
                                int calculatedHeight = (int) (canvasHeight * 0.625f);
                                Logger.debug(logTag, "newLayout calculatedHeight:" + calculatedHeight);
                                resizeCanvas(canvasWidth, calculatedHeight);
                            } else if (id == 5) {
                                int calculatedWidth = (int) (canvasWidth * 0.8f);
                                Logger.debug(logTag, "newLayout calculatedWidth:" + calculatedWidth);
                                resizeCanvas(calculatedWidth, canvasHeight);
                            } else if (id == 4) {
                                int calculatedHeight = (int) (canvasHeight * 0.8f);
                                Logger.debug(logTag, "newLayout calculatedHeight:" + calculatedHeight);
                                resizeCanvas(canvasWidth, calculatedHeight);
                            } else if (id == 3) {
                                int calculatedWidth = (int) (canvasWidth * 0.75f);
                                Logger.debug(logTag, "newLayout calculatedWidth:" + calculatedWidth);
                                resizeCanvas(calculatedWidth, canvasHeight);
                            } else if (id == 2) {
                                int calculatedHeight = (int) (canvasHeight * 0.75f);
                                Logger.debug(logTag, "newLayout calculatedHeight:" + calculatedHeight);
                                resizeCanvas(canvasWidth, calculatedHeight);
                            } else if (id == 1) {
                                resizeCanvas(canvasWidth, canvasWidth);
                            } else {
                                resizeCanvas(canvasWidth, canvasHeight);
                            }
                        }
                    });

                    alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Posting to mainLayout's message queue applies the change after any layout pass in progress.
     * The photo, the background and mainLayout all get the same size, centred in their parent, so
     * the captured output matches what is shown.
     */
    private void resizeCanvas(final int newLayoutWidth, final int newLayoutHeight) {
        Logger.debug(logTag, "newLayoutWidth:" + newLayoutWidth);
        Logger.debug(logTag, "newLayoutHeight:" + newLayoutHeight);
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams newLayout = new FrameLayout.LayoutParams(newLayoutWidth, newLayoutHeight);
                newLayout.gravity = Gravity.CENTER;
                mainLayout.setLayoutParams(newLayout);
                foregroundImage.setLayoutParams(newLayout);
                backgroundImage.setLayoutParams(newLayout);
            }
        });
    }

    /**
     * Dismisses the dialog if it is showing, cancels it, then forgets the reference so the next
     * dialog starts clean. Errors are logged rather than thrown.
     */
    private void dismissAlert() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * With no storage permission, it only asks for permission under requestCodeNine, and
     * onRequestPermissionsResult continues from there. With permission but no stored "meta_data"
     * preference, or when offline, it goes straight to the system picker. Otherwise the stored
     * JSON decides between the body gallery and the picker.
     */
    public void choosePhotoSource() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.requestCodeNine);
        } else if (AppUtils.getString(getHostActivity(), "meta_data", "").length() == 0 || !AppUtils.isNetworkAvailable(getHostActivity())) {
            checkPermissionAndPick();
        } else {
            String meta_data = AppUtils.getString(getHostActivity(), "meta_data", "");
            Logger.debug(logTag, "meta_data:" + meta_data);
            try {
                JSONObject mainObject = new JSONObject(meta_data);
                // A missing or null "body_parts" key sends the user to the system picker without
                // parsing the whole object.
                if (mainObject.isNull("body_parts")) {
                    checkPermissionAndPick();
                } else {
                    // The metadata is parsed with Gson into MetaDataCategory. A null result or an
                    // empty bodyPartsDatas list also falls back to the picker. A JSON or parse
                    // exception is logged and nothing opens.
                    Type metaDataType = new TypeToken<MetaDataCategory>() {
                    }.getType();
                    MetaDataCategory metaObject = new Gson().fromJson(meta_data, metaDataType);
                    if (metaObject == null || metaObject.bodyPartsDatas == null || metaObject.bodyPartsDatas.isEmpty()) {
                        checkPermissionAndPick();
                    } else {
                        Intent intentBodyGallery = new Intent(getHostActivity(), BodyGalleryActivity.class);
                        startActivityWithAd(getHostActivity(), intentBodyGallery, 314);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Re-checks the permission because it is also reached from paths that did not check it first.
     * With permission it launches the image picker; otherwise it requests permission again under
     * the same code.
     */
    private void checkPermissionAndPick() {
        if (hasStoragePermissions()) {
            launchImagePicker();
        } else {
            requestStoragePermissions(AppConstants.requestCodeNine);
        }
    }

    /**
     * Continues only when the result is for requestCodeNine and the permission is now held. A
     * refusal leaves the user on the editor with nothing opened.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == AppConstants.requestCodeNine && hasStoragePermissions()) {
            checkPermissionAndPick();
        }
    }

    /**
     * Shown from onBackPressed when there are unsaved changes. Save runs SaveTask, and the Share
     * flow under request 216 decides whether this screen finishes. Discard finishes at once. The
     * dialog can be cancelled, which keeps the user in the editor.
     */
    public void showSaveChangesDialog() {
        try {
            dismissAlert();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.save));
                        new SaveTask().execute(mainLayout);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Dashboard", getString(R.string.discard));
                        getHostActivity().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            });

            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getHostActivity(), R.color.bg_theme_system));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getHostActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Back presses are used up in order. An open sticker toolbar closes first, then an open filter
     * drawer. Only with both closed does the screen either ask to save (when there are unsaved
     * changes) or finish with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (editStickerLayout.getVisibility() == View.VISIBLE) {
            clearStickerSelection();
            hideAllViews(null);
        } else if (effectDrawer.getVisibility() == View.VISIBLE) {
            clearStickerSelection();
            hideAllViews(null);
        } else {
            if (hasUnsavedChanges) {
                clearStickerSelection();
                hideAllViews(null);
                showSaveChangesDialog();
            } else {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            }
        }
    }

    /**
     * Same flow as the snap text dialog, but with the sticker message. The activity parameter
     * supplies both the themed context and the button colours.
     */
    @SuppressWarnings({"UnusedParameters", "SameParameterValue"})
    public void showDeleteStickerDialog(final Activity activity) {
        try {
            dismissAlert();
            AlertDialog.Builder d = new AlertDialog.Builder(AppUtils.getDialogContext(activity));
            d.setMessage(R.string.msg_delete_sticker_text_view);
            d.setCancelable(false);
            d.setPositiveButton(R.string.btn_del, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        Toast.makeText(getHostActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
                        if (currentStickerView != null) {
                            stickerContainer.removeView(currentStickerView);
                            currentStickerView = null;
                        }
                        clearStickerSelection();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            });
            d.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
            });


            alertDialog = d.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The view is built inside a post to stickerContainer, so it is created and added on the UI
     * thread after the current frame. Its multi-touch handler is given touchListener, so touching
     * it selects it and opens the image panel.
     */
    private void addImageSticker(final Bitmap bitmap) {
        hasUnsavedChanges = true;
        stickerContainer.post(new Runnable() {
            @Override
            public void run() {
                ImageStickerView imageStickerView = new ImageStickerView(getHostActivity());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                imageStickerView.setLayoutParams(params);
                imageStickerView.setImageBitmap(bitmap);
                imageStickerView.setOnTouchListener(imageStickerView.obtainMultiTouchHandler(touchListener));
                stickerContainer.addView(imageStickerView);
            }
        });
    }

    /**
     * Null or empty text is ignored, and hasUnsavedChanges stays untouched. The sticker stores its
     * text, colour, size and font name, then applies each one to its TextView. Later edits read
     * these stored values, so the stored values and the shown text must stay in step.
     */
    protected void addTextSticker(final String fontTextToBeAdded) {
        if (fontTextToBeAdded != null && fontTextToBeAdded.length() != 0) {
            hasUnsavedChanges = true;
            stickerContainer.post(new Runnable() {
                @Override
                public void run() {
                    TextStickerView textStickerView = new TextStickerView(getHostActivity());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    textStickerView.setLayoutParams(params);
                    textStickerView.setFontText(fontTextToBeAdded);
                    textStickerView.setText(textStickerView.getFontText());
                    textStickerView.setPadding(5, 5, 5, 5);
                    textStickerView.setFontColor(ContextCompat.getColor(getHostActivity(), R.color.txt_clr_splash));
                    textStickerView.setTextColor(textStickerView.getFontColor());
                    // Size 20 is stored as the font size and applied in dip units, and the size
                    // buttons change it in steps of 2.
                    textStickerView.setFontSize(20);
                    textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
                    textStickerView.setFontTypeface(fontProvider.getDefaultFont());
                    textStickerView.setTypeface(fontProvider.getTypeface(textStickerView.getFontTypeface()));
                    textStickerView.setOnTouchListener(textStickerView.obtainMultiTouchHandler(touchListener));

                    stickerContainer.addView(textStickerView);
                }
            });
        }
    }

    /**
     * Snap text stretches across the container's full width with centred text and a background
     * colour. It starts with only dragging enabled, unlike the other stickers, which keep whatever
     * gesture defaults their class sets.
     */
    protected void addSnapTextSticker(final String fontTextToBeAdded) {
        if (fontTextToBeAdded != null && fontTextToBeAdded.length() != 0) {
            hasUnsavedChanges = true;
            stickerContainer.post(new Runnable() {
                @Override
                public void run() {
                    SnapTextView snapTextView = new SnapTextView(getHostActivity());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    snapTextView.setLayoutParams(params);
                    snapTextView.setGravity(Gravity.CENTER);
                    snapTextView.setSnapText(fontTextToBeAdded);
                    snapTextView.setText(snapTextView.getSnapText());
                    snapTextView.setPadding(5, 5, 5, 5);
                    snapTextView.setSnapTextColor(ContextCompat.getColor(getHostActivity(), R.color.clr_white));
                    snapTextView.setTextColor(snapTextView.getSnapTextColor());
                    snapTextView.setSnapTextBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.light_white_));
                    snapTextView.setBackgroundColor(snapTextView.getSnapTextBackgroundColor());
                    snapTextView.setSnapTextFontSize(20);
                    snapTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, snapTextView.getSnapTextFontSize());
                    snapTextView.setSnapTextTypeface(fontProvider.getDefaultFont());
                    snapTextView.setTypeface(fontProvider.getTypeface(snapTextView.getSnapTextTypeface()));
                    snapTextView.setOnTouchListener(snapTextView.obtainMultiTouchHandler(touchListener));
                    snapTextView.setTranslateEnabled(true);
                    snapTextView.setRotateEnabled(false);
                    snapTextView.setScaleEnabled(false);
                    stickerContainer.addView(snapTextView);
                }
            });
        }
    }

    /**
     * Updates the shared toolbar and panels for the sticker just touched. The three branches
     * differ only in which panel and which seek bar belong to the sticker kind. Any other view,
     * including the photo, clears the selection and closes every panel.
     */
    private void onStickerSelected() {
        hasUnsavedChanges = true;
        hideAllViews(null);
        if (currentStickerView != null) {
            if (currentStickerView instanceof TextStickerView) {
                TextStickerView textStickerView = (TextStickerView) currentStickerView;
                // The panel opens only if the sticker's stored visibility is not GONE, so a
                // sticker hidden through the visibility button comes back with its panel closed.
                if (textStickerView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    visibilityView.setImageResource(R.drawable.ic_menu_visible);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (editStickerLayout.getVisibility() == View.GONE) {
                    editStickerLayout.setVisibility(View.VISIBLE);
                }
                // Each flag is written back with its current value while the matching icon is
                // updated. The toolbar icons are shared by all stickers, so they must be reset to
                // this sticker's own state on every selection.
                if (!textStickerView.getRotateEnabled()) {
                    textStickerView.setRotateEnabled(false);
                    rotateView.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                } else {
                    textStickerView.setRotateEnabled(true);
                    rotateView.setImageResource(R.drawable.ic_menu_rotate_lock);
                }
                if (!textStickerView.getTranslateEnabled()) {
                    textStickerView.setTranslateEnabled(false);
                    translateView.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                } else {
                    textStickerView.setTranslateEnabled(true);
                    translateView.setImageResource(R.drawable.ic_menu_movement_lock);
                }
                if (!textStickerView.getScaleEnabled()) {
                    textStickerView.setScaleEnabled(false);
                    zoomView.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                } else {
                    textStickerView.setScaleEnabled(true);
                    zoomView.setImageResource(R.drawable.ic_menu_zoom);
                }
                // This setProgress is not a user change, so seekBarListener ignores it and the
                // sticker's alpha is not written again.
                opacitySeekBar.setProgress(textStickerView.getLayerAlpha());
            } else if (currentStickerView instanceof ImageStickerView) {
                ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
                if (imageStickerView.getViewVisibility() == View.GONE) {
                    imageEditPanel.setVisibility(View.GONE);
                    visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    imageEditPanel.setVisibility(View.VISIBLE);
                    visibilityView.setImageResource(R.drawable.ic_menu_visible);

                }
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }
                if (editStickerLayout.getVisibility() == View.GONE) {
                    editStickerLayout.setVisibility(View.VISIBLE);
                }
                if (!imageStickerView.getRotateEnabled()) {
                    imageStickerView.setRotateEnabled(false);
                    rotateView.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                } else {
                    imageStickerView.setRotateEnabled(true);
                    rotateView.setImageResource(R.drawable.ic_menu_rotate_lock);
                }
                if (!imageStickerView.getTranslateEnabled()) {
                    imageStickerView.setTranslateEnabled(false);
                    translateView.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                } else {
                    imageStickerView.setTranslateEnabled(true);
                    translateView.setImageResource(R.drawable.ic_menu_movement_lock);
                }
                if (!imageStickerView.getScaleEnabled()) {
                    imageStickerView.setScaleEnabled(false);
                    zoomView.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                } else {
                    imageStickerView.setScaleEnabled(true);
                    zoomView.setImageResource(R.drawable.ic_menu_zoom);
                }
                alphaSeekBar.setProgress(imageStickerView.getLayerAlpha());
            } else if (currentStickerView instanceof SnapTextView) {
                SnapTextView snapTextView = (SnapTextView) currentStickerView;
                if (snapTextView.getViewVisibility() == View.GONE) {
                    textEditPanel.setVisibility(View.GONE);
                    visibilityView.setImageResource(R.drawable.ic_menu_invisible);
                } else {
                    textEditPanel.setVisibility(View.VISIBLE);
                    visibilityView.setImageResource(R.drawable.ic_menu_visible);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (editStickerLayout.getVisibility() == View.GONE) {
                    editStickerLayout.setVisibility(View.VISIBLE);
                }
                if (!snapTextView.getRotateEnabled()) {
                    snapTextView.setRotateEnabled(false);
                    rotateView.setImageResource(R.drawable.ic_menu_rotate_lock_enable);
                } else {
                    snapTextView.setRotateEnabled(true);
                    rotateView.setImageResource(R.drawable.ic_menu_rotate_lock);
                }
                if (!snapTextView.getTranslateEnabled()) {
                    snapTextView.setTranslateEnabled(false);
                    translateView.setImageResource(R.drawable.ic_menu_movement_lock_enable);
                } else {
                    snapTextView.setTranslateEnabled(true);
                    translateView.setImageResource(R.drawable.ic_menu_movement_lock);
                }
                if (!snapTextView.getScaleEnabled()) {
                    snapTextView.setScaleEnabled(false);
                    zoomView.setImageResource(R.drawable.ic_menu_zoom_lock_enable);
                } else {
                    snapTextView.setScaleEnabled(true);
                    zoomView.setImageResource(R.drawable.ic_menu_zoom);
                }
                opacitySeekBar.setProgress(snapTextView.getLayerAlpha());
            } else {
                // A touched view that is not a sticker, such as foregroundImage, takes this
                // branch, so touching the photo closes the sticker toolbar.
                currentStickerView = null;
                visibilityView.setImageResource(R.drawable.ic_menu_visible);
                if (textEditPanel.getVisibility() == View.VISIBLE) {
                    textEditPanel.setVisibility(View.GONE);
                }
                if (imageEditPanel.getVisibility() == View.VISIBLE) {
                    imageEditPanel.setVisibility(View.GONE);
                }
                if (editStickerLayout.getVisibility() == View.VISIBLE) {
                    editStickerLayout.setVisibility(View.GONE);
                }
            }
        } else {
            currentStickerView = null;
            visibilityView.setImageResource(R.drawable.ic_menu_visible);
            if (textEditPanel.getVisibility() == View.VISIBLE) {
                textEditPanel.setVisibility(View.GONE);
            }
            if (imageEditPanel.getVisibility() == View.VISIBLE) {
                imageEditPanel.setVisibility(View.GONE);
            }
            if (editStickerLayout.getVisibility() == View.VISIBLE) {
                editStickerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the buttons inside the two sticker panels. Each handler checks currentStickerView
     * itself, so a click with no suitable selection does nothing.
     */
    private void bindTextControls() {
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseFontSize();
            }
        });

        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseFontSize();
            }
        });

        findViewById(R.id.text_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTextColor();
            }
        });

        findViewById(R.id.text_entity_font_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFont();
            }
        });

        findViewById(R.id.text_entity_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText();
            }
        });

        findViewById(R.id.text_entity_font_texture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTexture();
            }
        });

        findViewById(R.id.text_entity_bring_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bringTextToFront();
            }
        });

        findViewById(R.id.image_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageColor();
            }
        });

        findViewById(R.id.image_entity_bring_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bringImageToFront();
            }
        });

        findViewById(R.id.image_entity_color_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetImageColor();
            }
        });
    }

    /**
     * Grows the stored size by 2 and re-applies it in dip units, for example from 20 to 22. The
     * logged getTextSize value is in pixels, so it differs from the stored dip size on most
     * screens.
     */
    private void increaseFontSize() {
        if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) currentStickerView;
            textStickerView.increaseFontSize(2);
            textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
            Logger.debug(logTag, "TextSize::" + textStickerView.getTextSize());
        } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
            SnapTextView snapTextView = (SnapTextView) currentStickerView;
            snapTextView.increaseFontSize(2);
            snapTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, snapTextView.getSnapTextFontSize());
            Logger.debug(logTag, "TextSize::" + snapTextView.getTextSize());
        }
    }

    /**
     * Mirrors increaseFontSize with a step of 2 downward, re-applying the stored size in dip units
     * after each change.
     */
    private void decreaseFontSize() {
        if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) currentStickerView;
            textStickerView.decreaseFontSize(2);
            textStickerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textStickerView.getFontSize());
            Logger.debug(logTag, "TextSize::" + textStickerView.getTextSize());
        } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
            SnapTextView snapTextView = (SnapTextView) currentStickerView;
            snapTextView.decreaseFontSize(2);
            snapTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, snapTextView.getSnapTextFontSize());
            Logger.debug(logTag, "TextSize::" + snapTextView.getTextSize());
        }
    }

    /**
     * After the showDirectAd callback, opens a picker whose starting colour is the selected
     * sticker's stored text colour. If no text sticker is selected, it falls back to the same
     * literal that seeds backgroundColor. The chosen colour is stored on the sticker and shown.
     */
    private void pickTextColor() {
        showDirectAd(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    processDirectAdIfNeeded();
                }
                try {
                    int defaultColor = 0x80ffa86f;
                    if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) currentStickerView;
                        defaultColor = textStickerView.getFontColor();
                    } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                        defaultColor = snapTextView.getSnapTextColor();
                    }
                    ColorPickerBuilder.with(getHostActivity())
                            .setTitle(R.string.select_color)
                            .setSelectedColor(defaultColor)
                            .setShape(ShapeStyle.Shape.CIRCLE)
                            .setColumns(6)
                            .setPositiveButton(R.string.ok, new ColorSelectedListener() {
                                @Override
                                public void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
                                    try {
                                        if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
                                            TextStickerView textStickerView = (TextStickerView) currentStickerView;
                                            textStickerView.setFontColor(color);
                                            textStickerView.setTextColor(textStickerView.getFontColor());
                                        } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                                            SnapTextView snapTextView = (SnapTextView) currentStickerView;
                                            snapTextView.setSnapTextColor(color);
                                            snapTextView.setTextColor(snapTextView.getSnapTextColor());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .build()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * fontNames is passed both to the adapter and to the click handler, so the clicked position
     * indexes the same list. The chosen name is stored on the sticker and resolved to a typeface
     * through fontProvider.
     */
    private void pickFont() {
        showDirectAd(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    processDirectAdIfNeeded();
                }
                try {
                    final List<String> fontNames = fontProvider.getFontNames();
                    FontAdapter adapter = new FontAdapter(getHostActivity(), fontNames, fontProvider);
                    new AlertDialog.Builder(AppUtils.getDialogContext(getHostActivity()))
                            .setTitle(R.string.select_font)
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
                                        TextStickerView textStickerView = (TextStickerView) currentStickerView;
                                        textStickerView.setFontTypeface(fontNames.get(which));
                                        textStickerView.setTypeface(fontProvider.getTypeface(textStickerView.getFontTypeface()));
                                    } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                                        snapTextView.setSnapTextTypeface(fontNames.get(which));
                                        snapTextView.setTypeface(fontProvider.getTypeface(snapTextView.getSnapTextTypeface()));
                                    }
                                }
                            })
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Both sticker kinds open the same editor with their current text under "editor_text_arg". The
     * request code tells the result apart: 318 for text stickers and 444 for snap text, and each
     * handler writes only to a sticker of the matching type.
     */
    private void editText() {
        if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) currentStickerView;
            Intent intentEditText = new Intent(getHostActivity(), CustomKeyboardActivity.class);
            intentEditText.putExtra("editor_text_arg", textStickerView.getFontText());
            startActivityWithAd(getHostActivity(), intentEditText, 318);
        } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
            SnapTextView snapTextView = (SnapTextView) currentStickerView;
            Intent intentEditText = new Intent(getHostActivity(), CustomKeyboardActivity.class);
            intentEditText.putExtra("editor_text_arg", snapTextView.getSnapText());
            startActivityWithAd(getHostActivity(), intentEditText, 444);
        }
    }

    /**
     * Both text kinds use request 317. onActivityResult passes the returned "texture_path" to
     * applyTexture, which acts on whichever text sticker is selected then.
     */
    private void pickTexture() {
        if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
            Intent intentTexture = new Intent(getHostActivity(), TextureActivity.class);
            startActivityWithAd(getHostActivity(), intentTexture, 317);
        } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
            Intent intentTexture = new Intent(getHostActivity(), TextureActivity.class);
            startActivityWithAd(getHostActivity(), intentTexture, 317);
        }

    }

    /**
     * For a text sticker, bringToFront moves it to the top of stickerContainer's drawing order,
     * and invalidate redraws the container. For snap text, the same button opens the background
     * colour picker instead.
     */
    private void bringTextToFront() {
        if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
            TextStickerView textStickerView = (TextStickerView) currentStickerView;
            textStickerView.bringToFront();
            stickerContainer.invalidate();
        } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
            pickSnapBackgroundColor();
        }
    }

    /**
     * The picker starts at the selected snap text's stored background colour, or at the literal
     * fallback when none is selected. OK stores the colour and applies it as the view background.
     */
    private void pickSnapBackgroundColor() {
        showDirectAd(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    processDirectAdIfNeeded();
                }
                int defaultColor = 0x80ffa86f;
                try {
                    if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                        defaultColor = snapTextView.getSnapTextBackgroundColor();
                    }
                    ColorPickerBuilder.with(getHostActivity())
                            .setTitle(R.string.select_color)
                            .setSelectedColor(defaultColor)
                            .setShape(ShapeStyle.Shape.CIRCLE)
                            .setColumns(6)
                            .setPositiveButton(R.string.ok, new ColorSelectedListener() {
                                @Override
                                public void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
                                    try {
                                        if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                                            SnapTextView snapTextView = (SnapTextView) currentStickerView;
                                            snapTextView.setSnapTextBackgroundColor(color);
                                            snapTextView.setBackgroundColor(snapTextView.getSnapTextBackgroundColor());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .build()
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ignores null or empty paths. The border_00 asset path loads no image: it takes the texture off.
     * Every other path is loaded and handed to applyShader, with the progress dialog shown during
     * the load.
     */
    private void applyTexture(String imagePath) {
        if (imagePath != null && imagePath.length() != 0) {
            Logger.debug(logTag, "image_path:" + imagePath);
            if (imagePath.equalsIgnoreCase("assets://border_00.png")) {
                try {
                    if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
                        TextStickerView textStickerView = (TextStickerView) currentStickerView;
                        textStickerView.getPaint().setShader(null);
                        textStickerView.invalidate();
                    } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                        SnapTextView snapTextView = (SnapTextView) currentStickerView;
                        snapTextView.getPaint().setShader(null);
                        snapTextView.invalidate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imageLoader.loadImage(imagePath, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.debug(logTag, "onLoadingStarted");
                        showProgressDialog(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Logger.debug(logTag, "onLoadingFailed");
                        showProgressDialog(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.debug(logTag, "Image Loaded");
                        showProgressDialog(false);
                        applyShader(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                        Logger.debug(logTag, "onLoadingCancelled");
                        showProgressDialog(false);
                    }
                });
            }
        }
    }

    /**
     * Image stickers have their own front button in the image panel, and only reorder the view
     * with bringToFront.
     */
    private void bringImageToFront() {
        if (currentStickerView != null && currentStickerView instanceof ImageStickerView) {
            ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
            imageStickerView.bringToFront();
            stickerContainer.invalidate();
        }
    }

    /**
     * Removes the tint and resets the stored layer colour to the literal used as the default
     * elsewhere, so the next colour picker starts from that value.
     */
    private void resetImageColor() {
        if (currentStickerView != null && currentStickerView instanceof ImageStickerView) {
            ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
            imageStickerView.setColorFilter(null);
            imageStickerView.setLayerColor(0x80ffa86f);
        }
    }

    /**
     * Opens a picker only when an image sticker is selected, starting at its stored layer colour.
     * The chosen colour goes to updateStickerColorFilter.
     */
    private void pickImageColor() {
        showDirectAd(new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    processDirectAdIfNeeded();
                }
                try {
                    if (currentStickerView != null && currentStickerView instanceof ImageStickerView) {
                        int defaultColor = ((ImageStickerView) currentStickerView).getLayerColor();
                        ColorPickerBuilder.with(getHostActivity())
                                .setTitle(R.string.select_color)
                                .setSelectedColor(defaultColor)
                                .setShape(ShapeStyle.Shape.CIRCLE)
                                .setColumns(6)
                                .setPositiveButton(R.string.ok, new ColorSelectedListener() {
                                    @Override
                                    public void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
                                        try {

                                            updateStickerColorFilter(color);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .build()
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * SRC_ATOP paints the colour only where the sticker already has pixels, so transparent areas
     * stay transparent while the rest is tinted. The colour is also stored so the next picker
     * starts from it.
     */
    public void updateStickerColorFilter(int color) {
        try {
            if (currentStickerView != null) {
                Logger.debug(logTag, "updateStickerImageColorFilter currentStickerView != null");
                ImageStickerView imageStickerView = (ImageStickerView) currentStickerView;
                imageStickerView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                imageStickerView.setLayerColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The texture is tiled with REPEAT in both directions across the text's paint, so a small tile
     * covers text of any length. The view is switched to a software layer before the shader is
     * set, then redrawn. A null bitmap is ignored.
     */
    private void applyShader(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
                    TextStickerView textStickerView = (TextStickerView) currentStickerView;
                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    textStickerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textStickerView.getPaint().setShader(shader);
                    textStickerView.invalidate();
                } else if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                    SnapTextView snapTextView = (SnapTextView) currentStickerView;
                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    snapTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    snapTextView.getPaint().setShader(shader);
                    snapTextView.invalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the sticker selection and closes both edit panels and the sticker
     * toolbar. Nearly every toolbar action calls it first, so a sticker edit never continues
     * across an unrelated action.
     */
    public void clearStickerSelection() {
        if (currentStickerView != null) {
            currentStickerView = null;
        }
        visibilityView.setImageResource(R.drawable.ic_menu_visible);
        if (textEditPanel.getVisibility() == View.VISIBLE) {
            textEditPanel.setVisibility(View.GONE);
        }
        if (imageEditPanel.getVisibility() == View.VISIBLE) {
            imageEditPanel.setVisibility(View.GONE);
        }
        if (editStickerLayout.getVisibility() == View.VISIBLE) {
            editStickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the sticker (311) and tattoo (316) results. When loading finishes, a non-null
     * bitmap becomes a new image sticker; failure or cancellation only hides the progress dialog.
     */
    public void addStickerFromPath(String imagePath) {

        Logger.debug(logTag, "sticker_path:" + imagePath);
        imageLoader.loadImage(imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showProgressDialog(false);
                if (loadedImage != null) {
                    Logger.debug(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.debug(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addImageSticker(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false);
            }
        });
    }

    /**
     * Loads the main photo by URI and passes it to setMainImage. The progress dialog covers the
     * load.
     */
    private void loadMainPhoto(String imagePath) {
        Logger.debug(logTag, "image_path:" + imagePath);
        imageLoader.loadImage(imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.debug(logTag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.debug(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.debug(logTag, "Image Loaded");
                showProgressDialog(false);
                setMainImage(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

                Logger.debug(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }

    /**
     * The loaded bitmap becomes originalBitmap, so filters applied after a crop or erase start
     * from the new image. The existing MultiTouchListener is reattached rather than rebuilt, which
     * keeps the lock states already chosen.
     */
    private void setMainImage(Bitmap loadedImage) {
        if (loadedImage != null) {
            hasUnsavedChanges = true;
            originalBitmap = loadedImage;
            foregroundImage.setImageBitmap(originalBitmap);
            if (multiTouchHelper == null) {
                multiTouchHelper = new MultiTouchListener(touchListener);
            }
            foregroundImage.setOnTouchListener(multiTouchHelper);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress dialog before anything else, because the image picker launch shows it
        // and returns here, and so does every other launch.
        showProgressDialog(false);
        // Request 216 is ShareActivity. RESULT_OK closes this screen too with RESULT_OK. Any other
        // result leaves the editor open: the returned image path is passed to AppUtils.scanFile and
        // dropped from the image caches, and failures there are only printed.
        if (requestCode == 216) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                try {
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_uri")) {
                        String savedImagePath = data.getStringExtra("image_uri");
                        if (savedImagePath != null && savedImagePath.length() != 0) {
                            File file = new File(savedImagePath);
                            AppUtils.scanFile(getHostActivity(), file);
                            try {
                                MemoryCacheUtils.removeFromCache("file:///" + file.getAbsolutePath(), imageLoader.getMemoryCache());
                                DiskCacheUtils.removeFromCache("file:///" + file.getAbsolutePath(), imageLoader.getDiskCache());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 214) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                String shayariPath = data.getStringExtra("edit_text_path");
                if (shayariPath != null && shayariPath.length() != 0) {
                    try {
                        Logger.debug(logTag, "shayari_path:" + shayariPath);
                        addTextSticker(shayariPath);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        } else if (requestCode == 319) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                String shayariPath = data.getStringExtra("shayari_path");
                if (shayariPath != null && shayariPath.length() != 0) {
                    try {
                        Logger.debug(logTag, "shayari_path:" + shayariPath);
                        addTextSticker(shayariPath);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        } else if (requestCode == 318) {
            // Request 318 replaces the text of the selected text sticker only, storing it first
            // and then showing the stored value. A selection of another type, or no selection,
            // drops the result.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                String shayariPath = data.getStringExtra("edit_text_path");
                if (shayariPath != null && shayariPath.length() != 0) {
                    try {
                        if (currentStickerView != null && currentStickerView instanceof TextStickerView) {
                            TextStickerView textStickerView = (TextStickerView) currentStickerView;
                            textStickerView.setFontText(shayariPath);
                            textStickerView.setText(textStickerView.getFontText());
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        } else if (requestCode == 317) {
            // Request 317 returns "texture_path" for the text sticker selected when the result
            // arrives; see applyTexture.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("texture_path")) {
                String texturePath = data.getStringExtra("texture_path");
                if (texturePath != null && texturePath.length() != 0) {
                    Logger.debug(logTag, "texture_path::" + texturePath);
                    applyTexture(texturePath);
                }
            }
        } else if (requestCode == 215) {
            // Request 215 comes from the photo snap button and adds a new snap text sticker from
            // the returned text.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                String shayariPath = data.getStringExtra("edit_text_path");
                if (shayariPath != null && shayariPath.length() != 0) {
                    try {
                        Logger.debug(logTag, "edit_text_path:" + shayariPath);
                        addSnapTextSticker(shayariPath);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        } else if (requestCode == 444) {
            // Request 444 updates an existing snap text sticker, the counterpart of 318 for text
            // stickers.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("edit_text_path")) {
                String shayariPath = data.getStringExtra("edit_text_path");
                if (shayariPath != null && shayariPath.length() != 0) {
                    try {
                        if (currentStickerView != null && currentStickerView instanceof SnapTextView) {
                            SnapTextView snapTextView = (SnapTextView) currentStickerView;
                            snapTextView.setSnapText(shayariPath);
                            snapTextView.setText(snapTextView.getSnapText());
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        } else if (requestCode == 333) {
            // Request 333 is the system image picker. The content URI is resolved to a file path
            // by UriPathResolver. cropSelectedFile runs on every RESULT_OK, even when the
            // URI did not resolve, and checks selectedFile itself.
            if (resultCode == RESULT_OK) {
                selectedFile = null;
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Logger.debug(logTag, "tmp_fileUri : " + uri.getPath());
                    String selectedImagePath = UriPathResolver.getPath(getHostActivity(), uri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
                        selectedFile = new File(selectedImagePath);
                        Logger.debug(logTag, "fileUri : " + selectedFile.getAbsolutePath());
                    }
                }
                cropSelectedFile();
            }
        } else if (requestCode == 218) {
            // Request 218 replaces both paths only when both extras are present, then reloads the
            // photo.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                cropPath = data.getStringExtra("crop_path");
                imagePath = data.getStringExtra("image_path");
                loadImageFromPaths();
            }
        } else if (requestCode == 219) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("erase_path") && data.getExtras().containsKey("image_path")) {
                cropPath = data.getStringExtra("erase_path");
                imagePath = data.getStringExtra("image_path");
                loadImageFromPaths();
            }
        } else if (requestCode == 314) {
            // Request 314 can return either a single "body_parts_path", which is copied into both
            // paths so loadImageFromPaths does not fall back to the default image, or a crop_path
            // and image_path pair like a crop result.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                if (data.getExtras().containsKey("body_parts_path")) {
                    imagePath = data.getStringExtra("body_parts_path");
                    cropPath = imagePath;
                    loadImageFromPaths();
                } else if (data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    cropPath = data.getStringExtra("crop_path");
                    imagePath = data.getStringExtra("image_path");
                    loadImageFromPaths();
                }
            }
        } else if (requestCode == 311) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("sticker_path")) {
                String stickerPath = data.getStringExtra("sticker_path");
                if (stickerPath != null && stickerPath.length() != 0) {
                    Logger.debug(logTag, "sticker_path::" + stickerPath);
                    addStickerFromPath(stickerPath);
                }
            }
        } else if (requestCode == 316) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("tattoos_path")) {
                String tattooImagePath = data.getStringExtra("tattoos_path");
                if (tattooImagePath != null && tattooImagePath.length() != 0) {
                    Logger.debug(logTag, "tattoos_path::" + tattooImagePath);
                    addStickerFromPath(tattooImagePath);
                }
            }
        } else if (requestCode == 312) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("border_path")) {
                String borderImagePath = data.getStringExtra("border_path");
                if (borderImagePath != null && borderImagePath.length() != 0) {
                    Logger.debug(logTag, "border_path::" + borderImagePath);
                    loadDirectoryImage(borderImagePath);
                }
            }
        } else if (requestCode == 313) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("background_path")) {
                String backgroundImagePath = data.getStringExtra("background_path");
                if (backgroundImagePath != null && backgroundImagePath.length() != 0) {
                    Logger.debug(logTag, "background_path::" + backgroundImagePath);
                    loadDirectoryBackground(backgroundImagePath);
                }
            }
        }
    }

    /**
     * Shows the progress dialog, then launches the system content picker for any image type under
     * request 333. FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the picker out of the recent-tasks
     * list. onActivityResult hides the dialog when the picker returns.
     */
    public void launchImagePicker() {
        try {
            showProgressDialog(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 333);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends the picked file to CropActivity under request 218, so every gallery photo goes through
     * cropping before it is shown. If selectedFile is missing or no longer exists, the no-images
     * message is shown instead.
     */
    public void cropSelectedFile() {
        if (selectedFile != null && selectedFile.exists()) {
            String imagePath = selectedFile.getAbsolutePath();
            Logger.debug(logTag, "image_path::" + imagePath);
            Intent intentCrop = new Intent(getHostActivity(), CropActivity.class);
            intentCrop.putExtra("image_uri", imagePath);
            startActivityWithAd(getHostActivity(), intentCrop, 218);
        } else {
            messageHelper.showMessage(getHostActivity(), getString(R.string.msg_no_images_found));
        }
    }

    /**
     * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8. An
     * IOException is printed and null is returned, which loadFilters treats as having no filters.
     */
    private String readAssetText(String path) {
        String text = null;
        try {
            InputStream is = getHostActivity().getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * filters.json must hold a JSON array of strings. A missing, empty or unparsable-to-empty file
     * still passes filterPaths to the adapter, leaving the filter list empty.
     */
    private void loadFilters() {
        String filtersJson = readAssetText("filters.json");
        if (filtersJson != null && filtersJson.length() > 0) {
            Logger.debug(logTag, "loadFilters response:" + filtersJson);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> filtersArrayList = new Gson().fromJson(filtersJson, type);
            if (filtersArrayList != null && !filtersArrayList.isEmpty()) {
                Logger.debug(logTag, "filtersArrayList:" + filtersArrayList.size());
                filterPaths.addAll(filtersArrayList);
            }
        }
        filterAdapter.setPaths(filterPaths);
    }

    /**
     * Saves the canvas with the fixed name from saveFileName, in PNG format, passing quality 100.
     * The progress dialog covers the whole save.
     */
    private class SaveTask extends AsyncTask<FrameLayout, Void, String> {
        private int quality = 100;
        private String imageFormat = "png";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected String doInBackground(FrameLayout... layoutToSave) {
            return saveCanvas(layoutToSave);
        }

        /**
         * Captures only the first layout passed in. A failed capture, or any exception, returns
         * null, which showSaveResult treats as a failed save.
         */
        protected String saveCanvas(FrameLayout... layoutToSave) {
            String imagePath = null;
            try {
                Bitmap bitmap = AppUtils.captureView(layoutToSave[0]);
                if (bitmap != null) {
                    imagePath = AppUtils.saveBitmap(getHostActivity(), bitmap, saveFileName, quality, imageFormat);
                }
            } catch (Exception e) {
                Logger.logError(getHostActivity(), "SaveFilesTask", e);
            }
            return imagePath;

        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            showSaveResult(imagePath);
        }

        /**
         * hasUnsavedChanges is cleared whenever the task finishes. ShareActivity opens only with a
         * non-empty path, and an exception while starting it shows the save-failure toast.
         */
        protected void showSaveResult(String imagePath) {
            try {
                showProgressDialog(false);
                hasUnsavedChanges = false;
                if (imagePath != null && imagePath.length() != 0) {
                    Intent intentShare = new Intent(getHostActivity(), ShareActivity.class);
                    intentShare.putExtra("image_uri", imagePath);
                    intentShare.putExtra("from_main", true);
                    startActivityWithAd(getHostActivity(), intentShare, 216);
                }
            } catch (Exception e) {
                Toast.makeText(getHostActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

    }

    /**
     * Runs one filter off the UI thread. The index comes from the tapped filter tile's position
     * and is kept for the lifetime of this task.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
        int filterIndex = 0;

        FilterTask(int index) {
            this.filterIndex = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return applyFilterInBackground(params);
        }

        /**
         * Index 0 returns originalBitmap itself instead of a copy. Every other index filters
         * originalBitmap, so choosing filter 3 after filter 5 shows filter 3 alone. Exceptions are
         * logged, and the previous filteredBitmap is returned.
         */
        protected Bitmap applyFilterInBackground(Void... params) {
            try {
                if (filterIndex == 0) {
                    Logger.debug(logTag, "filter:: original");
                    filteredBitmap = originalBitmap;
                } else {
                    Logger.debug(logTag, "filter::not null");
                    filteredBitmap = applyFilter(originalBitmap, filterIndex);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            return filteredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showFilteredResult(result);
        }

        /**
         * Hides the progress dialog and shows a non-null result in foregroundImage. originalBitmap
         * is left unchanged. A null result leaves the current image on screen.
         */
        protected void showFilteredResult(Bitmap result) {
            super.onPostExecute(result);
            showProgressDialog(false);
            if (result != null) {
                Logger.debug(logTag, "filter::applay");
                foregroundImage.setImageBitmap(result);
            } else {
                Logger.debug(logTag, "filter::not applay");
            }
        }
    }

    //Filters
    private Bitmap applyFilter(Bitmap source, int filterIndex) {
        // Maps index 1 to 19 onto ImageFilter filters with fixed parameters. Any other index,
        // including 0, returns the source unchanged, which keeps the result non-null for unknown
        // positions.
        Bitmap bitmap = source;
        switch (filterIndex) {
            case 1:
                //Black white
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.GRAY);
                break;
            case 2:
                // Relief Filter
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.RELIEF);
                break;
            case 3:
                //Blur
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.AVERAGE_BLUR, 9);
                break;
            case 4:
                // Oil
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.OIL, 10);
                break;
            case 5:
                //Neon
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.NEON, 200, 50, 100);
                break;
            case 6:
                //Pixelate
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.PIXELATE, 9);
                break;
            case 7:
                //TV
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.TV);
                break;
            case 8:
                // Invert Filter
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.INVERT);
                break;
            case 9:
                // Block
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.BLOCK);
                break;
            case 10:
                //Old
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.OLD);
                break;
            case 11:
                // Sharpen Filter
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.SHARPEN);
                break;
            case 12:
                // Light
                int w = source.getWidth();
                int h = source.getHeight();
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.LIGHT, w / 2, h / 2, Math.min(w / 2, h / 2));
                break;
            case 13:
                //Lomo
                double dValue = ((source.getWidth() / 2) * 95) / 100;
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.LOMO, dValue);
                break;
            case 14:
                //Hdr
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.HDR);
                break;
            case 15:
                //GaussianBlur
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.GAUSSIAN_BLUR, 1.2);
                break;
            case 16:
                //Soft Glow
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.SOFT_GLOW, 0.6);
                break;
            case 17:
                //Sketch
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.SKETCH);
                break;
            case 18:
                //MotionBlur
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.MOTION_BLUR, 5, 1);
                break;
            case 19:
                //Gotham
                bitmap = ImageFilter.applyFilter(source, ImageFilter.Filter.GOTHAM);
                break;
            default:
                break;
        }
        return bitmap;
    }

    /**
     * Clears and detaches the filter adapter, then recycles both bitmaps before calling super. The
     * Bitmap objects are freed on destroy rather than left for the garbage collector. Exceptions
     * are printed, so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            filterPaths.clear();
            filterAdapter.clear();
            filtersList.removeAllViewsInLayout();
            filtersList.setAdapter(null);
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
            if (filteredBitmap != null) {
                filteredBitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
