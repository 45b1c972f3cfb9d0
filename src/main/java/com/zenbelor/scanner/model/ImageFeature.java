package com.zenbelor.scanner.model;

/**
 * One guess of the general recognition.
 */
public class ImageFeature {
    /**
     * The guessed name. Gson ignores the reply's other keys.
     */
    public String keyword;
}
