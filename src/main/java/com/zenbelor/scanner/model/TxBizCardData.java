package com.zenbelor.scanner.model;

/**
 * Tencent Cloud BusinessCardOCR reply; the app keeps it whole and reads none of its fields.
 */
public class TxBizCardData extends JsonParcelable {
}
