/*
 * Exercises the home screen's actions once its data has loaded. loadedSplash waits until the
 * more-apps list holds two entries and then idles briefly. next pops the next activity started
 * through the application, and menu opens the overflow popup and clicks a position in the ListView
 * found inside it. shownDialog yields the latest dialog only while it is showing, so a null result
 * means none is up. Each test clicks controls and checks the intents, toasts, dialogs or stored
 * preferences that follow.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screen actions: the buttons, the overflow menu, the more-apps strip, the dialogs and back. */
@RunWith(RobolectricTestRunner.class)
public class SplashActionsTest {

    private static SplashActivity loadedSplash() throws Exception {
        final SplashActivity splash = SplashDataTest.startSplash();
        // The two more-apps entries mark the loaded state the other tests rely on.
        assertTrue(TestSupport.waitFor(() -> SplashDataTest.moreApps(splash).getAdapter().getItemCount() == 2, 15));
        TestSupport.idle(100);
        return splash;
    }

    private static Intent next(SplashActivity splash) {
        // Each call consumes one intent from the application's record of started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void menu(SplashActivity splash, int position) {
        splash.findViewById(R.id.img_menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view is searched, since the ListView may sit inside wrapper layouts.
        ListView list = findList(popup.getContentView());
        list.performItemClick(null, position, position);
        TestSupport.idle(10);
    }

    private static ListView findList(View view) {
        // Depth-first: a view that is not a ViewGroup and not a ListView returns null, and the
        // first match found wins.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so assertNull checks that no dialog is currently up.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle(10);
    }

    @Test
    public void ideasOpensTheCategoriesOrTheIdeasAndAnEditedIdeaOpensTheEditor() throws Exception {
        SplashActivity splash = loadedSplash();
        TestSupport.grantStorage(RuntimeEnvironment.getApplication());
        splash.findViewById(R.id.img_my_ideas).performClick();
        TestSupport.idle(3000);
        // With the meta data loaded at startup, the ideas button opens the idea type dialog.
        assertEquals(MyIdeasTypeDialogActivity.class.getName(), next(splash).getComponent().getClassName());
        // Without idea categories the ideas open directly.
        AppUtils.putString(splash, "meta_data", "{}");
        splash.findViewById(R.id.img_my_ideas).performClick();
        TestSupport.idle(3000);
        assertEquals(MyIdeasActivity.class.getName(), next(splash).getComponent().getClassName());
        String idea = "http://127.0.0.1:8080/images/ideas/a.png";
        // An ideas result under requestCodeThree opens MainActivity and passes "crop_path" on
        // unchanged.
        splash.onActivityResult(AppConstants.requestCodeThree, android.app.Activity.RESULT_OK,
                new Intent().putExtra("image_path", idea).putExtra("crop_path", idea));
        TestSupport.idle(3000);
        Intent editor = next(splash);
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(idea, editor.getStringExtra("crop_path"));
    }

    @Test
    public void rateShareAndFeedbackOpenStoreChooserAndMail() throws Exception {
        SplashActivity splash = loadedSplash();
        splash.findViewById(R.id.img_rate).performClick();
        // Rate opens the store details page for this package, share opens a chooser, and feedback
        // sends mail whose first recipient is support_address.
        assertEquals("https://play.google.com/store/apps/details?id=" + splash.getPackageName(), next(splash).getDataString());
        splash.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(splash).getAction());
        splash.findViewById(R.id.img_feedback).performClick();
        Intent mail = next(splash);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(splash.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void overflowMenuItemsDoTheirWork() throws Exception {
        SplashActivity splash = loadedSplash();
        menu(splash, 0);
        assertTrue(next(splash).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        menu(splash, 1);
        assertEquals(Intent.ACTION_CHOOSER, next(splash).getAction());
        // An old date is stored first so that clearing the cache is seen to change
        // "last_user_update".
        AppUtils.putString(splash, "last_user_update", "01-01-2016");
        menu(splash, 2);
        assertEquals(splash.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse("01-01-2016".equals(AppUtils.getString(splash, "last_user_update", "")));
        // Item 3 shows a choice dialog; picking its first entry stores "send_push" as false and
        // closes the dialog.
        menu(splash, 3);
        AlertDialog choice = shownDialog();
        choice.getListView().performItemClick(null, 0, 0);
        TestSupport.idle(10);
        assertFalse(AppUtils.getBoolean(splash, "send_push", true));
        assertNull(shownDialog());
    }

    @Test
    public void aMoreAppsEntryOpensItsStorePage() throws Exception {
        SplashActivity splash = loadedSplash();
        TextView entry = (TextView) SplashDataTest.moreApps(splash).getChildAt(0).findViewById(R.id.txt_more_apps);
        entry.performClick();
        // The entry's text is used as the package id in the store details page it opens.
        assertEquals("https://play.google.com/store/apps/details?id=" + entry.getText(), next(splash).getDataString());
    }

    /** Returns from the album, as the album button starts it. */
    private static void returnFromAlbum(SplashActivity splash) {
        splash.findViewById(R.id.img_my_work).performClick();
        TestSupport.idle(10);
        Intent album = shadowOf(splash).getNextStartedActivity();
        assertEquals(MyAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album returns a cancelled result with no data, which is what advances the rate-us
        // count.
        shadowOf(splash).receiveResult(album, SplashActivity.RESULT_CANCELED, null);
        // Any rate dialog is looked for only after this wait.
        TestSupport.idle(1100);
    }

    @Test
    public void rateUsOnFirstRunThenEveryThirdReturnNeverAfterRating() throws Exception {
        // Both storage permissions are granted so that the album button reaches MyAlbumActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = loadedSplash();
        // Trace: the first return shows the rate dialog, and the negative button dismisses it; the
        // next two returns show nothing; the fourth shows it again. The positive button then opens
        // the store, stores -1 in "rateus_count", and after that no later return brings the dialog
        // back.
        returnFromAlbum(splash);
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        returnFromAlbum(splash);
        returnFromAlbum(splash);
        assertNull(shownDialog());
        returnFromAlbum(splash);
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=" + splash.getPackageName(), next(splash).getDataString());
        assertEquals(-1, AppUtils.getInt(splash, "rateus_count", 0));
        for (int i = 0; i < 3; i++) {
            returnFromAlbum(splash);
            assertNull(shownDialog());
        }
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        SplashActivity splash = loadedSplash();
        // The first back only shows the exit toast; the second finishes the screen.
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void videoButtonRunsThroughTheAdStandInAndLeavesTheScreenUsable() throws Exception {
        SplashActivity splash = loadedSplash();
        splash.findViewById(R.id.img_video_ads).performClick();
        // Accepting the video dialog closes it, and the screen stays open and usable: the share
        // button still starts a chooser.
        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shownDialog());
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(splash).getAction());
    }
}
