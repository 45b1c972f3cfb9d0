/*
 * Shows an AI recognition result for one image. It reads the image path, an optional type id and
 * an optional cached result from the launching Intent, then either renders the cached text or
 * starts a DetectAnything task. onCreate must build Markwon before startRecognition, because every
 * Markdown render goes through it. Streamed chunks redraw the whole accumulated Markdown and
 * scroll down; the final result is rendered again, kept in contentBuilder, written to history and
 * counted through AdReward. Back navigation and onDestroy both cancel the running task, while copy
 * and share read whatever the result TextView currently shows.
 */
package com.zenbelor.scanner

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zenbelor.scanner.ad.AdSdk
import com.zenbelor.scanner.ad.pos.AdReward
import com.zenbelor.scanner.model.RecognitionResponse
import com.zenbelor.scanner.model.TypeDetectionResult
import com.zenbelor.scanner.model.db.ResultHistoryDao
import com.zenbelor.scanner.model.db.ResultHistoryTableBean
import com.zenbelor.scanner.net.DetectAnything
import com.zenbelor.scanner.net.RecognitionConstants
import com.zenbelor.scanner.v2.util.ToastUtil
import io.noties.markwon.Markwon
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.ImagesPlugin
import java.io.File

/**
 * AI识别结果展示Activity
 * 功能：
 * 1. 接收传递的typeId和imagePath
 * 2. 调用DetectAnything进行识别
 * 3. 使用Markwon渲染Markdown格式结果
 * 4. 保存到历史记录
 */
class AIRecognitionResultActivity : AppCompatActivity() {

    /**
     * The running recognition task is null until startRecognition creates one and is set back to
     * null in onDestroy, so every cancel goes through a safe call.
     */
    private var detectTask: DetectAnything? = null
    private var imagePath: String? = null
    /**
     * Recognition type taken from the Intent. The default -1 lets DetectAnything detect the type,
     * while 0 or above forces startWithType and also wins over response.typeId when history is
     * saved.
     */
    private var typeId: Int = -1
    /**
     * Result text passed in by the caller, either JSON of a RecognitionResponse or plain text;
     * when it is non-empty no new recognition is started.
     */
    private var cachedResult: String? = null
    private lateinit var markwon: Markwon
    /**
     * Holds the content of a successful run. It is cleared before each append, so it holds at most
     * one result.
     */
    private val contentBuilder = StringBuilder()

    /**
     * Intent extra keys that callers use to pass the image path, type id and cached result to this
     * screen.
     */
    companion object {
        const val EXTRA_IMAGE_PATH = "extra_image_path"
        const val EXTRA_TYPE_ID = "extra_type_id"
        const val EXTRA_CACHED_RESULT = "extra_cached_result"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_ai_result_layout)

        // 获取传递参数
        imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)
        typeId = intent.getIntExtra(EXTRA_TYPE_ID, -1)
        cachedResult = intent.getStringExtra(EXTRA_CACHED_RESULT)

        // 初始化Markwon
        initMarkwon()

        // 初始化标题栏
        initTopBar()

        // 初始化视图
        initView()

        // 开始识别或显示缓存
        startRecognition()
    }

    /**
     * The HTML, image, strikethrough and table plugins let results that use these features render
     * properly instead of showing raw syntax.
     */
    private fun initMarkwon() {
        markwon = Markwon.builder(this)
            .usePlugin(HtmlPlugin.create())
            .usePlugin(ImagesPlugin.create())
            .usePlugin(StrikethroughPlugin.create())
            .usePlugin(TablePlugin.create(this))
            .build()
    }

    private fun initTopBar() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("识别结果").setTextColor(Color.parseColor("#000000"))
        val leftBackImageButton = findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton()
        leftBackImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_nav_back))
        // Cancels any running task before leaving, the same step onDestroy performs.
        leftBackImageButton.setOnClickListener {
            detectTask?.cancel()
            finish()
        }

        // 分享按钮
        findViewById<QMUITopBarLayout>(R.id.top_bar).addRightImageButton(R.drawable.ic_share, R.id.btn_share).setOnClickListener {
            shareResult()
        }
    }

    private fun initView() {
        val tvResult = findViewById<TextView>(R.id.tv_result)
        // ScrollingMovementMethod lets the TextView scroll its own text.
        tvResult.movementMethod = ScrollingMovementMethod()

        findViewById<Button>(R.id.btn_copy).setOnClickListener {
            copyToClipboard()
        }

        // 加载图片
        if (!imagePath.isNullOrEmpty()) {
            val ivResult = findViewById<ImageView>(R.id.iv_result)
            Glide.with(this).load(File(imagePath!!)).into(ivResult)
        }
    }

    /**
     * Checks run in this order: an empty path closes the screen, and a non-empty cached result is
     * shown without starting a task. Only when both checks pass is a new DetectAnything task
     * created.
     */
    private fun startRecognition() {
        if (imagePath.isNullOrEmpty()) {
            ToastUtil.showToast(this, "图片路径为空")
            finish()
            return
        }

        // 如果有缓存结果，直接显示
        if (!cachedResult.isNullOrEmpty()) {
            displayCachedResult(cachedResult!!)
            return
        }

        // 执行识别
        detectTask = DetectAnything(this, imagePath)
        // Every callback body does its UI work through runOnUiThread, so the task may call these
        // methods from a background thread.
        val callback = object : DetectAnything.DetectCallback {
            override fun onTypeDetected(typeResult: TypeDetectionResult) {
                // 类型检测完成回调（目前暂不处理具体类型）
            }

            override fun onContentChunk(response: RecognitionResponse) {
                // 流式接收内容，实时更新UI
                runOnUiThread {
                    // Each chunk re-renders the full accumulated text rather than appending only
                    // the new piece.
                    val content = response.getAccumulatedContent()
                    markwon.setMarkdown(findViewById<TextView>(R.id.tv_result), content)
                    
                    // 自动滚动到底部
                    findViewById<ScrollView>(R.id.scroll_view).post {
                        findViewById<ScrollView>(R.id.scroll_view).fullScroll(ScrollView.FOCUS_DOWN)
                    }
                }
            }

            // The final response.content replaces the last streamed render. Saving to history and
            // the AdReward counter run only here, so failed runs are neither stored nor counted.
            override fun onSuccess(response: RecognitionResponse) {
                runOnUiThread {
                    val markdownContent = response.content
                    
                    // 渲染Markdown
                    markwon.setMarkdown(findViewById<TextView>(R.id.tv_result), markdownContent)
                    
                    // 保存完整内容用于复制
                    contentBuilder.clear()
                    contentBuilder.append(response.content)
                    
                    // 保存到历史记录
                    saveToHistory(response)
                    
                    // 增加识别次数
                    AdReward.incrementRecognitionCount(this@AIRecognitionResultActivity)
                    
                    ToastUtil.showToast(this@AIRecognitionResultActivity, "识别完成")
                }
            }

            // Writes the error into the result view as plain text; nothing is saved to history.
            override fun onFail(errorMsg: String) {
                runOnUiThread {
                    findViewById<TextView>(R.id.tv_result).text = "识别失败: $errorMsg"
                    ToastUtil.showToast(this@AIRecognitionResultActivity, errorMsg)
                }
            }
        }

        // 如果有指定类型ID，直接使用指定类型识别；否则自动检测
        if (typeId >= 0) {
            detectTask?.startWithType(typeId, callback)
        } else {
            detectTask?.start(callback)
        }
    }

    /**
     * Tries JSON first. A parse that yields a RecognitionResponse with non-null content renders
     * that field as Markdown, and a parse that gives null or null content renders the raw string
     * as Markdown. A parse exception shows the raw string as plain text without Markdown.
     */
    private fun displayCachedResult(content: String) {
        // 尝试解析JSON
        try {
            val response = GsonUtils.fromJson(content, RecognitionResponse::class.java)
            if (response != null && response.content != null) {
                markwon.setMarkdown(findViewById<TextView>(R.id.tv_result), response.content)
            } else {
                // 作为纯文本显示
                markwon.setMarkdown(findViewById<TextView>(R.id.tv_result), content)
            }
        } catch (e: Exception) {
            // JSON解析失败，作为纯文本显示
            findViewById<TextView>(R.id.tv_result).text = content
        }
    }

    /**
     * Shows an interstitial ad, then copies the text as the view displays it, so Markdown syntax
     * does not end up on the clipboard.
     */
    private fun copyToClipboard() {
        AdSdk.getInstance().showInterAd(this)
        val content = findViewById<TextView>(R.id.tv_result).text.toString()
        if (content.isEmpty()) {
            ToastUtil.showToast(this, "暂无内容可复制")
            return
        }
        
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("AI识别结果", content)
        clipboard.setPrimaryClip(clipData)
        ToastUtil.showToast(this, "复制成功!")
    }

    private fun shareResult() {
        val content = findViewById<TextView>(R.id.tv_result).text.toString()
        // Refuses to share when the view is empty or still holds the fixed waiting message.
        if (content.isEmpty() || content == "识别中,请稍候...") {
            ToastUtil.showToast(this, "暂无内容可分享")
            return
        }

        try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "AI识别结果")
                putExtra(Intent.EXTRA_TEXT, content)
            }
            // Shares the displayed text through the system chooser; any exception from
            // startActivity is caught and reported with a toast.
            startActivity(Intent.createChooser(shareIntent, "分享识别结果"))
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast(this, "分享失败")
        }
    }

    /**
     * The type is the Intent typeId when it is 0 or more, and otherwise the one in the response.
     * The title comes from RecognitionConstants for that type, and the whole response is stored as
     * JSON that displayCachedResult can parse back. Any exception is printed and dropped, so the
     * success callback still shows its toast.
     */
    private fun saveToHistory(response: RecognitionResponse) {
        try {
            val dao = ResultHistoryDao(this)
            val type = if (typeId >= 0) typeId else response.typeId
            val bean = ResultHistoryTableBean()
            bean.type = type
            bean.localPath = imagePath
            bean.title = RecognitionConstants.getTypeName(type)
            bean.result = GsonUtils.toJson(response)
            bean.time = System.currentTimeMillis()
            dao.insertHistoryItem(bean)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancels any running task and drops the reference when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        detectTask?.cancel()
        detectTask = null
    }
}
