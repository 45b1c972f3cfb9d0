// Stand-in for the Umeng analytics SDK (the real artifact fails JVM bytecode verification under
// Robolectric): records nothing remotely, only logs the init call.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init appKey=" + appKey + " channel=" + channel);
    }
}
