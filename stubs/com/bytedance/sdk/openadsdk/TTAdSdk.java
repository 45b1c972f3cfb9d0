// Stand-in for the Pangle (ByteDance) ad SDK: no network, nothing drawn; events are logged with tag "TTAdSdk".
// Init state is static and is never reset.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static volatile TTAdConfig config;
    private static volatile boolean ready;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        StandInAds.log("init appId=" + adConfig.getAppId());
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null || config.getAppId() == null || config.getAppId().isEmpty()) {
            StandInAds.log("start fail code=4000");
            callback.fail(4000, "init was not called or appId is empty");
            return;
        }
        ready = true;
        StandInAds.log("start ok");
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return StandInAds.Native::new;
    }
}
