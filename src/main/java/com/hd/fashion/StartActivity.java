/*
 * Shows a start image, then after one second, or at once if the image is tapped, opens
 * SplashActivity and closes itself. Pressing back or destroying the screen removes the pending
 * timed call so it cannot fire afterwards.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.hd.fashion.mehndi.designs.all.types.R;

public class StartActivity extends AdActivity
{
    Runnable splashRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Clears any other queued copy so the splash screen is opened only once.
            handler.removeCallbacks(splashRunnable);
            Intent intent = new Intent(getHostActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 9824);
            // Both the timed path and the tap path below finish this screen.
            finish();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_start );

        handler.removeCallbacks( splashRunnable );
        // Removing first leaves at most one pending call, delayed 1000 ms.
        handler.postDelayed( splashRunnable, 1000L );

        ((ImageView)findViewById( R.id.img_splash_start )).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Cancels the timed call so a tap and the timer do not both open the splash
                // screen.
                handler.removeCallbacks( splashRunnable );
                Intent intent = new Intent(getHostActivity(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 9824);
                finish();
            }
        } );
    }

    @Override
    public void onBackPressed()
    {
        handler.removeCallbacks( splashRunnable );
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks( splashRunnable );
        super.onDestroy();
    }
}
