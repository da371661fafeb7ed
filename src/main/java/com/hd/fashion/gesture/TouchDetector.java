/*
 * Turns raw MotionEvents into drag, fling and pinch-scale callbacks on a GestureListener. create
 * picks one of three implementations by SDK level, each building on the one before: the base
 * tracks one pointer for drag and fling with a VelocityTracker, the pointer variant reads
 * coordinates from a chosen active pointer, and the scale variant also feeds every event to a
 * ScaleGestureDetector. create is where the listener is set, so a detector made any other way has
 * a null listener and fails on its first callback.
 */
package com.hd.fashion.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

abstract public class TouchDetector {
    GestureListener listener;

    /**
     * Before Eclair the multi-pointer getters are missing, and before Froyo ScaleGestureDetector
     * is missing, so each branch uses the richest class the device supports.
     */
    public static TouchDetector create(Context context, GestureListener l) {
        TouchDetector d;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            d = new BaseTouchDetector(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            d = new PointerTouchDetector(context);
        } else {
            d = new ScaleTouchDetector(context);
        }
        d.listener = l;
        return d;
    }

    /**
     * Only ScaleTouchDetector can return true, and only while a pinch is running; callers can use
     * this to tell a drag from a pinch.
     */
    abstract public boolean isInProgress();
    abstract public boolean onTouchEvent(MotionEvent event);

    public interface GestureListener {
        void onFling(float x, float y, float velocityX, float velocityY);
        void onScale(float scale, float focusX, float focusY);
        void onDrag(float x, float y);
    }

    private static class BaseTouchDetector extends TouchDetector {
        /**
         * Both values come from ViewConfiguration in pixels already scaled for screen density.
         */
        final float minFlingVelocity;
        final float touchSlop;
        /**
         * Last reported drag point. It stays at the down point until dragging starts, so the slop
         * test measures total distance from the first touch, not the step since the previous move.
         */
        float lastX;
        float lastY;
        private VelocityTracker velocityTracker;
        private boolean dragging;

        public BaseTouchDetector(Context context) {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
            touchSlop = viewConfiguration.getScaledTouchSlop();
        }
        /**
         * Overridden by PointerTouchDetector to read the active pointer instead of the first one.
         */
        float getTouchX(MotionEvent ev) {
            return ev.getX();
        }
        float getTouchY(MotionEvent ev) {
            return ev.getY();
        }

        @Override
        public boolean isInProgress() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The action is not masked, so pointer down and up events, which carry index bits,
            // match no case and are ignored here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);

                    lastX = getTouchX(event);
                    lastY = getTouchY(event);
                    dragging = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float x = getTouchX(event);
                    float y = getTouchY(event);

                    float dX = x - lastX;
                    float dY = y - lastY;

                    // Example with touchSlop 16: a move of dX 9, dY 12 is 15 pixels and does not
                    // start a drag; dX 12, dY 16 is 20 pixels, so dragging starts and onDrag gets
                    // the whole 12, 16 from the down point.
                    if (!dragging) {
                        // Use Pythagoras to see if drag length is larger than touch slop
                        dragging = (float) Math.sqrt((dX * dX) + (dY * dY)) >= touchSlop;
                    }

                    if (dragging) {
                        listener.onDrag(dX, dY);
                        lastX = x;
                        lastY = y;
                        // The tracker may be null if a move arrives after a cancel with no new
                        // down.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                }

                // Only the tracker is released; dragging keeps its value, but the next up sends no
                // fling because the tracker is null.
                case MotionEvent.ACTION_CANCEL: {
                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // computeCurrentVelocity(1000) gives pixels per second. A fling fires when the
                    // faster axis reaches minFlingVelocity, and the velocities are negated, so
                    // with vX -800 and vY 200 against a minimum of 50 the listener gets 800 and
                    // -200.
                    if (dragging && velocityTracker != null) {
                        lastX = getTouchX(event);
                        lastY = getTouchY(event);
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();

                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }

                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
            }
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static class PointerTouchDetector extends BaseTouchDetector {
        /**
         * -1 means no active pointer. The index is worked out again for each event, because a
         * pointer's index can change while its id stays the same.
         */
        private int activePointerId = -1;
        private int activePointerIndex = 0;

        public PointerTouchDetector(Context context) {
            super(context);
        }

        @Override
        float getTouchX(MotionEvent ev) {
            try {
                return ev.getX(activePointerIndex);
            } catch (Exception e) {
                return ev.getX();
            }
        }

        @Override
        float getTouchY(MotionEvent ev) {
            try {
                return ev.getY(activePointerIndex);
            } catch (Exception e) {
                return ev.getY();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    activePointerId = event.getPointerId(0);
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    activePointerId = -1;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Pulls out the index of the pointer that went up from the action's index
                    // bits.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                    }
                    break;
                }
            }
            // This runs before the base logic so the base reads the active pointer. With no active
            // pointer id 0 is used. If the index can't be used, getTouchX catches the exception
            // and reads the first pointer instead.
            activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
            return super.onTouchEvent(event);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ScaleTouchDetector extends PointerTouchDetector {
        private final ScaleGestureDetector scaleDetector;
        /**
         * onScaleBegin returns true so the detector accepts the pinch, and onScale returns true so
         * each scale factor is measured from the previous callback, not from the start of the
         * pinch.
         */
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };

        public ScaleTouchDetector(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isInProgress() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first and its result is ignored, so drag and
            // fling handling still runs during a pinch.
            scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
    }
}
