/*
 * Drives two screens with Robolectric. WebViewActivity loads its web_url extra and goes back
 * through the WebView history before it finishes. MyAlertDialogActivity is started as a
 * notification would start it; the test asserts it is finishing and returns the intent it
 * launched. For app_url the test checks four outcomes: a store link opens as a view intent, the
 * same link opens the app once its package has a launcher activity, a plain link opens as a view
 * intent, and with no link nothing starts.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAndPushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void webPageGoesBackInItsHistoryBeforeLeaving() {
        String url = "https://www.google.com/searchbyimage?image_url=x";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context, WebViewActivity.class).putExtra("web_url", url)).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // setCanGoBack sets what canGoBack reports: while true, back calls goBack once and keeps
        // the screen; once false, back finishes it.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Starts the push screen as a notification does and returns what it opened. */
    private Intent push(String appUrl) {
        Intent intent = new Intent(context, MyAlertDialogActivity.class).putExtra("title", "New").putExtra("message", "Look");
        if (appUrl != null) {
            intent.putExtra("app_url", appUrl);
        }
        MyAlertDialogActivity activity = Robolectric.buildActivity(MyAlertDialogActivity.class, intent).setup().get();
        // Every push start finishes the activity, whether or not it opens anything.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pushLinkOpensAppStorePageOrBrowser() {
        String store = "https://play.google.com/store/apps/details?id=com.example.tips";
        Intent page = push(store);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(store, page.getDataString());

        // Installs the package named in the link's id with a MAIN/LAUNCHER activity, so a launch
        // intent for it resolves and the same store link now opens the app itself.
        ComponentName main = new ComponentName("com.example.tips", "com.example.tips.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = main.getPackageName();
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertEquals(main, push(store).getComponent());

        Intent browser = push("https://example.com/offer");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/offer", browser.getDataString());

        // With no app_url, nothing is started, so the next started intent is null.
        assertNull(push(null));
    }
}
