/*
 * An image view used as a sticker layer that keeps move, rotate and scale flags, a layer colour,
 * an alpha and its own visibility value. Its MultiTouchListener is made on the first
 * obtainMultiTouchHandler call and then reused. The flag setters update that handler once it
 * exists, and a handler made later starts from the stored flags, so the order of calls does not
 * matter. Colour, alpha and viewVisibility are only stored here; this class does not apply them
 * when drawing.
 */
package com.hd.fashion.sticker;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

public class ImageStickerView extends AppCompatImageView {
    private com.android.multitouch.MultiTouchListener multiTouchHandler;
    private boolean rotateEnabled = true;
    private boolean translateEnabled = true;
    private boolean scaleEnabled = true;

    /**
     * An ARGB value whose top byte, 0x80, makes the default about half transparent.
     */
    private int layerColor = 0x80FFA86F;
    private int layerAlpha = 255;
    /**
     * Public and separate from the View's own visibility, so changing it does not change
     * getVisibility().
     */
    public int viewVisibility = View.VISIBLE;

    public ImageStickerView(Context context) {
        super(context);
    }

    /**
     * The callback is used only on the first call. Later calls return the cached handler, which
     * keeps the first callback.
     */
    public com.android.multitouch.MultiTouchListener obtainMultiTouchHandler(com.android.multitouch.TouchEventCallback callback) {
        if (multiTouchHandler == null) {
            multiTouchHandler = new com.android.multitouch.MultiTouchListener(callback);
            multiTouchHandler.setTranslateEnabled(translateEnabled);
            multiTouchHandler.setRotateEnabled(rotateEnabled);
            multiTouchHandler.setScaleEnabled(scaleEnabled);
        }
        return multiTouchHandler;
    }

    /**
     * A handler that already exists is updated; one created later is given the stored flag.
     */
    public void setTranslateEnabled(boolean value) {
        this.translateEnabled = value;
        if (multiTouchHandler != null) multiTouchHandler.setTranslateEnabled(translateEnabled);
    }
    public boolean getTranslateEnabled() {
        return this.translateEnabled;
    }

    public void setRotateEnabled(boolean value) {
        this.rotateEnabled = value;
        if (multiTouchHandler != null) multiTouchHandler.setRotateEnabled(rotateEnabled);
    }
    public boolean getRotateEnabled() {
        return this.rotateEnabled;
    }

    public void setScaleEnabled(boolean value) {
        this.scaleEnabled = value;
        if (multiTouchHandler != null) multiTouchHandler.setScaleEnabled(scaleEnabled);
    }
    public boolean getScaleEnabled() {
        return this.scaleEnabled;
    }

    public int getLayerColor() {
        return layerColor;
    }

    public void setLayerColor(int layerColor) {
        this.layerColor = layerColor;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }

    public int getViewVisibility() {
        return viewVisibility;
    }
}
