/*
 * Robolectric tests that drive MainActivity, the editor, from a 40×20 PNG passed as both
 * image_path and crop_path. They check what each tool button starts, how results from other
 * screens change the canvas and stickers, and how saving and back behave. Each test calls
 * onActivityResult directly with the request code and extras a screen would send, then polls with
 * TestSupport.waitFor where an image loads asynchronously. The private helpers share the activity
 * in main: shown reads an ImageView's bitmap, click presses and idles, addedSticker delivers a
 * result and selects the new sticker, and chooseRedAndOk answers the colour picker.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.sticker.ImageStickerView;
import com.hd.fashion.sticker.SnapTextView;
import com.hd.fashion.sticker.TextStickerView;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** MainActivity: the photo, its tools, the sticker tools, other screens' results and saving. */
@RunWith(RobolectricTestRunner.class)
public class MainEditorTest {

    private Application app;
    private File photo;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage access is granted first, ahead of writing the photo and building the activity
        // that reads it.
        TestSupport.grantStorage(app);
        photo = CropTest.png(app, "photo.png", 40, 20);
        // The same file is both the original and the cropped path; its 40-pixel width is what
        // later asserts compare against.
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("image_path", photo.getAbsolutePath()).putExtra("crop_path", photo.getAbsolutePath());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The foreground bitmap may arrive after setup() returns, so setUp polls for it; if it
        // never shows, every test fails here.
        assertTrue(TestSupport.waitFor(() -> shown(R.id.img_main_fg) != null, 10));
    }

    /**
     * Casts straight to BitmapDrawable, so it only suits views holding a bitmap; a ColorDrawable
     * would throw, which is why the background-colour check reads its drawable directly. Returns
     * null while no drawable is set.
     */
    private Bitmap shown(int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /**
     * Every press is followed by TestSupport.idle(3000) so that work the click posts has run
     * before the caller asserts.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        TestSupport.idle(3000);
    }

    /**
     * Records the sticker count, delivers the result as that screen would, waits for exactly one
     * more child and takes it from index before, which assumes new stickers are appended. The
     * ACTION_DOWN at (1, 1) selects it, and that is what shows the edit panels the tests press
     * next.
     */
    private View addedSticker(int request, String key, String value) throws Exception {
        final ViewGroup stickers = (ViewGroup) main.findViewById(R.id.main_sticker_view);
        final int before = stickers.getChildCount();
        main.onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra(key, value));
        assertTrue(TestSupport.waitFor(() -> stickers.getChildCount() == before + 1, 10));
        View sticker = stickers.getChildAt(before);
        long now = SystemClock.uptimeMillis();
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return sticker;
    }

    private String fileUri(String name) throws Exception {
        return "file:///" + CropTest.png(app, name, 8, 8).getAbsolutePath();
    }

    /**
     * Takes the newest platform AlertDialog, clicks child 4 of its custom view (the swatch whose
     * colour the tests then assert as 0xFFF44336) and confirms with the positive button.
     */
    private static void chooseRedAndOk() {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(picker).getView()).getChildAt(4).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
    }

    @Test
    public void showsThePhotoAndItsToolButtonsOpenTheirScreens() throws Exception {
        // 40 is the width the setUp photo was written with.
        assertEquals(40, shown(R.id.img_main_fg).getWidth());
        // buttons, screens and requests are parallel arrays read at the same index, so an entry
        // added to one must go into all three at the same place; text and snap text both open
        // CustomKeyboardActivity and differ only by request code, 214 and 215.
        int[] buttons = {R.id.img_crop_photo, R.id.img_erase_photo, R.id.img_add_bg_background, R.id.img_add_tattoo,
                R.id.img_add_sticker, R.id.img_add_border, R.id.img_add_text, R.id.img_main_photo_snap_text, R.id.img_add_shayari};
        Class<?>[] screens = {CropActivity.class, EraserActivity.class, BackgroundActivity.class, TattoosActivity.class,
                StickerActivity.class, BorderActivity.class, CustomKeyboardActivity.class, CustomKeyboardActivity.class,
                ShayariTypeDialogActivity.class};
        int[] requests = {218, 219, 313, 316, 311, 312, 214, 215, 319};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            IntentForResult next = LetsStartTest.next(main);
            assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
            assertEquals(requests[i], next.requestCode);
            // Only the first three entries carry the photo: crop and erase (i 0 and 1) under
            // image_uri, background (i 2) under crop_path.
            if (i < 3) {
                // Crop, erase and background get the photo.
                assertEquals(photo.getAbsolutePath(), next.intent.getStringExtra(i < 2 ? "image_uri" : "crop_path"));
            }
        }
        // A crop result is shown in place of the photo.
        File cropped = CropTest.png(app, "cropped.png", 10, 10);
        // 218 is the crop request from the table above; the 10-pixel width tells the cropped file
        // apart from the 40-pixel photo.
        main.onActivityResult(218, Activity.RESULT_OK, new Intent()
                .putExtra("crop_path", cropped.getAbsolutePath()).putExtra("image_path", photo.getAbsolutePath()));
        assertTrue(TestSupport.waitFor(() -> shown(R.id.img_main_fg).getWidth() == 10, 10));
    }

    @Test
    public void changePhotoTakesTheLetsStartPathAgain() throws Exception {
        // With body parts in meta_data the change-photo button opens BodyGalleryActivity, and its
        // 314 result replaces the photo; the wait only checks that the width moved off 40.
        AppUtils.putString(app, "meta_data", "{\"body_parts\":[\"" + LetsStartTest.PART + "\"]}");
        click(R.id.img_add_photo);
        IntentForResult gallery = LetsStartTest.next(main);
        assertEquals(BodyGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        main.onActivityResult(314, Activity.RESULT_OK, new Intent().putExtra("body_parts_path", LetsStartTest.PART));
        assertTrue(TestSupport.waitFor(() -> shown(R.id.img_main_fg).getWidth() != 40, 15));

        // Empty meta_data sends the same button to the system picker instead; its 333 result with
        // a file URI goes on to CropActivity with that file's path.
        AppUtils.putString(app, "meta_data", "");
        click(R.id.img_add_photo);
        IntentForResult picker = LetsStartTest.next(main);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        main.onActivityResult(333, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        IntentForResult crop = LetsStartTest.next(main);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), crop.intent.getStringExtra("image_uri"));
        // A later pick with no file path shows the message instead of cropping the photo again.
        main.onActivityResult(333, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://none/1")));
        TestSupport.idle(3000);
        // getNextStartedActivityForResult pops the queue, so null here means this second pick
        // started nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.msg_no_images_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void canvasSizeMakesTheCanvasSquare() {
        View canvas = main.findViewById(R.id.frameMainLayout);
        int width = canvas.getWidth();
        assertTrue(width > 0);
        click(R.id.img_add_canvas_size);
        android.support.v7.app.AlertDialog sizes = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the size list is the square choice; both layout params must then equal the
        // width measured before the click.
        sizes.getListView().performItemClick(null, 1, 1);
        TestSupport.idle(100);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) canvas.getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(width, params.height);
    }

    @Test
    public void filterDrawerListsTheFiltersAndAppliesOne() throws Exception {
        click(R.id.img_main_filter_effects);
        assertEquals(View.VISIBLE, main.findViewById(R.id.effect_drawer).getVisibility());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_filters);
        assertEquals(20, list.getAdapter().getItemCount());
        // A RecyclerView only binds holders for laid-out positions, so position 8 is scrolled into
        // view first; without it findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(8);
        TestSupport.idle(100);
        list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.lay_filters).performClick();
        // Filter 8 inverts: the red half turns cyan.
        assertTrue(TestSupport.waitFor(() -> shown(R.id.img_main_fg).getPixel(2, 2) == Color.CYAN, 10));
        click(R.id.img_close_filters);
        assertEquals(View.GONE, main.findViewById(R.id.effect_drawer).getVisibility());
    }

    @Test
    public void textStickerToolsAct() throws Exception {
        // 214 is the text request; addedSticker has already selected the new TextStickerView, so
        // both text panels are visible.
        TextStickerView text = (TextStickerView) addedSticker(214, "edit_text_path", "Hello");
        assertEquals("Hello", text.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_edit_sticker).getVisibility());
        click(R.id.img_sticker_zoom_lock);
        click(R.id.img_sticker_rotate_lock);
        click(R.id.img_sticker_translate_lock);
        // Each lock button turns its gesture off, so after all three presses none of scale, rotate
        // or translate is enabled.
        assertFalse(text.getScaleEnabled() || text.getRotateEnabled() || text.getTranslateEnabled());
        click(R.id.text_entity_font_size_increase);
        assertEquals(22f, text.getFontSize(), 0f);
        SeekBar opacity = (SeekBar) main.findViewById(R.id.opacity_seek);
        // Robolectric cannot drag the bar, so the listener is called directly with progress 51 as
        // if from the user; the sticker's alpha must then be 0.2 within 0.01.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 51, true);
        assertEquals(0.2f, text.getAlpha(), 0.01f);
        // The chosen colour shows on the text.
        click(R.id.text_entity_color_change);
        chooseRedAndOk();
        assertEquals(0xFFF44336, text.getCurrentTextColor());
        click(R.id.text_entity_font_change);
        android.support.v7.app.AlertDialog fonts = null;
        // Keeps the last support AlertDialog among all shown dialogs; the colour picker opened
        // earlier is a platform AlertDialog and is passed over by the type check.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof android.support.v7.app.AlertDialog) fonts = (android.support.v7.app.AlertDialog) shown;
        }
        // The list items are font names as Strings; item 1 is read before the click so it can be
        // compared with the typeface the sticker reports.
        String font = (String) fonts.getListView().getAdapter().getItem(1);
        fonts.getListView().performItemClick(null, 1, 1);
        assertEquals(font, text.getFontTypeface());
        // Edit opens the text editor on the text, and its result updates the sticker.
        click(R.id.text_entity_edit);
        IntentForResult edit = LetsStartTest.next(main);
        assertEquals(318, edit.requestCode);
        assertEquals("Hello", edit.intent.getStringExtra("editor_text_arg"));
        // The 318 result is applied at once, with no wait, and changes the same sticker rather
        // than adding one.
        main.onActivityResult(318, Activity.RESULT_OK, new Intent().putExtra("edit_text_path", "Bye"));
        assertEquals("Bye", text.getText().toString());
        // A texture goes on the text and the "no texture" tile takes it off.
        click(R.id.text_entity_font_texture);
        assertEquals(TextureActivity.class.getName(), LetsStartTest.next(main).intent.getComponent().getClassName());
        // A file texture loads asynchronously, hence the wait for a shader on the text paint.
        main.onActivityResult(317, Activity.RESULT_OK, new Intent().putExtra("texture_path", fileUri("texture.png")));
        assertTrue(TestSupport.waitFor(() -> text.getPaint().getShader() != null, 10));
        // The border_00 asset path is the no-texture tile's value; it clears the shader at once,
        // and the foreground check shows this 317 result puts no border on the canvas.
        main.onActivityResult(317, Activity.RESULT_OK, new Intent().putExtra("texture_path", "assets://border_00.png"));
        assertNull(text.getPaint().getShader());
        assertNull(((FrameLayout) main.findViewById(R.id.frameMainLayout)).getForeground());
        click(R.id.img_sticker_visible);
        assertEquals(View.GONE, main.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());
    }

    @Test
    public void imageStickerToolsAct() throws Exception {
        ViewGroup stickers = (ViewGroup) main.findViewById(R.id.main_sticker_view);
        // Two image stickers are added, sticker then tattoo, so the tattoo is child 1 and the
        // selected one.
        addedSticker(311, "sticker_path", fileUri("sticker.png"));
        ImageStickerView tattoo = (ImageStickerView) addedSticker(316, "tattoos_path", fileUri("tattoo.png"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_motion_image_entity_edit_panel).getVisibility());
        click(R.id.image_entity_color_change);
        chooseRedAndOk();
        assertNotNull(tattoo.getColorFilter());
        click(R.id.image_entity_color_reset);
        assertNull(tattoo.getColorFilter());
        // bringToFront keeps the tattoo last; the plain sticker at child 0 is then touched to
        // select it, and bring-front is expected to swap them, leaving the tattoo at 0 and the
        // sticker at 1.
        tattoo.bringToFront();
        stickers.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        click(R.id.image_entity_bring_front);
        assertEquals(ImageStickerView.class, stickers.getChildAt(1).getClass());
        assertTrue(stickers.getChildAt(0) == tattoo);
        SeekBar alpha = (SeekBar) main.findViewById(R.id.sb_alpha);
        // Progress 0 on the alpha bar goes to the selected sticker, now child 1, making it fully
        // transparent.
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 0, true);
        assertEquals(0f, stickers.getChildAt(1).getAlpha(), 0f);
        // Delete asks first; confirming removes the selected sticker and leaves the tattoo as the
        // only child.
        click(R.id.img_sticker_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertEquals(1, stickers.getChildCount());
    }

    @Test
    public void otherScreensResultsAreApplied() throws Exception {
        // A border result sets the canvas frame's foreground and a background result fills
        // img_main_bg; both load asynchronously, so one wait covers the two.
        main.onActivityResult(312, Activity.RESULT_OK, new Intent().putExtra("border_path", fileUri("border.png")));
        main.onActivityResult(313, Activity.RESULT_OK, new Intent().putExtra("background_path", fileUri("bg.png")));
        assertTrue(TestSupport.waitFor(() -> shown(R.id.img_main_bg) != null
                && ((FrameLayout) main.findViewById(R.id.frameMainLayout)).getForeground() != null, 10));
        // Shayari (319) arrives as a TextStickerView, snap text (215) as a SnapTextView.
        assertEquals("Shayari", ((TextStickerView) addedSticker(319, "shayari_path", "Shayari")).getText().toString());
        assertEquals("Snap", ((SnapTextView) addedSticker(215, "edit_text_path", "Snap")).getText().toString());
        // The background colour fills the background layer and adds no sticker.
        click(R.id.img_add_bg_color);
        chooseRedAndOk();
        TestSupport.idle(100);
        // A colour background is a ColorDrawable, so it is read directly instead of through shown,
        // whose BitmapDrawable cast would fail.
        assertEquals(0xFFF44336, ((ColorDrawable) ((ImageView) main.findViewById(R.id.img_main_bg)).getDrawable()).getColor());
        // The two children are the shayari and snap text stickers added above; the colour added
        // none.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.main_sticker_view)).getChildCount());
    }

    @Test
    public void saveWritesThePngToTheAlbumAndOpensShare() throws Exception {
        click(R.id.imagesave);
        // Saving finishes asynchronously; peeking leaves the queued start for LetsStartTest.next
        // to take.
        assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10));
        IntentForResult share = LetsStartTest.next(main);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(216, share.requestCode);
        assertTrue(share.intent.getBooleanExtra("from_main", false));
        String saved = share.intent.getStringExtra("image_uri");
        assertTrue(saved.endsWith(".png"));
        // The new file must head the list AppUtils keeps of saved images, and its decoded width
        // must equal the canvas frame's width.
        assertEquals(saved, AppUtils.getSavedImagePaths().get(0));
        assertEquals(main.findViewById(R.id.frameMainLayout).getWidth(), CropTest.decode(saved).getWidth());
        // Back from Share drops the shown copy from the cache, so the next save shows afresh.
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Universal Image Loader keys memory entries as the URI followed by _WxH, so this 1×1
        // entry is found by findCachedBitmapsForImageUri for the saved file's URI until the
        // cancelled Share result removes it.
        cache.put("file:///" + saved + "_100x100", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        main.onActivityResult(216, Activity.RESULT_CANCELED, new Intent().putExtra("image_uri", saved));
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri("file:///" + saved, cache).isEmpty());
        // An OK result from Share, even with a null intent, finishes the editor.
        main.onActivityResult(216, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithUnsavedChangesAsksToSaveOrDiscard() {
        // Back opens the save-or-discard dialog without finishing; its negative button discards
        // and finishes.
        main.onBackPressed();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(main.isFinishing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(100);
        assertTrue(main.isFinishing());
    }
}
