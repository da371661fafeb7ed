package com.hd.fashion.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.android.objects.ImageData;
import com.hd.fashion.mehndi.designs.all.types.R;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Shared helpers: the preferences (one file for every key), network and package checks, dates,
 * and the album folder where saved and downloaded images go.
 */
public class AppUtils {

    // The album: one folder under the public pictures directory.
    private static final String ALBUM_FOLDER = "Mehndi Designs";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return 0;
        }
    }

    /**
     * A context with the AppCompat theme, for the dialogs the screens build.
     */
    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light);
    }

    /**
     * Sets the request timeout and turns the client's request logging on or off.
     */
    public static void configureClient(Context context, AsyncHttpClient client, boolean logging) {
        client.setTimeout(30 * 1000);
        client.setLoggingEnabled(logging);
    }

    /**
     * Hands the stored notification choice ("send_push") on; there is no push server, so it is
     * logged.
     */
    public static void updatePushSetting(boolean changed, Context context) {
        Logger.log("updatePushSetting", "changed:" + changed + " send_push:" + getBoolean(context, "send_push", true)
                + " token:" + getString(context, AppConstants.fcmTokenPrefKey, ""));
    }

    public static void setTargetPackage(Context context, Intent intent, String packageName) {
        intent.setPackage(packageName);
    }

    public static String formatDate(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timeMillis));
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "05-03-2020" from dd-MM-yyyy to
     * yyyy-MM-dd gives "2020-03-05".
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date, new ParsePosition(0)));
    }

    /**
     * Whole days from the first yyyy-MM-dd date to the second.
     */
    public static int getDaysDifference(String fromDate, String toDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long difference = format.parse(toDate, new ParsePosition(0)).getTime() - format.parse(fromDate, new ParsePosition(0)).getTime();
        return (int) Math.round(difference / (24 * 60 * 60 * 1000.0));
    }

    /**
     * Milliseconds from the first time to the second, both given as milliseconds in text.
     */
    public static long getTimeDifference(String fromMillis, String toMillis) {
        return Long.parseLong(toMillis) - Long.parseLong(fromMillis);
    }

    public static String colorToHex(int color) {
        return String.format("#%08X", color);
    }

    public static Typeface getTypeface(Activity activity) {
        FontProvider fontProvider = new FontProvider(activity.getResources());
        return fontProvider.getTypeface(fontProvider.getDefaultFont());
    }

    /**
     * Draws the view, at its laid-out size, into a new bitmap.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The album folder's path; with create set, the folder is made when missing.
     */
    public static String getRootPath(Context context, boolean create) {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_FOLDER);
        if (create) {
            album.mkdirs();
        }
        return album.getAbsolutePath();
    }

    /**
     * Writes the bitmap into the album as name.format ("png" gives PNG, anything else JPEG) and
     * returns the file's path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) throws IOException {
        File file = new File(getRootPath(context, true), name + "." + format);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress("png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Where MyIdeasActivity saves an idea image: "Mehndi Designs_<id>_<name>.jpg" in the album.
     */
    public static String getSavedImagePath(ImageData imageData) {
        return getRootPath(null, false) + File.separator + "Mehndi Designs_" + imageData.id + "_" + imageData.name + ".jpg";
    }

    public static boolean isImageSaved(Context context, ImageData imageData) {
        return new File(getSavedImagePath(imageData)).exists();
    }

    /**
     * The album's images, newest first.
     */
    public static ArrayList<String> getSavedImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(getRootPath(null, false)).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    public static boolean fileExists(Context context, String path) {
        return new File(path).exists();
    }

    /**
     * Deletes the file and tells the media scanner, so the gallery drops it too.
     */
    public static void deleteImageFile(Context context, File file) {
        file.delete();
        scanFile(context, file);
    }

    /**
     * Asks the media scanner to (re)read the file, so the gallery shows its current state.
     */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * A new file for a camera photo, beside the album folder in the public pictures directory.
     */
    public static File createImageFile() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        directory.mkdirs();
        return new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
