// Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView (not served): a small working replacement.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.hd.fashion.callback.CropLoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a bitmap under a crop frame. Each CropMode sets the largest centred frame of its ratio (FREE:
 * the whole image). A drag moves the frame; in FREE a drag that starts at a corner moves that corner.
 * The frame is kept in bitmap pixels, so getCroppedBitmap copies exactly the framed pixels.
 */
public class CropImageView extends ImageView {

    /**
     * Only six modes exist in this stub, while SimpleCropView also offers FIT_IMAGE, CUSTOM,
     * CIRCLE and CIRCLE_SQUARE.
     */
    public enum CropMode {
        FREE(0), SQUARE(1), RATIO_4_3(4f / 3), RATIO_3_4(3f / 4), RATIO_16_9(16f / 9), RATIO_9_16(9f / 16);

        /** Width over height, 0 for a frame of any shape. */
        final float ratio;

        CropMode(float ratio) {
            this.ratio = ratio;
        }
    }

    public enum ShowMode {SHOW_ALWAYS, SHOW_ON_TOUCH}

    public enum RotateDegrees {ROTATE_90D, ROTATE_M90D}

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touching;
    // Corner being dragged: 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom; -1 moves the frame.
    private int corner = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    /** Turns the image a quarter clockwise (ROTATE_90D) or anticlockwise; the frame starts over. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90 : -90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** Decodes the image at uri through the ContentResolver and shows it, then tells the callback. */
    public void startLoad(Uri uri, CropLoadCallback callback) {
        // The stub decodes on the calling thread and calls the callback before returning, whereas
        // SimpleCropView's startLoad loads the image in the background and calls back later.
        Bitmap bm = null;
        try {
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            bm = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bm == null) {
            callback.onError();
            return;
        }
        setImageBitmap(bm);
        callback.onLoaded();
    }

    /** The framed pixels of the shown bitmap, or null when none is shown. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        int left = (int) frame.left, top = (int) frame.top;
        return Bitmap.createBitmap(bitmap, left, top, (int) frame.right - left, (int) frame.bottom - top);
    }

    private void resetFrame() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight(), fw = w, fh = h;
        if (cropMode.ratio > 0) {
            if (w / h > cropMode.ratio) fw = h * cropMode.ratio;
            else fh = w / cropMode.ratio;
        }
        frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF image = toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        RectF f = toView(new RectF(frame));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawRect(image.left, image.top, image.right, f.top, paint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, paint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, paint);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        canvas.drawRect(f, paint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3, y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, paint);
                canvas.drawLine(f.left, y, f.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(f.left, f.top, 6 * density, paint);
            canvas.drawCircle(f.right, f.top, 6 * density, paint);
            canvas.drawCircle(f.right, f.bottom, 6 * density, paint);
            canvas.drawCircle(f.left, f.bottom, 6 * density, paint);
        }
    }

    /** Maps a rectangle in bitmap pixels onto the view. */
    private RectF toView(RectF rect) {
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] pt = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(pt);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                corner = -1;
                float reach = inverse.mapRadius(24 * getResources().getDisplayMetrics().density);
                // Corners can be grabbed only in FREE, so in ratio modes a drag just moves the
                // frame, whereas SimpleCropView lets the corner handles resize the frame while
                // keeping its ratio.
                for (int i = 0; i < 4 && cropMode == CropMode.FREE; i++) {
                    float cx = (i == 0 || i == 3) ? frame.left : frame.right, cy = i < 2 ? frame.top : frame.bottom;
                    if (Math.hypot(pt[0] - cx, pt[1] - cy) < reach) corner = i;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) {
                    frame.offset(Math.max(-frame.left, Math.min(pt[0] - lastX, w - frame.right)),
                            Math.max(-frame.top, Math.min(pt[1] - lastY, h - frame.bottom)));
                } else {
                    float min = Math.max(1, Math.min(w, h) / 10), x = Math.max(0, Math.min(pt[0], w)), y = Math.max(0, Math.min(pt[1], h));
                    if (corner == 0 || corner == 3) frame.left = Math.min(x, frame.right - min);
                    else frame.right = Math.max(x, frame.left + min);
                    if (corner < 2) frame.top = Math.min(y, frame.bottom - min);
                    else frame.bottom = Math.max(y, frame.top + min);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        lastX = pt[0];
        lastY = pt[1];
        invalidate();
        return true;
    }
}
