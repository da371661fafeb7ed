/*
 * Opens a link passed in the intent extras and then closes itself, using a layout on a transparent
 * window background. onCreate records whether the launch came from a notification and reads the
 * extras. It finishes at once when app_url is missing or empty; otherwise it hands the URL to
 * openUrl, which finishes after the launch attempt.
 */
package com.hd.fashion;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.hd.fashion.ads.AppShareHelper;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.mehndi.designs.all.types.R;

public class MyAlertDialogActivity extends AdActivity {

    /**
     * Stores notification_open as 1 when the intent has a notify_open extra and as 0 otherwise;
     * with no extras at all the stored value is left unchanged.
     */
    private void saveNotificationOpenFlag() {
        // Remember whether this screen was opened from a notification
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.putInt(getHostActivity(), "notification_open", 1);
            } else {
                AppUtils.putInt(getHostActivity(), "notification_open", 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        saveNotificationOpenFlag();

        // title, message and icon_url are only logged; app_url alone decides what happens.
        String icon_url = "";
        String title = "";
        String message = "";
        String app_url = "";

        if (getIntent() != null && getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            Logger.debug("MyAlertDialogActivity", "title: " + title);
        }

        if (getIntent() != null && getIntent().hasExtra("message")) {
            message = getIntent().getStringExtra("message");
            Logger.debug("MyAlertDialogActivity", "message: " + message);
        }

        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            app_url = getIntent().getStringExtra("app_url");
            Logger.debug("MyAlertDialogActivity", "app_url: " + app_url);
        }

        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            icon_url = getIntent().getStringExtra("icon_url");
            Logger.debug("MyAlertDialogActivity", "icon_url: " + icon_url);
        }

        // A missing or empty app_url closes the screen without opening anything.
        if (app_url == null || app_url.length() == 0) {
            finish();
        } else {
            openUrl(app_url);
        }

    }

    /**
     * Store links are found by a plain substring check. For a store URL whose query holds id=x.y,
     * appId is x.y, and that app is opened if it is installed, otherwise its store page is. Store
     * links with no id and all other URLs go to ACTION_VIEW.
     */
    public void openUrl(String url) {
        try {
            if (url.contains("play.google.com")) {
                Uri webUri = Uri.parse(url);
                String appId = webUri.getQueryParameter("id");
                try {
                    if (appId == null || appId.length() == 0) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(intent, 108);
                    } else {
                        if (!AppUtils.isAppInstalled(getHostActivity(), appId)) {
                            AppShareHelper.openPlayStore(getHostActivity(), appId);
                        } else {
                            AppShareHelper.openApp(getHostActivity(), appId);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivityForResult(intent, 108);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
            // The screen closes after any launch attempt, even one that failed and was logged;
            // only an exception escaping the inner blocks, such as a null url, skips this.
            finish();
        } catch (Exception ex) {
            Logger.reportException(ex);
        }
    }


}
