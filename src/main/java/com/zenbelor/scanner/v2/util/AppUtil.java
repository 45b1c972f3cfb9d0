package com.zenbelor.scanner.v2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppUtil {

    /**
     * Returns the icon of the installed package, or null when the package is unknown.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // Callers must handle the null that comes back for a package that is not installed.
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
