/*
 * Loads Pangle express ads through the AdSdk that getInstance returns. showInterAd and showBanner
 * each pick a listener and an accepted size and hand them to load. load checks the environment,
 * looks the position up through AdNet, builds the AdSlot, starts the SDK when it is not ready, and
 * then runs the caller's load step. ExpressShow renders the first ad it receives and shows it over
 * the activity or inside the given container.
 */
package com.zenbelor.scanner.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zenbelor.scanner.ad.cfg.AdNewConfig;
import com.zenbelor.scanner.ad.cfg.AdPosConst;
import com.zenbelor.scanner.ad.tool.EnvChecker;

import java.util.List;

/**
 * Interstitial and banner express ads through Pangle; none in a limited environment.
 */
public class AdSdk {

    public interface OnRewardBack {
        /**
         * @param code 1 when the reward is granted, -1 when the user declined
         */
        void onReward(int code);
    }

    /**
     * This is the position-specific load call. It runs once the SDK can hand out a TTAdNative and
     * the slot is built, so both ad kinds share the setup in load.
     */
    private interface OnNativeReady {
        void onReady(TTAdNative adNative, AdSlot adSlot);
    }

    private static final AdSdk INSTANCE = new AdSdk();

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Loads an interstitial for the activity. An activity that listens to express ads gets the
     * load and renders and shows the ad itself; for any other this shows it once rendered.
     */
    public void showInterAd(Activity activity) {
        TTAdNative.NativeExpressAdListener listener = activity instanceof TTAdNative.NativeExpressAdListener
                ? (TTAdNative.NativeExpressAdListener) activity : new ExpressShow(activity, null);
        load(activity, AdPosConst.INTER, 300, 450, (adNative, adSlot) -> adNative.loadInteractionExpressAd(adSlot, listener));
    }

    /**
     * Loads a banner and puts it into the container once rendered.
     */
    public void showBanner(Activity activity, View container) {
        // container must be a ViewGroup, or this cast throws.
        ExpressShow listener = new ExpressShow(activity, (ViewGroup) container);
        load(activity, AdPosConst.BANNER, 320, 50, (adNative, adSlot) -> adNative.loadBannerExpressAd(adSlot, listener));
    }

    private void load(Activity activity, String pos, float width, float height, OnNativeReady ready) {
        // On an emulator nothing is looked up and the SDK is not started.
        if (EnvChecker.isLimit(activity)) {
            return;
        }
        AdNet.getAdPos(pos, id -> {
            // Only the main id is used, and only when it is Pangle's. An unknown position, a
            // missing main id or another platform loads nothing.
            if (id == null || id.mainPosId == null || id.mainPosId.platform != AdNewConfig.PLATFORM_PANGLE) {
                return;
            }
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(id.mainPosId.posId)
                    .setExpressViewAcceptedSize(width, height)
                    .build();
            // A started SDK loads at once. Otherwise the SDK is initialised with the position's
            // app id, and the ad loads only after start succeeds; a failed start loads nothing.
            if (TTAdSdk.isSdkReady()) {
                ready.onReady(TTAdSdk.getAdManager().createAdNative(activity), adSlot);
                return;
            }
            TTAdSdk.init(activity, new TTAdConfig.Builder().appId(id.mainPosId.openAppId).appName("识别植物").build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    ready.onReady(TTAdSdk.getAdManager().createAdNative(activity), adSlot);
                }

                @Override
                public void fail(int code, String msg) {
                }
            });
        });
    }

    /**
     * Renders the first loaded ad, then shows it as an interstitial, or in the container when
     * there is one.
     */
    private static class ExpressShow implements TTAdNative.NativeExpressAdListener {
        private final Activity activity;
        private final ViewGroup container;

        ExpressShow(Activity activity, ViewGroup container) {
            this.activity = activity;
            this.container = container;
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            if (ads == null || ads.isEmpty()) {
                return;
            }
            // Only the first ad is rendered; a null or empty list shows nothing.
            TTNativeExpressAd ad = ads.get(0);
            ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // No container means an interstitial over the activity. A banner replaces
                    // whatever the container held with the rendered view.
                    if (container == null) {
                        ad.showInteractionExpressAd(activity);
                    } else {
                        container.removeAllViews();
                        container.addView(view);
                    }
                }

                @Override
                public void onAdDismiss() {
                }
            });
            // Rendering is what leads to onRenderSuccess, so an ad that is loaded but not rendered
            // is never shown.
            ad.render();
        }
    }
}
