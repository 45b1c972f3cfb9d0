/*
 * Each WordsInfo carries one piece of text; words_result_num is a separate count, not taken from
 * the list size.
 */
package com.zenbelor.scanner.model;

import java.util.List;

/**
 * 图片文字识别后返回的数据
 */
public class TextDetectData {
    public List<WordsInfo> words_result;
    public int words_result_num;

    public static class WordsInfo {
        public String words;
    }
}
