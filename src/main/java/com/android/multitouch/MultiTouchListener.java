package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales and rotates it with two, through its
 * translation, scale and rotation properties. Each gesture can be switched off on its own. Finger
 * positions are taken in the parent's coordinates, so the view's own transform does not feed back
 * into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private final TouchEventCallback callback;
    private boolean translateEnabled = true;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;

    private int lastCount;
    private float lastX, lastY, lastSpan, lastAngle;

    /**
     * The callback may be null.
     */
    public MultiTouchListener(TouchEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (callback != null) callback.onTouchEvent(view, event);

        // Up to two fingers count; the one being lifted is left out.
        int action = event.getActionMasked();
        float[] points = new float[4];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) && i == event.getActionIndex()) continue;
            points[count * 2] = event.getX(i);
            points[count * 2 + 1] = event.getY(i);
            count++;
        }
        view.getMatrix().mapPoints(points);

        float x = count == 2 ? (points[0] + points[2]) / 2 : points[0];
        float y = count == 2 ? (points[1] + points[3]) / 2 : points[1];
        float span = (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
        float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));

        // A change in the number of fingers starts a new gesture from the current positions.
        if (count > 0 && count == lastCount && action == MotionEvent.ACTION_MOVE) {
            if (translateEnabled) {
                view.setTranslationX(view.getTranslationX() + x - lastX);
                view.setTranslationY(view.getTranslationY() + y - lastY);
            }
            if (count == 2 && scaleEnabled && lastSpan > 0 && span > 0) {
                view.setScaleX(view.getScaleX() * span / lastSpan);
                view.setScaleY(view.getScaleY() * span / lastSpan);
            }
            if (count == 2 && rotateEnabled) {
                view.setRotation(view.getRotation() + angle - lastAngle);
            }
        }
        lastCount = count;
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }

    public boolean isTranslateEnabled() {
        return translateEnabled;
    }

    public void setTranslateEnabled(boolean translateEnabled) {
        this.translateEnabled = translateEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }
}
