// Stand-in for the system's media scanner in the app's host (Robolectric): registered for every run
// in src/test/resources/robolectric.properties; answers each scanned path with a Uri that opens it.
package com.hd.fashion.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class AnsweringMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) {
            return;
        }
        for (String path : paths) {
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
