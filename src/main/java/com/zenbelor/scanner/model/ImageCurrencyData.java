/*
 * Gson model whose result holds the currency's name and denomination, parcelled as JSON through
 * JsonParcelable.
 */
package com.zenbelor.scanner.model;

/**
 * Baidu currency recognition reply.
 */
public class ImageCurrencyData extends JsonParcelable {
    public Result result;

    public static class Result {
        public String currencyName;
        public String currencyDenomination;
    }
}
