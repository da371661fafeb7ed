/*
 * Adds ad display and storage-permission helpers to an AppCompatActivity for subclasses to call.
 * Banner, native and interstitial requests choose among the Facebook Audience Network, AdMob and
 * StartApp SDKs. The choice uses values read through AppUtils, chiefly the integer "add_data"
 * (default 2) and the configured ad unit IDs, and each public ad entry point first asks AdManager
 * whether ads may run now. Listeners fall back to another network or to StartApp when a load
 * fails, and each success or failure writes a flag that lets the next request alternate networks.
 * Ad objects, the shared banner container and the progress dialog live in fields that onDestroy
 * releases, and interstitials are loaded and shown in one pass while a progress dialog covers the
 * wait.
 */
package com.hd.fashion;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hd.fashion.ads.AdManager;
import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.ads.BooleanCallback;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.analytics.AnalyticsTracker;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.hd.fashion.helper.AlertHelper;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Date;

public class AdActivity extends AppCompatActivity {
    /**
     * Passed to Logger and to AdManager's interval checks; showDirectAd and
     * processDirectAdIfNeeded pass AdManager.directAdTag instead.
     */
    private String logTag = "LocalBaseActivity";
    /**
     * Shows the app's own permission rationale when the system will no longer prompt; see
     * requestStoragePermissions.
     */
    public AlertHelper permissionHelper = new AlertHelper();
    /**
     * Created when the activity is constructed; hideBannerRunnable reposts itself on it, and
     * onDestroy removes that runnable from it.
     */
    public Handler handler = new Handler();
    /**
     * Shared StartApp object bound to this activity. The lifecycle overrides forward resume, pause
     * and state events to it, and showBackPressAd and loadStartAppInterstitialForHost use it;
     * rewarded video uses a separate instance.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Returns this activity typed as FragmentActivity, which AppCompatActivity extends. It serves
     * as the Context for every AppUtils, AdManager and SDK call in the class.
     */
    public FragmentActivity getHostActivity() {
        return AdActivity.this;
    }

    /**
     * The adLayout LinearLayout, looked up lazily by the first banner or native load and shared by
     * all three networks. Its tag names the network whose banner is in place, and it is null while
     * a load is pending or after a failure.
     */
    private LinearLayout bannerContainer;
    /**
     * Current Facebook banner; replaced on each Facebook load and destroyed on error or in
     * onDestroy.
     */
    private com.facebook.ads.AdView facebookBannerView;
    /**
     * Current AdMob banner; paused and resumed with the activity and destroyed on failure or in
     * onDestroy.
     */
    private AdView adMobBannerView;

    /**
     * Chooses one banner network and starts its load. With add_data 1 or 2, both banner IDs
     * non-empty and "check_previous_load_add_data" on, "previous_load_banner_add_data" decides.
     * AdMob success writes true, so the next call picks Facebook; Facebook success writes false,
     * so the next picks AdMob. Without alternation, 1 starts AdMob and 2 starts Facebook. With
     * only one ID that network is used, and with none StartApp is used.
     */
    public void loadBannerAd() {
        try {
            // When AdManager refuses, nothing is loaded and the container is left as it is;
            // exceptions from the preference reads or loaders are only logged.
            if (AdManager.canAdRewardVideoImpressionsInterval(getHostActivity(), logTag)) {
                // Rotation is read again from "rotate_data" on each call, so hideBannerRunnable
                // sees the current value.
                setRotating(AppUtils.getBoolean(getHostActivity(), "rotate_data", false));
                // Value 1 prefers AdMob: it goes first when alternation is off, and when only one
                // ID is present AdMob is tried before Facebook.
                if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 1) {
                    // A zero-length ID means that network is not configured; both must be present
                    // for alternation to apply.
                    if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0 && AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                        if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", false)) {
                            if (AppUtils.getBoolean(getHostActivity(), "previous_load_banner_add_data", true)) {
                                loadFacebookBanner(false);
                            } else {
                                loadAdMobBanner(false);
                            }
                        } else {
                            loadAdMobBanner(false);
                        }
                    } else {
                        if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0) {
                            loadAdMobBanner(false);
                        } else if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                            loadFacebookBanner(false);
                        } else {
                            loadStartAppBanner();
                        }
                    }
                } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 2) {
                    if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0 && AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                        if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", false)) {
                            if (AppUtils.getBoolean(getHostActivity(), "previous_load_banner_add_data", true)) {
                                loadFacebookBanner(false);
                            } else {
                                loadAdMobBanner(false);
                            }
                        } else {
                            loadFacebookBanner(false);
                        }
                    } else {
                        if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                            loadFacebookBanner(false);
                        } else if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0) {
                            loadAdMobBanner(false);
                        } else {
                            loadStartAppBanner();
                        }
                    }
                } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 3) {
                    if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                        loadFacebookBanner(false);
                    } else {
                        loadStartAppBanner();
                    }
                } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 4) {
                    if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0) {
                        loadAdMobBanner(false);
                    } else {
                        loadStartAppBanner();
                    }
                } else {
                    loadStartAppBanner();
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a new Facebook banner and attaches it to the container before the load completes.
     * facebookBannerListener later marks it loaded and tags the container, or on error tears it
     * down and falls back. Height is 90 on tablets (R.bool.is_tablet) and 50 otherwise.
     */
    private void loadFacebookBanner(boolean isRetry) {
        // Cleared at the start of each load; only a listener's success callback sets it back to
        // true.
        bannerLoaded = false;
        // The lookup and the layer-type change happen once; later loads reuse the stored
        // container.
        if (bannerContainer == null) {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                // Software rendering is forced on exactly API 21 or on any device whose model name
                // contains "nexus". A failure here is logged and loading continues.
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // A null tag marks that no network's banner has loaded yet.
        if (bannerContainer != null) bannerContainer.setTag(null);
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isRetry) {
            facebookBannerView = new com.facebook.ads.AdView(getHostActivity(), AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID"), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else {
            facebookBannerView = new com.facebook.ads.AdView(getHostActivity(), AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID"), isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        facebookBannerView.setAdListener(facebookBannerListener);
        facebookBannerView.loadAd();
        if (bannerContainer != null) {
            // Whatever view was there before, such as an old banner, a native ad or a StartApp
            // banner, is removed so the container holds only the new view. A container hidden by
            // an earlier failure is shown again.
            bannerContainer.removeAllViews();
            bannerContainer.addView(facebookBannerView);
            if (bannerContainer.getVisibility() == View.GONE)
                bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * AdMob counterpart of loadFacebookBanner with the same container handling;
     * adMobBannerListener reports the outcome.
     */
    private void loadAdMobBanner(boolean isRetry) {
        bannerLoaded = false;
        if (bannerContainer == null) {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (bannerContainer != null) bannerContainer.setTag(null);
        adMobBannerView = new AdView(getHostActivity());
        adMobBannerView.setAdUnitId(AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID"));
        // A retry requests BANNER, a first load SMART_BANNER.
        if (isRetry) {
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        } else {
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        }
        adMobBannerView.setAdListener(adMobBannerListener);
        // The four device IDs held in AppShareHelper are registered as test devices for this
        // request, so those devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AppShareHelper.firstTestDeviceId)
                .addTestDevice(AppShareHelper.secondTestDeviceId)
                .addTestDevice(AppShareHelper.thirdTestDeviceId)
                .addTestDevice(AppShareHelper.fourthTestDeviceId)
                .build();
        adMobBannerView.loadAd(adRequest);
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(adMobBannerView);
            if (bannerContainer.getVisibility() == View.GONE)
                bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * StartApp banner, the last step of every banner fallback chain. Unlike the other loaders it
     * looks the container up on every call and forces software rendering on API 21 and later, not
     * only on API 21. The "Start App" tag is set as soon as the view is added, not when the ad
     * arrives.
     */
    private void loadStartAppBanner() {
        bannerLoaded = false;
        bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
        try {
            boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
            if (isLollipopOrLater || isNexus) {
                bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (bannerContainer != null) bannerContainer.setTag(null);
        Banner startAppBanner = new Banner(getHostActivity());
        startAppBanner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                try {
                    Logger.log(logTag, "loadStartAppBanner:onReceiveAd");
                    // Only this callback marks the StartApp banner loaded; it also reports the
                    // display to AnalyticsTracker.
                    bannerLoaded = true;
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Add Displayed");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                try {
                    Logger.log(logTag, "loadStartAppBanner:onFailedToReceiveAd");
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Failed To ReceiveAd");
                    // After a StartApp failure the container is emptied and hidden, and no other
                    // network is tried.
                    bannerLoaded = false;
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                        bannerContainer.setTag(null);
                        if (bannerContainer.getVisibility() == View.VISIBLE)
                            bannerContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    Logger.log(logTag, "loadStartAppBanner:onClick");
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Banner Add Clicked");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(startAppBanner);
            bannerContainer.setTag("Start App");
            if (bannerContainer.getVisibility() == View.GONE)
                bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers a Facebook native ad for add_data 1, 2 and 3 when a Facebook native ID is
     * configured. Every other case, including value 4 and unknown values, calls loadBannerAd. A
     * native failure also calls loadBannerAd, so the banner chain is the fallback either way.
     */
    public void loadNativeOrBannerAd() {
        if (AdManager.canAdRewardVideoImpressionsInterval(getHostActivity(), logTag)) {
            Logger.log(logTag, "ADD_DATA:" + AppUtils.getInt(getHostActivity(), "add_data", 2));
            if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 1
                    ||
                    AppUtils.getInt(getHostActivity(), "add_data", 2) == 2
                    ||
                    AppUtils.getInt(getHostActivity(), "add_data", 2) == 3) {
                if (AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_ID").length() != 0) {
                    loadFacebookNativeAd();
                } else {
                    loadBannerAd();
                }
            } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 4) {
                loadBannerAd();
            } else {
                loadBannerAd();
            }
        }
    }

    /**
     * Requests a Facebook native ad and renders it with NativeAdView's HEIGHT_100 template into
     * the shared container. Unlike the banner loaders, it leaves bannerLoaded and the container
     * tag untouched.
     */
    private void loadFacebookNativeAd() {
        Logger.log(logTag, "LoadFacebookNativeAd : ");
        if (bannerContainer == null) {
            bannerContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean isNexus = android.os.Build.MODEL.toLowerCase().contains("nexus");
                if (isLollipop || isNexus) {
                    bannerContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        facebookNativeAd = new NativeAd(this, AppUtils.getString(getHostActivity(), "facebook_native_id", "YOUR_FACEBOOK_NATIVE_ID"));
        facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    Logger.log(logTag, "LoadFacebookNativeAd : onAdError" + adError.getErrorMessage());
                    Logger.log(logTag, "LoadFacebookNativeAd : onAdError" + adError.getErrorCode());
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Native Failed To ReceiveAd");
                    // On error the native ad is unregistered, destroyed and dropped and the
                    // container is hidden. loadBannerAd then applies the AdManager check and the
                    // banner network choice again.
                    if (facebookNativeAd != null) {
                        facebookNativeAd.unregisterView();
                        facebookNativeAd.destroy();
                        facebookNativeAd = null;
                    }
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                        bannerContainer.setVisibility(View.GONE);
                    }
                    loadBannerAd();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(logTag, "LoadFacebookNativeAd : onAdsLoaded");
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Native Install Add Displayed");
                    // The ad is unregistered from any earlier view before NativeAdView.render
                    // builds a new one. That view is appended to the container, which is then made
                    // visible.
                    if (facebookNativeAd != null) {
                        facebookNativeAd.unregisterView();
                    }
                    View adView = NativeAdView.render(getHostActivity(), facebookNativeAd, NativeAdView.Type.HEIGHT_100);
                    bannerContainer.addView(adView);
                    bannerContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    Logger.log(logTag, "LoadFacebookNativeAd:onAdClicked");
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Native Add Clicked");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media as part of the load.
        facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    protected void onResume() {
        // AdMob and StartApp are resumed after the superclass, each in its own try so a failure in
        // one does not skip the other.
        super.onResume();
        try {
            if (adMobBannerView != null) adMobBannerView.resume();
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (startAppAd != null) startAppAd.onResume();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onPause() {
        // The AdMob banner is paused before super.onPause, and StartApp after it.
        try {
            if (adMobBannerView != null) adMobBannerView.pause();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
        try {
            if (startAppAd != null) startAppAd.onPause();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // StartApp writes its state into the same bundle after the superclass has written its own.
        super.onSaveInstanceState(outState);
        try {
            if (startAppAd != null) startAppAd.onSaveInstanceState(outState);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // StartApp reads its state from the bundle before the superclass restore runs.
        try {
            if (startAppAd != null) startAppAd.onRestoreInstanceState(state);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Native ad from loadFacebookNativeAd; null after an error or onDestroy.
     */
    private NativeAd facebookNativeAd;
    /**
     * Facebook interstitial, set to null on dismiss, click or error. A later call reuses it only
     * if it is still held and reports isAdLoaded.
     */
    private InterstitialAd facebookInterstitialAd;
    /**
     * Single listener shared by every Facebook banner. Success writes false to
     * "previous_load_banner_add_data" so the next alternating load picks AdMob. Errors destroy the
     * view, empty and hide the container, then choose a fallback by retryingBanner.
     */
    private com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {
        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.log(logTag, "adFacebookListener:onLoggingImpression");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                Logger.log(logTag, "adFacebookListener:onError" + adError.getErrorMessage());
                bannerLoaded = false;
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Failed To ReceiveAd");
                if (facebookBannerView != null) {
                    facebookBannerView.destroy();
                    facebookBannerView = null;
                }
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.setTag(null);
                    if (bannerContainer.getVisibility() == View.VISIBLE)
                        bannerContainer.setVisibility(View.GONE);
                }
                // The first failure of either network retries Facebook once. After that, add_data
                // 2 with an AdMob ID moves to AdMob and anything else ends at StartApp. With
                // add_data 2, a failed Facebook load and a failed Facebook retry lead to AdMob. If
                // AdMob also fails, its listener sees retryingBanner true and add_data not 1, so
                // StartApp loads.
                if (!retryingBanner) {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Retry");
                    retryingBanner = true;
                    loadFacebookBanner(true);
                } else {
                    if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 2) {
                        if (AppUtils.getString(getHostActivity(), "google_banner_id", "YOUR_ADMOB_BANNER_ID").length() != 0) {
                            retryingBanner = true;
                            loadAdMobBanner(true);
                        } else {
                            loadStartAppBanner();
                        }
                    } else {
                        loadStartAppBanner();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                Logger.log(logTag, "adFacebookListener:onAdLoaded");
                AppUtils.putBoolean(getHostActivity(), "previous_load_banner_add_data", false);
                bannerLoaded = true;
                if (bannerContainer != null) bannerContainer.setTag("Facebook");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            try {
                Logger.log(logTag, "adFacebookListener:onAdClicked");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Banner Add Clicked");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Set by the first banner failure of either network and shared by both listeners; nothing in
     * this class resets it. Each activity instance therefore retries at most once before moving
     * across networks.
     */
    private boolean retryingBanner = false;
    /**
     * AdMob mirror of facebookBannerListener. Success writes true to
     * "previous_load_banner_add_data", so the next alternating load picks Facebook.
     */
    private AdListener adMobBannerListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            try {
                Logger.log(logTag, "adGoogleListener:onAdFailedToLoad" + i);
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Failed To ReceiveAd");
                bannerLoaded = false;
                if (adMobBannerView != null) {
                    adMobBannerView.destroy();
                    adMobBannerView = null;
                }
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.setTag(null);
                    if (bannerContainer.getVisibility() == View.VISIBLE)
                        bannerContainer.setVisibility(View.GONE);
                }
                // The first failure retries AdMob with the BANNER size. Afterwards add_data 1 with
                // a Facebook ID moves to Facebook, and anything else ends at StartApp. With
                // add_data 1, a failed AdMob load and a failed retry lead to Facebook; a Facebook
                // failure then goes to StartApp because add_data is not 2.
                if (!retryingBanner) {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Retry");
                    retryingBanner = true;
                    loadAdMobBanner(true);
                } else {
                    if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 1) {
                        if (AppUtils.getString(getHostActivity(), "facebook_banner_id", "YOUR_FACEBOOK_BANNER_ID").length() != 0) {
                            retryingBanner = true;
                            loadFacebookBanner(true);
                        } else {
                            loadStartAppBanner();
                        }
                    } else {
                        loadStartAppBanner();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                Logger.log(logTag, "adGoogleListener:onAdLoaded");
                AppUtils.putBoolean(getHostActivity(), "previous_load_banner_add_data", true);
                bannerLoaded = true;
                if (bannerContainer != null) bannerContainer.setTag("Admob");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {
                Logger.log(logTag, "adGoogleListener:onAdOpened");
                // Opening the banner's landing content is what gets reported as a banner click.
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Banner Add Clicked");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }


        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Logger.log(logTag, "adGoogleListener:onAdLeftApplication");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            Logger.log(logTag, "adGoogleListener:onAdImpression");

        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            Logger.log(logTag, "adGoogleListener:onAdClosed");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            Logger.log(logTag, "adGoogleListener:onAdClicked");
        }
    };

    private boolean bannerLoaded = false;
    /**
     * Starts true, so the first run of hideBannerRunnable with rotation on shows the banner
     * instead of hiding it.
     */
    private boolean bannerHidden = true;
    /**
     * Copied from "rotate_data" each time loadBannerAd runs.
     */
    private boolean rotating = false;
    // Toggles the banner container visibility while rotation is enabled
    protected Runnable hideBannerRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace with rotation on: a run that finds bannerHidden false hides the container and
            // reposts itself 3000 ms later. That run finds bannerHidden true, shows the container
            // and does not repost, so each outside post gives one three-second gap. With rotation
            // off, a run only shows the container.
            if (!rotating) {
                bannerHidden = false;
                if (bannerContainer != null && bannerContainer.getVisibility() == View.GONE)
                    bannerContainer.setVisibility(View.VISIBLE);
            } else {
                if (!bannerHidden) {
                    bannerHidden = true;
                    if (bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE)
                        bannerContainer.setVisibility(View.GONE);
                    handler.postDelayed(hideBannerRunnable, 3000);
                } else {
                    bannerHidden = false;
                    if (bannerContainer != null && bannerContainer.getVisibility() == View.GONE)
                        bannerContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // The runnable is removed first so it cannot touch the container after the field is
        // nulled. Each ad object is then released and nulled, and a visible progress dialog is
        // dismissed. All of this shares one try, so an exception skips the remaining releases, but
        // super.onDestroy still runs.
        try {
            handler.removeCallbacks(hideBannerRunnable);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
                bannerContainer = null;
            }
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
            if (adMobBannerView != null) {
                adMobBannerView.destroy();
                adMobBannerView = null;
            }
            if (facebookNativeAd != null) {
                facebookNativeAd.destroy();
                facebookNativeAd = null;
            }
            if (facebookInterstitialAd != null) {
                facebookInterstitialAd.destroy();
                facebookInterstitialAd = null;
            }
            if (adMobInterstitialAd != null) {
                adMobInterstitialAd = null;
            }
            showProgressDialog(false, false);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
        try {
            // Runtime.gc only requests a collection; the outcome is up to the VM.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    /**
     * Counts this call as an ad opportunity and loads and shows a non-direct interstitial when the
     * network, AdManager.canShowAd and the impression interval all allow it. The counter is raised
     * only when the network is up, and before canShowAd is asked, so the current call counts
     * toward the threshold.
     */
    public void processAd() {
        if (AdManager.canAdRewardVideoImpressionsInterval(getHostActivity(), logTag)) {
            Logger.log(logTag, "processAd");
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                AdManager.incrementAdCounter(getHostActivity());
                if (AdManager.canShowAd(getHostActivity())) {
                    Logger.log(logTag, "canShowAd");
                    if (AdManager.canAdImpressionsInterval(getHostActivity(), logTag)) {
                        loadInterstitialAd(false);
                    }
                }
            }
        }
    }

    /**
     * Direct counterpart of processAd. The direct counter is raised before the network check, so
     * offline calls count too. With isDirect true, a shown interstitial resets AdManager's ad
     * counter, and the dialog follows "direct_add_progress".
     */
    private void processDirectAd() {
        if (AdManager.canAdRewardVideoImpressionsInterval(getHostActivity(), logTag)) {
            Logger.log(logTag, "processDirectAd");
            AdManager.incrementDirectCounter(getHostActivity());
            if (AppUtils.isNetworkAvailable(getHostActivity()) && AdManager.canShowDirectAd(getHostActivity())) {
                Logger.log(logTag, "canShowDirectAd");
                if (AdManager.canAdImpressionsInterval(getHostActivity(), logTag)) {
                    loadInterstitialAd(true);
                }
            }
        }
    }

    /**
     * Entry point with no navigation attached. direct_position 0 (default 3) routes to the regular
     * counter in processAd. Any other position runs the direct counter path when "direct_add" is
     * off. When it is on, this method does nothing, because showDirectAd and startActivityWithAd
     * handle that case.
     */
    public void processDirectAdIfNeeded() {
        if (AdManager.canAdRewardVideoImpressionsInterval(getHostActivity(), AdManager.directAdTag)) {
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                if (!AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                    if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                        processAd();
                    } else {
                        processDirectAd();
                    }
                } else {
                    if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                        processAd();
                    }
                }
            }
        }
    }

    /**
     * Reports true when AdManager's first check refuses, when the impression interval blocks a due
     * ad, or when the direct counter is not yet due, after asking MyApplication to preload. It
     * reports false when offline, when "direct_add" is off, or when direct_position is 0. A due ad
     * hands the callback to MyApplication.processDirectAd. A null callback is allowed; on an
     * exception the callback is never called.
     */
    public void showDirectAd(BooleanCallback callback) {
        try {
            if (AdManager.canAdRewardVideoImpressionsInterval(getHostActivity(), AdManager.directAdTag)) {
                if (AppUtils.isNetworkAvailable(getHostActivity())) {
                    if (AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                        if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                            if (callback != null) callback.onResult(false);
                        } else {
                            Logger.log(AdManager.directAdTag, "processDirectAd: increment counter");
                            // The direct counter advances on every call that reaches this point,
                            // before canShowDirectAd decides.
                            AdManager.incrementDirectCounter(getHostActivity());
                            if (AdManager.canShowDirectAd(getHostActivity())) {
                                if (AdManager.canAdImpressionsInterval(getHostActivity(), AdManager.directAdTag)) {
                                    ((MyApplication) getHostActivity().getApplicationContext()).processDirectAd(callback);
                                } else {
                                    if (callback != null) callback.onResult(true);
                                }
                            } else {
                                ((MyApplication) getHostActivity().getApplicationContext()).checkPreLoadInterstitialAd();
                                // Not due yet: an interstitial preload has been requested from
                                // MyApplication, and the caller may continue.
                                if (callback != null) callback.onResult(true);
                            }
                        }
                    } else {
                        if (callback != null) callback.onResult(false);
                    }
                } else {
                    if (callback != null) callback.onResult(false);
                }
            } else {
                if (callback != null) callback.onResult(true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Launches intent for a result on activity, following the same decision tree as showDirectAd.
     * When a direct ad is due, the launch waits for MyApplication.processDirectAd's callback;
     * every other branch launches at once. With a null intent or activity, direct_position 0 falls
     * back to processAd and "direct_add" off falls back to processDirectAdIfNeeded; elsewhere
     * nothing is launched. An exception is logged and also prevents the launch.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            if (com.hd.fashion.ads.AdManager.canAdRewardVideoImpressionsInterval(getHostActivity(), logTag)) {
                if (AppUtils.isNetworkAvailable(getHostActivity())) {
                    if (AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                        if (AppUtils.getInt(getHostActivity(), "direct_position", 3) == 0) {
                            if (intent != null && activity != null) {
                                activity.startActivityForResult(intent, requestCode);
                            } else {
                                processAd();
                            }
                        } else {
                            Logger.log(logTag, "processDirectAd: increment counter");
                            com.hd.fashion.ads.AdManager.incrementDirectCounter(getHostActivity());
                            if (com.hd.fashion.ads.AdManager.canShowDirectAd(getHostActivity())) {
                                if (com.hd.fashion.ads.AdManager.canAdImpressionsInterval(getHostActivity(), logTag)) {
                                    ((MyApplication) getHostActivity().getApplicationContext()).processDirectAd(new BooleanCallback() {
                                        @Override
                                        public void onResult(boolean finished) {
                                            // The finished value is ignored; the activity launches
                                            // whenever the direct-ad flow reports back.
                                            if (intent != null && activity != null) {
                                                activity.startActivityForResult(intent, requestCode);
                                            }
                                        }
                                    });
                                } else {
                                    if (intent != null && activity != null) {
                                        activity.startActivityForResult(intent, requestCode);
                                    }
                                }
                            } else {
                                ((MyApplication) getHostActivity().getApplicationContext()).checkPreLoadInterstitialAd();
                                if (intent != null && activity != null) {
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }
                        }
                    } else {
                        if (intent != null && activity != null) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            processDirectAdIfNeeded();
                        }
                    }
                } else {
                    if (intent != null && activity != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            } else {
                if (intent != null && activity != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Asks MyApplication to preload an interstitial when direct ads are on, direct_position is not
     * 0 and the network is up, so a later direct ad can show without a wait. Unlike the other
     * entry points it does not consult AdManager.
     */
    public void preloadDirectAd() {
        try {
            if (AppUtils.getBoolean(getHostActivity(), "direct_add", false)) {
                if (AppUtils.getInt(getHostActivity(), "direct_position", 3) != 0) {
                    if (AppUtils.isNetworkAvailable(getHostActivity())) {
                        ((MyApplication) getHostActivity().getApplicationContext()).preLoadInterstitialAd();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Interstitial counterpart of loadBannerAd's network choice, using the interstitial IDs and
     * "previous_load_add_data". When no usable ID exists, an AdManager error counter is raised and
     * showBackPressAd picks a StartApp ad. Values 1 and 2 raise incrementDirectAdError, 3 the
     * Facebook counter and 4 the Google counter. Other values go straight to StartApp without a
     * counter.
     */
    private void loadInterstitialAd(final boolean isDirect) {
        try {
            Logger.log(logTag, "loadInterstitialAd");
            if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 1) {
                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0 && AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                    if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", false)) {
                        // Both the success and the failure of a network hand the next turn to the
                        // other: Facebook writes false and AdMob writes true in every outcome.
                        if (AppUtils.getBoolean(getHostActivity(), "previous_load_add_data", true)) {
                            loadFacebookInterstitialAd(isDirect, false);
                        } else {
                            loadGoogleInterstitialAd(isDirect, false);
                        }
                    } else {
                        loadGoogleInterstitialAd(isDirect, false);
                    }
                } else {
                    if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                        loadGoogleInterstitialAd(isDirect, false);
                    } else if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                        loadFacebookInterstitialAd(isDirect, false);
                    } else {
                        AdManager.incrementDirectAdError(getHostActivity());
                        showBackPressAd();
                    }
                }
            } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 2) {
                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0 && AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                    if (AppUtils.getBoolean(getHostActivity(), "check_previous_load_add_data", false)) {
                        if (AppUtils.getBoolean(getHostActivity(), "previous_load_add_data", true)) {
                            loadFacebookInterstitialAd(isDirect, false);
                        } else {
                            loadGoogleInterstitialAd(isDirect, false);
                        }
                    } else {
                        loadFacebookInterstitialAd(isDirect, false);
                    }
                } else {
                    if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                        loadFacebookInterstitialAd(isDirect, false);
                    } else if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                        loadGoogleInterstitialAd(isDirect, false);
                    } else {
                        AdManager.incrementDirectAdError(getHostActivity());
                        showBackPressAd();
                    }
                }
            } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 3) {
                if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                    loadFacebookInterstitialAd(isDirect, false);
                } else {
                    AdManager.incrementFacebookDirectAdError(getHostActivity());
                    showBackPressAd();
                }
            } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 4) {
                if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                    loadGoogleInterstitialAd(isDirect, false);
                } else {
                    AdManager.incrementGoogleDirectAdError(getHostActivity());
                    showBackPressAd();
                }
            } else {
                showBackPressAd();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * One ProgressDialog is created lazily with the please_wait text and reused. Its cancelable
     * flag is read from "set_cancelable" (default true) only at creation. Showing depends on
     * "direct_add_progress" for direct ads and "show_progress" otherwise, both default true.
     * Hiding dismisses only a visible dialog and drops it, so the next show builds a new one.
     */
    private void showProgressDialog(boolean show, boolean isDirect) {
        if (show) {
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AppUtils.getDialogContext(getHostActivity()));
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(AppUtils.getBoolean(getHostActivity(), "set_cancelable", true));
                }
                if (isDirect) {
                    if (AppUtils.getBoolean(getHostActivity(), "direct_add_progress", true))
                        progressDialog.show();
                } else {
                    if (AppUtils.getBoolean(getHostActivity(), "show_progress", true))
                        progressDialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Shows a held, already-loaded Facebook interstitial at once. Otherwise it shows the progress
     * dialog, creates a new ad and shows it from onAdLoaded. Every show writes false to
     * "previous_load_add_data", stores the current time under "previous_load_add_timemills" and,
     * for direct ads, resets AdManager's ad counter.
     */
    private void loadFacebookInterstitialAd(final boolean isDirect, final boolean isRetry) {
        Logger.log(logTag, "loadFacebookInterstitialAd isRetry:" + isRetry);
        if ((facebookInterstitialAd != null) && facebookInterstitialAd.isAdLoaded()) {
            try {
                Logger.log(logTag, "loadFacebookInterstitialAd:interstitialAd already loaded");
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
            if (isDirect) {
                com.hd.fashion.ads.AdManager.resetAdCounter(getHostActivity());
            }
            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
            facebookInterstitialAd.show();
        } else {
            Logger.log(logTag, "loadFacebookInterstitialAd:interstitialAd new loaded");
            showProgressDialog(true, isDirect);
            facebookInterstitialAd = new InterstitialAd(this, AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID"));
            facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                    Logger.log(logTag, "loadFacebookInterstitialAd:onLoggingImpression");
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Logger.log(logTag, "loadFacebookInterstitialAd:onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Logger.log(logTag, "loadFacebookInterstitialAd:onInterstitialDismissed");
                    // Dismissing drops the ad, so the next call loads a new one.
                    showProgressDialog(false, isDirect);
                    if (facebookInterstitialAd != null) {
                        facebookInterstitialAd.destroy();
                        facebookInterstitialAd = null;
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        Logger.log(logTag, "loadFacebookInterstitialAd:onError" + adError.getErrorMessage());
                        showProgressDialog(false, isDirect);
                        if (facebookInterstitialAd != null) {
                            facebookInterstitialAd.destroy();
                            facebookInterstitialAd = null;
                        }
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Failed To ReceiveAd");
                        AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
                        // A first attempt always counts a Facebook error. A retry counts one only
                        // when it reaches the final branch below.
                        if (!isRetry) {
                            Logger.log(com.hd.fashion.ads.AdManager.directAdTag, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                            com.hd.fashion.ads.AdManager.incrementFacebookDirectAdError(getHostActivity());
                        }
                        // With add_data 1, every Facebook failure, retry or not, goes to AdMob as
                        // a retry. With add_data 2, a Facebook failure leads to an AdMob retry. If
                        // that fails, AdMob's listener tries Facebook again, because value 2
                        // ignores isRetry there. That second Facebook failure reaches the final
                        // branch and showBackPressAd.
                        if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 1 || (AppUtils.getInt(getHostActivity(), "add_data", 2) == 4 && !isRetry)) {
                            if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                                loadGoogleInterstitialAd(isDirect, true);
                            } else {
                                com.hd.fashion.ads.AdManager.incrementGoogleDirectAdError(getHostActivity());
                                showBackPressAd();
                            }
                        } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 2 && !isRetry) {
                            if (AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID").length() != 0) {
                                loadGoogleInterstitialAd(isDirect, true);
                            } else {
                                com.hd.fashion.ads.AdManager.incrementGoogleDirectAdError(getHostActivity());
                                showBackPressAd();
                            }
                        } else {
                            if (isRetry) {
                                Logger.log(com.hd.fashion.ads.AdManager.directAdTag, "!!!!! incrementFacebookDirectAdError !!!!!!!!!!");
                                com.hd.fashion.ads.AdManager.incrementFacebookDirectAdError(getHostActivity());
                            }
                            showBackPressAd();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        Logger.log(logTag, "loadFacebookInterstitialAd:onAdLoaded");
                        // The dialog is dismissed before the ad is shown; loading and showing
                        // happen in the same pass.
                        showProgressDialog(false, isDirect);
                        if (facebookInterstitialAd != null) {
                            if (facebookInterstitialAd.isAdLoaded()) {
                                try {
                                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Displayed");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                                Logger.log(logTag, "interstitialAd loaded");
                                AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", false);
                                if (isDirect) {
                                    com.hd.fashion.ads.AdManager.resetAdCounter(getHostActivity());
                                }
                                AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                                facebookInterstitialAd.show();
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    try {
                        Logger.log(logTag, "loadFacebookInterstitialAd:onAdClicked");
                        // A click drops the ad the same way a dismiss does.
                        showProgressDialog(false, isDirect);
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Facebook", "Interstitial Add Clicked");
                        if (facebookInterstitialAd != null) {
                            facebookInterstitialAd.destroy();
                            facebookInterstitialAd = null;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            facebookInterstitialAd.loadAd();
        }
    }

    /**
     * AdMob interstitial; its listener never nulls it, so later calls decide by isLoaded whether
     * to show it again or build a new one.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    private ProgressDialog progressDialog;

    /**
     * AdMob counterpart of loadFacebookInterstitialAd. A show writes true to
     * "previous_load_add_data", and so does a failed load, so the next alternating choice is
     * Facebook either way.
     */
    private void loadGoogleInterstitialAd(final boolean isDirect, final boolean isRetry) {
        Logger.log(logTag, "loadGoogleInterstitialAd isRetry:" + isRetry);
        if (adMobInterstitialAd != null && adMobInterstitialAd.isLoaded()) {
            Logger.log(logTag, "loadGoogleInterstitialAd:Ad Already Loaded");
            try {
                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Displayed");
            } catch (Exception e) {
                Logger.logException(e);
            }
            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
            if (isDirect) {
                com.hd.fashion.ads.AdManager.resetAdCounter(getHostActivity());
            }
            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
            adMobInterstitialAd.show();
        } else {
            Logger.log(logTag, "loadGoogleInterstitialAd:Start Ad Loading");
            showProgressDialog(true, isDirect);
            adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitialAd.setAdUnitId(AppUtils.getString(getHostActivity(), "google_interstitial_id", "YOUR_ADMOB_INTERSTITIAL_ID"));
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AppShareHelper.firstTestDeviceId)
                    .addTestDevice(AppShareHelper.secondTestDeviceId)
                    .addTestDevice(AppShareHelper.thirdTestDeviceId)
                    .addTestDevice(AppShareHelper.fourthTestDeviceId)
                    .build();
            adMobInterstitialAd.loadAd(adRequest);
            adMobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        Logger.log(logTag, "loadGoogleInterstitialAd:onAdLoaded");
                        showProgressDialog(false, isDirect);
                        if (adMobInterstitialAd.isLoaded()) {
                            try {
                                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Displayed");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
                            if (isDirect) {
                                com.hd.fashion.ads.AdManager.resetAdCounter(getHostActivity());
                            }
                            Logger.log(logTag, "loadGoogleInterstitialAd:onAdLoaded show");
                            AppUtils.putLong(getHostActivity(), "previous_load_add_timemills", System.currentTimeMillis());
                            adMobInterstitialAd.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        Logger.log(logTag, "loadGoogleInterstitialAd:onAdOpened");
                        // Any progress dialog still showing is dismissed here, and opening is
                        // reported as the interstitial click event.
                        showProgressDialog(false, isDirect);
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Add Clicked");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Logger.log(logTag, "loadGoogleInterstitialAd:onAdClicked");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.log(logTag, "loadGoogleInterstitialAd:onAdClosed");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Logger.log(logTag, "loadGoogleInterstitialAd:onAdImpression");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Logger.log(logTag, "loadGoogleInterstitialAd:onAdLeftApplication");

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        Logger.log(logTag, "loadGoogleInterstitialAd:onAdFailedToLoad >>" + i);
                        showProgressDialog(false, isDirect);
                        AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Admob", "Interstitial Failed To ReceiveAd");
                        AppUtils.putBoolean(getHostActivity(), "previous_load_add_data", true);
                        // A first attempt always counts a Google error; a retry counts one only in
                        // the final branch.
                        if (!isRetry) {
                            Logger.log(com.hd.fashion.ads.AdManager.directAdTag, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                            com.hd.fashion.ads.AdManager.incrementGoogleDirectAdError(getHostActivity());
                        }
                        // add_data 2 sends every AdMob failure to Facebook as a retry, while
                        // values 3 and 1 do so only for a first attempt. With add_data 1, a failed
                        // AdMob load leads to a Facebook retry. If that fails, Facebook's listener
                        // returns to AdMob as a retry, and this failure matches neither test and
                        // ends in showBackPressAd.
                        if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 2 || (AppUtils.getInt(getHostActivity(), "add_data", 2) == 3 && !isRetry)) {
                            if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                                loadFacebookInterstitialAd(isDirect, true);
                            } else {
                                com.hd.fashion.ads.AdManager.incrementFacebookDirectAdError(getHostActivity());
                                showBackPressAd();
                            }
                        } else if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 1 && !isRetry) {
                            if (AppUtils.getString(getHostActivity(), "facebook_interstitial_id", "YOUR_FACEBOOK_INTERSTITIAL_ID").length() != 0) {
                                loadFacebookInterstitialAd(isDirect, true);
                            } else {
                                com.hd.fashion.ads.AdManager.incrementFacebookDirectAdError(getHostActivity());
                                showBackPressAd();
                            }
                        } else {
                            if (isRetry) {
                                Logger.log(com.hd.fashion.ads.AdManager.directAdTag, "!!!!! incrementGoogleDirectAdError !!!!!!!!!!");
                                com.hd.fashion.ads.AdManager.incrementGoogleDirectAdError(getHostActivity());
                            }
                            showBackPressAd();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Last resort when no AdMob or Facebook interstitial can be shown. For add_data 1 to 4,
     * AppShareHelper.randomAdLoadFlag chooses between a StartApp interstitial and
     * startAppAd.onBackPressed. Other values also use the day count between
     * "last_user_update_data" (default AppShareHelper.releaseDate) and today. At least one day
     * lets the random flag choose a rewarded video in place of the interstitial.
     */
    private void showBackPressAd() {
        String lastUpdate = AppUtils.getString(getHostActivity(), "last_user_update_data", AppShareHelper.releaseDate);
        String updateDate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Both dates are kept as dd-MM-yyyy and converted to yyyy-MM-dd before
        // AppUtils.getDaysDifference compares them.
        int day_different = AppUtils.getDaysDifference(AppUtils.convertDateFormat(lastUpdate, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(updateDate, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.log(logTag, "last_update:" + lastUpdate);
        Logger.log(logTag, "current_update:" + updateDate);
        Logger.log(logTag, "day_different:" + day_different);
        // Values 1 to 4 never look at the day count, so only other add_data values can reach the
        // rewarded branch.
        if (AppUtils.getInt(getHostActivity(), "add_data", 2) == 2 || AppUtils.getInt(getHostActivity(), "add_data", 2) == 3 || AppUtils.getInt(getHostActivity(), "add_data", 2) == 1 || AppUtils.getInt(getHostActivity(), "add_data", 2) == 4) {
            if (AppShareHelper.randomAdLoadFlag(getHostActivity())) {
                loadStartAppInterstitialForHost();
            } else {
                if (startAppAd != null) {
                    startAppAd.onBackPressed();
                }
            }
        } else {
            // A received rewarded video stores today under "last_user_update_data". Later calls
            // that day see a count below one and take the else branch below.
            if (day_different >= 1) {
                if (AppShareHelper.randomAdLoadFlag(getHostActivity())) {
                    if (startAppAd != null) {
                        startAppAd.onBackPressed();
                    }
                } else {
                    loadStartAppRewardedForHost();
                }
            } else {
                if (AppShareHelper.randomAdLoadFlag(getHostActivity())) {
                    loadStartAppInterstitialForHost();
                } else {
                    if (startAppAd != null) {
                        startAppAd.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Loads a StartApp ad in AUTOMATIC mode on the shared startAppAd and shows it as soon as it
     * arrives. A failure is only logged and tracked, with no further fallback.
     */
    protected void loadStartAppInterstitialForHost() {
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // A received ad that is not ready is not shown.
                if (startAppAd.isReady()) {
                    try {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                Logger.log(logTag, "loadStartAppFullScreenAd: adHidden");
                            }

                            @Override
                            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                Logger.log(logTag, "loadStartAppFullScreenAd: adDisplayed");
                                AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Add Displayed");

                            }

                            @Override
                            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                                try {
                                    Logger.log(logTag, "loadStartAppFullScreenAd: adClicked");
                                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Add Clicked");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                try {
                                    Logger.log(logTag, "loadStartAppFullScreenAd: adNotDisplayed");
                                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Failed To ReceiveAd");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    Logger.log(logTag, "loadStartAppFullScreenAd: onFailedToReceiveAd");
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Interstitial Failed To ReceiveAd");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    protected void loadStartAppRewardedForHost() {
        // Uses a separate StartAppAd rather than the shared one. On receipt it records today under
        // "last_user_update_data", which keeps showBackPressAd's rewarded branch off for the day,
        // then shows the video. On failure it falls back to loadStartAppInterstitialForHost. Video
        // completion is tracked as "Rewarded Add Clicked".
        final StartAppAd rewardedAd = new StartAppAd(this);
        rewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Rewarded Add Clicked");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Rewarded Add Displayed");
                    String updateDate = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                    AppUtils.putString(getHostActivity(), "last_user_update_data", "" + updateDate);
                    rewardedAd.showAd();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    AnalyticsTracker.trackEvent(getHostActivity(), "Google Play Store", "Start App", "Rewarded Failed To ReceiveAd");
                    loadStartAppInterstitialForHost();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int storageRequestCode) {
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // denial marked don't-ask-again. This stored flag tells those two cases apart.
        boolean firstTimePermission = AppUtils.getBoolean(getHostActivity(), "firstTimePermission", true);
        // A true rationale means an earlier denial without don't-ask-again, so only that
        // permission is requested again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storageRequestCode);

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    storageRequestCode);
        } else {
            if (firstTimePermission) {
                // The flag is cleared before the request, so later calls reach the app's own
                // rationale dialog even if the first system prompt was dismissed.
                AppUtils.putBoolean(getHostActivity(), "firstTimePermission", false);
                ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        storageRequestCode);
            } else {
                permissionHelper.showPermissionRationale(getHostActivity());
            }
        }
    }

    /**
     * Below API 23 storage permissions are granted at install, so true is returned without a
     * check. From API 23 both write and read must be granted; read is checked only when write
     * passes.
     */
    public boolean hasStoragePermissions() {
        boolean success = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                success = false;
            } else {
                if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                }
            }
        }
        return success;
    }
}
