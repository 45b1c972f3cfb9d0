/*
 * Robolectric tests of the ad code. They check interstitials shown through AdSdk and reward ads
 * gated by AdReward. Results are read from the TTAdSdk and GDTAdSdk lines that ShadowLog captures,
 * and from the counters kept in ad_display_prefs. Each test builds a FeedbackAct as the host and
 * clears the log. The REWARD position in the static AdNewConfig.POSITIONS map is replaced by some
 * tests and put back after each one. Setting an emulator build fingerprint stops any ad from being
 * loaded.
 */
package com.zenbelor.scanner

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.zenbelor.scanner.ad.AdSdk
import com.zenbelor.scanner.ad.cfg.AdNewConfig
import com.zenbelor.scanner.ad.cfg.AdNewConfig.AdPos
import com.zenbelor.scanner.ad.cfg.AdNewConfig.AdPosId
import com.zenbelor.scanner.ad.cfg.AdPosConst
import com.zenbelor.scanner.ad.pos.AdReward
import com.zenbelor.scanner.v2.fragment.mine.FeedbackAct
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdTest {
    private lateinit var host: Activity
    private lateinit var prefs: SharedPreferences
    /**
     * Values passed to the reward callback, in order: 1 when the reward is granted, -1 when the
     * dialog is cancelled, as the tests expect.
     */
    private val rewards = mutableListOf<Int>()
    /**
     * Captured when the test instance is created, before any test replaces the shared REWARD
     * position, so restore can put it back.
     */
    private val rewardPos = AdNewConfig.POSITIONS[AdPosConst.REWARD]!!
    /**
     * 86,400,000 ms; dividing currentTimeMillis by it gives the UTC day number that
     * last_reset_date stores.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun start() {
        host = Robolectric.buildActivity(FeedbackAct::class.java).setup().get()
        prefs = host.getSharedPreferences("ad_display_prefs", 0)
        // Drops the lines logged while the host was built, so logs() holds only this test's ad
        // events.
        ShadowLog.reset()
    }

    @After
    fun restore() {
        AdNewConfig.POSITIONS[AdPosConst.REWARD] = rewardPos
    }

    /** The ad SDKs' events, in order. */
    private fun logs() = ShadowLog.getLogs().filter { it.tag == "TTAdSdk" || it.tag == "GDTAdSdk" }.map { it.msg }

    /**
     * Every ask shows with the same message and collects the callback value into rewards.
     */
    private fun AdReward.ask() = show({ rewards += it }, "观看广告后继续识别")

    /** Answers the reward dialog with the action. */
    private fun answer(action: String) {
        // The latest dialog must be the reward QMUIDialog; the action is found by its button text.
        clickText((ShadowDialog.getLatestDialog() as QMUIDialog).window!!.decorView, action)
    }

    @Test
    fun interstitialsGoThroughTheListeningActivityOrAreShownForIt() {
        // This activity listens for the ad itself: its class name appears as the listener. For the
        // plain host, AdSdk$ExpressShow listens instead. The init and start lines from building it
        // are filtered out.
        val listening = Robolectric.buildActivity(Image2TxtResultAct::class.java,
            Intent().putExtra(Image2TxtResultAct.RESULT_PATH, "x.jpg")).setup().get()
        ShadowLog.reset()
        AdSdk.getInstance().showInterAd(listening)
        assertEquals(listOf("load interaction express codeId=YOUR_PANGLE_INTER_POS_ID listener=${Image2TxtResultAct::class.java.name}",
            "render", "show interaction express"), logs().filterNot { it.startsWith("init") || it.startsWith("start") })

        ShadowLog.reset()
        AdSdk.getInstance().showInterAd(host)
        assertEquals(listOf("load interaction express codeId=YOUR_PANGLE_INTER_POS_ID listener=com.zenbelor.scanner.ad.AdSdk\$ExpressShow",
            "render", "show interaction express"), logs())

        ShadowLog.reset()
        // With an emulator fingerprint, showInterAd loads nothing and logs nothing.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:14/UE1A/1:userdebug/dev-keys")
        AdSdk.getInstance().showInterAd(host)
        assertEquals(emptyList<String>(), logs())
    }

    @Test
    fun theRewardIsGrantedAtOnceWhileAnAdIsNotDue() {
        // No recognitions counted yet, so the reward comes at once. After three recognitions it
        // still comes at once because an ad was shown 1 s ago. A daily count of 3 also skips the
        // ad, and so does the emulator fingerprint.
        AdReward(host).ask()
        repeat(3) { AdReward.incrementRecognitionCount(host) }
        prefs.edit().putLong("last_reward_ad_shown_time", System.currentTimeMillis() - 1000).commit()
        AdReward(host).ask()
        prefs.edit().putLong("last_reward_ad_shown_time", 0).putInt("daily_reward_count", 3).commit()
        AdReward(host).ask()
        prefs.edit().putInt("daily_reward_count", 0).commit()
        ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:14/UE1A/1:userdebug/dev-keys")
        AdReward(host).ask()

        // Four immediate grants, with no dialog and no SDK event.
        assertEquals(listOf(1, 1, 1, 1), rewards)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(emptyList<String>(), logs())
    }

    @Test
    fun theDialogCancelsOrUnlocksWithTheMainAdThenOneFallback() {
        // Three counted recognitions, with no recent ad and a zero daily count, make the ad due,
        // so ask opens the dialog.
        repeat(3) { AdReward.incrementRecognitionCount(host) }
        val reward = AdReward(host, 0, 10)
        reward.ask()
        answer("取消")
        reward.ask()
        answer("解锁")
        // Cancel gives -1. Unlock loads and shows the main reward ad and gives 1, and the daily
        // count becomes 1.
        assertEquals(listOf(-1, 1), rewards)
        assertEquals(listOf("load reward codeId=YOUR_PANGLE_REWARD_POS_ID", "show reward video"),
            logs().filter { it.contains("reward") })
        assertEquals(1, prefs.getInt("daily_reward_count", 0))

        ShadowLog.reset()
        // The main id is empty, so its load (logged as codeId=, for type 1) fails; the type 2
        // fallback logs posId=gdt-pos and is shown, raising the daily count to 2.
        AdNewConfig.POSITIONS[AdPosConst.REWARD] = AdPos(AdPosId(1, "app", ""), AdPosId(2, "gdt-app", "gdt-pos"))
        AdReward(host, 0, 10).apply { ask() }
        answer("解锁")
        assertEquals(listOf("load reward codeId=", "load reward posId=gdt-pos", "show reward video"),
            logs().filter { it.contains("reward") })
        assertEquals(2, prefs.getInt("daily_reward_count", 0))

        ShadowLog.reset()
        // Both ids are empty, so both loads fail, nothing is shown, and the daily count stays 2.
        AdNewConfig.POSITIONS[AdPosConst.REWARD] = AdPos(AdPosId(2, "gdt-app", ""), AdPosId(1, "app", ""))
        AdReward(host, 0, 10).apply { ask() }
        answer("解锁")
        assertEquals(listOf("load reward posId=", "load reward codeId="), logs().filter { it.contains("reward") })
        assertEquals(2, prefs.getInt("daily_reward_count", 0))
    }

    @Test
    fun thePreloadedPangleAdIsShownAndReplaced() {
        repeat(3) { AdReward.incrementRecognitionCount(host) }
        val reward = AdReward(host)
        // preloadAd loads the main type 1 ad before any dialog.
        reward.preloadAd()
        assertEquals(listOf("load reward codeId=YOUR_PANGLE_REWARD_POS_ID"), logs().filter { it.contains("reward") })
        reward.ask()
        answer("解锁")
        assertEquals(listOf(1), rewards)
        // The preloaded ad is shown, then a new one is loaded to replace it.
        assertEquals(listOf("load reward codeId=YOUR_PANGLE_REWARD_POS_ID", "show reward video", "load reward codeId=YOUR_PANGLE_REWARD_POS_ID"),
            logs().filter { it.contains("reward") })
        val shown = prefs.getLong("last_reward_ad_shown_time", 0)
        assertEquals(1, prefs.getInt("daily_reward_count", 0))

        // An ad was shown just now, so this ask grants at once and leaves the shown time
        // unchanged.
        reward.ask()
        assertEquals(listOf(1, 1), rewards)
        assertEquals(shown, prefs.getLong("last_reward_ad_shown_time", 0))

        ShadowLog.reset()
        // A type 2 main position with no fallback makes preloadAd log nothing.
        AdNewConfig.POSITIONS[AdPosConst.REWARD] = AdPos(AdPosId(2, "gdt-app", "gdt-pos"), null)
        AdReward(host).preloadAd()
        assertEquals(emptyList<String>(), logs())
    }

    @Test
    fun theDailyCountResetsOnANewUtcDay() {
        val today = System.currentTimeMillis() / day
        prefs.edit().putInt("daily_reward_count", 3).putLong("last_reset_date", today).commit()
        // Building AdReward runs the daily check: the same UTC day keeps the count at 3.
        AdReward(host)
        assertEquals(3, prefs.getInt("daily_reward_count", 0))

        prefs.edit().putLong("last_reset_date", today - 1).commit()
        // last_reset_date is yesterday, so the count drops to 0 and today is stored.
        AdReward(host)
        assertEquals(0, prefs.getInt("daily_reward_count", 3))
        assertEquals(today, prefs.getLong("last_reset_date", 0))
    }
}
