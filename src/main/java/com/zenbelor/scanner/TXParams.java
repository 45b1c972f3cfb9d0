package com.zenbelor.scanner;

/**
 * Request body of the Tencent Cloud OCR actions; the field names are the API's, and Gson leaves
 * out the one that stays null.
 */
public class TXParams {
    public String ImageBase64;
    public String ImageUrl;
}
