package com.zenbelor.scanner.model;

import com.zenbelor.scanner.model.TextDetectData.WordsInfo;

/**
 * Baidu ID card OCR reply; the field names are the API's.
 */
public class DetectIDData extends JsonParcelable {
    public Words words_result;

    /**
     * Gson matches fields by name, so these must equal the reply's keys exactly.
     */
    public static class Words {
        public WordsInfo 姓名;
        public WordsInfo 公民身份号码;
        public WordsInfo 性别;
        public WordsInfo 出生;
        public WordsInfo 民族;
        public WordsInfo 住址;
    }
}
