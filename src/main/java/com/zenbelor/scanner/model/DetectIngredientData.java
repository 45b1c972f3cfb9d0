package com.zenbelor.scanner.model;

/**
 * Baidu 果蔬识别 reply.
 */
public class DetectIngredientData extends NameResults {
}
