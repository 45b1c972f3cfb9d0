/*
 * Shows one recognition result for a captured image: the photo from RESULT_PATH, a keyword line
 * and a web view below them. onCreate takes one of two paths. When the intent carries
 * AI_RESULT_CONTENT, displayAIResult derives the keyword from that text and renders the text
 * itself as HTML through convertMarkdownToHTML, then onCreate returns early. Otherwise RESULT_TYPE
 * selects which parcelable model to read from RESULT_DATA, and the first result's name becomes
 * both the keyword and the page loaded in the web view. initWebView runs before either path loads
 * content, and the copy button reads the keyword TextView when it is clicked.
 */
package com.zenbelor.scanner

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import com.zenbelor.scanner.ad.AdSdk
import com.zenbelor.scanner.model.DetectAnimalData
import com.zenbelor.scanner.model.DetectIngredientData
import com.zenbelor.scanner.model.DetectPlantData
import com.zenbelor.scanner.model.ImageCurrencyData
import com.zenbelor.scanner.model.ImageDetectData
import com.zenbelor.scanner.model.ImageDishData
import com.zenbelor.scanner.model.ImageLandmarkData
import com.zenbelor.scanner.model.ImageLogoData
import java.io.File

class Image2ObjResultAct: AppCompatActivity() {
    /**
     * Intent extra keys shared with the callers; onCreate also compares the type against the
     * RESULT_TYPE_* codes held in Image2TxtResultAct.
     */
    companion object {
        const val RESULT_TYPE = "result_type"
        const val RESULT_DATA = "result_data"
        const val RESULT_PATH = "result_path"
        const val AI_RESULT_CONTENT = "ai_result_content" // AI识别结果内容（Markdown格式）
        const val AI_RESULT_TYPE_ID = "ai_result_type_id" // AI识别结果类型ID
        /**
         * Equals the default onCreate passes to getIntExtra, so an intent without RESULT_TYPE is
         * handled by the generic branch.
         */
        const val RESULT_TYPE_GENERIC = 0
        const val RESULT_TYPE_GENERIC_LOCAL = -1
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_result_obj_layout)
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("识别结果").setTextColor(
            Color.parseColor("#000000"))
        AdSdk.getInstance().showInterAd(this)

        // The back button is wired before the try block, so it still closes the screen if anything
        // later throws.
        val backBtn = findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton()
        backBtn.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_black_nav_back
            )
        )
        backBtn.setOnClickListener {
            finish()
        }
        try {
            // The keyword is read when the button is clicked, not when the listener is set, so it
            // holds whatever the AI path or a type branch wrote there; it is URL-encoded and the
            // view intent goes through a chooser so the user picks the browser.
            findViewById<TextView>(R.id.btn_copy).setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val content_url = Uri.parse("https://baike.baidu.com/item/"+Uri.encode(findViewById<TextView>(R.id.tv_keyword).text.toString()))
                intent.data = content_url
                startActivity(Intent.createChooser(intent, "请选择浏览器"))
            }
            // Runs before displayAIResult or any loadUrl so JavaScript and both clients are in
            // place when the first page loads.
            initWebView()

            // 检查是否有AI识别结果
            val aiResultContent = intent.getStringExtra(AI_RESULT_CONTENT)
            // An AI result takes priority: when it is present, RESULT_TYPE and RESULT_DATA are
            // ignored and the return below skips every type branch.
            if (aiResultContent != null) {
                displayAIResult(aiResultContent)
                val resultPath = intent.getStringExtra(RESULT_PATH)
                // The image is loaded only when a path is given and that file exists; otherwise
                // the image view is left unset.
                if (resultPath != null && File(resultPath).exists()) {
                    Glide.with(this).load(File(resultPath)).into(findViewById<ImageView>(R.id.iv_result))
                }
                return
            }

            // 按识别类型显示结果
            val resultType = intent.getIntExtra(RESULT_TYPE,0)
            val resultPath = intent.getStringExtra(RESULT_PATH)
            if(resultPath != null && File(resultPath).exists()){
                Glide.with(this).load(File(resultPath)).into(findViewById<ImageView>(R.id.iv_result))
            }
            // Both generic codes and goods share the same parcel type; result_num and result are
            // force-unwrapped, so a missing field throws and is swallowed by the catch below,
            // leaving the screen empty.
            if(resultType == RESULT_TYPE_GENERIC_LOCAL || resultType == RESULT_TYPE_GENERIC || resultType == Image2TxtResultAct.RESULT_TYPE_GOOD){//通用识别 多物体检测
                // Every branch follows one pattern: read the type-specific parcelable, take the
                // first entry of its result list (or the single result for landmark and currency),
                // show its name and load the item page for that name. A missing parcelable skips
                // the branch without any message.
                intent.getParcelableExtra<ImageDetectData>(RESULT_DATA)?.let {
                    // Only entry 0 is shown, even when result_num is above 1.
                    if(it.result_num!! > 0){
                        val it_result = it.result!![0]
                        findViewById<TextView>(R.id.tv_keyword).text =
                            it_result.keyword
                        findViewById<QMUIWebView>(R.id.web_view).loadUrl("https://baike.baidu.com/item/"+it_result.keyword)
                    }
                }
            }else if(resultType == Image2TxtResultAct.RESULT_TYPE_PLANT || resultType == Image2TxtResultAct.RESULT_TYPE_FLOWER){//植物检测
                intent.getParcelableExtra<DetectPlantData>(RESULT_DATA)?.let {
                    // The null check runs before the size check, so the !! here cannot throw; the
                    // plant and flower codes share DetectPlantData.
                    if(it.result != null&&it.result!!.size > 0){
                        val it_result = it.result!![0]
                        findViewById<TextView>(R.id.tv_keyword).text =
                            it_result.name
                        findViewById<QMUIWebView>(R.id.web_view).loadUrl("https://baike.baidu.com/item/"+it_result.name)
                    }
                }
            }else if(resultType == Image2TxtResultAct.RESULT_TYPE_ANIMAL){//动物检测
                intent.getParcelableExtra<DetectAnimalData>(RESULT_DATA)?.let {
                    if(it.result!=null&&it.result!!.size > 0){
                        val it_result = it.result!![0]
                        findViewById<TextView>(R.id.tv_keyword).text =
                            it_result.name
                        findViewById<QMUIWebView>(R.id.web_view).loadUrl("https://baike.baidu.com/item/"+it_result.name)
                    }
                }
            }else if(resultType == Image2TxtResultAct.RESULT_TYPE_FRUIT){//成分检测
                intent.getParcelableExtra<DetectIngredientData>(RESULT_DATA)?.let {
                    if(it.result!=null&&it.result!!.size > 0){
                        val it_result = it.result!![0]
                        findViewById<TextView>(R.id.tv_keyword).text =
                            it_result.name
                        findViewById<QMUIWebView>(R.id.web_view).loadUrl("https://baike.baidu.com/item/"+it_result.name)
                    }
                }
            }else if(resultType == Image2TxtResultAct.RESULT_TYPE_DISH){//菜品检测
                intent.getParcelableExtra<ImageDishData>(RESULT_DATA)?.let {
                    if(it.result!=null&&it.result!!.size > 0){
                        val it_result = it.result!![0]
                        findViewById<TextView>(R.id.tv_keyword).text =
                            it_result.name
                        findViewById<QMUIWebView>(R.id.web_view).loadUrl("https://baike.baidu.com/item/"+it_result.name)
                    }
                }
            }else if(resultType == Image2TxtResultAct.RESULT_TYPE_LAND){//地标检测
                intent.getParcelableExtra<ImageLandmarkData>(RESULT_DATA)?.let {
                    // Landmark data carries one result object rather than a list, so nothing is
                    // indexed; the keyword is its landmark field.
                    if(it.result!=null&&it.result!=null){
                        findViewById<TextView>(R.id.tv_keyword).text =
                            it.result?.landmark
                        findViewById<QMUIWebView>(R.id.web_view).loadUrl("https://baike.baidu.com/item/"+it.result?.landmark)
                    }
                }
            }else if(resultType == Image2TxtResultAct.RESULT_TYPE_MONEY){//货币检测
                intent.getParcelableExtra<ImageCurrencyData>(RESULT_DATA)?.let {
                    if(it.result!=null&&it.result!=null){
                        findViewById<TextView>(R.id.tv_keyword).text =
                            it.result?.currencyName + ':' + it.result?.currencyDenomination
                        findViewById<QMUIWebView>(R.id.web_view).loadUrl("https://baike.baidu.com/item/"+it.result?.currencyName)
                    }
                }
            }else if(resultType == Image2TxtResultAct.RESULT_TYPE_LOGO){//商标检测
                intent.getParcelableExtra<ImageLogoData>(RESULT_DATA)?.let {
                    if(it.result!=null&&it.result!!.size > 0){
                        val it_result = it.result!![0]
                        findViewById<TextView>(R.id.tv_keyword).text =
                            it_result.name
                        findViewById<QMUIWebView>(R.id.web_view).loadUrl("https://baike.baidu.com/item/"+it_result.name)
                    }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun initWebView(){
        findViewById<QMUIWebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
        }
        findViewById<QMUIWebView>(R.id.web_view).webViewClient = QMUIWebViewClient(true,true)
        // A plain WebChromeClient is set alongside the client above.
        findViewById<QMUIWebView>(R.id.web_view).webChromeClient = WebChromeClient()
    }

    private fun displayAIResult(content: String) {
        // 取第一个非空行作为标题
        val lines = content.lines()
        // The first non-blank line is taken as the title; lines() splits on \n, \r\n and \r.
        val title = lines.firstOrNull { it.isNotBlank() }
        
        if (title != null) {
            // 尝试从标题中提取"名称"等字段后的关键词
            val titleRegex = Regex("(?:名称|中文名|植物名|花卉名|动物名|建筑名|水果名|品牌名|菜品名|货币名|商品名)称?[：:】】\\s]*([^（\\(\\n]+)")
            val match = titleRegex.find(title)
            // A match always has two group values (the whole match plus one group), and the
            // capture holds at least one character, so this test passes for every match.
            if (match != null && match.groupValues.size > 1) {
                findViewById<TextView>(R.id.tv_keyword).text = match.groupValues[1].trim()
            } else {
                // Without a label the title line itself is shown, cut to its first 30 characters;
                // a 45-character line keeps characters 0 to 29, including any leading "# ".
                findViewById<TextView>(R.id.tv_keyword).text = title.take(30)
            }
        } else {
            // Reached only when the content has no non-blank line, for example when it is
            // whitespace only.
            findViewById<TextView>(R.id.tv_keyword).text = "AI识别结果"
        }
        
        // 将Markdown转换为HTML并显示
        val html = convertMarkdownToHTML(content)
        // The base URL and history URL are null; the encoding is declared UTF-8 to match the meta
        // charset in the generated head.
        findViewById<QMUIWebView>(R.id.web_view).loadDataWithBaseURL(
            null, html, "text/html", "UTF-8", null
        )
    }
    
    /**
     * Converts line by line with no state carried between lines, so each line becomes exactly one
     * element and structures that span lines, such as lists or paragraphs, are not grouped. The
     * result is the fixed head, one element per line, and the closing tags.
     */
    private fun convertMarkdownToHTML(markdown: String): String {
        // 简单的Markdown转HTML转换
        var html = """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset="UTF-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <style>
                    body {
                        font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;
                        padding: 16px;
                        line-height: 1.6;
                        color: #333;
                        background-color: #fff;
                    }
                    h1, h2, h3 { color: #2c5aa0; margin-top: 20px; }
                    h1 { font-size: 24px; border-bottom: 2px solid #2c5aa0; padding-bottom: 8px; }
                    h2 { font-size: 20px; }
                    h3 { font-size: 18px; }
                    p { margin: 8px 0; }
                    ul, ol { margin: 8px 0; padding-left: 24px; }
                    li { margin: 4px 0; }
                    strong { color: #d32f2f; font-weight: 600; }
                    code { background-color: #f5f5f5; padding: 2px 6px; border-radius: 3px; }
                    .section { margin-bottom: 16px; }
                </style>
            </head>
            <body>
        """.trimIndent()
        
        var lines = markdown.lines()
        for (line in lines) {
            // Escaping comes before the marker checks: htmlEncode leaves #, -, * and 【】 untouched,
            // so the markers still match, while <, >, & and quotes in the text display literally
            // instead of acting as markup.
            val trimmed = TextUtils.htmlEncode(line.trim())
            
            // 处理标题
            if (trimmed.startsWith("# ")) {
                // "## x" does not start with "# " because its second character is '#', so each
                // heading level matches only its own prefix; substring drops exactly that prefix
                // length of 2, 3 or 4.
                html += "<h1>${trimmed.substring(2)}</h1>\n"
            } else if (trimmed.startsWith("## ")) {
                html += "<h2>${trimmed.substring(3)}</h2>\n"
            } else if (trimmed.startsWith("### ")) {
                html += "<h3>${trimmed.substring(4)}</h3>\n"
            }
            // 处理列表项
            else if (trimmed.startsWith("- ") || trimmed.startsWith("* ")) {
                // List lines become bare li elements; they are tested before the bold branch, so
                // "- **a**" keeps its asterisks as text.
                html += "<li>${trimmed.substring(2)}</li>\n"
            }
            // 处理加粗文本
            else if (trimmed.contains("**")) {
                var processed = trimmed
                // The non-greedy match pairs markers from left to right: "**A** and **B**" becomes
                // "<strong>A</strong> and <strong>B</strong>", and a lone "**" with no partner
                // stays as text.
                processed = processed.replace(Regex("\\*\\*(.+?)\\*\\*"), "<strong>$1</strong>")
                html += "<p>$processed</p>\n"
            }
            // 处理章节标题（以【开头并包含】）
            else if (trimmed.startsWith("【") && trimmed.contains("】")) {
                // Bracketed section lines land here only if they contain no "**", since the bold
                // branch is checked first.
                html += "<h3>$trimmed</h3>\n"
            }
            // 普通段落
            else if (trimmed.isNotBlank()) {
                html += "<p>$trimmed</p>\n"
            } else {
                // Each blank line adds its own break, so two blank lines in a row give two breaks.
                html += "<br/>\n"
            }
        }
        
        html += """
            </body>
            </html>
        """.trimIndent()
        
        return html
    }
}
