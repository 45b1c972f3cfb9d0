/*
 * Shows one web page inside an activity. The title and address come from the TITLE and LINK intent
 * extras, the top bar offers a close button and a back button that walks the page history first,
 * and AdSdk.showInterAd is called on start. Navigation to http and https stays in the web view,
 * any other scheme is handed to an external app, and downloads go to a browser. After each page
 * finishes, injected script hides several page elements, and 600 ms later the loading overlay is
 * removed. The activity also listens for express ads, rendering the first one it receives and
 * showing it once rendered.
 */
package com.zenbelor.scanner

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import com.zenbelor.scanner.ad.AdSdk
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

/**
 * The class is open so it can be subclassed. It also serves as the ad loader's listener through
 * onNativeExpressAdLoad and onError.
 */
open class WebPage : AppCompatActivity(), TTAdNative.NativeExpressAdListener {
    companion object {
        const val TITLE = "data:title"
        const val LINK = "data:link"
    }
    /**
     * Both fields are read once in onCreate. A null title leaves the title view empty.
     */
    private var title: String? = null
    private var link: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_web)
        WebView.setWebContentsDebuggingEnabled(true)
        // The extras must be read before initTopBar and initView run, because those methods use
        // title and link.
        title = intent.getStringExtra(TITLE)
        link = intent.getStringExtra(LINK)
        initTopBar()
        initView()
        AdSdk.getInstance().showInterAd(this)
    }


    private fun initTopBar() {
        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }
        // Back steps through the web view's history and closes the activity only when there is
        // nothing left to go back to.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            if (findViewById<QMUIWebView>(R.id.web).canGoBack()) {
                findViewById<QMUIWebView>(R.id.web).goBack()
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.page_title).text = title
    }

    private fun initView() {
        findViewById<QMUIWebView>(R.id.web).settings.javaScriptEnabled = true
        findViewById<QMUIWebView>(R.id.web).setWebViewClient(object : QMUIWebViewClient(true, true) {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request without a URL is left to the web view by returning false.
                if (request?.url == null) return false
                // Web schemes keep the library's default handling. Any other scheme, such as a
                // custom app scheme, is offered to the system as ACTION_VIEW.
                if (request?.url.toString().startsWith("http://") || request!!.url.toString().startsWith("https://")) {
                    return super.shouldOverrideUrlLoading(view, request)
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, request.url)
                        startActivity(intent)
                    } catch (e: Exception) {
                        // When no activity can handle the scheme, startActivity throws and the
                        // user sees a toast. True is returned either way, so the web view never
                        // tries to load that scheme itself.
                        ToastUtils.showShort("手机没有安装印象笔记！")
                    }  //没有安装该app时
                    return true
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)


                // onPageFinished runs for every page, so this script runs again after each
                // navigation. It hides every button, any link to one particular download address,
                // the first header element and the first element with a particular class, each
                // only if it is found.
                val js = "javascript:(function(){\n" +
                        "var btns =document.getElementsByTagName('Button'); for(var i=0;i<btns.length;i++){btns[i].style.display='none'};\n" +
                        "var as =document.getElementsByTagName('a'); for(var i=0;i<as.length;i++){ if(as[i].href=='https://www.yinxiang.com/download/') as[i].style.display='none'};\n" +
                        "var mheader=document.getElementsByTagName('header')[0];if(mheader){mheader.style.display='none'}\n" +
                        "var mfooter=document.getElementsByClassName('sc-jWBwVP eBgsec')[0];if(mfooter){mfooter.style.display='none'}\n" +
                        "})()"
                // Loading a javascript: URL runs the script inside the current page.
                view?.loadUrl(js)

                //延迟600ms隐藏加载层
                Observable.timer(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Observable.timer emits off the main thread, so observeOn moves the
                            // emission back before the view is touched. Once set to GONE, the
                            // overlay stays hidden on later pages.
                            findViewById<FrameLayout>(R.id.loading_layout).visibility = View.GONE
                        }
            }

        })
        //下载交给浏览器处理
        findViewById<QMUIWebView>(R.id.web).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val intent = Intent(Intent.ACTION_VIEW)
            // Downloads are passed to whatever app handles the URL as browsable content, instead
            // of being saved by the web view.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
        findViewById<QMUIWebView>(R.id.web).webChromeClient = WebChromeClient()
        // link!! throws if the LINK extra was missing, so every caller must supply it.
        findViewById<QMUIWebView>(R.id.web).loadUrl(link!!)
    }
    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        // A null or empty list is ignored, and when several ads arrive only the first is used.
        if (ads != null && ads.size > 0) {
            val ad = ads[0]
            val adInteractionListener = object : TTNativeExpressAd.AdInteractionListener {
                override fun onAdDismiss() {

                }

                override fun onAdClicked(view: View, type: Int) {

                }

                override fun onAdShow(view: View, type: Int) {

                }

                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    // The ad is shown only after its render succeeds, and that render is started
                    // by render() below.
                    ad.showInteractionExpressAd(this@WebPage)
                }

                override fun onRenderFail(view: View, s: String, code: Int) {

                }

            }
            ad.setExpressInteractionListener(adInteractionListener)
            // render() is called after the listener is set, so that onRenderSuccess is delivered
            // to it.
            ad.render()
        }
    }

    override fun onError(code: Int, message: String?) {

    }


}
