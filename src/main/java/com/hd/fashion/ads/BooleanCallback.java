/*
 * A single-method callback that hands back a yes-or-no result.
 */
package com.hd.fashion.ads;

public interface BooleanCallback {
    void onResult(boolean result);
}
