package com.zenbelor.scanner;

/**
 * Addresses of the app's own pages.
 */
public class UrlConst {

    /**
     * The privacy policy ships with the app as an asset, so it shows without a network.
     */
    public static String getAppPrivacy() {
        // The android_asset path reads from the APK's assets, not from the file system.
        return "file:///android_asset/privacy.html";
    }
}
