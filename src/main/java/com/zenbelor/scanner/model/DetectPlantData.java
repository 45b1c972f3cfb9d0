package com.zenbelor.scanner.model;

/**
 * Baidu 植物识别 reply.
 */
public class DetectPlantData extends NameResults {
}
