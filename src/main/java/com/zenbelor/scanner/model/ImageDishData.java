package com.zenbelor.scanner.model;

/**
 * Baidu 菜品识别 reply.
 */
public class ImageDishData extends NameResults {
}
