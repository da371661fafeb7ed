/*
 * Displays the page named by the "web_url" extra in a WebView with JavaScript enabled, showing a
 * progress bar while each page loads. A buy icon hands the same url to any app that handles
 * ACTION_VIEW. Back walks the WebView history before leaving the screen. Any activity result
 * clears the AlertUtils cache, and request 212 also retries the banner ad one second later through
 * retryLoadRunnable.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.mehndi.designs.all.types.R;

public class WebViewActivity extends AdActivity {

    private String logTag = "WebViewActivity";
    /**
     * Set from the extra and reused by the buy button, which checks it for null and empty.
     */
    private String url;
    private WebView webView;
    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("web_url")){
            url = getIntent().getExtras().getString("web_url");
        }else{
            // finish() does not stop onCreate, so loading continues below with a null url.
            finish();
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client toggles progressBar on each page start and finish, including pages reached
        // through links.
        webView.setWebViewClient(new ProgressWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        Logger.log(logTag, "web_url:" + url);
        webView.loadUrl(url);

        ImageView buy = (ImageView) findViewById(R.id.img_buy);
        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if(url!=null && url.length()!=0) {
                        // Opens the original url, not whatever page the WebView has navigated to
                        // since.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(intent, 108);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });

        if(AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited in the WebView first; only at the first page does back
        // close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            Logger.log(logTag, "onPageFinished url:" + url);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Runs for every result, whatever its request code.
            AlertUtils.clearCache();
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (requestCode == 212) {
            // Removing first keeps at most one retry pending, so repeated results do not queue
            // several banner loads.
            handler.removeCallbacks(retryLoadRunnable);
            handler.postDelayed(retryLoadRunnable, 1000L);
        }
    }

    Runnable retryLoadRunnable = new Runnable() {

        @Override
        public void run() {
            // Removes itself as well, then loads the banner only when a network is available.
            handler.removeCallbacks(retryLoadRunnable);
            if (AppUtils.isNetworkAvailable(getHostActivity())) {
                loadBannerAd();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops a pending retry so it cannot run after the activity is destroyed.
        handler.removeCallbacks(retryLoadRunnable);
        super.onDestroy();
    }

}
