/*
 * Robolectric tests of the result screens for text, object, table and web results, and of two
 * request helpers. open puts each extra into an intent and sends it through a real Parcel before
 * building the screen, so every data model must survive being written and read back. The json
 * helper parses sample replies with GsonUtils. text and copied read a TextView, or the clipboard
 * after the copy button is tapped, so the shown text and the copied text can be compared. The last
 * tests check the signed request headers from SignCalculator against a signature recomputed here,
 * and check the JPEG Base64 output of Base64Utils.
 */
package com.zenbelor.scanner

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.zenbelor.scanner.model.DetectAnimalData
import com.zenbelor.scanner.model.DetectBankData
import com.zenbelor.scanner.model.DetectDriverData
import com.zenbelor.scanner.model.DetectIDData
import com.zenbelor.scanner.model.DetectIngredientData
import com.zenbelor.scanner.model.DetectPlantData
import com.zenbelor.scanner.model.DetectQRData
import com.zenbelor.scanner.model.DetectWordData
import com.zenbelor.scanner.model.ImageCurrencyData
import com.zenbelor.scanner.model.ImageDetectData
import com.zenbelor.scanner.model.ImageDishData
import com.zenbelor.scanner.model.ImageLandmarkData
import com.zenbelor.scanner.model.ImageLogoData
import com.zenbelor.scanner.model.TXExcelDetectData
import com.zenbelor.scanner.net.Base64Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class ResultScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The extras go through a real parcel, as between two processes. */
    private fun parcelled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Reading starts at position 0 after writeToParcel; the extras class loader lets the app's
        // Parcelable models be read back, and the parcel is recycled once the intent is created.
        return Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader); parcel.recycle() }
    }

    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, type)
        // Only Int, String and Parcelable values are supported; any other type fails the cast.
        for ((key, value) in extras) when (value) {
            is Int -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            else -> intent.putExtra(key, value as Parcelable)
        }
        return Robolectric.buildActivity(type, parcelled(intent)).setup().get()
    }

    private fun <T> json(text: String, type: Class<T>) = GsonUtils.fromJson(text, type)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.copied(): String {
        findViewById<View>(R.id.btn_copy).performClick()
        return app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
    }

    @Test
    fun textResultsShowTheirFields() {
        // Shared by types 3 and 5, which both show each word on its own line.
        val words = """{"words_result_num":2,"words_result":[{"words":"甲"},{"words":"乙"}]}"""
        // Each case pairs a result type and its parsed reply with the exact text expected on
        // screen.
        val cases = listOf(
            1 to json("""{"result":{"bank_name":"招商银行","bank_card_number":"6225 8888"}}""", DetectBankData::class.java)
                to "银行：招商银行\n银行卡号：6225 8888",
            2 to json("""{"words_result":{"姓名":{"words":"张三"},"公民身份号码":{"words":"110101"},"性别":{"words":"男"},"出生":{"words":"19900101"},"民族":{"words":"汉"},"住址":{"words":"北京"}}}""", DetectIDData::class.java)
                to "姓名:  张三\n身份证号:  110101\n性别:  男\n出生:  19900101\n民族:  汉\n住址:  北京\n",
            3 to json(words, DetectWordData::class.java) to "甲\n乙\n",
            4 to json("""{"codes_result":[{"type":"QR_CODE","text":["a","b"]}]}""", DetectQRData::class.java) to "QR_CODE\na, b\n\n",
            5 to json(words, DetectWordData::class.java) to "甲\n乙\n",
            7 to json("""{"words_result":{"姓名":{"words":"李四"},"住址":{"words":"上海"},"准驾车型":{"words":"C1"},"至":{"words":"2030"},"出生日期":{"words":"1990"},"证号":{"words":"31"},"初次领证日期":{"words":"2010"},"国籍":{"words":"中国"},"性别":{"words":"女"},"有效期限":{"words":"2020"}}}""", DetectDriverData::class.java)
                to "姓名:李四\n准驾车型:  C1\n至:  2030\n出生日期:  1990\n证号:  31\n住址:  上海\n初次领证日期:  2010\n国籍:  中国\n准驾车型:  C1\n性别:  女\n有效期限:  2020\n",
        )
        for ((input, expected) in cases) {
            val screen = open(Image2TxtResultAct::class.java, Image2TxtResultAct.RESULT_TYPE to input.first,
                Image2TxtResultAct.RESULT_PATH to "x.jpg", Image2TxtResultAct.RESULT_DATA to input.second)
            // The message names the type, so a failure shows which case broke.
            assertEquals("type ${input.first}", expected, screen.text(R.id.tv_result))
            // Copy puts exactly the shown text on the clipboard.
            assertEquals(expected, screen.copied())
        }
    }

    @Test
    fun typedResultsShowTheirKeywordAndEncyclopediaPage() {
        // One reply shape is reused for types 12, 9, 10, 14 and 13; each is read into its own
        // model class.
        val named = """{"result":[{"name":"月季"}]}"""
        val cases = listOf(
            Triple(0, json("""{"result_num":1,"result":[{"keyword":"键盘"}]}""", ImageDetectData::class.java), "键盘"),
            Triple(12, json(named, DetectPlantData::class.java), "月季"),
            Triple(9, json(named, DetectAnimalData::class.java), "月季"),
            Triple(10, json(named, DetectIngredientData::class.java), "月季"),
            Triple(14, json(named, ImageDishData::class.java), "月季"),
            Triple(13, json(named, ImageLogoData::class.java), "月季"),
            Triple(15, json("""{"result":{"landmark":"天安门"}}""", ImageLandmarkData::class.java), "天安门"),
            Triple(16, json("""{"result":{"currencyName":"人民币","currencyDenomination":"100元"}}""", ImageCurrencyData::class.java), "人民币:100元"),
        )
        for ((type, data, keyword) in cases) {
            val screen = open(Image2ObjResultAct::class.java, Image2ObjResultAct.RESULT_TYPE to type, Image2ObjResultAct.RESULT_DATA to data)
            assertEquals("type $type", keyword, screen.text(R.id.tv_keyword))
            // The encyclopedia URL uses the keyword up to its first colon, so 人民币:100元 loads
            // .../item/人民币; keywords without a colon are used whole.
            assertEquals("https://baike.baidu.com/item/" + keyword.substringBefore(':'),
                shadowOf(screen.findViewById<QMUIWebView>(R.id.web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun anAiResultTakesItsKeywordFromTheFirstLineAndShowsEscapedHtml() {
        // The leading blank line is skipped. The keyword is taken from the first heading, after
        // the full-width colon and before the full-width parenthesis, which gives 绿萝.
        val markdown = "\n# 名称：绿萝（Epipremnum aureum）\n- 科属: <b>天南星科</b> & 藤本\n**喜阴** 植物"
        val screen = open(Image2ObjResultAct::class.java, Image2ObjResultAct.AI_RESULT_CONTENT to markdown)
        assertEquals("绿萝", screen.text(R.id.tv_keyword))
        val html = shadowOf(screen.findViewById<QMUIWebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<h1>名称：绿萝（Epipremnum aureum）</h1>"))
        // The raw <b> and & are HTML-escaped inside the list item, so Markdown text cannot inject
        // markup.
        assertTrue(html, html.contains("<li>科属: &lt;b&gt;天南星科&lt;/b&gt; &amp; 藤本</li>"))
        assertTrue(html, html.contains("<p><strong>喜阴</strong> 植物</p>"))

        // A category label such as 植物名称： also marks the keyword.
        val categoryLabel = open(Image2ObjResultAct::class.java, Image2ObjResultAct.AI_RESULT_CONTENT to "植物名称：绿萝\n正文")
        assertEquals("绿萝", categoryLabel.text(R.id.tv_keyword))

        val unlabelled = open(Image2ObjResultAct::class.java, Image2ObjResultAct.AI_RESULT_CONTENT to "一盆长在窗台上的常绿观叶植物，叶片心形，颜色翠绿\n正文")
        // Without a label, the keyword is the first line cut to 30 characters; this line has 24,
        // so it is kept whole.
        assertEquals("一盆长在窗台上的常绿观叶植物，叶片心形，颜色翠绿".take(30), unlabelled.text(R.id.tv_keyword))
    }

    @Test
    fun aTableShowsItsRowsWithoutEmptyCells() {
        // Type 0 is the header row and type 1 a body row; the empty header cell is dropped, so the
        // header reads 名称,数量.
        val table = json("""{"Response":{"TableDetections":[{"Type":0,"Cells":[{"Text":"名称"},{"Text":""},{"Text":"数量"}]},{"Type":1,"Cells":[{"Text":"苹果"},{"Text":"3"}]}]}}""",
            TXExcelDetectData::class.java)
        val screen = open(ExcelResultActivity::class.java, ExcelResultActivity.EXCEL_RESULT to table, ExcelResultActivity.EXCEL_IMAGE_URL to "x.jpg")
        assertEquals("表头\n名称,数量\n苹果,3\n", screen.text(R.id.tv_result))
        assertEquals("表头\n名称,数量\n苹果,3\n", screen.copied())
    }

    @Test
    fun aWebPageShowsItsLinkAndHandsOtherSchemesToTheSystem() {
        val page = open(WebPage::class.java, WebPage.TITLE to "百科", WebPage.LINK to "https://baike.baidu.com/item/月季")
        assertEquals("百科", page.text(R.id.page_title))
        val web = page.findViewById<QMUIWebView>(R.id.web)
        assertEquals("https://baike.baidu.com/item/月季", shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // An https link returns false and stays in the WebView; another scheme returns true and is
        // passed to the system as ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://baike.baidu.com/item/玫瑰")))
        assertTrue(client.shouldOverrideUrlLoading(web, request("yinxiang://note/1")))
        val view = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "yinxiang://note/1", view.action to view.dataString)

        // Both the back and close buttons finish the page.
        page.findViewById<View>(R.id.back).performClick()
        assertTrue(page.isFinishing)
        val closed = open(WebPage::class.java, WebPage.LINK to "https://baike.baidu.com/")
        closed.findViewById<View>(R.id.close).performClick()
        assertTrue(closed.isFinishing)
    }

    /**
     * A minimal main-frame GET request, enough to drive shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun tencentRequestsAreSignedWithTc3() {
        val body = GsonUtils.toJson(TXParams().apply { ImageUrl = "https://example.com/card.png" })
        // The body keeps the null ImageBase64 field. This exact string is the one hashed into the
        // signature, so field order and nulls matter.
        assertEquals("""{"ImageBase64":null,"ImageUrl":"https://example.com/card.png"}""", body)
        val headers = SignCalculator.getSignHeader(body, "ap-guangzhou", TXDetect.名片, "2018-11-19")
        assertEquals(listOf("BusinessCardOCR", "2018-11-19", "ap-guangzhou", "ocr.tencentcloudapi.com"),
            listOf(headers["X-TC-Action"], headers["X-TC-Version"], headers["X-TC-Region"], headers["Host"]))

        val timestamp = headers["X-TC-Timestamp"]!!
        // The credential date is the UTC day of the header's timestamp in seconds; in the first
        // second of a UTC day, that date already is the new day.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(timestamp.toLong() * 1000))
        // Lowercase hex of SHA-256, as the signature format needs.
        fun sha256(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        fun hmac(key: ByteArray, s: String) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(s.toByteArray()) }
        // The canonical request: POST, path /, an empty query, the two signed headers in
        // lowercase, their names, and the body hash.
        val canonical = "POST\n/\n\ncontent-type:${headers["Content-Type"]}\nhost:ocr.tencentcloudapi.com\n\ncontent-type;host\n${sha256(body)}"
        val toSign = "TC3-HMAC-SHA256\n$timestamp\n$date/ocr/tc3_request\n${sha256(canonical)}"
        // The signing key is chained HMAC-SHA256 over the date, the service ocr and tc3_request,
        // starting from the secret key with TC3 put in front.
        val key = hmac(hmac(hmac("TC3YOUR_TENCENT_SECRET_KEY".toByteArray(), date), "ocr"), "tc3_request")
        val signature = hmac(key, toSign).joinToString("") { "%02x".format(it) }
        // The Authorization header must match the recomputed signature exactly.
        assertEquals("TC3-HMAC-SHA256 Credential=YOUR_TENCENT_SECRET_ID/$date/ocr/tc3_request, SignedHeaders=content-type;host, Signature=$signature",
            headers["Authorization"])
    }

    @Test
    fun aBitmapIsSentAsJpegBase64() {
        val bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        val bytes = Base64.decode(Base64Utils.convertBitmapToBase64(bitmap), Base64.DEFAULT)
        // An 8x6 bitmap encodes to bytes that start with FF D8, the JPEG start-of-image marker,
        // and it decodes back to 8x6.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), bytes.take(2))
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(8 to 6, decoded.width to decoded.height)
    }
}
