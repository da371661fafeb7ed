package com.hd.fashion.erase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decodes and sizes the bitmaps the eraser works on.
 */
public class BitmapLoader {

    /**
     * Scales bmp up or down, keeping its aspect ratio, to the largest size that fits width x height.
     */
    public static Bitmap scaleToFit(Bitmap bmp, int width, int height) {
        float scale = Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight());
        int w = Math.max(1, Math.round(bmp.getWidth() * scale));
        int h = Math.max(1, Math.round(bmp.getHeight() * scale));
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    /**
     * Decodes the file at path, halving it while both sides stay at least the screen's larger side,
     * so a large photo is not loaded at full size.
     */
    public static Bitmap loadBitmap(String path, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxSide && options.outHeight / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
