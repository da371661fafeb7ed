/*
 * A text view used as a text sticker, with the same lazily made MultiTouchListener as the other
 * sticker views: the handler is made and cached on the first obtainMultiTouchHandler call, and the
 * flag setters keep it in step. The text, text and background colours, typeface name, font size
 * and alpha are plain fields read by other code through getters. None are applied to the TextView
 * here, so setSnapText does not change what the view displays. Font size changes in steps, and a
 * decrease is refused when it would go below 10.
 */
package com.hd.fashion.sticker;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.hd.fashion.ads.Logger;

public class SnapTextView extends AppCompatTextView {
    private com.android.multitouch.MultiTouchListener multiTouchHandler;
    private boolean rotateEnabled = true;
    private boolean translateEnabled = true;
    private boolean scaleEnabled = true;
    private String snapText = "";
    private int snapTextColor = 0x80FFA86F;
    private int snapTextBackgroundColor = 0x80000000;
    /**
     * The typeface name is null and the font size is 0 until they are set.
     */
    private String snapTextTypeface;
    private int snapTextFontSize;
    private int layerAlpha = 255;
    public int viewVisibility = View.VISIBLE;

    public SnapTextView(Context context) {
        super(context);
    }

    /**
     * The callback only matters on the first call. Later calls return the existing handler
     * unchanged, even if another callback is passed.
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

    public String getSnapText() {
        return snapText;
    }

    /**
     * The full text is logged every time it is set.
     */
    public void setSnapText(String snapText) {
        this.snapText = snapText;
        Logger.log("setSnapText", "setSnapText::\n" + snapText);
    }

    public int getSnapTextColor() {
        return snapTextColor;
    }

    public void setSnapTextColor(int snapTextColor) {
        this.snapTextColor = snapTextColor;
    }

    public int getSnapTextBackgroundColor() {
        return snapTextBackgroundColor;
    }

    public void setSnapTextBackgroundColor(int snapTextBackgroundColor) {
        this.snapTextBackgroundColor = snapTextBackgroundColor;
    }

    public String getSnapTextTypeface() {
        return snapTextTypeface;
    }

    public void setSnapTextTypeface(String snapTextTypeface) {
        this.snapTextTypeface = snapTextTypeface;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public void increaseFontSize(int size) {
        // There is no upper limit on the size.
        this.snapTextFontSize += size;
    }

    public void decreaseFontSize(int size) {
        // A decrease that would go below 10 is skipped entirely, not clamped. From 14, a step of 6
        // leaves 14, and a step of 4 gives 10. From the default 0, decreases never change the
        // size.
        if (this.snapTextFontSize - size >= 10) {
            this.snapTextFontSize -= size;
        }
    }

    /**
     * The int field is widened to float on return.
     */
    public float getSnapTextFontSize() {
        return snapTextFontSize;
    }

    /**
     * A direct set takes any value, including one below the floor of 10 that decreaseFontSize
     * keeps.
     */
    public void setSnapTextFontSize(int snapTextFontSize) {
        this.snapTextFontSize = snapTextFontSize;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }

    public int getViewVisibility() {
        return viewVisibility;
    }
}
