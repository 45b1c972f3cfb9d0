package com.zenbelor.scanner.net;

/**
 * Settings of the vision LLM service (an OpenAI-compatible chat-completions endpoint) and the
 * recognition types that PromptTemplates numbers. The address, key and model are read from the
 * system properties recognition.api.url, recognition.api.key and recognition.model when set, so a
 * run can point the app at another service without a code change.
 */
public class RecognitionConstants {

    private static final String DEFAULT_API_URL = "https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions";
    private static final String DEFAULT_API_KEY = "YOUR_LLM_API_KEY";
    private static final String DEFAULT_MODEL = "qwen-vl-plus";

    /**
     * Type names by id, in PromptTemplates' numbering.
     */
    private static final String[] TYPE_NAMES = {
            "通用", "花卉", "植物", "动物", "城市建筑", "水果", "品牌LOGO", "菜品", "货币", "商品", "植物养护", "花语解读"
    };

    /**
     * Address of the streamed recognition request.
     */
    public static String getApiBaseUrl() {
        // Read on every call, so a changed property applies to the next request.
        return System.getProperty("recognition.api.url", DEFAULT_API_URL);
    }

    /**
     * Address of the non-streamed type detection request; the same endpoint answers both.
     */
    public static String getApiBaseUrlNoStream() {
        return getApiBaseUrl();
    }

    public static String getApiKey() {
        return System.getProperty("recognition.api.key", DEFAULT_API_KEY);
    }

    public static String getModelName() {
        return System.getProperty("recognition.model", DEFAULT_MODEL);
    }

    public static boolean isValidTypeId(int typeId) {
        // Valid ids run from 0 to 11, one per name.
        return typeId >= 0 && typeId < TYPE_NAMES.length;
    }

    /**
     * An unknown id reads as the general type.
     */
    public static String getTypeName(int typeId) {
        // For example, -1 or 12 gives the name at index 0.
        return TYPE_NAMES[isValidTypeId(typeId) ? typeId : 0];
    }
}
