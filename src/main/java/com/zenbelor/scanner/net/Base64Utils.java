package com.zenbelor.scanner.net;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Utils {

    /**
     * Encodes the bitmap as a JPEG and returns its Base64 text without line breaks.
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP leaves out the line breaks the default adds every 76 characters, so the text
        // fits a single JSON string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
