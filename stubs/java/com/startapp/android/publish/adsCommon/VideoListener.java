// Stand-in for StartApp's com.startapp.android.publish.adsCommon.VideoListener.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {

    void onVideoCompleted();
}
