package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told about every touch that a MultiTouchListener receives, before it moves the view.
 */
public interface TouchEventCallback {
    void onTouchEvent(View view, MotionEvent event);
}
