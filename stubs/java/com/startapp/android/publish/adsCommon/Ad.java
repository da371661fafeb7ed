// Stand-in for StartApp's com.startapp.android.publish.adsCommon.Ad: any ad object the listeners are told about.
package com.startapp.android.publish.adsCommon;

public interface Ad {
}
