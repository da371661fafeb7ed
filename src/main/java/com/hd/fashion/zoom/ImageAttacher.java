package com.hd.fashion.zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hd.fashion.gesture.TouchDetector;

/**
 * Pinch zoom and drag for an ImageView, done through its image matrix. A base matrix places the
 * image by the chosen scale type; the zoom matrix (pinch and drag) is applied on top of it.
 * Zoom stays between 1x and 4x the base size.
 */
public class ImageAttacher implements View.OnTouchListener, View.OnLayoutChangeListener,
        TouchDetector.GestureListener {
    private static final float MAX_ZOOM = 4.0f;

    private final ImageView imageView;
    private final TouchDetector touchDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public ImageAttacher(ImageView imageView) {
        this.imageView = imageView;
        touchDetector = TouchDetector.create(imageView.getContext(), this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // The view may get its size after the image, so the placement is redone on layout.
        imageView.addOnLayoutChangeListener(this);
    }

    /**
     * CENTER_INSIDE fits the image but never enlarges it; any other type fits it to the view.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * Places the current drawable in the view again, keeping the zoom.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            float scale = Math.min((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
            if (scaleType == ImageView.ScaleType.CENTER_INSIDE) scale = Math.min(scale, 1.0f);
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2,
                    (viewHeight - drawable.getIntrinsicHeight() * scale) / 2);
        }
        applyMatrix();
    }

    public void resetZoom() {
        zoomMatrix.reset();
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return touchDetector.onTouchEvent(event);
    }

    @Override
    public void onDrag(float x, float y) {
        // A pinch moves the focus, not the image.
        if (!touchDetector.isInProgress()) {
            zoomMatrix.postTranslate(x, y);
            applyMatrix();
        }
    }

    @Override
    public void onScale(float scale, float focusX, float focusY) {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        float current = values[Matrix.MSCALE_X];
        float target = Math.max(1.0f, Math.min(MAX_ZOOM, current * scale));
        zoomMatrix.postScale(target / current, target / current, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void onFling(float x, float y, float velocityX, float velocityY) {
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        update();
    }
}
