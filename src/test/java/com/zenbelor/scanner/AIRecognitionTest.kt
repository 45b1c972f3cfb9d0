/*
 * Robolectric tests of AIRecognitionResultActivity running against a local vision model server
 * from VisionLlmStandIn. Before each test the server is started, its address and a key are put in
 * system properties, and the result history is emptied. After each test the server is stopped and
 * the properties are cleared. open builds the activity from an intent and resets toasts, so
 * awaitResult can wait for the toast the activity shows when recognition ends and then read
 * tv_result. Each test checks what the server was asked through llm.requests(), and checks the
 * saved history rows.
 */
package com.zenbelor.scanner

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.zenbelor.scanner.model.RecognitionResponse
import com.zenbelor.scanner.model.db.ResultHistoryDao
import llm.VisionLlmStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AIRecognitionTest {
    /**
     * Reassigned in every startService call, so each test reads only its own server's request log.
     */
    private lateinit var llm: VisionLlmStandIn
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startService() {
        llm = VisionLlmStandIn.start(0)
        System.setProperty("recognition.api.url", llm.url())
        // Any non-empty key works here; failuresAreShown blanks it to get an HTTP 401 reply.
        System.setProperty("recognition.api.key", "test-key")
        // Clears history so the row counts asserted by queryHistoryByType come only from the
        // current test.
        ResultHistoryDao(app).deleteAllHistory()
    }

    @After
    fun stopService() {
        llm.stop()
        // Cleared so that no property leaks into other test classes that run in the same JVM.
        System.clearProperty("recognition.api.url")
        System.clearProperty("recognition.api.key")
    }

    /**
     * The type id extra is put only when one is given, so a null typeId leaves the extra absent
     * and the activity detects the type first; cached may be null.
     */
    private fun open(path: String?, typeId: Int? = null, cached: String? = null): AIRecognitionResultActivity {
        val intent = Intent(app, AIRecognitionResultActivity::class.java)
            .putExtra(AIRecognitionResultActivity.EXTRA_IMAGE_PATH, path)
            .putExtra(AIRecognitionResultActivity.EXTRA_CACHED_RESULT, cached)
        typeId?.let { intent.putExtra(AIRecognitionResultActivity.EXTRA_TYPE_ID, it) }
        // Reset before building, so a toast left by an earlier open cannot end awaitResult before
        // the new recognition has run.
        ShadowToast.reset()
        return Robolectric.buildActivity(AIRecognitionResultActivity::class.java, intent).setup().get()
    }

    /** Waits for the recognition's end, told by its toast, and returns the shown text. */
    private fun AIRecognitionResultActivity.awaitResult(): String {
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        return findViewById<TextView>(R.id.tv_result).text.toString()
    }

    @Test
    fun detectsTheTypeThenStreamsItsRecognitionIntoHistory() {
        // The expected reply includes the picture's size as "64x48 像素", so the text is the
        // server's reply to this picture.
        val path = picture(app, RED)
        val text = open(path).awaitResult()

        assertEquals("识别完成", ShadowToast.getTextOfLatestToast())
        assertTrue(text, text.contains("花卉识别") && text.contains("花卉名称(中文名、学名、别名): 64x48 像素"))
        // Two requests in order: type detection, logged as false, then the recognition for the
        // detected type, logged as true.
        assertEquals(listOf(false, true), llm.requests())
        // Detection chose type 1, so the row is saved under type 1 with the title 花卉 and the
        // original picture path.
        val rows = ResultHistoryDao(app).queryHistoryByType(1)
        assertEquals(1, rows.size)
        assertEquals("花卉", rows[0].title)
        assertEquals(path, rows[0].localPath)
        // Each finished recognition adds one to user_recognition_count in ad_display_prefs, the
        // preferences file that AdTest reads.
        assertEquals(1, app.getSharedPreferences("ad_display_prefs", 0).getInt("user_recognition_count", 0))
    }

    @Test
    fun aGivenTypeSkipsDetectionAndFollowsItsPrompt() {
        // Type 10 is given, so detection is skipped and only one request goes out; the shown text
        // follows type 10's plant-care prompt.
        val text = open(picture(app, RED), typeId = 10).awaitResult()

        assertEquals(listOf(true), llm.requests())
        assertTrue(text, text.contains("植物养护专家") && text.contains("一、植物基本信息"))
        assertEquals(1, ResultHistoryDao(app).queryHistoryByType(10).size)
    }

    @Test
    fun failuresAreShown() {
        // An empty path is rejected before any work: the activity shows a toast and finishes, so
        // there is nothing to await.
        val empty = open("")
        assertEquals("图片路径为空", ShadowToast.getTextOfLatestToast())
        assertTrue(empty.isFinishing)

        // A .jpg file that holds text fails when it is compressed, before any request is sent.
        val notAnImage = File(app.cacheDir, "note.jpg").apply { writeText("not a picture") }.path
        assertTrue(open(notAnImage).awaitResult().startsWith("识别失败: 图片压缩失败"))

        // The server answers 401 to the blank key; the message stacks the stage prefixes,
        // recognition, then type detection, then request.
        System.setProperty("recognition.api.key", "")
        assertEquals("识别失败: 类型检测失败: 请求失败: HTTP 401", open(picture(app, RED)).awaitResult())

        // Type 12 is refused as an invalid recognition type id, and no request is sent.
        assertEquals("识别失败: 无效的识别类型ID: 12", open(picture(app, RED), typeId = 12).awaitResult())
        // None of the four failures leaves a request in the server's log.
        assertEquals(emptyList<Boolean>(), llm.requests())
    }

    @Test
    fun aCachedResultIsShownWithoutARequest() {
        // A saved response is passed as JSON in the cached extra; the Markdown is rendered, so the
        // text is shown but the heading marks are gone.
        val saved = RecognitionResponse(1, "x.jpg").apply { appendContent("## 月季\n- 花期: 五月") }
        val fromJson = open("x.jpg", cached = GsonUtils.toJson(saved))
        val text = fromJson.findViewById<TextView>(R.id.tv_result).text.toString()
        assertTrue(text, text.contains("月季") && text.contains("花期: 五月") && !text.contains("##"))

        // A cached value that is not response JSON is shown as it is.
        val plain = open("x.jpg", cached = "只是文字")
        assertEquals("只是文字", plain.findViewById<TextView>(R.id.tv_result).text.toString())
        assertEquals(emptyList<Boolean>(), llm.requests())
    }

    @Test
    fun aParcelledResponseStreamsOnFromItsContent() {
        // The Parcel is rewound with setDataPosition(0) before reading; without that,
        // createFromParcel would start at the end of the written data.
        val parcel = android.os.Parcel.obtain()
        RecognitionResponse(1, "x.jpg").apply { appendContent("## 月季") }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = RecognitionResponse.CREATOR.createFromParcel(parcel)
        // A restored response still takes appended content and setComplete, and its content joins
        // to the old text.
        restored.appendContent("\n- 花期: 五月")
        restored.setComplete()
        assertEquals("## 月季\n- 花期: 五月", restored.content)
    }

    @Test
    fun copyAndShareTheShownText() {
        // A cached result fills tv_result at once, so copy and share need no server.
        val activity = open("x.jpg", cached = "只是文字")
        activity.findViewById<TextView>(R.id.btn_copy).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("只是文字", clipboard.primaryClip!!.getItemAt(0).text)

        activity.findViewById<android.view.View>(R.id.btn_share).performClick()
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("只是文字", send.getStringExtra(Intent.EXTRA_TEXT))

        // With the text empty, share only shows a toast and starts nothing.
        activity.findViewById<TextView>(R.id.tv_result).text = ""
        activity.findViewById<android.view.View>(R.id.btn_share).performClick()
        assertEquals("暂无内容可分享", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
