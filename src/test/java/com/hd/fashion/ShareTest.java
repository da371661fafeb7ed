/*
 * Exercises ShareActivity over a small PNG that setUp saves before every test: share() opens the
 * screen on that file's path and waits until the preview has a drawable, then each test clicks a
 * control and checks what Robolectric recorded. That can be a chooser intent, a toast or the
 * activity result. install() registers packages in the shadow package manager, and a share button
 * targeting an app only reaches the chooser once its package is registered.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** ShareActivity: preview, sharing to the three apps or any app, done and back. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Application app;
    private String saved;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.grantStorage(app);
        // The returned path is kept in saved; the shared content Uri must end in this file's name,
        // and the back-press result must hand the same path back.
        saved = AppUtils.saveBitmap(app, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "Mehndi Designs_1", 100, "png");
    }

    private ShareActivity share() throws Exception {
        // The file path travels as the "image_uri" extra, and the tests set "from_main" to true.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("image_uri", saved).putExtra("from_main", true);
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Clicks are only meaningful once the preview is shown, so the helper fails the test
        // unless the ImageView reports a drawable within the limit given to waitFor.
        assertTrue(TestSupport.waitFor(() -> ((ImageView) share.findViewById(R.id.shareImageView)).getDrawable() != null, 10));
        return share;
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void sharesTheSavedImageToEachAppThroughTheFileProvider() throws Exception {
        ShareActivity share = share();
        // Buttons and packages are parallel arrays; the null entry pairs with the generic share
        // button, which installs nothing and expects a send intent with no target package.
        int[] buttons = {R.id.lay_share_facebook, R.id.lay_share_whatup, R.id.lay_share_instagram, R.id.lay_share_other};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            // The package is registered before the click, because an uninstalled target produces a
            // toast and no chooser, as the next test shows.
            if (packages[i] != null) install(packages[i]);
            share.findViewById(buttons[i]).performClick();
            IntentForResult chooser = LetsStartTest.next(share);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            assertEquals(AppConstants.requestCodeOne, chooser.requestCode);
            // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT, so type, package
            // and stream are read from that inner intent.
            Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(packages[i], send.getPackage());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream is a content Uri from the app's "<package>.provider" authority rather
            // than a raw file path, and its last segment is the saved file's name.
            assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
            assertEquals(new File(saved).getName(), stream.getLastPathSegment());
        }
    }

    @Test
    public void anAppNotInstalledIsNotSharedTo() throws Exception {
        ShareActivity share = share();
        share.findViewById(R.id.lay_share_instagram).performClick();
        // Nothing is registered in this test, so after idling the next started-for-result intent
        // is null and the install-first toast is shown.
        TestSupport.idle(1000);
        assertNull(shadowOf(share).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneReturnsOkAndBackReturnsThePath() throws Exception {
        ShareActivity share = share();
        share.findViewById(R.id.img_share_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());

        // A second screen is built because the first is already finishing; back then yields
        // RESULT_CANCELED yet still returns the saved path under "image_uri".
        ShareActivity again = share();
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNotNull(shadowOf(again).getResultIntent());
        assertEquals(saved, shadowOf(again).getResultIntent().getStringExtra("image_uri"));
    }
}
