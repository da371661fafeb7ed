package com.hd.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: runs the main looper while background work (HTTP replies from the stub
 * content server, AsyncTasks) finishes.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds or the seconds are over; returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** Runs the main looper for the given virtual milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
