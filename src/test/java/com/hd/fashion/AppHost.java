package com.hd.fashion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hd.fashion.mehndi.designs.all.types.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app in its host, Robolectric, against the running content server: the launcher
 * StartActivity (and so MyApplication), then the home screen with the server's reply. Each screen
 * is saved as a PNG in screens/. Not part of the suite (no *Test name); see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        save(start, "1-start.png");
        TestSupport.idle(1100);
        Intent next = shadowOf(start).getNextStartedActivity();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertTrue("no reply from the content server",
                TestSupport.waitFor(() -> ((RecyclerView) splash.findViewById(R.id.list_more_apps)).getAdapter().getItemCount() > 0, 20));
        TestSupport.idle(100);
        save(splash, "2-home.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name).getAbsolutePath());
    }
}
