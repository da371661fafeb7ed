// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize: the two banner heights the app asks for.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();
}
