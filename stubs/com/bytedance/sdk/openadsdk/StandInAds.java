// Stand-in for the Pangle (ByteDance) ad SDK: no network, nothing drawn; events are logged with tag "TTAdSdk".
// The loader and the ads it fills, all synchronous; an ad whose listener was never set reports nothing.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class StandInAds {
    private static final int INVALID_CODE_ID = 40006;

    private StandInAds() {
    }

    static void log(String event) {
        Log.i("TTAdSdk", event);
    }

    private static boolean invalid(String codeId) {
        return codeId == null || codeId.isEmpty();
    }

    static final class Native implements TTAdNative {
        private final Context context;

        Native(Context context) {
            this.context = context;
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            log("load reward codeId=" + adSlot.getCodeId());
            if (invalid(adSlot.getCodeId())) {
                listener.onError(INVALID_CODE_ID, "invalid code id");
                return;
            }
            TTRewardVideoAd ad = new RewardVideo();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }

        @Override
        public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            log("load interaction express codeId=" + adSlot.getCodeId() + " listener=" + listener.getClass().getName());
            loadExpress(adSlot, listener);
        }

        @Override
        public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            log("load banner express codeId=" + adSlot.getCodeId() + " listener=" + listener.getClass().getName());
            loadExpress(adSlot, listener);
        }

        private void loadExpress(AdSlot adSlot, NativeExpressAdListener listener) {
            if (invalid(adSlot.getCodeId())) {
                listener.onError(INVALID_CODE_ID, "invalid code id");
                return;
            }
            listener.onNativeExpressAdLoad(new ArrayList<>(List.of(new Express(context, adSlot))));
        }
    }

    static final class RewardVideo implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            log("show reward video");
            if (listener != null) {
                listener.onAdShow();
                // The ad closes right after it is shown, with no onVideoComplete, onRewardVerify
                // or onRewardArrived. The real SDK reports those as the video plays and finishes,
                // so a reward handler never runs here.
                listener.onAdClose();
            }
        }
    }

    static final class Express implements TTNativeExpressAd {
        private final Context context;
        private final AdSlot adSlot;
        private AdInteractionListener listener;
        private View view;

        Express(Context context, AdSlot adSlot) {
            this.context = context;
            this.adSlot = adSlot;
        }

        @Override
        public void setExpressInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            log("render");
            if (listener != null) {
                listener.onRenderSuccess(getExpressAdView(),
                        adSlot.getExpressViewAcceptedWidth(), adSlot.getExpressViewAcceptedHeight());
            }
        }

        @Override
        public View getExpressAdView() {
            if (view == null) {
                view = new View(context);
            }
            return view;
        }

        @Override
        public void showInteractionExpressAd(Activity activity) {
            log("show interaction express");
            if (listener != null) {
                listener.onAdShow(getExpressAdView(), 0);
            }
        }
    }
}
