package com.zenbelor.scanner.model;

import com.zenbelor.scanner.model.TextDetectData.WordsInfo;

/**
 * Baidu driving licence OCR reply; the field names are the API's.
 */
public class DetectDriverData extends JsonParcelable {
    public Words words_result;

    /**
     * Gson matches these fields by name, so they must equal the reply's keys. Any absent key stays
     * null.
     */
    public static class Words {
        public WordsInfo 姓名;
        public WordsInfo 住址;
        public WordsInfo 准驾车型;
        public WordsInfo 至;
        public WordsInfo 出生日期;
        public WordsInfo 证号;
        public WordsInfo 初次领证日期;
        public WordsInfo 国籍;
        public WordsInfo 性别;
        public WordsInfo 有效期限;
    }
}
