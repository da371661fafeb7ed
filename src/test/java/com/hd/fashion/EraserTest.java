/*
 * Drives EraserActivity on a 200×200 red-and-blue PNG made by CropTest.png, and reaches the
 * EraseView, which the activity adds as the second child of main_rel, to send it synthetic
 * touches. tap sends a down and an up at one point, event builds multi-pointer events for the
 * pinch, and alpha reads the view's final bitmap. A stroke changes the circle 200 screen pixels
 * above the finger, which is why taps at cy + 200 change the pixel at cy. The tests cover manual
 * erase, undo, redo, restore and auto erase, Apply writing a PNG, and brush size after a pinch
 * zoom.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.hd.fashion.erase.EraseView;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The eraser, started with a photo from the public Pictures folder (left half red, right half
 * blue) as the pickers start it.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserTest {

    /**
     * Filled by open(): the started activity, its EraseView, and the input path that Apply is
     * expected to return.
     */
    final Application app = RuntimeEnvironment.getApplication();
    EraserActivity eraser;
    EraseView view;
    String input;

    void open() throws Exception {
        File file = CropTest.png(app, "photo_1.png", 200, 200);
        input = file.getAbsolutePath();
        // setup() resumes the activity, and the picture then loads in the background.
        eraser = Robolectric.buildActivity(EraserActivity.class, new Intent(app, EraserActivity.class).putExtra("image_uri", input)).setup().get();
        ViewGroup main = eraser.findViewById(R.id.main_rel);
        // main_rel gains its second child only once the EraseView is added, so this wait also
        // covers loading.
        assertTrue(TestSupport.waitFor(() -> main.getChildCount() == 2, 20));
        view = (EraseView) main.getChildAt(1);
    }

    static MotionEvent event(int action, float... xy) {
        // Values come in x,y pairs, and an odd trailing value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 to n-1 let the view follow each finger across DOWN, POINTER_DOWN and
            // MOVE.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments give no meta state or buttons, precision 1, and device, edge
        // flags, source and flags of 0.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One stroke: a tap at the point in the view. */
    void tap(float x, float y) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }

    int alpha(int x, int y) {
        // The tests read 0 as erased and 255 as opaque.
        return Color.alpha(view.getFinalBitmap().getPixel(x, y));
    }

    void click(int id) {
        eraser.findViewById(id).performClick();
    }

    @Test
    public void manualEraseClearsTheCircleAboveTheFingerAndUndoRedoRestoreAndAutoEraseWork() throws Exception {
        open();
        // cx is a quarter of the way across, in the red half, and cy is the vertical middle.
        int w = view.getFinalBitmap().getWidth(), cx = w / 4, cy = view.getFinalBitmap().getHeight() / 2;
        tap(cx, cy + 200);
        // Before a mode is chosen, a tap changes nothing.
        assertEquals(255, alpha(cx, cy));

        click(R.id.lay_main_manual_erase);
        ((SeekBar) eraser.findViewById(R.id.seek_bar_radius_restore)).setProgress(0);
        // With radius progress 0, the cleared circle is centred 200 above the tap, at (cx, cy).
        tap(cx, cy + 200);
        assertEquals(0, alpha(cx, cy));
        assertEquals(0, alpha(cx + 7, cy));
        // Clear at 7 pixels and intact at 13 pixels from the centre, so the circle's edge lies
        // between them.
        assertEquals(255, alpha(cx + 13, cy));
        // The undo button is enabled only after the stroke is stored, hence the wait; redo stays
        // off until something is undone.
        assertTrue(TestSupport.waitFor(() -> eraser.findViewById(R.id.lay_main_undo_eraser).isEnabled(), 5));
        assertFalse(eraser.findViewById(R.id.lay_main_redo_eraser).isEnabled());

        click(R.id.lay_main_undo_eraser);
        assertTrue(TestSupport.waitFor(() -> eraser.findViewById(R.id.lay_main_redo_eraser).isEnabled(), 5));
        // Undoing the only stroke disables undo and makes the pixel opaque again.
        assertFalse(eraser.findViewById(R.id.lay_main_undo_eraser).isEnabled());
        assertEquals(255, alpha(cx, cy));
        click(R.id.lay_main_redo_eraser);
        assertTrue(TestSupport.waitFor(() -> eraser.findViewById(R.id.lay_main_undo_eraser).isEnabled(), 5));
        assertEquals(0, alpha(cx, cy));

        click(R.id.lay_main_restore_eraser);
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.lay_offset_seek).getVisibility());
        tap(cx, cy + 200);
        // Restore brings back the original red, not just the opacity.
        assertEquals(Color.RED, view.getFinalBitmap().getPixel(cx, cy));

        click(R.id.lay_main_auto_erase);
        assertEquals(View.VISIBLE, eraser.findViewById(R.id.lay_threshold_seek).getVisibility());
        // In auto mode a tap on the blue side clears blue pixels as far away as the corner (w-1,
        // 0), while the red corner stays opaque.
        tap(3 * w / 4, cy + 200);
        assertEquals(0, alpha(w - 1, 0));
        assertEquals(255, alpha(0, 0));
    }

    @Test
    public void applyWritesThePngAndReturnsItsPathWithTheInput() throws Exception {
        open();
        click(R.id.lay_main_auto_erase);
        // An auto-erase tap on the red quarter clears the red half, so the written PNG is
        // transparent at (0,0) and still blue at its right edge.
        tap(view.getFinalBitmap().getWidth() / 4, view.getFinalBitmap().getHeight() / 2 + 200);

        click(R.id.img_applay);
        // Apply saves in the background and then finishes.
        assertTrue(TestSupport.waitFor(() -> eraser.isFinishing(), 10));
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        // The input path comes back under image_path, beside the new file under erase_path.
        assertEquals(input, result.getStringExtra("image_path"));
        Bitmap written = CropTest.decode(result.getStringExtra("erase_path"));
        assertEquals(0, Color.alpha(written.getPixel(0, 0)));
        assertEquals(Color.BLUE, written.getPixel(written.getWidth() - 1, 0));
    }

    @Test
    public void afterAPinchTheBrushAndOffsetKeepTheirSizeOnScreen() throws Exception {
        open();
        click(R.id.lay_main_zoom_eraser);
        View main = eraser.findViewById(R.id.main_rel);
        main.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is shifted into the action, so the event reads as the second finger
        // going down.
        main.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100));
        // The fingers go from 50 apart to 100 apart around the same midpoint x 125, which doubles
        // the scale.
        main.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 75, 100, 175, 100));
        // The zoom is applied as a scale on main_rel itself.
        assertEquals(2f, main.getScaleX(), 0.01f);

        // Radius 30 and offset 200 on screen are 15 and 100 in the picture at twice the size.
        click(R.id.lay_main_manual_erase);
        int cx = view.getFinalBitmap().getWidth() / 4, cy = view.getFinalBitmap().getHeight() / 2;
        tap(cx, cy + 100);
        assertEquals(0, alpha(cx, cy));
        // Clear at 11 pixels and intact at 19 pixels, the edge fits a picture radius of about 15.
        assertEquals(0, alpha(cx + 11, cy));
        assertEquals(255, alpha(cx + 19, cy));
    }
}
