package com.hd.fashion;

import android.app.Activity;

import com.hd.fashion.helper.AlertHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Static alerts and toasts for screens that keep no AlertHelper.
 */
public class AlertUtils {

    public static void showAlert(Activity activity, String title, String message, boolean finishOnOk) {
        new AlertHelper().showAlert(activity, title, message, finishOnOk);
    }

    public static void showAlert(Activity activity, String message) {
        showAlert(activity, null, message, false);
    }

    public static void showToast(Activity activity, String message) {
        new AlertHelper().showMessage(activity, message);
    }

    /**
     * Empties the image loader's memory cache.
     */
    public static void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
