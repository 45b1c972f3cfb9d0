/*
 * Holds the ad ids by position name. Each AdPos pairs a main AdPosId with an optional fallback,
 * and each AdPosId names its platform, app id and position id. AdNet reads POSITIONS when AdSdk
 * asks for a position.
 */
package com.zenbelor.scanner.ad.cfg;

import java.util.HashMap;
import java.util.Map;

/**
 * Each ad position's main id and the fallback tried once after an error. The ids are
 * placeholders, to be replaced by the ones the ad platforms issue.
 */
public class AdNewConfig {

    /**
     * These are platform codes; AdSdk loads a position only when its main id carries
     * PLATFORM_PANGLE.
     */
    public static final int PLATFORM_PANGLE = 1;
    public static final int PLATFORM_GDT = 2;

    public static class AdPosId {
        public final int platform;
        public final String openAppId;
        public final String posId;

        public AdPosId(int platform, String openAppId, String posId) {
            this.platform = platform;
            this.openAppId = openAppId;
            this.posId = posId;
        }
    }

    public static class AdPos {
        public final AdPosId mainPosId;
        public final AdPosId fallbackPosId;

        public AdPos(AdPosId mainPosId, AdPosId fallbackPosId) {
            this.mainPosId = mainPosId;
            this.fallbackPosId = fallbackPosId;
        }
    }

    private static final String PANGLE_APP_ID = "YOUR_PANGLE_APP_ID";
    private static final String GDT_APP_ID = "YOUR_GDT_APP_ID";

    /**
     * Filled once by the static block below; a name it lacks maps to null.
     */
    public static final Map<String, AdPos> POSITIONS = new HashMap<>();

    static {
        POSITIONS.put(AdPosConst.REWARD, new AdPos(
                new AdPosId(PLATFORM_PANGLE, PANGLE_APP_ID, "YOUR_PANGLE_REWARD_POS_ID"),
                new AdPosId(PLATFORM_GDT, GDT_APP_ID, "YOUR_GDT_REWARD_POS_ID")));
        // Interstitial and banner have no fallback; only the reward position has one.
        POSITIONS.put(AdPosConst.INTER, new AdPos(
                new AdPosId(PLATFORM_PANGLE, PANGLE_APP_ID, "YOUR_PANGLE_INTER_POS_ID"), null));
        POSITIONS.put(AdPosConst.BANNER, new AdPos(
                new AdPosId(PLATFORM_PANGLE, PANGLE_APP_ID, "YOUR_PANGLE_BANNER_POS_ID"), null));
    }
}
