/*
 * Robolectric tests of the mine tab and the About, Feedback and Privacy screens it opens. mineTab
 * builds MainActivity, selects main_tab in the bottom navigation and idles the looper so the tab's
 * views exist. open builds any screen the same way. back taps the QMUI top bar's back button and
 * asserts that the screen is finishing. The tests check the list's order and spacers, what each
 * item starts or shows, the About screen's tap counter, the feedback form's check and the privacy
 * page's asset.
 */
package com.zenbelor.scanner

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.zenbelor.scanner.v2.MainActivity
import com.zenbelor.scanner.v2.fragment.mine.AboutAct
import com.zenbelor.scanner.v2.fragment.mine.FeedbackAct
import com.zenbelor.scanner.v2.fragment.mine.PrivacyAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {

    private fun mineTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.main_tab
        ShadowLooper.idleMainLooper()
        return main
    }

    private fun <T : Activity> open(type: Class<T>): T {
        val activity = Robolectric.buildActivity(type).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun Activity.back() {
        findViewById<View>(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back).performClick()
        assertTrue(isFinishing)
    }

    @Test
    fun theMineTabListsItsItemsBetweenSpacersUnderTheBanner() {
        val main = mineTab()
        assertEquals("识别植物", main.findViewById<TextView>(R.id.tv_app_name).text)
        val list = main.findViewById<QMUIGroupListView>(R.id.mine_group_list_view)
        // Item views map to their text; any other child must have a ColorDrawable background and
        // maps to whether its color is 0xFFEEEEEE. Any other kind of child background would break
        // the cast.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.map {
            if (it is QMUICommonListItemView) it.text.toString() else ((it.background as ColorDrawable).color == 0xFFEEEEEE.toInt()).toString()
        }
        // Three items, a grey spacer, two items, a spacer, then share.
        assertEquals(listOf("关于我们", "检查更新", "意见反馈", "true", "清除缓存", "隐私政策", "true", "分享给好友"), rows)
        // The ad container under the banner holds exactly one child.
        assertEquals(1, main.findViewById<ViewGroup>(R.id.ad_container).childCount)
    }

    @Test
    fun eachItemDoesItsJob() {
        val main = mineTab()
        val root = main.window.decorView
        // Each pass takes the next started activity, so every item must start exactly its own
        // screen.
        for ((item, screen) in listOf("关于我们" to AboutAct::class.java, "意见反馈" to FeedbackAct::class.java, "隐私政策" to PrivacyAct::class.java)) {
            clickText(root, item)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        clickText(root, "检查更新")
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())

        // Share wraps an ACTION_SEND with the app's invite text in an ACTION_CHOOSER.
        clickText(root, "分享给好友")
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("识别植物赶紧去应用市场下载体验吧！", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aboutShowsIconVersionAndThePackageAfterSixTaps() {
        val about = open(AboutAct::class.java)
        val icon = about.findViewById<ImageView>(R.id.app_icon)
        assertNotNull(icon.drawable)
        assertEquals("版本号：1.0", about.findViewById<TextView>(R.id.version).text.toString())
        // Five taps leave the package line empty; the sixth fills it with the package name
        // followed by :6002.
        repeat(5) { icon.performClick() }
        assertEquals("", about.findViewById<TextView>(R.id.pname).text.toString())
        icon.performClick()
        assertEquals("com.zenbelor.scanner:6002", about.findViewById<TextView>(R.id.pname).text.toString())
        about.back()
    }

    @Test
    fun feedbackNeedsBothFields() {
        val feedback = open(FeedbackAct::class.java)
        val submit = feedback.findViewById<View>(R.id.feedback_btn_submit)
        feedback.findViewById<EditText>(R.id.feedback_edit_feedback).setText("识别很准")
        // With only the feedback text filled, submit asks for both fields; adding the QQ number
        // lets it succeed.
        submit.performClick()
        assertEquals("请填写反馈内容和QQ号", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.feedback_edit_qq).setText("10001")
        submit.performClick()
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        feedback.back()
    }

    @Test
    fun privacyShowsThePageShippedWithTheApp() {
        val privacy = open(PrivacyAct::class.java)
        val url = shadowOf(privacy.findViewById<QMUIWebView>(R.id.pp_web)).lastLoadedUrl
        assertEquals(UrlConst.getAppPrivacy(), url)
        val page = privacy.assets.open(url.removePrefix("file:///android_asset/")).reader().readText()
        assertTrue(page.contains("隐私政策"))
        privacy.back()
    }
}
