package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.objects.DirectoryCategoryData;
import com.google.gson.JsonParser;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.database.DatabaseHelper;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The editor's pickers, started as MainActivity starts them (request code, no extras), with the
 * meta_data the splash screen stores from the content server.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Every image URL the server lists starts with this prefix; the asserts append folder and file
     * names to it.
     */
    static final String BASE = "http://127.0.0.1:8080/images/";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeServerMetaData() throws Exception {
        // Needs the server running: if the connection fails, the @Before method throws and every
        // test fails. The "\\A" delimiter makes Scanner return the whole body as one token.
        try (InputStream in = new URL("http://127.0.0.1:8080/app_data").openStream()) {
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // meta_data in the response is itself JSON carried as a string, so getAsString stores
            // it unparsed.
            AppUtils.putString(app, "meta_data", new JsonParser().parse(body).getAsJsonObject().get("meta_data").getAsString());
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the picker has
     * begun loading before this returns.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The tags of all items, laid out on a tall area so every item has a view. */
    static List<Object> tags(RecyclerView list) {
        // A RecyclerView binds views only for laid-out positions; an exact 480×20000 area is laid
        // out so findViewHolderForAdapterPosition finds each item in the loop below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            tags.add(list.findViewHolderForAdapterPosition(i).itemView.getTag());
        }
        return tags;
    }

    /**
     * Lays the list out first so the holder at position exists before its item view is clicked.
     */
    static void tap(RecyclerView list, int position) {
        tags(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static List<String> names(RecyclerView categories) {
        List<String> names = new ArrayList<>();
        for (Object tag : tags(categories)) {
            // Category items carry their DirectoryCategoryData as the tag; any other tag type
            // would throw ClassCastException here.
            names.add(((DirectoryCategoryData) tag).category_name);
        }
        return names;
    }

    /**
     * Returns false instead of failing when the count never reaches n, so callers wrap it in
     * assertTrue; the count must equal n exactly.
     */
    static boolean count(RecyclerView list, int n) throws Exception {
        return TestSupport.waitFor(() -> list.getAdapter().getItemCount() == n, 20);
    }

    /**
     * A picker that returned a choice has called finish with RESULT_OK and the path under key.
     */
    static void assertReturned(Activity activity, String key, String path) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra(key));
    }

    @Test
    public void tattoosLoadTheFirstCategoryFromTheServerStoreItAndReturnTheTappedImage() throws Exception {
        TattoosActivity tattoos = start(TattoosActivity.class, new Intent(app, TattoosActivity.class));
        RecyclerView list = tattoos.findViewById(R.id.list_tattoos);
        // Three items means the first category, floral, has come from the server.
        assertTrue(count(list, 3));
        assertEquals(Arrays.asList("Floral", "Arabic", "Default"), names(tattoos.findViewById(R.id.list_tattoos_category)));
        List<String> floral = Arrays.asList(BASE + "tattoos/floral/floral_1.png", BASE + "tattoos/floral/floral_2.png", BASE + "tattoos/floral/floral_3.png");
        assertEquals(floral, tags(list));
        // The same URLs were written to the database under the category id.
        assertEquals(floral, new DatabaseHelper(app).getDirectoryImagePaths("floral"));

        // Position 1 returns the second floral URL under tattoos_path.
        tap(list, 1);
        assertReturned(tattoos, "tattoos_path", floral.get(1));
    }

    @Test
    public void stickersComeFromTheDatabaseOnTheNextVisitAndDefaultShowsTheFlatList() throws Exception {
        RecyclerView list = start(StickerActivity.class, new Intent(app, StickerActivity.class)).findViewById(R.id.list_sticker);
        // The first start fetches two love stickers while online and stores them.
        assertTrue(count(list, 2));

        // Offline, the second start can only get its two stickers from the database the first
        // start filled.
        SplashDataTest.goOffline();
        StickerActivity stickers = start(StickerActivity.class, new Intent(app, StickerActivity.class));
        list = stickers.findViewById(R.id.list_sticker);
        assertTrue(count(list, 2));
        assertEquals(BASE + "stickers/love/love_2.png", tags(list).get(1));

        // Category 2 is Default, whose two images are asserted at once, with no wait, unlike a
        // server category.
        tap(stickers.findViewById(R.id.list_sticker_category), 2);
        assertEquals(Arrays.asList(BASE + "stickers/default/sticker_1.png", BASE + "stickers/default/sticker_2.png"), tags(list));
        tap(list, 0);
        assertReturned(stickers, "sticker_path", BASE + "stickers/default/sticker_1.png");
    }

    @Test
    public void backgroundsSwitchCategoryAndReturnTheTappedImage() throws Exception {
        BackgroundActivity backgrounds = start(BackgroundActivity.class, new Intent(app, BackgroundActivity.class));
        RecyclerView list = backgrounds.findViewById(R.id.list_background);
        assertTrue(count(list, 2));
        assertEquals(BASE + "backgrounds/nature/nature_1.png", tags(list).get(0));

        tap(backgrounds.findViewById(R.id.list_background_category), 1);
        // Switching to plain loads from the server, so the test polls until plain_2 is listed,
        // then checks that it was stored.
        assertTrue(TestSupport.waitFor(() -> tags(list).contains(BASE + "backgrounds/plain/plain_2.png"), 20));
        assertEquals(Arrays.asList(BASE + "backgrounds/plain/plain_1.png", BASE + "backgrounds/plain/plain_2.png"), new DatabaseHelper(app).getDirectoryImagePaths("plain"));
        tap(list, 1);
        assertReturned(backgrounds, "background_path", BASE + "backgrounds/plain/plain_2.png");
    }

    @Test
    public void bordersLoadTheirCategoryAndDefaultIsLedByTheNoBorderTile() throws Exception {
        BorderActivity borders = start(BorderActivity.class, new Intent(app, BorderActivity.class));
        RecyclerView list = borders.findViewById(R.id.list_border);
        assertTrue(count(list, 2));
        assertEquals(BASE + "borders/classic/classic_1.png", tags(list).get(0));

        RecyclerView categories = borders.findViewById(R.id.list_border_category);
        assertEquals(Arrays.asList("Classic", "Default"), names(categories));
        tap(categories, 1);
        // The Default border list is led by the border_00 asset tile, which returns its asset path
        // unchanged.
        assertEquals(Arrays.asList("assets://border_00.png", BASE + "borders/default/border_1.png", BASE + "borders/default/border_2.png"), tags(list));
        tap(list, 0);
        assertReturned(borders, "border_path", "assets://border_00.png");
    }

    @Test
    public void texturesAreLedByTheNoTextureTileAndReturnTheTappedTexture() {
        TextureActivity textures = start(TextureActivity.class, new Intent(app, TextureActivity.class));
        RecyclerView list = textures.findViewById(R.id.list_texture);
        // Textures are checked without a wait, so the list is filled by the time setup() returns;
        // position 0 is the no-texture tile, so position 2 is texture_2.
        assertEquals(Arrays.asList("assets://border_00.png", BASE + "textures/texture_1.png", BASE + "textures/texture_2.png", BASE + "textures/texture_3.png"), tags(list));
        tap(list, 2);
        assertReturned(textures, "texture_path", BASE + "textures/texture_2.png");
    }

    /** Picks a real file in the gallery and answers the crop screen as CropActivity does. */
    static Intent pickAndCrop(Activity picker, File picture, String cropped) {
        ShadowActivity shadow = shadowOf(picker);
        picker.findViewById(R.id.img_add_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(333, gallery.requestCode);
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("image_uri"));
        assertEquals(218, crop.requestCode);
        // A later pick with no file path crops nothing, rather than the picture before.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertNull(shadow.getNextStartedActivityForResult());
        // The crop answer carries image_path and crop_path as CropActivity sends them; the asserts
        // after this only compare the cropped string.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", picture.getAbsolutePath()).putExtra("crop_path", cropped));
        return crop.intent;
    }

    /**
     * A blank 20×20 PNG in the app's files directory gives the gallery pick a real file path.
     */
    File picture() throws Exception {
        File file = new File(app.getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void ownTattooGoesThroughCropAndEraserAndTheErasedFileIsReturned() throws Exception {
        // Both storage permissions are granted before the picker starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TattoosActivity tattoos = start(TattoosActivity.class, new Intent(app, TattoosActivity.class));
        pickAndCrop(tattoos, picture(), "/data/cropped_1.png");

        ShadowActivity.IntentForResult eraser = shadowOf(tattoos).getNextStartedActivityForResult();
        assertEquals(EraserActivity.class.getName(), eraser.intent.getComponent().getClassName());
        // Tattoos send the cropped file on to the eraser under image_uri with request 219.
        assertEquals("/data/cropped_1.png", eraser.intent.getStringExtra("image_uri"));
        assertEquals(219, eraser.requestCode);
        shadowOf(tattoos).receiveResult(eraser.intent, Activity.RESULT_OK, new Intent().putExtra("erase_path", "/data/erased_1.png").putExtra("image_path", "/data/cropped_1.png"));
        assertReturned(tattoos, "tattoos_path", "file:////data/erased_1.png");
    }

    @Test
    public void ownStickerGoesThroughCropToTheEraser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StickerActivity stickers = start(StickerActivity.class, new Intent(app, StickerActivity.class));
        pickAndCrop(stickers, picture(), "/data/cropped_3.png");
        // Stickers take the same route: the cropped file goes to the next screen under image_uri.
        assertEquals("/data/cropped_3.png", shadowOf(stickers).getNextStartedActivityForResult().intent.getStringExtra("image_uri"));
    }

    @Test
    public void ownBackgroundReturnsTheCroppedFileAndTheCurrentPhotoTileReturnsTheEditorsPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        BackgroundActivity picked = start(BackgroundActivity.class, new Intent(app, BackgroundActivity.class));
        pickAndCrop(picked, picture(), "/data/cropped_2.png");
        assertReturned(picked, "background_path", "file:////data/cropped_2.png");

        // Started with the editor's photo extras, the picker lists that photo; category 2 leads
        // with a tile whose tag is the crop_path as a file URI.
        Intent editor = new Intent(app, BackgroundActivity.class).putExtra("image_path", "/data/photo.png").putExtra("crop_path", "/data/photo_crop.png");
        BackgroundActivity current = start(BackgroundActivity.class, editor);
        RecyclerView list = current.findViewById(R.id.list_background);
        tap(current.findViewById(R.id.list_background_category), 2);
        assertEquals("file:////data/photo_crop.png", tags(list).get(0));
        tap(list, 0);
        assertReturned(current, "background_path", "file:////data/photo_crop.png");
    }
}
