/*
 * Serializable holder pairing an image url with a type name and a numeric type; the two-argument
 * constructor leaves type at its default of 0.
 */
package com.zenbelor.scanner.model;

import java.io.Serializable;

public class Image2Txt implements Serializable {

    public String url;
    public String typeName;
    public int type;

    public Image2Txt(String url, String typeName, int type) {
        this.url = url;
        this.typeName = typeName;
        this.type = type;
    }

    public Image2Txt(String url, String typeName) {
        this.url = url;
        this.typeName = typeName;
    }

}
