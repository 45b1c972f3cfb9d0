package com.zenbelor.scanner.model;

import java.util.List;

/**
 * Baidu text OCR reply (business licence words, handwriting).
 */
public class DetectWordData extends JsonParcelable {
    /**
     * Boxed, so an absent count stays null instead of reading as zero.
     */
    public Integer words_result_num;
    public List<TextDetectData.WordsInfo> words_result;
}
