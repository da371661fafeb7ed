/*
 * Static helpers that pass analytics calls to the application object by casting the application
 * context to MyApplication. Any exception, including a failed cast when the application is another
 * class, is caught and handed to Logger.logException instead of reaching the caller.
 */
package com.hd.fashion.analytics;

import android.app.Activity;
import android.content.Context;

import com.hd.fashion.MyApplication;
import com.hd.fashion.ads.Logger;

public class AnalyticsTracker {

    private static String TAG = "FirebaseAnalyticsUtils";

    //Init Firebase Analytics
    public static void init(Context context) {
        try {
            ((MyApplication) context.getApplicationContext()).initAnalytics();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    //Log Events to Firebase Analytics
    public static void trackEvent(Context context, String event, String content_id, String content_type) {
        try {
            ((MyApplication) context.getApplicationContext()).logSelectContent(event, content_id, content_type);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    //Log the store the app is installed from
    public static void trackStore(Context context, String store) {
        // Records the store as a select-content event, with the store name as the content id and
        // "Installed" as the content type.
        trackEvent(context, "Store", store, "Installed");
    }

    //Tracking screen view
    public static void trackScreen(Activity context, String screenName) {
        // The Activity itself is passed on so the application can link the screen name to it.
        try {
            ((MyApplication) context.getApplicationContext()).trackScreen(context, screenName);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
