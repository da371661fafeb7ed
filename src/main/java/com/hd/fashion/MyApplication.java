package com.hd.fashion;

import android.app.Activity;
import android.app.Application;

import com.android.objects.ImageData;
import com.hd.fashion.ads.BooleanCallback;
import com.hd.fashion.ads.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The application: sets up the image loader, receives the analytics calls and the direct-ad calls
 * of AdActivity, and keeps the ideas list between screens.
 */
public class MyApplication extends Application {

    private String logTag = "MyApplication";
    private ArrayList<ImageData> imageList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The default downloader serves drawable://, assets://, file:// and http(s):// URIs.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }

    /**
     * Analytics hand-off: there is no analytics service, so the calls are logged.
     */
    public void initAnalytics() {
        Logger.log(logTag, "initAnalytics");
    }

    public void logSelectContent(String event, String contentId, String contentType) {
        Logger.log(logTag, "select_content event:" + event + " content_id:" + contentId + " content_type:" + contentType);
    }

    public void trackScreen(Activity activity, String screenName) {
        Logger.log(logTag, "screen_view:" + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    /**
     * The application-level direct ad. No ad network is behind it, so it reports that no ad was
     * shown (false) and the caller's own fallback runs.
     */
    public void processDirectAd(BooleanCallback callback) {
        Logger.log(logTag, "processDirectAd: no ad");
        if (callback != null) {
            callback.onResult(false);
        }
    }

    /**
     * Preloads the next direct ad unless one is ready; none ever is, as there is no ad network.
     */
    public void checkPreLoadInterstitialAd() {
        preLoadInterstitialAd();
    }

    public void preLoadInterstitialAd() {
        Logger.log(logTag, "preLoadInterstitialAd: no ad network");
    }

    /**
     * Keeps a copy, so later changes to the caller's list do not reach it.
     */
    public void setImageList(ArrayList<ImageData> images) {
        imageList = new ArrayList<>(images);
    }

    public ArrayList<ImageData> getImageList() {
        return imageList;
    }
}
