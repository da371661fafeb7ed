package com.hd.fashion.callback;

/**
 * Told by the crop view whether an image asked for by Uri was decoded and shown.
 */
public interface CropLoadCallback {

    void onLoaded();

    void onError();
}
