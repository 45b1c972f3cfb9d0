package com.zenbelor.scanner.model;

import java.util.List;

/**
 * Baidu general object and scene recognition reply.
 */
public class ImageDetectData extends JsonParcelable {
    /**
     * Boxed, so an absent count reads as null, not zero.
     */
    public Integer result_num;
    public List<ImageFeature> result;
}
