package com.zenbelor.scanner.model;

/**
 * Baidu bank card OCR reply.
 */
public class DetectBankData extends JsonParcelable {
    /**
     * Gson leaves this null when the reply carries no result object.
     */
    public Result result;

    public static class Result {
        public String bank_name;
        public String bank_card_number;
    }
}
