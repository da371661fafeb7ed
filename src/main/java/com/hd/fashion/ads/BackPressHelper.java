package com.hd.fashion.ads;

/**
 * Remembers a back press for a while, so a second press within that time can exit.
 */
public class BackPressHelper {

    private static long pressedUntil = 0;

    public static boolean isPressedAgain() {
        return System.currentTimeMillis() < pressedUntil;
    }

    public static void markPressed(long window) {
        pressedUntil = System.currentTimeMillis() + window;
    }
}
