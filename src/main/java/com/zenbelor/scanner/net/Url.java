/*
 * Supplies the Baidu AI addresses: the general recognition endpoint as an Image2Txt, and the OAuth
 * token address that carries the app's key and secret.
 */
package com.zenbelor.scanner.net;

import com.zenbelor.scanner.model.Image2Txt;

/**
 * Baidu AI addresses; the credentials are placeholders.
 */
public class Url {

    private static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";
    private static final String BAIDU_SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";

    /**
     * General recognition, type 0 as Image2ObjResultAct.RESULT_TYPE_GENERIC.
     */
    public static Image2Txt getGeneral_basic() {
        return new Image2Txt("https://aip.baidubce.com/rest/2.0/image-classify/v2/advanced_general", "通用", 0);
    }

    /**
     * A client-credentials token request, with both credentials in the query string.
     */
    public static String getImageToTextTokenUrl() {
        return "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials&client_id="
                + BAIDU_API_KEY + "&client_secret=" + BAIDU_SECRET_KEY;
    }
}
