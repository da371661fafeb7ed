// Stand-in for StartApp's com.startapp.android.publish.adsCommon.StartAppSDK; no ad network is contacted.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
