package com.hd.fashion.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.mehndi.designs.all.types.R;

/**
 * Alerts and short messages for one screen. It keeps the dialog it shows last, so the screen can
 * close it with dismissAlert.
 */
public class AlertHelper {

    private AlertDialog alertDialog;

    /**
     * An alert with an OK button. With finishOnOk, OK also closes the activity (used when the
     * screen cannot go on, e.g. no network and no stored data).
     */
    public void showAlert(final Activity activity, String title, String message, final boolean finishOnOk) {
        dismissAlert();
        alertDialog = new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finishOnOk)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * A short message as a toast.
     */
    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void dismissAlert() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    /**
     * Offers the update at updateUrl. Mode 1 can be put off; mode 2 cannot, and the activity
     * closes once the update page is opened.
     */
    public void showUpdateDialog(final Activity activity, final int updateMode, final String updateUrl) {
        dismissAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setTitle(R.string.title_update_app)
                .setMessage(R.string.msg_update_app)
                .setCancelable(updateMode == 1)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                        if (updateMode == 2) {
                            activity.finish();
                        }
                    }
                });
        if (updateMode == 1) {
            builder.setNegativeButton(R.string.btn_remind_later, null);
        }
        alertDialog = builder.show();
    }

    /**
     * Shown when storage access was refused for good: explains why it is needed and offers the
     * app's settings page, where it can be granted.
     */
    public void showPermissionRationale(final Activity activity) {
        dismissAlert();
        alertDialog = new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setTitle(R.string.title_permission)
                .setMessage(R.string.msg_storage_permission)
                .setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
