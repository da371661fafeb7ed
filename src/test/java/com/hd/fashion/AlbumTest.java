/*
 * Robolectric tests of MyAlbumActivity using images written with AppUtils.saveBitmap. One test
 * saves two images and waits for the album list to show them. It then presses each button of the
 * first row and checks what follows: a content Uri from the app's provider for sharing, a share
 * aimed at a package once it is installed in the shadow package manager, a toast when the target
 * app is absent, an attach-data intent, ShareActivity opening, and deletion through the activity's
 * delete dialog. The other test checks the empty-album message.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void storage() {
        TestSupport.grantStorage(context);
    }

    /**
     * Builds and starts the activity, then polls until the album adapter reports exactly count
     * items, and fails if that does not happen within the limit of 5 passed to waitFor.
     */
    private MyAlbumActivity album(final int count) throws Exception {
        final MyAlbumActivity activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> IdeasTest.adapter(activity, R.id.list_my_album).getItemCount() == count, 5));
        return activity;
    }

    @Test
    public void savedImagesCanBeSharedOpenedAndDeleted() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        AppUtils.saveBitmap(context, bitmap, "Mehndi Designs_1_a", 100, "jpg");
        AppUtils.saveBitmap(context, bitmap, "Mehndi Designs_2_b", 100, "jpg");
        MyAlbumActivity activity = album(2);
        // Idles before reading view holders, since findViewHolderForAdapterPosition gives null for
        // a row that is not yet laid out.
        TestSupport.idle(100);
        // The row's tag holds the saved file's path, which is used below to check the shared Uri,
        // the extra sent to ShareActivity and the deletion.
        String path = (String) ((RecyclerView) activity.findViewById(R.id.list_my_album))
                .findViewHolderForAdapterPosition(0).itemView.getTag();

        // The click result wraps the real send intent in EXTRA_INTENT, as a chooser intent does.
        Intent send = IdeasTest.click(activity, R.id.list_my_album, 0, R.id.img_share).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(path).getName()));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Only this package is registered, so the Instagram button below finds no app, returns
        // null and shows the install-first toast.
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        send = IdeasTest.click(activity, R.id.list_my_album, 0, R.id.img_share_whatup).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        assertEquals(null, IdeasTest.click(activity, R.id.list_my_album, 0, R.id.img_share_instagram));
        assertEquals(context.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());

        Intent setAs = IdeasTest.click(activity, R.id.list_my_album, 0, R.id.img_setimageas).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());

        RecyclerView list = activity.findViewById(R.id.list_my_album);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(216, open.requestCode);
        assertEquals(ShareActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(path, open.intent.getStringExtra("image_uri"));
        // The default passed is true, so a false result proves the extra was put as false.
        assertFalse(open.intent.getBooleanExtra("from_main", true));

        IdeasTest.click(activity, R.id.list_my_album, 0, R.id.img_download);
        ((AlertDialog) ReflectionHelpers.getField(activity, "deleteDialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> IdeasTest.adapter(activity, R.id.list_my_album).getItemCount() == 1, 5));
        assertFalse(new File(path).exists());
    }

    @Test
    public void emptyAlbumShowsItsMessage() throws Exception {
        MyAlbumActivity activity = album(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoMedia).getVisibility());
    }
}
