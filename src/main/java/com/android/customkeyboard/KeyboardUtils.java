package com.android.customkeyboard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

/**
 * Checks and messages for the bundled keyboards.
 */
public class KeyboardUtils {

    /**
     * Whether the system font has a glyph for every character of the sample text, so text in its
     * script shows as letters rather than empty boxes. Before API 23 (no Paint.hasGlyph) a
     * character counts as missing when it draws the same as an unassigned code point.
     */
    public static boolean canDisplay(Context context, String sample) {
        Paint paint = new Paint();
        paint.setTextSize(48);
        for (int i = 0; i < sample.length(); i++) {
            String c = String.valueOf(sample.charAt(i));
            if (Character.isWhitespace(sample.charAt(i))) continue;
            boolean missing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? !paint.hasGlyph(c) : draw(paint, c).sameAs(draw(paint, "\uffff"));
            if (missing) return false;
        }
        return true;
    }

    private static Bitmap draw(Paint paint, String text) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 8, 48, paint);
        return bitmap;
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
