/*
 * Checks that StartActivity opens SplashActivity and finishes itself on either of two triggers:
 * when about a second of main-looper time has passed, or at once when the picture is tapped. After
 * a tap, the timed start must not fire a second time.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensSplashAfterASecond() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 1100 virtual ms is just past the one-second delay the test expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void tapOnThePictureOpensSplashAtOnceAndOnlyOnce() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.img_splash_start).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Null means no second start was queued once the delay had run out after the tap.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());
    }
}
