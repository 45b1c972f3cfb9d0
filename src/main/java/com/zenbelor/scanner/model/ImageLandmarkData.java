/*
 * Gson model whose result holds the recognised landmark's name, parcelled through JsonParcelable.
 */
package com.zenbelor.scanner.model;

/**
 * Baidu landmark recognition reply.
 */
public class ImageLandmarkData extends JsonParcelable {
    public Result result;

    public static class Result {
        public String landmark;
    }
}
