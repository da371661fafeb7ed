// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView: renders a native ad as an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {

    public enum Type {HEIGHT_100}

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new FrameLayout(context);
    }
}
