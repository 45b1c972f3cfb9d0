package com.zenbelor.scanner.ad.tool;

import android.content.Context;
import android.os.Build;

/**
 * Tells a limited environment, where the app shows no ads: an emulator.
 */
public class EnvChecker {

    /**
     * The context is not read. The answer comes only from Build values that emulator images
     * report.
     */
    public static boolean isLimit(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
