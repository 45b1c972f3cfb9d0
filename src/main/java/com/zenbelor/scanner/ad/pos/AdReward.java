/*
 * Gates a feature behind an optional rewarded video ad from either the Pangle or the GDT SDK, and
 * keeps its pacing state in one private preferences file. show(callback, message) skips the ad and
 * reports 1 when the environment check limits ads, when too few recognitions have been counted,
 * when an ad was shown within the interval, or when the daily cap is reached; otherwise it asks
 * the user in a dialog. An accepted unlock plays a preloaded Pangle ad if one is ready. Otherwise
 * it fetches positions from AdNet and loads the main one, falling back to the fallback position
 * after the first failure. The position fields and errCnt are shared by the dialog path, the
 * no-argument show() and the preload path, so the most recent position fetch decides which
 * fallback a later error uses.
 */
package com.zenbelor.scanner.ad.pos;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.blankj.utilcode.util.ViewUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.zenbelor.scanner.ad.AdNet;
import com.zenbelor.scanner.ad.AdSdk;
import com.zenbelor.scanner.ad.cfg.AdNewConfig;
import com.zenbelor.scanner.ad.cfg.AdPosConst;
import com.zenbelor.scanner.ad.tool.EnvChecker;

import java.util.Map;

public class AdReward {

    /**
     * Used for every preference read, SDK init, dialog and ad display, so this object should not
     * outlive the activity.
     */
    private final Activity activity;

    //声明激励视频对象
    private RewardVideoAD mRewardVideoAD;
    /**
     * Set only by a successful preload and cleared when that ad closes; the unlock path shows it
     * instead of fetching positions.
     */
    private TTRewardVideoAd preloadedTTAd;
    /**
     * Overwritten by every position fetch; error handlers read fallbackPosId when they retry.
     */
    private AdNewConfig.AdPosId mainPosId, fallbackPosId;
    /**
     * 0 means the current load chain has not failed yet; any value above 0 stops further fallback
     * attempts.
     */
    private int errCnt = 0;
    /**
     * Minimum gap between two shown ads, compared against the stored timestamp of the last
     * onAdShow/onADShow.
     */
    private long customIntervalMillis;
    /**
     * Becomes true only in onRewardVideoAdLoad of a preload, and false on preload failure or when
     * the preloaded ad closes.
     */
    private boolean isAdPreloaded = false;
    private int maxDailyAds; // 每日最大广告数
    /**
     * 86,400,000 ms; besides being the default interval, it is the divisor that turns wall-clock
     * time into a day number.
     */
    private static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
    private static final int MAX_DAILY_REWARD_ADS = 3; // 每日最大激励广告数
    // 默认构造函数，使用默认的1天间隔和3次每日最大数
    public AdReward(Activity activity) {
        this(activity, ONE_DAY_IN_MILLIS, MAX_DAILY_REWARD_ADS);
    }

    // 带自定义间隔的构造函数，使用默认的每日最大数
    public AdReward(Activity activity, long customIntervalMillis) {
        this(activity, customIntervalMillis, MAX_DAILY_REWARD_ADS);
    }

    // 带自定义间隔和每日最大数的构造函数
    public AdReward(Activity activity, long customIntervalMillis, int maxDailyAds) {
        this.activity = activity;
        this.customIntervalMillis = customIntervalMillis;
        this.maxDailyAds = maxDailyAds;
        // The daily counter is reset only here, so an instance that stays alive past midnight
        // keeps counting against the previous day until a new one is constructed.
        resetDailyCountIfNeeded();
    }


    /**
     * The callback gets 1 on any skip or unlock and -1 on cancel. The four checks run in this
     * order, and the first that matches returns 1 with no dialog. For example, after two counted
     * recognitions shouldShowBasedOnUsage is false, so the user gets 1 at once and the interval
     * and cap are not consulted.
     */
    public void show(AdSdk.OnRewardBack onRewardBack, String message) {
        //检测是不开启广告
        if (EnvChecker.isLimit(activity)) {
            onRewardBack.onReward(1);
            return;
        }
        // 识别次数未达到阈值时免费体验
        if (!shouldShowBasedOnUsage()) {
            onRewardBack.onReward(1);
            return;
        }
        // 检查是否在指定的时间间隔内已经显示过广告
        if (wasShownInLastInterval()) {
            onRewardBack.onReward(1);
            return;
        }
        // 检查是否已达到每日最大广告次数
        if (hasReachedDailyLimit()) {
            onRewardBack.onReward(1);
            return;
        }
        //设置弹窗
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage(message);
        builder.addAction(new QMUIDialogAction("取消",
                new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // Cancel touches no ad or pacing state; only the -1 result reaches the
                        // caller.
                        onRewardBack.onReward(-1);
                        dialog.dismiss(); // 关闭对话框
                    }
                }
        ));
        builder.addAction(new QMUIDialogAction("解锁",
                new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // The reward is reported before any ad is loaded or shown, so the caller's
                        // result does not depend on whether the ad later plays, fails or is closed
                        // early.
                        onRewardBack.onReward(1);
                        // 先尝试显示预加载的广告
                        if (isAdPreloaded && preloadedTTAd != null) {
                            showPreloadedAd();
                        } else {
                            // 只有在没有预加载广告时才慢慢加载广告
                            AdNet.getAdPos(AdPosConst.REWARD, id -> {
                                // A null response, or one without a main position, ends the flow
                                // with no ad; the caller already received 1.
                                if (id != null && id.mainPosId != null) {
                                    AdReward.this.mainPosId = id.mainPosId;
                                    AdReward.this.fallbackPosId = id.fallbackPosId;
                                    // Cleared so the first failure of this new main position can
                                    // still fall back.
                                    errCnt = 0;
                                    loadAd(AdReward.this.mainPosId);
                                }
                            });
                        }
                    }
                }
        ));
        builder.create().show();
    }

    /**
     * Runs only the interval and daily-cap checks: no environment check, no usage threshold, no
     * dialog and no preloaded ad. The caller gets no result either way.
     */
    public void show() {
        // 检查是否在指定的时间间隔内已经显示过广告
        if (wasShownInLastInterval()) {
            return;
        }
        // 检查是否已达到每日最大广告次数
        if (hasReachedDailyLimit()) {
            return;
        }
        AdNet.getAdPos(AdPosConst.REWARD, id -> {
            if (id != null && id.mainPosId != null) {
                AdReward.this.mainPosId = id.mainPosId;
                AdReward.this.fallbackPosId = id.fallbackPosId;
                errCnt = 0;
                loadAd(AdReward.this.mainPosId);
            }
        });
    }

    // 预加载广告
    public void preloadAd() {
        // Because the flag is set only after a load succeeds, a call made while an earlier preload
        // is still in flight starts another request, and the later result replaces preloadedTTAd.
        if (isAdPreloaded) {
            return;
        }
        AdNet.getAdPos(AdPosConst.REWARD, id -> {
            // Only Pangle positions are preloaded, because showPreloadedAd handles only
            // TTRewardVideoAd. Positions on other platforms load on demand when the user unlocks.
            if (id != null && id.mainPosId != null && id.mainPosId.platform == AdNewConfig.PLATFORM_PANGLE) {
                this.mainPosId = id.mainPosId;
                this.fallbackPosId = id.fallbackPosId;
                preloadTTReward(id.mainPosId.openAppId, id.mainPosId.posId);
            }
        });
    }

    private boolean wasShownInLastInterval() {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long lastShownTime = prefs.getLong(KEY_LAST_REWARD_AD_SHOWN, 0);
        // A missing timestamp defaults to 0, so the difference is huge and the check passes.
        // Example: with a one-day interval and an ad shown two hours ago, 7,200,000 < 86,400,000
        // gives true. A clock set backwards makes the difference negative, which also counts as
        // inside the interval.
        return System.currentTimeMillis() - lastShownTime < customIntervalMillis;
    }

    private boolean hasReachedDailyLimit() {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_DAILY_REWARD_COUNT, 0);
        // With the default cap of 3, the third recordAdShown of the day makes this true. A cap of
        // 0 blocks every show. With the default one-day interval, the interval check already stops
        // a second ad that day.
        return count >= maxDailyAds;
    }

    private boolean shouldShowBasedOnUsage() {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int recognitionCount = prefs.getInt(KEY_USER_RECOGNITION_COUNT, 0);
        // Usage gating applies only to show(callback, message); show() does not call this.
        return recognitionCount >= RECOGNITION_COUNT_THRESHOLD;
    }

    // 记录识别次数
    public static void incrementRecognitionCount(Activity activity) {
        // Static so counting works without an AdReward instance. After three calls the stored
        // value reaches RECOGNITION_COUNT_THRESHOLD, and this check stops skipping the dialog.
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int count = prefs.getInt(KEY_USER_RECOGNITION_COUNT, 0);
        prefs.edit().putInt(KEY_USER_RECOGNITION_COUNT, count + 1).apply();
    }

    private static final String KEY_USER_RECOGNITION_COUNT = "user_recognition_count";
    private static final int RECOGNITION_COUNT_THRESHOLD = 3;

    private static final String KEY_DAILY_REWARD_COUNT = "daily_reward_count";
    private static final String KEY_LAST_RESET_DATE = "last_reset_date";

    private void resetDailyCountIfNeeded() {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        long lastResetDate = prefs.getLong(KEY_LAST_RESET_DATE, 0);
        // Integer division gives whole days since the epoch, so the day turns over at UTC
        // midnight, not local midnight. Example: 1,700,000,000,000 / 86,400,000 = 19675.
        long currentDate = System.currentTimeMillis() / ONE_DAY_IN_MILLIS;

        // On first run the stored date defaults to 0, so any real day number triggers a reset that
        // also stores today's number. A clock set backwards gives a smaller number and leaves the
        // count alone.
        if (currentDate > lastResetDate) {
            // 新的一天，重置计数
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_DAILY_REWARD_COUNT, 0);
            editor.putLong(KEY_LAST_RESET_DATE, currentDate);
            editor.apply();
        }
    }

    /**
     * Every preference method reads and writes this one file, so the counters never split across
     * files.
     */
    private static final String PREF_NAME = "ad_display_prefs";

    private static final String KEY_LAST_REWARD_AD_SHOWN = "last_reward_ad_shown_time";
    /**
     * Called from the show callbacks of all three display paths, so an ad is counted when it
     * appears on screen, not when a reward is verified. The timestamp and the incremented count go
     * into one editor, so they are applied together.
     */
    private void recordAdShown() {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_REWARD_AD_SHOWN, System.currentTimeMillis());

        int count = prefs.getInt(KEY_DAILY_REWARD_COUNT, 0);
        editor.putInt(KEY_DAILY_REWARD_COUNT, count + 1);

        editor.apply();
    }


    /**
     * Loads without showing. A failure only clears the flag: there is no fallback here and errCnt
     * is left unchanged, so a later on-demand load still gets its one retry.
     */
    private void preloadTTReward(String appId, String posId) {
        initTTSDK(appId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                TTAdManager ttAdManager = TTAdSdk.getAdManager();
                TTAdNative mTTAdNative = ttAdManager.createAdNative(activity);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setOrientation(1)
                        .build();
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        isAdPreloaded = false;
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        preloadedTTAd = ttRewardVideoAd;
                        isAdPreloaded = true;
                    }

                    @Override
                    public void onRewardVideoCached() {}

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {}
                });
            }

            @Override
            public void fail(int code, String msg) {
                isAdPreloaded = false;
            }
        });
    }

    /**
     * The interaction listener is attached at show time rather than at load time. This instance's
     * onAdShow therefore records the display exactly as the on-demand paths do.
     */
    private void showPreloadedAd() {
        if (preloadedTTAd != null) {
            preloadedTTAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    recordAdShown();
                }

                @Override
                public void onAdVideoBarClick() {}

                @Override
                public void onAdClose() {
                    isAdPreloaded = false;
                    preloadedTTAd = null;
                    // preloadAd fetches positions again, replacing mainPosId and fallbackPosId
                    // before the next unlock.
                    preloadAd(); // 预加载下一个广告
                }

                @Override
                public void onVideoComplete() {}

                @Override
                public void onVideoError() {}

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {}

                @Override
                public void onSkippedVideo() {}

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {}
            });
            preloadedTTAd.showRewardVideoAd(activity);
        }
    }

    private void loadQQReward(String appId, String posId) {
        // The SDK is initialised with this app id first, then started. The ad object is built only
        // after a successful start, and on the UI thread.
        GDTAdSdk.initWithoutStart(activity, appId);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                ViewUtils.runOnUiThread(() -> {
                    // The field is assigned before loadAD is called below, so onADLoad can reach
                    // the ad through mRewardVideoAD.
                    mRewardVideoAD = new RewardVideoAD(activity, posId, new RewardVideoADListener() {
                        @Override
                        public void onADLoad() {
                            // Shows as soon as the ad loads, without waiting for onVideoCached.
                            mRewardVideoAD.showAD(activity);
                        }

                        @Override
                        public void onVideoCached() {}

                        @Override
                        public void onADShow() {
                            recordAdShown();
                        }

                        @Override
                        public void onADExpose() {}

                        @Override
                        public void onReward(Map<String, Object> map) {}

                        @Override
                        public void onADClick() {}

                        @Override
                        public void onVideoComplete() {}

                        @Override
                        public void onADClose() {}

                        @Override
                        public void onError(AdError adError) {
                            // errCnt is cleared when a main position load starts, so only its
                            // first failure falls back to fallbackPosId. A failure on the
                            // fallback is ignored.
                            if (errCnt == 0) {
                                errCnt++;
                                loadAd(fallbackPosId);
                            }
                        }
                    });
                    mRewardVideoAD.loadAD();
                });
            }

            @Override
            public void onStartFailed(Exception e) {
                // A failed SDK start is treated like a failed load. It uses the same single
                // fallback, and it too is skipped once errCnt is above 0.
                if (errCnt == 0) {
                    errCnt++;
                    loadAd(fallbackPosId);
                }
            }
        });
    }

    /**
     * Used by both the main and the fallback step. A null fallbackPosId therefore ends a failed
     * chain quietly.
     */
    private void loadAd(AdNewConfig.AdPosId posId) {
        if (posId != null) {
            // Platforms other than Pangle and GDT, and a null posId, load nothing and report
            // nothing.
            if (posId.platform == AdNewConfig.PLATFORM_PANGLE) {
                loadTTReward(posId.openAppId, posId.posId);
            }
            if (posId.platform == AdNewConfig.PLATFORM_GDT) {
                loadQQReward(posId.openAppId, posId.posId);
            }
        }
    }

    /**
     * Unlike preloadTTReward, it shows the ad as soon as it loads and retries with the fallback on
     * error. Each call creates a fresh TTAdNative from the shared manager.
     */
    private void loadTTReward(String appId, String posId) {
        initTTSDK(appId, new TTAdSdk.InitCallback() {

            @Override
            public void success() {
                TTAdManager ttAdManager = TTAdSdk.getAdManager();

                TTAdNative mTTAdNative = ttAdManager.createAdNative(activity);
                //创建广告请求参数AdSlot
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(posId)
                        .setOrientation(1)
                        .build();
                //请求广告
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Only the first load error of a chain retries. The retry may target a GDT
                        // position if that is what fallbackPosId names.
                        if (errCnt == 0) {
                            errCnt++;
                            loadAd(fallbackPosId);
                        }
                    }

                    @Override
                    public void onRewardVideoCached() {

                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        //在获取到广告后展示
                        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                recordAdShown();
                            }

                            @Override
                            public void onAdVideoBarClick() {

                            }

                            @Override
                            public void onAdClose() {

                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {

                            }

                            @Override
                            public void onVideoError() {

                            }

                            //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errcode, String errmsg) {

                            }

                            @Override
                            public void onSkippedVideo() {

                            }

                            @Override
                            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                            }
                        });
                        // Shows as soon as the ad loads; onRewardVideoCached is not awaited.
                        ttRewardVideoAd.showRewardVideoAd(activity);
                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                // Initialisation failure consumes the single retry just as a load error does.
                if (errCnt == 0) {
                    errCnt++;
                    loadAd(fallbackPosId);
                }
            }
        });
    }

    /**
     * When the SDK is already ready, the callback runs synchronously and mAppId is ignored. The
     * app id from the first successful init therefore stays in effect for later positions.
     */
    private void initTTSDK(String mAppId, TTAdSdk.InitCallback callback) {
        if (TTAdSdk.isSdkReady()) {
            callback.success();
        } else {
            //SDK初始化
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(mAppId)
                    .useMediation(false)
                    .supportMultiProcess(true)
                    .appName("识别植物")
                    .build();
            // init must come before start. start's result is passed straight to the caller's
            // callback, so success() runs only after start succeeds.
            TTAdSdk.init(activity,config);

            //开始初始化
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    callback.success();
                }

                @Override
                public void fail(int code, String msg) {
                    callback.fail(code,msg);
                }
            });
        }

    }

}
