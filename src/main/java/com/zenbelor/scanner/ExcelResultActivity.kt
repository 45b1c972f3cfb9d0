/*
 * Shows a table recognition result. It loads the source image from the path extra and flattens the
 * TXExcelDetectData response into text, with one line per table detection and that detection's
 * cell texts joined by commas. The copy button shows an interstitial ad and copies that text. The
 * class also acts as a TTAdNative.NativeExpressAdListener: when ads load, it renders the first one
 * and shows it as an interaction ad once rendering succeeds.
 */
package com.zenbelor.scanner

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import com.zenbelor.scanner.ad.AdSdk
import com.zenbelor.scanner.model.TXExcelDetectData
import com.zenbelor.scanner.v2.util.ToastUtil
import java.io.File
import androidx.core.content.ContextCompat

class ExcelResultActivity : QMUIActivity(), TTAdNative.NativeExpressAdListener {
    companion object {
        const val EXCEL_RESULT = "excel_result"
        const val EXCEL_IMAGE_URL = "excel_image_url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_excel_result_layout)
        val txExcelDetectData = intent.getParcelableExtra<TXExcelDetectData>(EXCEL_RESULT)
        val url = intent.getStringExtra(EXCEL_IMAGE_URL)
        Glide.with(this).load(File(url)).into(findViewById<ImageView>(R.id.iv_result))

        // Example: a detection of type 0 whose cells hold "A", "" and "B" adds the line 表头
        // followed by the line A,B, because empty cell texts are filtered out.
        var resString = ""
        txExcelDetectData?.response?.also { res ->
            if (res.tableDetections != null) {
                res.tableDetections?.forEach {
                    val type = it.type
                    val resList = it.cells?.filter { it.text.isNullOrEmpty().not() }?.map { it.text }
                    if (type != null && type == 0) {
                        resString += "表头\n"
                    }
                    resString += resList?.joinToString(",")+"\n"
                }
                // The text is set only when both the response and its tableDetections are
                // non-null; otherwise the view keeps its layout text.
                findViewById<TextView>(R.id.tv_result).text = resString
            }
        }
        initTop()
    }

    fun initTop(){
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("识别结果").setTextColor(Color.parseColor("#000000"))
        val leftBackImageButton = findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton()
        leftBackImageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_nav_back))
        leftBackImageButton.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btn_copy).setOnClickListener {
            setClipData()
        }
    }

    /**
     * Requests the interstitial ad first, then copies the current text of tv_result.
     */
    private fun setClipData() {
        AdSdk.getInstance().showInterAd(this)
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData =
            ClipData.newPlainText("Label",findViewById<TextView>(R.id.tv_result).text.toString())
        clipboard.setPrimaryClip(clipData)
        ToastUtil.showToast(this,"复制成功！")
    }

    /**
     * Ad load errors are ignored.
     */
    override fun onError(code: Int, message: String?) {
    }

    /**
     * Only the first ad in the list is used. Showing happens inside onRenderSuccess, so the ad
     * appears only after the render() call below completes successfully.
     */
    override fun onNativeExpressAdLoad(adList: MutableList<TTNativeExpressAd>?) {
        if(adList!!.size>0){
            adList[0].setExpressInteractionListener(object :
                TTNativeExpressAd.AdInteractionListener {
                override fun onAdDismiss() {
                }

                override fun onAdClicked(view: View?, type: Int) {
                }

                override fun onAdShow(view: View?, type: Int) {
                }

                override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                    adList[0].showInteractionExpressAd(this@ExcelResultActivity)
                }

                override fun onRenderFail(view: View?, msg: String?, code: Int) {
                }

            })
            adList[0].render()
        }
    }

}
