package com.zenbelor.scanner;

/**
 * Request body of the Tencent Cloud OCR actions, with the API's field names: the image either as
 * Base64 or by its address.
 */
public class TXParams {
    /**
     * The capitalised names are kept because Gson writes them as the JSON keys as they stand.
     */
    public String ImageBase64;
    public String ImageUrl;
}
