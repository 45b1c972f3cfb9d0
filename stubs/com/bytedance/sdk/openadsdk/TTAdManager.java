// Stand-in for the Pangle (ByteDance) ad SDK: no network, nothing drawn; events are logged with tag "TTAdSdk".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
