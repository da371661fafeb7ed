/*
 * A text view used as a text sticker that stores its text, colour, typeface name, font size and
 * alpha as plain fields for other code to read. Like the other sticker views, it makes a
 * MultiTouchListener on the first obtainMultiTouchHandler call, applies the stored move, rotate
 * and scale flags to it, and the setters keep an existing handler in step. Setting the text or
 * colour here does not change what the TextView shows. Font size is changed by steps, and a
 * decrease is refused when it would go below 10.
 */
package com.hd.fashion.sticker;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.hd.fashion.ads.Logger;

public class TextStickerView extends AppCompatTextView {
    private com.android.multitouch.MultiTouchListener multiTouchHandler;
    private boolean rotateEnabled = true;
    private boolean translateEnabled = true;
    private boolean scaleEnabled = true;

    private String fontText = "";
    private int fontColor = 0x80FFA86F;
    private int layerAlpha = 255;
    private String fontTypeface;
    /**
     * fontTypeface starts as null and fontSize as 0 until they are set.
     */
    private int fontSize;

    /**
     * Public and kept apart from View visibility.
     */
    public int viewVisibility = View.VISIBLE;

    public TextStickerView(Context context) {
        super(context);
    }

    /**
     * The handler is made once with the first callback given. Later calls return it and ignore
     * their argument.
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

    public String getFontText() {
        return fontText;
    }

    /**
     * Each new text is logged in full under the tag "setSnapText".
     */
    public void setFontText(String fontText) {
        this.fontText = fontText;
        Logger.log("setSnapText", "setSnapText::\n" + fontText);
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    public void setFontTypeface(String fontTypeface) {
        this.fontTypeface = fontTypeface;
    }

    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int layerAlpha) {
        this.layerAlpha = layerAlpha;
    }

    public void increaseFontSize(int size) {
        // Increases have no upper limit.
        this.fontSize += size;
    }

    public void decreaseFontSize(int size) {
        // A decrease that would end below 10 is dropped, not clamped: from 12, a step of 3 leaves
        // 12, and a step of 2 gives 10.
        if (this.fontSize - size >= 10) {
            this.fontSize -= size;
        }
    }

    public float getFontSize() {
        return fontSize;
    }

    /**
     * This sets the size directly and skips the floor of 10.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setViewVisibility(int viewVisibility) {
        this.viewVisibility = viewVisibility;
    }

    public int getViewVisibility() {
        return viewVisibility;
    }
}
