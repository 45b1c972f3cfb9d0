/*
 * A one-field holder; foreground stays null until a parser or caller sets it.
 */
package com.zenbelor.scanner.model;

/**
 * 接口返回的前景数据
 */
public class SegData {
    public String foreground;
}
