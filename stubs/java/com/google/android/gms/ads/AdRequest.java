// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest; the request carries nothing, since no ad is fetched.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code reported when no ad is available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
