/*
 * Runs SplashActivity under Robolectric and checks what it stores through AppUtils and what it
 * shows, both online and offline. Each test sets up its conditions before startSplash, because the
 * activity reads them during setup: a seeded last_responce_data reply, no active network, or a
 * null Firebase token. The tests then run the main looper, through TestSupport.waitFor for real
 * background replies or TestSupport.idle for virtual time only. After that they read the stored
 * keys, the view visibilities, the latest dialog or the next started intent. The token test swaps
 * the token field by reflection and restores it in a finally block.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** Home screen data: the app data request, what is stored of it, and the offline paths. */
@RunWith(RobolectricTestRunner.class)
public class SplashDataTest {

    /** Starts the home screen with the intent StartActivity sends. */
    static SplashActivity startSplash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setup() takes the activity through create, start, resume and visible, so whatever it
        // starts on launch is already under way when this returns.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectivityManager.getActiveNetworkInfo returns null; callers
        // do this before startSplash so the activity sees it from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static String stored(String key) {
        // An unset key reads as "" rather than null, which the token test relies on.
        return AppUtils.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    static RecyclerView moreApps(SplashActivity splash) {
        return (RecyclerView) splash.findViewById(R.id.list_more_apps);
    }

    /** A stored reply like the server's, with the given changes. */
    static String storedReply(String photoIdeas, String moreApps, String update) {
        // storedReply("0", "[]", "") gives
        // {"statuscode":1,"photo_ideas":0,"add_data":2,"meta_data":"{}","moreAppDatas":[]}; update
        // is pasted in raw, so it must be empty or begin with a comma.
        return "{\"statuscode\":1,\"photo_ideas\":" + photoIdeas + ",\"add_data\":2,\"meta_data\":\"{}\""
                + ",\"moreAppDatas\":" + moreApps + update + "}";
    }

    @Test
    public void onlineTheReplyIsStoredAndShown() throws Exception {
        final SplashActivity splash = startSplash();
        // Waits up to 15 real seconds, idling the looper every 50 ms, until the list holds the two
        // apps this test expects the online reply to give.
        assertTrue(TestSupport.waitFor(() -> moreApps(splash).getAdapter().getItemCount() == 2, 15));
        // The reply is kept whole as one JSON string, and meta_data is also stored on its own
        // under the same value.
        JSONObject reply = new JSONObject(stored("last_responce_data"));
        assertEquals(1, reply.getInt("statuscode"));
        assertEquals(reply.getString("meta_data"), stored("meta_data"));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("local-google-app-id", stored("google_app_id"));
        assertTrue(AppUtils.getBoolean(app, "direct_add", false));
        assertEquals(1, AppUtils.getInt(app, "photo_ideas", 0));
        assertEquals(600000L, AppUtils.getLong(app, "rewarded_video_ad_impressions_interval", 0L));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_my_ideas).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_more_apps).getVisibility());
        // Gives the RecyclerView 100 ms of looper time to lay out its rows, so getChildAt(0) is
        // not null.
        TestSupport.idle(100);
        TextView first = (TextView) moreApps(splash).getChildAt(0).findViewById(R.id.txt_more_apps);
        assertTrue(first.getText().toString().startsWith("com.example."));
    }

    @Test
    public void offlineTheStoredReplyIsUsed() {
        // Seeded before start: photo_ideas 0 and one app, so the checks below can tell that this
        // reply was the one used.
        AppUtils.putString(RuntimeEnvironment.getApplication(), "last_responce_data",
                storedReply("0", "[{\"package_name\":\"com.example.one\"}]", ""));
        goOffline();
        SplashActivity splash = startSplash();
        // Only virtual looper time passes here; offline, no reply is awaited from another thread.
        TestSupport.idle(600);
        assertEquals(View.GONE, splash.findViewById(R.id.img_my_ideas).getVisibility());
        assertEquals(1, moreApps(splash).getAdapter().getItemCount());
        // The stored reply is enough for the screen to stay open, unlike the case with nothing
        // stored.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void offlineWithNoStoredReplyTheConnectionAlertShowsAndOkLeaves() {
        goOffline();
        SplashActivity splash = startSplash();
        TestSupport.idle(600);
        // The last dialog shown in this test, which is the connection alert.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The title is looked up by the appcompat id, which holds only for support AlertDialogs,
        // as the cast below also assumes.
        TextView title = (TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(splash.getString(R.string.title_connection), title.getText().toString());
        ((android.support.v7.app.AlertDialog) alert).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aReplyNamingANewerVersionShowsTheUpdateDialog() {
        AppUtils.putString(RuntimeEnvironment.getApplication(), "last_responce_data",
                storedReply("1", "[]", ",\"update_app\":1,\"current_version_code\":999,\"update_url\":\"https://example.com/u\""));
        goOffline();
        SplashActivity splash = startSplash();
        TestSupport.idle(600);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        TextView title = (TextView) update.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(splash.getString(R.string.title_update_app), title.getText().toString());
        ((android.support.v7.app.AlertDialog) update).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        // The positive button starts an intent whose data is exactly update_url.
        assertEquals("https://example.com/u", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutATokenOnlyTheRetryRequestsAndParses() throws Exception {
        // The stub's private token field is set to null through reflection; the stub makes only
        // one instance per process, so the finally block must put the old value back for later
        // tests.
        Field token = FirebaseInstanceId.class.getDeclaredField("token");
        token.setAccessible(true);
        Object saved = token.get(FirebaseInstanceId.getInstance());
        token.set(FirebaseInstanceId.getInstance(), null);
        try {
            startSplash();
            assertTrue(TestSupport.waitFor(() -> stored("last_responce_data").length() > 0, 15));
            // Gives a second parse up to 5 seconds to appear; the result is ignored because the
            // next line asserts that none did.
            TestSupport.waitFor(() -> parses() > 1, 5);
            // One matching log line per parse, so 1 means that only one request, the retry, got as
            // far as parsing.
            assertEquals(1, parses());
            // Stored without a token, so the reply is not stamped for reuse.
            assertEquals("", stored("last_responce_update_date"));
        } finally {
            token.set(FirebaseInstanceId.getInstance(), saved);
        }
    }

    /** Every parse online loads the AdMob rewarded video, which the stand-in answers with no fill. */
    private static long parses() {
        // ShadowLog holds every log line of the current test, so the count starts from zero in
        // each test.
        return ShadowLog.getLogs().stream()
                .filter(l -> l.msg.contains("content_type:onRewardedVideoAdFailedToLoad")).count();
    }
}
