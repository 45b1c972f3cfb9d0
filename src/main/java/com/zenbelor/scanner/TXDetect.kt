/*
 * Sends images to the Tencent Cloud OCR HTTP API and, for business cards and tables, turns the
 * reply into a saved history row and a result screen. Each method follows the same path: it fills
 * a TXParams with either a Base64 image read from a local file or an image URL, serializes it to
 * JSON, and gets signing headers for that JSON from SignCalculator using a fixed region, an action
 * name from the companion constants and a version string. It then builds a JSON POST with those
 * headers. The two methods that take a ResultHistoryDao also show a loading dialog, handle the
 * reply on the main thread, insert a ResultHistoryTableBean and start the matching activity.
 */
package com.zenbelor.scanner

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.GsonUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zenbelor.scanner.model.TXExcelDetectData
import com.zenbelor.scanner.model.TxBizCardData
import com.zenbelor.scanner.model.db.ResultHistoryDao
import com.zenbelor.scanner.model.db.ResultHistoryTableBean
import com.zenbelor.scanner.net.Base64Utils
import com.zenbelor.scanner.v2.util.ToastUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpJsonParam
import java.util.TreeMap

/**
 * Holds no state, so each call builds its own params, request and dialog, and calls do not affect
 * one another.
 */
class TXDetect {

    /**
     * These are the action names passed to SignCalculator.getSignHeader, so the chosen one selects
     * the API action that the signed request names.
     */
    companion object {
        const val 印章识别 = "SealOCR"
        const val 名片 = "BusinessCardOCR"
        const val 房产证 = "PropOwnerCertOCR"
        const val 护照识别 = "PassportOCR"
        const val 户口本 = "ResidenceBookletOCR"
        const val 营业执照 = "BizLicenseOCR"
        const val 二维码 = "QrcodeOCR"
        const val 港澳台通行证识别 = "PermitOCR"
        const val 条码信息查询 = "QueryBarCode"
        const val 表格识别2 = "RecognizeTableOCR"
    }

    /**
     * Reads the bitmap at filePath, Base64-encodes it into params and builds a signed JSON request
     * for the QR code action.
     */
    fun detectQrcodeOCR(context: Activity, filePath: String) {
        val params = TXParams()
        val img = BitmapFactory.decodeFile(filePath)
        params.ImageBase64 = Base64Utils.convertBitmapToBase64(img)
        // The signature is computed over this exact JSON text, and the body serialized on the next
        // line must match it, so params must not change between the two toJson calls.
        val signHeader = SignCalculator.getSignHeader(GsonUtils.toJson(params), "ap-guangzhou", TXDetect.二维码, "2018-11-19")
        val json = GsonUtils.toJson(params)
        val request: RxHttpJsonParam = RxHttp.postJson("https://ocr.tencentcloudapi.com/")
                .addAll(json)
        // Each entry of the returned map becomes one HTTP header on the request.
        for ((key, value) in signHeader.entries) {
            request.addHeader(key, value)
        }
    }

    /**
     * Follows the same flow as detectQrcodeOCR for the permit action, but points params at a fixed
     * remote image through ImageUrl instead of inline Base64.
     */
    fun detectPermitOCR() {
        val params = TXParams()
        params.ImageUrl = "https://d1.faiusr.com/4/AAEIABAEGAAgl9n19AUo6fv3wAIwoAY45gM.png"
        val signHeader = SignCalculator.getSignHeader(GsonUtils.toJson(params), "ap-guangzhou", TXDetect.港澳台通行证识别, "2018-11-19")
        val json = GsonUtils.toJson(params)
        val request: RxHttpJsonParam = RxHttp.postJson("https://ocr.tencentcloudapi.com/")
                .addAll(json)
        for ((key, value) in signHeader.entries) {
            request.addHeader(key, value)
        }
    }

    /**
     * Shows a loading dialog, posts the image at filePath for the business card action and parses
     * the reply as TxBizCardData.
     */
    fun detectBusinessCardOCR(context: Activity, filePath: String, resultDao:ResultHistoryDao) {
        val loadingDialog = QMUITipDialog.Builder(context).setTipWord("图片检测中").setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        loadingDialog.show()
        val params = TXParams()
        val img = BitmapFactory.decodeFile(filePath)
        params.ImageBase64 = Base64Utils.convertBitmapToBase64(img)
        val signHeader = SignCalculator.getSignHeader(GsonUtils.toJson(params), "ap-guangzhou", TXDetect.名片, "2018-11-19")
        val json = GsonUtils.toJson(params)
        val request: RxHttpJsonParam = RxHttp.postJson("https://ocr.tencentcloudapi.com/")
                .addAll(json)
        for ((key, value) in signHeader.entries) {
            request.addHeader(key, value)
        }
        // The reply is moved to the main thread because both handlers touch the dialog, toasts and
        // startActivity. The dialog is dismissed first on both the success path and the error
        // path.
        request.asClass(TxBizCardData::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    loadingDialog.dismiss()

                    //保存到数据库
                    val historyTableBean = ResultHistoryTableBean()
                    historyTableBean.localPath = filePath
                    historyTableBean.title = "名片"
                    // 6 is also the value put under RESULT_TYPE below, so the saved row and the
                    // displayed screen use the same type.
                    historyTableBean.type  = 6
                    // Stores the whole parsed reply, serialized back to JSON.
                    historyTableBean.result = GsonUtils.toJson(t)
                    historyTableBean.time = System.currentTimeMillis()
                    // The insert runs on the main thread inside the subscriber, before the result
                    // screen is started.
                    resultDao.insertHistoryItem(historyTableBean)

                    //直接显示
                    val intent = Intent(context, Image2TxtResultAct::class.java)
                    intent.putExtra(Image2TxtResultAct.RESULT_TYPE, 6)
                    intent.putExtra(Image2TxtResultAct.RESULT_PATH, filePath)
                    // Passes the parsed object itself as an extra, so TxBizCardData must be a type
                    // an Intent can carry.
                    intent.putExtra(Image2TxtResultAct.RESULT_DATA, t)
                    context.startActivity(intent)
                }, { e ->
                    loadingDialog.dismiss()
                    ToastUtil.showToast(context, e.toString())
                })
    }

    /**
     * Posts the business license action against the fixed remote image and requests the raw reply
     * as a string.
     */
    fun detectBizLicenseOCR() {
        val params = TXParams()
        params.ImageUrl = "https://d1.faiusr.com/4/AAEIABAEGAAgl9n19AUo6fv3wAIwoAY45gM.png"
        val signHeader = SignCalculator.getSignHeader(GsonUtils.toJson(params), "ap-guangzhou", TXDetect.营业执照, "2018-11-19")
        val json = GsonUtils.toJson(params)
        val request: RxHttpJsonParam = RxHttp.postJson("https://ocr.tencentcloudapi.com/")
                .addAll(json)
        for ((key, value) in signHeader.entries) {
            request.addHeader(key, value)
        }
        request.asString()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                }
    }

    /**
     * Follows the same flow as detectBusinessCardOCR for the table action, with the reply parsed
     * as TXExcelDetectData and shown in ExcelResultActivity.
     */
    fun detectExcelOCR(context: Activity, filePath: String,resultDao: ResultHistoryDao) {
        val loadingDialog = QMUITipDialog.Builder(context).setTipWord("图片检测中").setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create()
        loadingDialog.show()
        val params = TXParams()
        val img = BitmapFactory.decodeFile(filePath)
        params.ImageBase64 = Base64Utils.convertBitmapToBase64(img)
        val signHeader = SignCalculator.getSignHeader(GsonUtils.toJson(params), "ap-guangzhou", TXDetect.表格识别2, "2018-11-19")
        val json = GsonUtils.toJson(params)
        val request: RxHttpJsonParam = RxHttp.postJson("https://ocr.tencentcloudapi.com/")
                .addAll(json)
        for ((key, value) in signHeader.entries) {
            request.addHeader(key, value)
        }
        request.asClass(TXExcelDetectData::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    loadingDialog.dismiss()
                    // Saving and launching are wrapped together, so a failure in the insert or in
                    // starting the activity ends in a toast. By then the dialog has already been
                    // dismissed.
                    try {
                        //保存到数据库
                        val historyTableBean = ResultHistoryTableBean()
                        historyTableBean.localPath = filePath
                        historyTableBean.title = "表格"
                        // Uses the RESULT_TYPE_FORM constant of Image2TxtResultAct rather than a
                        // literal type number.
                        historyTableBean.type  = Image2TxtResultAct.RESULT_TYPE_FORM
                        historyTableBean.result = GsonUtils.toJson(t)
                        historyTableBean.time = System.currentTimeMillis()
                        resultDao.insertHistoryItem(historyTableBean)
                        val intent = Intent(context, ExcelResultActivity::class.java)
                        intent.putExtra(ExcelResultActivity.EXCEL_RESULT, t)
                        // Passes the local file path, not a remote address, under EXCEL_IMAGE_URL.
                        intent.putExtra(ExcelResultActivity.EXCEL_IMAGE_URL, filePath)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtil.showToast(context, e.toString())
                    }
                }, { e ->
                    loadingDialog.dismiss()
                    // Request and parsing errors arrive here and are shown as the exception's
                    // text.
                    ToastUtil.showToast(context, e.toString())
                })


    }

}
