package com.zenbelor.scanner.ad.cfg;

/**
 * Names of the app's ad positions.
 */
public class AdPosConst {
    /**
     * These strings are the keys of AdNewConfig.POSITIONS. A name missing there makes the position
     * unknown.
     */
    public static final String REWARD = "reward";
    public static final String INTER = "inter";
    public static final String BANNER = "banner";
}
