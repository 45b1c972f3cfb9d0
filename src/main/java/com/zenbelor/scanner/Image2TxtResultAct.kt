/*
 * Shows the outcome of one image recognition. It reads the result type, the image path and a
 * parcelable result object from the launching intent, and loads the image into iv_result with
 * Glide. It then formats the object into the tv_result text view in the way chosen by the type.
 * The copy button first asks AdSdk to show an interstitial ad, then puts the current text of
 * tv_result on the clipboard. As the native express ad listener, the activity renders the first ad
 * it receives and shows it as an interaction ad once rendering succeeds.
 */
package com.zenbelor.scanner

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.qmuiteam.qmui.widget.QMUITopBar
import com.zenbelor.scanner.ad.AdSdk
import com.zenbelor.scanner.model.DetectBankData
import com.zenbelor.scanner.model.DetectDriverData
import com.zenbelor.scanner.model.DetectIDData
import com.zenbelor.scanner.model.DetectQRData
import com.zenbelor.scanner.model.DetectWordData
import com.zenbelor.scanner.v2.util.ToastUtil
import java.io.File

/**
 * Implements the native express ad listener so the ad callbacks below are delivered to this
 * activity.
 */
class Image2TxtResultAct : AppCompatActivity(), TTAdNative.NativeExpressAdListener {

    /**
     * RESULT_TYPE carries one of the RESULT_TYPE_* ints, RESULT_PATH carries the image file path,
     * and RESULT_DATA carries the parcelable result whose class must match the branch chosen in
     * onCreate.
     */
    companion object {
        const val RESULT_TYPE = "result_type"
        const val RESULT_PATH = "result_path"
        const val RESULT_DATA = "result_data"

        /**
         * 返回提示文字
         */
        const val RESULT_TYPE_GENERIC = 0

        /**
         * 银行卡拍照
         */
        const val RESULT_TYPE_BANK = 1

        /**
         * 身份证拍照
         */
        const val RESULT_TYPE_ID = 2

        /**
         * 营业执照
         */
        const val RESULT_TYPE_NET_WORD = 3

        /**
         * 二维码识别
         */
        const val RESULT_TYPE_QR = 4

        /**
         * 笔迹识别
         */
        const val RESULT_TYPE_HAND_WRITE = 5

        /**
         * 学生证识别
         */
        const val RESULT_TYPE_STUDENT = 6

        /**
         * 驾驶证识别
         */
        const val RESULT_TYPE_LICENCE = 7

        /**
         * 植物识别
         */
        const val RESULT_TYPE_PLANT = 8

        /**
         * 动物识别
         */
        const val RESULT_TYPE_ANIMAL = 9

        /**
         * 水果识别
         */
        const val RESULT_TYPE_FRUIT = 10

        /**
         * 表格识别
         */
        const val RESULT_TYPE_FORM = 11

        /**
         * 花卉识别
         */
        const val RESULT_TYPE_FLOWER = 12

        /**
         * 车标识别
         */
        const val RESULT_TYPE_LOGO = 13

        /**
         * 菜品识别
         */
        const val RESULT_TYPE_DISH = 14

        /**
         * 果蔬识别
         */
        const val RESULT_TYPE_LAND = 15

        /**
         * 钞票识别
         */
        const val RESULT_TYPE_MONEY = 16

        /**
         * 商品
         */
        const val RESULT_TYPE_GOOD = 17
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_result_layout)

        findViewById<QMUITopBar>(R.id.top_bar).setTitle("识别结果").setTextColor(Color.parseColor("#000000"))
        val backBtn = findViewById<QMUITopBar>(R.id.top_bar).addLeftBackImageButton()
        backBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_nav_back))
        backBtn.setOnClickListener { finish() }

        findViewById<TextView>(R.id.btn_copy).setOnClickListener {
            setClipData()
        }
        // A missing extra gives 0 (RESULT_TYPE_GENERIC), which reaches the else branch and leaves
        // tv_result with its layout text.
        val result = intent.getIntExtra(RESULT_TYPE, 0)
        // The path must name the image file to display; it is wrapped in a File and handed to
        // Glide.
        val resultPath = intent.getStringExtra(RESULT_PATH)
        Glide.with(this)
            .load(File(resultPath))
            .into(findViewById<ImageView>(R.id.iv_result))

        // Each branch reads RESULT_DATA as its own model class, so the sender must store the class
        // that the branch for its type expects.
        when (result) {
            RESULT_TYPE_BANK -> {
                //银行卡
                val data = intent.getParcelableExtra<DetectBankData>(RESULT_DATA)
                // The text is set only when a result object is present; otherwise tv_result keeps
                // whatever the layout gave it.
                if (data?.result != null) findViewById<TextView>(R.id.tv_result).setText(
                    "银行：" + data.result?.bank_name + "\n银行卡号：" + data.result?.bank_card_number
                )
            }
            RESULT_TYPE_ID -> {
                //身份证
                val data = intent.getParcelableExtra<DetectIDData>(RESULT_DATA)
                if (data?.words_result != null) {
                    // Checked non-null on the line above.
                    val resData = data.words_result!!
                    // START gravity aligns the multi-line ID fields to the left, and apply returns
                    // the view so setText can be chained.
                    findViewById<TextView>(R.id.tv_result).apply {
                        gravity = Gravity.START
                    }.setText(
                        "姓名:  " + resData.姓名?.words + "\n"
                                + "身份证号:  " + resData.公民身份号码?.words + "\n"
                                + "性别:  " + resData.性别?.words + "\n"
                                + "出生:  " + resData.出生?.words + "\n"
                                + "民族:  " + resData.民族?.words + "\n"
                                + "住址:  " + resData.住址?.words + "\n"
                    )
                }
            }
            RESULT_TYPE_NET_WORD -> {
                //营业执照
                val data = intent.getParcelableExtra<DetectWordData>(RESULT_DATA)
                // If the data or its word list is null, the text is left unchanged rather than
                // cleared.
                if (data != null && data.words_result != null) {
                    var wordStr = ""
                    // Each entry adds its words plus a newline, so entries "A" and "B" give
                    // "A\nB\n"; an empty list gives "".
                    data.words_result?.onEach {
                        wordStr += "${it.words}\n"
                    }
                    findViewById<TextView>(R.id.tv_result).setText(wordStr)
                }
            }
            RESULT_TYPE_QR -> {
                //二维码
                val data = intent.getParcelableExtra<DetectQRData>(RESULT_DATA)
                var qrStr = ""
                // Unlike the branch above, a null object still reaches the setText call below with
                // "", which clears the view.
                if (data != null && data.codes_result != null) {
                    data.codes_result?.onEach {
                        // Each code gives its type on one line, then its text list joined with
                        // joinToString's default ", ", then a blank line; type "QR_CODE" with
                        // texts ["x","y"] gives "QR_CODE\nx, y\n\n".
                        qrStr += "${it.type}\n${it.text?.joinToString()}\n\n"
                    }
                }
                findViewById<TextView>(R.id.tv_result).setText(qrStr)

            }
            RESULT_TYPE_HAND_WRITE -> {
                //笔迹识别
                val data = intent.getParcelableExtra<DetectWordData>(RESULT_DATA)
                var wordStr = ""
                // This branch also requires a positive words_result_num before it joins the
                // entries the same way as the licence-text branch.
                if (data != null && data.words_result_num!! > 0 && data.words_result != null) {
                    data.words_result?.onEach {
                        wordStr += "${it.words}\n"
                    }
                }
                findViewById<TextView>(R.id.tv_result).setText(wordStr)

            }
            RESULT_TYPE_STUDENT -> {
            }
            RESULT_TYPE_LICENCE -> {
                //驾驶证
                val data = intent.getParcelableExtra<DetectDriverData>(RESULT_DATA)
                // Every field is read through safe calls, so the string is always built and always
                // set, even when the data is null.
                val licenceStr = "姓名:" + data?.words_result?.姓名?.words +
                        "\n准驾车型:  " + data?.words_result?.准驾车型?.words +
                        "\n至:  " + data?.words_result?.至?.words +
                        "\n出生日期:  " + data?.words_result?.出生日期?.words +
                        "\n证号:  " + data?.words_result?.证号?.words +
                        "\n住址:  " + data?.words_result?.住址?.words +
                        "\n初次领证日期:  " + data?.words_result?.初次领证日期?.words +
                        "\n国籍:  " + data?.words_result?.国籍?.words +
                        "\n准驾车型:  " + data?.words_result?.准驾车型?.words +
                        "\n性别:  " + data?.words_result?.性别?.words +
                        "\n有效期限:  " + data?.words_result?.有效期限?.words + "\n"
                findViewById<TextView>(R.id.tv_result).setText(licenceStr)
            }
            RESULT_TYPE_PLANT -> {
                //植物 图片
            }
            RESULT_TYPE_ANIMAL -> {
            }
            RESULT_TYPE_FRUIT -> {

            }
            RESULT_TYPE_FORM -> {

            }
            RESULT_TYPE_FLOWER -> {

            }
            RESULT_TYPE_LOGO -> {

            }
            RESULT_TYPE_DISH -> {

            }
            RESULT_TYPE_LAND -> {

            }
            RESULT_TYPE_MONEY -> {

            }
            RESULT_TYPE_GOOD -> {

            }
            else -> {
            }
        }
    }

    /**
     * The interstitial ad is requested before the copy, so the copy runs on every tap whatever the
     * ad does.
     */
    private fun setClipData() {
        AdSdk.getInstance().showInterAd(this)
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies whatever tv_result currently shows, including the layout's own text when no
        // branch set one.
        val clipData = ClipData.newPlainText(
            "Label", findViewById<TextView>(R.id.tv_result).text.toString()
        )
        clipboard.setPrimaryClip(clipData)
        ToastUtil.showToast(this,"复制成功！")
    }

    /**
     * Load errors are ignored, so no ad is shown.
     */
    override fun onError(code: Int, message: String?) {}

    override fun onNativeExpressAdLoad(adList: MutableList<TTNativeExpressAd>?) {
        // Only the first ad in the list is used, and an empty list does nothing.
        adList!!.run {
            if (size > 0) {
                // The listener is attached before render() is called below, so onRenderSuccess
                // reaches this object.
                adList[0].setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener{
                    override fun onAdClicked(view: View?, type: Int) {}

                    override fun onAdShow(view: View?, type: Int) {}

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {}

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        // The ad is displayed only after a successful render; a failed render
                        // shows nothing.
                        adList[0].showInteractionExpressAd(this@Image2TxtResultAct)
                    }

                    override fun onAdDismiss() {}
                })
                adList[0].render()
            }
        }
    }
}
