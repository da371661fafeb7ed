// Stand-in for StartApp's com.startapp.android.publish.adsCommon.StartAppAd: never ready; every load reports no fill.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd implements Ad {

    public enum AdMode {AUTOMATIC, REWARDED_VIDEO}

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    /** Reports no fill, on the main thread, to the given listener. */
    public void loadAd(AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Shows nothing, where StartApp's showAd displays the loaded ad.
     */
    public void showAd() {
    }

    /**
     * Never calls the listener, which StartApp tells whether the ad was shown.
     */
    public void showAd(AdDisplayListener listener) {
    }

    public void setVideoListener(VideoListener listener) {
    }

    public void onBackPressed() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle state) {
    }
}
