package com.zenbelor.scanner.ad;

import com.zenbelor.scanner.ad.cfg.AdNewConfig;

/**
 * Answers the ids of an ad position.
 */
public class AdNet {

    public interface OnAdPosBack {
        /**
         * @param pos the position's ids, or null for an unknown position
         */
        void onBack(AdNewConfig.AdPos pos);
    }

    public static void getAdPos(String pos, OnAdPosBack back) {
        // Answers at once, on the caller's thread, before getAdPos returns.
        back.onBack(AdNewConfig.POSITIONS.get(pos));
    }
}
