package com.hd.fashion.ads;

/**
 * Request codes and preference keys shared by the screens. The request codes stay below 256, so
 * they can also be used for permission requests, and differ from the literal codes the screens use.
 */
public class AppConstants {

    public static final int requestCodeOne = 121;
    public static final int requestCodeTwo = 122;
    public static final int requestCodeThree = 123;
    public static final int requestCodeFour = 124;
    public static final int requestCodeFive = 125;
    public static final int requestCodeSix = 126;
    public static final int requestCodeSeven = 127;
    public static final int requestCodeEight = 128;
    public static final int requestCodeNine = 129;

    public static final String fcmTokenPrefKey = "fcm_token";
    public static final String languageSelectedPositionKey = "language_selected_position";
}
