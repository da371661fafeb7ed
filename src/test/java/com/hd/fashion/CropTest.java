/*
 * Drives CropActivity under Robolectric with generated pictures. png writes a PNG whose left half
 * is red and right half blue, open starts the crop screen on that file's path and waits for it to
 * show, and done taps Done, checks the OK result and the returned input path, and decodes the
 * written crop. The tests check that one ratio row is marked at a time, that each rotate button
 * turns the picture the expected way, that an unreadable path ends with a message, and that Done
 * without write permission only asks for it.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** CropActivity: crop modes, rotation and Done. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /**
     * Set in setUp before each test; used to build intents, resolve colours and strings, and
     * change granted permissions.
     */
    private Application app;

    /** Writes a w×h PNG into the public Pictures folder, as a gallery hands it: left half red, right half blue. */
    static File png(Context context, String name, int w, int h) throws Exception {
        // ARGB_8888 keeps full colour, so the solid red and blue read back exactly after the
        // lossless PNG round trip.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Integer division splits the columns: for w 200, x 0 to 99 are red and 100 to 199
                // are blue; for an odd w the middle column is blue.
                bitmap.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // Creates the Pictures folder if it is absent, because the stream below cannot open a file
        // in a missing folder.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing flushes the bytes, so the activity reads a complete file.
        out.close();
        return file;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage is granted up front so loading and saving go ahead; the last test revokes it
        // only after the picture is open.
        TestSupport.grantStorage(app);
    }

    private CropActivity open(File picture) throws Exception {
        // The crop screen takes a plain file path, not a URI, in the image_uri extra.
        Intent intent = new Intent(app, CropActivity.class).putExtra("image_uri", picture.getAbsolutePath());
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Loading is asynchronous, so the test waits for a drawable before it clicks anything on
        // the loaded picture.
        assertTrue(TestSupport.waitFor(() -> ((ImageView) crop.findViewById(R.id.crop_image_view)).getDrawable() != null, 10));
        return crop;
    }

    private Bitmap done(final CropActivity crop, String picture) throws Exception {
        crop.findViewById(R.id.img_crop_done).performClick();
        // Done saves and then finishes, so waiting on isFinishing also waits for the save.
        assertTrue(TestSupport.waitFor(crop::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The original path comes back beside the crop, under image_path.
        assertEquals(picture, result.getStringExtra("image_path"));
        return decode(result.getStringExtra("crop_path"));
    }

    /** Reads a PNG back. */
    static Bitmap decode(String path) {
        // BitmapFactory returns null for a missing or unreadable file, so a caller's size or pixel
        // check then fails.
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void eachModeMarksItsRowAndDoneWritesTheFramedPng() throws Exception {
        // A 200×100 landscape picture makes each ratio's frame show in the output size.
        File picture = png(app, "pic.png", 200, 100);
        CropActivity crop = open(picture);
        // Each row holds the tappable layout, its label and its tick image for one ratio.
        int[][] rows = {
                {R.id.lay_crop_free, R.id.txt_crop_free, R.id.img_crop_free},
                {R.id.lay_crop_4_3, R.id.txt_crop_4_3, R.id.img_crop_4_3},
                {R.id.lay_crop_3_4, R.id.txt_crop_3_4, R.id.img_crop_3_4},
                {R.id.lay_crop_16_9, R.id.txt_crop_16_9, R.id.img_crop_16_9},
                {R.id.lay_crop_9_16, R.id.txt_crop_9_16, R.id.img_crop_9_16},
                {R.id.lay_crop_11, R.id.txt_crop_11, R.id.img_crop_11}};
        for (int[] row : rows) {
            crop.findViewById(row[0]).performClick();
            for (int[] other : rows) {
                // Reference equality picks out the row that was just clicked.
                boolean chosen = other == row;
                assertEquals(ContextCompat.getColor(app, chosen ? R.color.txt_crop_active : R.color.txt_crop_normal),
                        ((TextView) crop.findViewById(other[1])).getCurrentTextColor());
                // Unchosen ticks are INVISIBLE rather than GONE, and only the chosen row's label
                // uses the active colour.
                assertEquals(chosen ? View.VISIBLE : View.INVISIBLE, crop.findViewById(other[2]).getVisibility());
            }
        }
        // The last mode clicked is 1:1, and the largest square in a 200×100 picture is 100×100,
        // which is what Done writes.
        Bitmap out = done(crop, picture.getAbsolutePath());
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
    }

    @Test
    public void rotateButtonsTurnThePictureClockwiseAndAnticlockwise() throws Exception {
        int[] buttons = {R.id.img_rotate_clockwise, R.id.img_rotate_counter_clockwise};
        // Turned clockwise, the red left half lies on top; turned anticlockwise, at the bottom.
        int[] top = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            // Each direction gets a fresh file and screen, so the second turn does not start from
            // the first one's result.
            File picture = png(app, "turn" + i + ".png", 200, 100);
            CropActivity crop = open(picture);
            crop.findViewById(buttons[i]).performClick();
            Bitmap out = done(crop, picture.getAbsolutePath());
            // A quarter turn of the 200×100 picture makes it 100 wide, so y 190 lies in the bottom
            // half and y 10 in the top half.
            assertEquals(100, out.getWidth());
            assertEquals(top[i], out.getPixel(50, 10));
            assertEquals(top[1 - i], out.getPixel(50, 190));
        }
    }

    @Test
    public void aMissingPictureClosesTheProgressWithAMessage() {
        // No file exists at this path, so the load fails.
        Intent intent = new Intent(app, CropActivity.class).putExtra("image_uri", "/none.png");
        Robolectric.buildActivity(CropActivity.class, intent).setup();
        // Gives the failed load time to report back before the dialog and the toast are checked.
        TestSupport.idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.msg_fail_to_load_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionDoneOnlyAsksForIt() throws Exception {
        File picture = png(app, "ask.png", 20, 10);
        CropActivity crop = open(picture);
        // Revoked after open, so loading works and only Done meets the missing permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        crop.findViewById(R.id.img_crop_done).performClick();
        TestSupport.idle(500);
        // The screen stays open, and no crop or result is produced.
        assertTrue(!crop.isFinishing());
        assertEquals(com.hd.fashion.ads.AppConstants.requestCodeFour, shadowOf(crop).getLastRequestedPermission().requestCode);
    }
}
