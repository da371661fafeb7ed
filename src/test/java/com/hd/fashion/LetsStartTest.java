/*
 * Follows the Let's Start flow through SplashActivity and BodyGalleryActivity, feeding results
 * back by hand. next reads each intent started for result, and the test answers it with
 * receiveResult or a direct onActivityResult call. With body parts in the stored meta data, the
 * splash opens the body gallery: its first tile opens the image picker and the other tiles return
 * a body part. Without body parts, the picker opens directly and a picked file goes through
 * CropActivity to MainActivity. Other tests cover the storage permission asked for after a crop,
 * and a camera photo whose path survives the screen being recreated.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Let's Start: splash button, body-part gallery, camera, picker, crop and the editor's start. */
@RunWith(RobolectricTestRunner.class)
public class LetsStartTest {

    /**
     * Stored as the only body part, this value comes back unchanged as both paths given to the
     * editor.
     */
    static final String PART = "http://127.0.0.1:8080/images/body_parts/hand.png";
    /**
     * Storage is granted in setUp; one test revokes it to reach the permission request.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.grantStorage(app);
    }

    static IntentForResult next(Activity activity) {
        // Idles so that delayed starts are recorded, then fails if no activity was started for
        // result.
        TestSupport.idle(3000);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (shadowOf(splash).getNextStartedActivityForResult() != null) ;
        return splash;
    }

    @Test
    public void letsStartOpensBodyGalleryAndABodyPartOpensTheEditor() throws Exception {
        AppUtils.putString(app, "meta_data", "{\"body_parts\":[\"" + PART + "\"]}");
        SplashActivity splash = splash();
        splash.findViewById(R.id.img_lets_start).performClick();
        IntentForResult gallery = next(splash);
        assertEquals(BodyGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(314, gallery.requestCode);

        final BodyGalleryActivity body = Robolectric.buildActivity(BodyGalleryActivity.class, gallery.intent).setup().get();
        final RecyclerView list = (RecyclerView) body.findViewById(R.id.list_body_parts);
        // One body part gives two tiles: the picker tile at 0 and the part at 1.
        assertEquals(2, list.getAdapter().getItemCount());
        // The served body-part image shows in the second tile.
        assertTrue(TestSupport.waitFor(() -> ((ImageView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.img_body_parts)).getDrawable() != null, 15));
        // The first tile opens the gallery picker.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lay_body_parts).performClick();
        IntentForResult picker = next(body);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(333, picker.requestCode);
        // A body part returns and the editor opens on it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lay_body_parts).performClick();
        // Tapping a part sets RESULT_OK at once, and that intent is handed to the splash as the
        // gallery's answer.
        assertEquals(Activity.RESULT_OK, shadowOf(body).getResultCode());
        shadowOf(splash).receiveResult(gallery.intent, Activity.RESULT_OK, shadowOf(body).getResultIntent());
        IntentForResult main = next(splash);
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
        // A body part skips crop, so both paths are its address.
        assertEquals(PART, main.intent.getStringExtra("image_path"));
        assertEquals(PART, main.intent.getStringExtra("crop_path"));
    }

    @Test
    public void withoutBodyPartsThePickedPictureGoesThroughCropToTheEditor() throws Exception {
        // Meta data without body_parts makes Let's Start open the picker instead of the gallery.
        AppUtils.putString(app, "meta_data", "{\"ideas_category\":[]}");
        File picture = CropTest.png(app, "picked.png", 20, 10);
        SplashActivity splash = splash();
        splash.findViewById(R.id.img_lets_start).performClick();
        IntentForResult picker = next(splash);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        // A file uri resolves to its path, which goes to the crop screen as image_uri.
        shadowOf(splash).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        IntentForResult crop = next(splash);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("image_uri"));
        // A later pick with no file path shows the message instead of cropping the earlier picture.
        splash.onActivityResult(333, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        // Idles so that any late start would be recorded before the test asserts that none
        // happened.
        TestSupport.idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        // Answering the crop's own request code with crop_path and image_path opens the editor.
        splash.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("crop_path", "/c.png").putExtra("image_path", picture.getAbsolutePath()));
        IntentForResult main = next(splash);
        assertEquals(9824, main.requestCode);
        assertEquals("/c.png", main.intent.getStringExtra("crop_path"));
        assertEquals(picture.getAbsolutePath(), main.intent.getStringExtra("image_path"));
    }

    @Test
    public void editorOpensOnceTheStoragePermissionAskedAfterCropIsGranted() {
        SplashActivity splash = splash();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        // With storage denied, a result for request 218, the crop code seen in the camera test,
        // asks for permission with requestCodeFive instead of opening the editor.
        splash.onActivityResult(218, Activity.RESULT_OK, new Intent().putExtra("crop_path", "/c.png").putExtra("image_path", "/p.png"));
        assertEquals(AppConstants.requestCodeFive, next(splash).requestCode);

        shadowOf(app).grantPermissions(storage);
        // Calling the permission callback directly, with both permissions granted, lets the held
        // crop result open the editor.
        splash.onRequestPermissionsResult(AppConstants.requestCodeFive, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        IntentForResult main = next(splash);
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
        assertEquals("/c.png", main.intent.getStringExtra("crop_path"));
        assertEquals("/p.png", main.intent.getStringExtra("image_path"));
    }

    @Test
    public void cameraPictureIsTakenThroughTheFileProviderAndCropped() throws Exception {
        // The controller is kept so the screen can be recreated later.
        ActivityController<BodyGalleryActivity> screen = Robolectric.buildActivity(BodyGalleryActivity.class).setup();
        BodyGalleryActivity body = screen.get();
        body.findViewById(R.id.img_camera).performClick();
        IntentForResult camera = next(body);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(222, camera.requestCode);
        // The photo target is a content uri from the app's provider, not a file uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());

        // The camera app writes the photo where the uri points, while the system recreates the screen.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // Puts a generated PNG at the file in Pictures that the uri's last segment names, where
        // the camera photo is looked for.
        assertTrue(CropTest.png(app, "shot.png", 20, 10).renameTo(photo));
        // Recreating replaces the activity instance, and the photo path has to survive this for
        // the result below to find the file.
        body = screen.recreate().get();
        // The camera answers with no data intent, so the screen relies on the path it kept.
        body.onActivityResult(222, Activity.RESULT_OK, null);
        IntentForResult crop = next(body);
        // A camera photo goes to crop with request code 218.
        assertEquals(218, crop.requestCode);
        assertEquals(photo.getAbsolutePath(), crop.intent.getStringExtra("image_uri"));
        // A gallery pick with no file path then shows the message instead of cropping the photo again.
        body.onActivityResult(333, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        TestSupport.idle(3000);
        assertNull(shadowOf(body).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());

        shadowOf(body).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("crop_path", "/c.png").putExtra("image_path", photo.getAbsolutePath()));
        // The crop result is passed up as the gallery's own OK result, and the gallery finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(body).getResultCode());
        assertEquals("/c.png", shadowOf(body).getResultIntent().getStringExtra("crop_path"));
        assertTrue(body.isFinishing());
    }
}
