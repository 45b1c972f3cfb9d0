package com.zenbelor.scanner.model;

/**
 * Baidu 动物识别 reply.
 */
public class DetectAnimalData extends NameResults {
}
