package com.zenbelor.scanner.model;

/**
 * Baidu 品牌LOGO识别 reply.
 */
public class ImageLogoData extends NameResults {
}
