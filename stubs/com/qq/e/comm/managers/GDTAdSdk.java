// Stand-in for the GDT (Tencent Youlianghui) ad SDK: no network, nothing drawn; events are logged with tag "GDTAdSdk".
// The appId is static and is never reset; callbacks are synchronous.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {
    private static volatile String appId;

    private GDTAdSdk() {
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        Log.i("GDTAdSdk", "initWithoutStart appId=" + id);
        appId = id;
    }

    public static void start(OnStartListener listener) {
        if (appId == null || appId.isEmpty()) {
            Log.i("GDTAdSdk", "start fail");
            listener.onStartFailed(new IllegalStateException("initWithoutStart was not called or appId is empty"));
            return;
        }
        Log.i("GDTAdSdk", "start ok");
        listener.onStartSuccess();
    }
}
