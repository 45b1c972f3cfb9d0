/*
 * Compresses an image with Luban, fetches an access token, then posts the compressed image as a
 * base64 "image" form field to the URL held by image2Txt, reporting the outcome through
 * DetectBack. Each step starts only from the previous step's success: compression success calls
 * getToken, and token success calls detectBody. A QMUI loading dialog is shown when compression
 * starts and dismissed on every success or failure after that.
 */
package com.zenbelor.scanner.net;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zenbelor.scanner.model.Image2Txt;
import com.zenbelor.scanner.model.TextDetectData;
import com.zenbelor.scanner.model.TokenData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片识别类
 */
public class DetectTask {

    private Activity context;
    private String filePath;
    private DetectBack detectBack;
    /**
     * Created in compressImage and used by every later callback, so those callbacks depend on
     * compressImage having run first.
     */
    QMUITipDialog tipDialog;
    private Image2Txt image2Txt;

    /**
     * image2Txt decides the recognition endpoint, read as image2Txt.url in detectBody.
     */
    public DetectTask(Activity context, String filePath, Image2Txt image2Txt) {
        this.context = context;
        this.filePath = filePath;
        this.image2Txt = image2Txt;
    }

    public DetectTask(Activity context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        this.image2Txt = Url.getGeneral_basic();
    }

    /**
     * 开始识别
     */
    public void start(DetectBack detectBack) {
        this.detectBack = detectBack;
        // A null or empty path fails at once, before any dialog is built.
        if (!TextUtils.isEmpty(filePath)) {
            compressImage(filePath);
        } else {
            if (detectBack != null) {
                detectBack.onFail("图片不能为空");
            }
        }
    }

    public interface DetectBack {

        /**
         * 结果返回
         */
        void onSuccess(String filePath);

        /**
         * 错误
         */
        void onFail(String error);
    }

    /**
     * 压缩图片
     */
    private void compressImage(String path) {
        // Built on the calling thread before compression starts, and shown only from onStart.
        tipDialog = new QMUITipDialog.Builder(context)
            .setTipWord("图片检测中")
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .create();
        Luban.with(context).load(new File(path)).setCompressListener(
            new OnCompressListener() {
                @Override
                public void onStart() {
                    tipDialog.show();
                }

                @Override
                public void onSuccess(File file) {
                    getToken(file.getAbsolutePath());
                }

                @Override
                public void onError(Throwable e) {
                    tipDialog.dismiss();
                    if (detectBack != null) {
                        detectBack.onFail(e.getMessage());
                    }
                }
            }).launch();
    }

    /**
     * 获取token
     */
    private void getToken(final String sourcePath) {
        // Step one of two: fetch an access token, then call detectBody with it.
        RxHttp.get(Url.getImageToTextTokenUrl())
            .asClass(TokenData.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<TokenData>() {
                @Override
                public void accept(TokenData tokenData) throws Exception {
                    // The token response is observed on the main thread, so detectBody starts from
                    // there with the compressed path.
                    detectBody(tokenData.access_token, sourcePath);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A failed token request ends the flow here; detectBody is never called.
                    tipDialog.dismiss();
                    if (detectBack != null) {
                        detectBack.onFail(throwable.getMessage());
                    }
                }
            });
    }

    /**
     * 图片识别
     *
     * @param sourcePath 压缩后的图片路径
     */
    private void detectBody(String token, final String sourcePath) {
        // Decodes and encodes the compressed file inside the main-thread token callback, before
        // the form post is sent.
        String data = Base64Utils.convertBitmapToBase64(
            BitmapFactory.decodeFile(sourcePath));
        // The two-argument constructor recognises with general recognition.
        RxHttp.postForm(image2Txt.url + "?access_token=" + token)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .add("image", data)
            .asClass(TextDetectData.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<TextDetectData>() {
                @Override
                public void accept(TextDetectData textDetectData) throws Exception {
                    tipDialog.dismiss();
                    // Reports the compressed file's path, not the original filePath passed to the
                    // constructor.
                    detectBack.onSuccess(sourcePath);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A network or parsing failure of the recognition request closes the dialog
                    // and reports the throwable's message.
                    tipDialog.dismiss();
                    if (detectBack != null) {
                        detectBack.onFail(throwable.getMessage());
                    }
                }
            });
    }
}
