// Stand-in for the GDT (Tencent Youlianghui) ad SDK: no network, nothing drawn; events are logged with tag "GDTAdSdk".
// Loading fills at once unless posId is empty; showing reports show, expose and close in turn.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        Log.i("GDTAdSdk", "load reward posId=" + posId);
        if (posId == null || posId.isEmpty()) {
            listener.onError(new AdError(4001, "invalid posId"));
            return;
        }
        listener.onADLoad();
        listener.onVideoCached();
    }

    public void showAD(Activity activity) {
        Log.i("GDTAdSdk", "show reward video");
        listener.onADShow();
        listener.onADExpose();
        listener.onADClose();
    }
}
