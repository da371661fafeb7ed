package com.hd.fashion.erase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a bitmap at its own size and erases it by touch. Mode 0 leaves touches to the parent
 * (zoom); 101 clears a round brush, 102 paints the original pixels back with the same brush, 103
 * clears every pixel whose colour lies within the threshold of the touched one. The brush point is
 * the finger moved up by the offset, so the finger does not hide it. Each stroke is one undo step.
 */
public class EraseView extends View {

    public interface EraseViewListener {
        void onUndoStateChanged(boolean canUndo);
        void onRedoStateChanged(boolean canRedo);
    }

    private Bitmap originalBitmap;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final ArrayList<Bitmap> undoList = new ArrayList<>();
    private final ArrayList<Bitmap> redoList = new ArrayList<>();
    private EraseViewListener listener;

    private boolean eraseEnabled;
    private int eraseMode;
    private int offsetErase = 200;
    private int radiusErase = 30;
    private int threshold = 30;
    private float zoomScale = 1.0f;

    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touching;
    private float lastX, lastY;

    public EraseView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3);
        cursorPaint.setColor(Color.RED);
    }

    /**
     * Keeps bmp as the original for restoring and edits a copy of it. History is cleared.
     */
    public void setImageBitmap(Bitmap bmp) {
        originalBitmap = bmp;
        bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        undoList.clear();
        redoList.clear();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (touching && eraseMode != 103) {
            canvas.drawCircle(lastX, lastY, radiusErase / zoomScale, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!eraseEnabled || eraseMode == 0 || bitmap == null) return false;
        // The view's own scale is already undone in the event, so the brush is shrunk by the zoom
        // to keep its size on screen.
        float x = event.getX();
        float y = event.getY() - offsetErase / zoomScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                saveUndoStep();
                touching = true;
                lastX = x;
                lastY = y;
                if (eraseMode == 103) {
                    eraseColor((int) x, (int) y);
                } else {
                    drawStroke(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (eraseMode != 103) drawStroke(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        invalidate();
        return true;
    }

    private void drawStroke(float x, float y) {
        brushPaint.setStrokeWidth(2 * radiusErase / zoomScale);
        if (eraseMode == 102) {
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            brushPaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            brushPaint.setShader(null);
        }
        if (x == lastX && y == lastY) {
            // A line of no length draws nothing, so a single tap is drawn as a dot.
            brushPaint.setStyle(Paint.Style.FILL);
            bitmapCanvas.drawCircle(x, y, radiusErase / zoomScale, brushPaint);
            brushPaint.setStyle(Paint.Style.STROKE);
        } else {
            bitmapCanvas.drawLine(lastX, lastY, x, y, brushPaint);
        }
    }

    /**
     * Clears every pixel whose red, green and blue each differ from the touched pixel's by no more
     * than the threshold. A touch outside the image or on a cleared pixel does nothing.
     */
    private void eraseColor(int x, int y) {
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) return;
        int touched = bitmap.getPixel(x, y);
        if (Color.alpha(touched) == 0) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if (Math.abs(Color.red(p) - Color.red(touched)) <= threshold
                    && Math.abs(Color.green(p) - Color.green(touched)) <= threshold
                    && Math.abs(Color.blue(p) - Color.blue(touched)) <= threshold) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private void saveUndoStep() {
        undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        redoList.clear();
        notifyHistory();
    }

    public void undo() {
        if (undoList.isEmpty()) return;
        redoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        restore(undoList.remove(undoList.size() - 1));
    }

    public void redo() {
        if (redoList.isEmpty()) return;
        undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        restore(redoList.remove(redoList.size() - 1));
    }

    private void restore(Bitmap state) {
        bitmap.eraseColor(Color.TRANSPARENT);
        bitmapCanvas.drawBitmap(state, 0, 0, null);
        notifyHistory();
        invalidate();
    }

    private void notifyHistory() {
        if (listener == null) return;
        listener.onUndoStateChanged(!undoList.isEmpty());
        listener.onRedoStateChanged(!redoList.isEmpty());
    }

    /**
     * Safe to call from a worker thread: it only hands back the edited bitmap.
     */
    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    public void setUndoRedoListener(EraseViewListener listener) {
        this.listener = listener;
    }

    public void setEraseEnabled(boolean eraseEnabled) {
        this.eraseEnabled = eraseEnabled;
    }

    public int getEraseMode() {
        return eraseMode;
    }

    public void setEraseMode(int eraseMode) {
        this.eraseMode = eraseMode;
    }

    public int getOffsetErase() {
        return offsetErase;
    }

    public void setOffsetErase(int offsetErase) {
        this.offsetErase = offsetErase;
    }

    public int getRadiusErase() {
        return radiusErase;
    }

    public void setRadius(int radius) {
        this.radiusErase = radius;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * The scale of the layout holding this view.
     */
    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }
}
