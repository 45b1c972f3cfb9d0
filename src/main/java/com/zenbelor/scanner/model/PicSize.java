/*
 * Serializable value holder for a picture size with a title and description, all four set by its
 * only constructor.
 */
package com.zenbelor.scanner.model;

import java.io.Serializable;

/**
 * 图片尺寸类
 */
public class PicSize implements Serializable {

    public String desc;
    public int width;
    public int height;
    public String title;

    public PicSize(int width, int height, String title, String desc) {
        this.height = height;
        this.width = width;
        this.title = title;
        this.desc = desc;
    }
}
