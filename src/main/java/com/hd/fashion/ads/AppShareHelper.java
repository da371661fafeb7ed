package com.hd.fashion.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hd.fashion.mehndi.designs.all.types.R;

import java.util.Random;

/**
 * Store links, app sharing and the fixed values the ad and share code use.
 */
public class AppShareHelper {

    public static final String developerName = "HD Fashion";
    // Baseline for the StartApp day check in AdActivity, as dd-MM-yyyy.
    public static final String releaseDate = "01-01-2016";
    public static final String appShortLink = "https://play.google.com/store/apps/details?id=com.hd.fashion.mehndi.designs.all.types";
    // AdMob test devices; placeholders until real device ids are set.
    public static final String firstTestDeviceId = "YOUR_TEST_DEVICE_ID_1";
    public static final String secondTestDeviceId = "YOUR_TEST_DEVICE_ID_2";
    public static final String thirdTestDeviceId = "YOUR_TEST_DEVICE_ID_3";
    public static final String fourthTestDeviceId = "YOUR_TEST_DEVICE_ID_4";

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void rateApp(Context context) {
        openPlayStore(context, context.getPackageName());
    }

    public static void openMoreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + Uri.encode(developerName)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts an installed app by its package name.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, buildDownloadMessage(context, context.getString(R.string.app_name)));
        Intent chooser = Intent.createChooser(intent, "Share via");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * The share caption: the given text followed by the app's store link.
     */
    public static String buildDownloadMessage(Context context, String text) {
        return text + "\n" + STORE_URL + context.getPackageName();
    }

    public static boolean randomAdLoadFlag(Context context) {
        return new Random().nextBoolean();
    }

    /**
     * The ideas category the server set in the app data ("category_id"); "0", the top level,
     * before any was stored.
     */
    public static String getCategoryId(Context context) {
        return AppUtils.getString(context, "category_id", "0");
    }

    /**
     * The image width to ask the server for: 480, 720 or 1080, the first not below the screen
     * width (1080 for wider screens).
     */
    public static int getScreenWidthBucket(Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        return width <= 480 ? 480 : width <= 720 ? 720 : 1080;
    }
}
