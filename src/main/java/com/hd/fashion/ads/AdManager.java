package com.hd.fashion.ads;

import android.content.Context;

/**
 * Ad counters and intervals, kept in the preferences. The server settings come from
 * SplashActivity: "interstitial_position" and "direct_position" (every how many chances an
 * interstitial shows), "impressions_interval" (least time between interstitials, in ms),
 * "rewarded_video_ad_impressions_interval_temp" (ad-free time earned with a rewarded video, in ms)
 * and "max_ad_error_count" (failed direct ads after which direct ads stop).
 */
public class AdManager {

    public static final String directAdTag = "DirectAd";

    private static final String AD_COUNTER = "ad_counter";
    private static final String DIRECT_AD_COUNTER = "direct_ad_counter";

    /**
     * False while the ad-free time earned with the last rewarded video runs.
     */
    public static boolean canAdRewardVideoImpressionsInterval(Context context, String tag) {
        long elapsed = System.currentTimeMillis() - AppUtils.getLong(context, "rewarded_video_ad_previous_load_add_timemills", 0L);
        boolean allowed = elapsed >= AppUtils.getLong(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        Logger.log(tag, "canAdRewardVideoImpressionsInterval:" + allowed);
        return allowed;
    }

    /**
     * False until "impressions_interval" has passed since the last interstitial was shown.
     */
    public static boolean canAdImpressionsInterval(Context context, String tag) {
        long elapsed = System.currentTimeMillis() - AppUtils.getLong(context, "previous_load_add_timemills", 0L);
        boolean allowed = elapsed >= AppUtils.getLong(context, "impressions_interval", 0L);
        Logger.log(tag, "canAdImpressionsInterval:" + allowed);
        return allowed;
    }

    private static void increment(Context context, String key) {
        AppUtils.putInt(context, key, AppUtils.getInt(context, key, 0) + 1);
    }

    public static void incrementAdCounter(Context context) {
        increment(context, AD_COUNTER);
    }

    public static void incrementDirectCounter(Context context) {
        increment(context, DIRECT_AD_COUNTER);
    }

    public static void resetAdCounter(Context context) {
        AppUtils.putInt(context, AD_COUNTER, 0);
    }

    /**
     * True on every "interstitial_position"-th counted chance; the counter then starts again.
     */
    public static boolean canShowAd(Context context) {
        if (AppUtils.getInt(context, AD_COUNTER, 0) < AppUtils.getInt(context, "interstitial_position", 3)) {
            return false;
        }
        resetAdCounter(context);
        return true;
    }

    /**
     * True on every "direct_position"-th direct chance, while fewer direct ads have failed than
     * "max_ad_error_count"; the direct counter then starts again.
     */
    public static boolean canShowDirectAd(Context context) {
        int errors = AppUtils.getInt(context, "direct_ad_error_count", 0)
                + AppUtils.getInt(context, "direct_ad_facebook_error_count", 0)
                + AppUtils.getInt(context, "direct_ad_google_error_count", 0);
        if (errors >= AppUtils.getInt(context, "max_ad_error_count", 5)
                || AppUtils.getInt(context, DIRECT_AD_COUNTER, 0) < AppUtils.getInt(context, "direct_position", 3)) {
            return false;
        }
        AppUtils.putInt(context, DIRECT_AD_COUNTER, 0);
        return true;
    }

    public static void incrementDirectAdError(Context context) {
        increment(context, "direct_ad_error_count");
    }

    public static void incrementFacebookDirectAdError(Context context) {
        increment(context, "direct_ad_facebook_error_count");
    }

    public static void incrementGoogleDirectAdError(Context context) {
        increment(context, "direct_ad_google_error_count");
    }
}
