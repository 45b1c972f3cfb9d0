/*
 * Runs a two-stage image recognition. The image at imagePath is compressed with Luban and sent,
 * without streaming, for a type detection whose JSON answer yields a type_id. The image is then
 * sent again with a type-specific prompt, and the streamed SSE answer is collected into one
 * RecognitionResponse that is handed to DetectCallback as it grows. startWithType skips the first
 * stage when the caller already knows the type. Network work runs on RxJava's IO scheduler and
 * results come back on the main thread. Every subscription sits in one CompositeDisposable and the
 * in-flight OkHttp Call sits in currentCall, so cancel() can stop both.
 */
package com.zenbelor.scanner.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.zenbelor.scanner.model.RecognitionResponse;
import com.zenbelor.scanner.model.TypeDetectionResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 万物识别类 - 使用RxJava 3.x实现SSE流式输出
 */
public class DetectAnything {

    private static final String TAG = "DetectAnything";
    /**
     * Set to null by cancel(), after which the dialog helpers skip their work because each one
     * checks it first.
     */
    private Activity context;
    private String imagePath;
    /**
     * Replaced on every start or startWithType call and cleared by cancel(), which is why each use
     * is null-checked.
     */
    private DetectCallback callback;
    /**
     * Assigned and cleared only inside runOnUiThread blocks, so it changes on the main thread.
     */
    private QMUITipDialog tipDialog;
    private static final MediaType JSON_MEDIA_TYPE
        = MediaType.parse("application/json; charset=utf-8");

    /**
     * cancel() uses clear() rather than dispose(), so this container stays usable and later
     * subscriptions are still tracked.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Overwritten by each request method, so once stage two starts it refers to the streaming call
     * and no longer to the type-detection call.
     */
    private Call currentCall;

    /**
     * 识别回调接口
     */
    public interface DetectCallback {
        /**
         * 第一阶段回调: 类型检测完成
         * @param result 类型检测结果
         */
        void onTypeDetected(TypeDetectionResult result);

        /**
         * 第二阶段回调: 专项识别内容分块到达(流式输出)
         * @param response 识别响应(包含累积的内容)
         */
        void onContentChunk(RecognitionResponse response);

        /**
         * 识别成功回调
         * @param response 识别响应(包含完整内容)
         */
        void onSuccess(RecognitionResponse response);

        /**
         * 识别失败回调
         * @param error 错误信息
         */
        void onFail(String error);
    }

    public DetectAnything(Activity context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
        this.compositeDisposable = new CompositeDisposable(); // 初始化Disposable管理器
    }

    /**
     * 开始万物识别(两阶段识别流程 + 流式输出)
     * @param callback 识别结果回调
     */
    public void start(DetectCallback callback) {
        this.callback = callback;

        // isEmpty is true for both null and "", so either case fails here before any dialog is
        // shown or any work is started.
        if (TextUtils.isEmpty(imagePath)) {
            if (callback != null) {
                callback.onFail("图片路径不能为空");
            }
            return;
        }

        // 第一步:压缩图片
        compressImage(imagePath);
    }

    /**
     * 开始专项识别(使用已知类型ID)
     * @param typeId 类型ID
     * @param callback 识别结果回调
     */
    public void startWithType(int typeId, DetectCallback callback) {
        this.callback = callback;

        if (TextUtils.isEmpty(imagePath)) {
            if (callback != null) {
                callback.onFail("图片路径不能为空");
            }
            return;
        }

        // 验证typeId
        if (!RecognitionConstants.isValidTypeId(typeId)) {
            if (callback != null) {
                callback.onFail("无效的识别类型ID: " + typeId);
            }
            return;
        }

        // 压缩后直接进行专项识别
        compressImageForRecognition(imagePath, typeId);
    }

    /**
     * 压缩图片(用于类型检测)
     */
    private void compressImage(String path) {
        // The dialog stays up through type detection and is replaced, not closed, when stage two
        // begins.
        showLoadingDialog("智能分析中...");
        Luban.with(context)
            .load(new File(path))
            .setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "开始压缩图片");
                }

                @Override
                public void onSuccess(File file) {
                    Log.d(TAG, "图片压缩完成: " + file.getAbsolutePath());
                    // 开始类型检测
                    detectType(file.getAbsolutePath());
                }

                @Override
                public void onError(Throwable e) {
                    // The dialog is closed before reporting, so it does not outlive a failure that
                    // ends the flow.
                    dismissDialog();
                    Log.e(TAG, "图片压缩失败", e);
                    if (callback != null) {
                        callback.onFail("图片压缩失败: " + e.getMessage());
                    }
                }
            }).launch();
    }

    /**
     * 压缩图片(用于专项识别)
     */
    private void compressImageForRecognition(String path, final int typeId) {
        showLoadingDialog("识别中...");
        Luban.with(context)
            .load(new File(path))
            .setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                    Log.d(TAG, "开始压缩图片");
                }

                @Override
                public void onSuccess(File file) {
                    Log.d(TAG, "图片压缩完成,开始专项识别");
                    // 直接进行专项识别
                    recognizeWithType(file.getAbsolutePath(), typeId);
                }

                @Override
                public void onError(Throwable e) {
                    dismissDialog();
                    Log.e(TAG, "图片压缩失败", e);
                    if (callback != null) {
                        callback.onFail("图片压缩失败: " + e.getMessage());
                    }
                }
            }).launch();
    }

    /**
     * 第一阶段: 类型检测(使用RxJava)
     */
    private void detectType(final String imagePath) {
        // Because of subscribeOn below, this block runs on an IO thread, where the blocking
        // execute() is allowed; it emits one result or one error.
        Disposable disposable = Observable.<TypeDetectionResult>create(emitter -> {
            try {
                // 1. 编码图片
                String base64Image = encodeImageToBase64(imagePath);

                // 2. 构建类型检测请求
                JSONObject requestBody = buildTypeDetectionRequest(base64Image);

                // 3. 发送HTTP请求
                String response = sendHttpRequest(RecognitionConstants.getApiBaseUrlNoStream(),
                    requestBody, false);

                // 4. 解析结果
                TypeDetectionResult result = parseTypeDetectionResult(response);

                // parseTypeDetectionResult catches its own failures, so an unreadable answer still
                // arrives here as type_id 0 with confidence "low" instead of taking the error
                // path.
                emitter.onNext(result);
                emitter.onComplete();

            } catch (Exception e) {
                // If the subscription was disposed by cancel(), the cancelled Call makes execute()
                // throw. tryOnError drops the error then, so that a cancellation does not reach
                // onFail or the global error handler.
                emitter.tryOnError(e);
            }
        })
        .subscribeOn(Schedulers.io())      // 在IO线程执行
        .observeOn(AndroidSchedulers.mainThread())  // 在主线程回调
        .subscribe(result -> {
            Log.d(TAG, "类型检测完成: " + result);
            if (callback != null) {
                callback.onTypeDetected(result);
            }

            // 更新加载提示
            updateLoadingDialog("开始" + RecognitionConstants.getTypeName(result.type_id) + "识别...");

            // 开始专项识别
            recognizeWithType(imagePath, result.type_id);

        }, error -> {
            dismissDialog();
            Log.e(TAG, "类型检测失败", error);
            if (callback != null) {
                callback.onFail("类型检测失败: " + error.getMessage());
            }
        });

        compositeDisposable.add(disposable);  // 添加到管理器,统一取消
    }

    /**
     * 第二阶段: 类型专项识别(流式输出,使用RxJava)
     */
    private void recognizeWithType(final String imagePath, final int typeId) {
        // One instance per recognition: each chunk is appended to it and the same object is
        // emitted every time, so subscribers see the accumulated content. It records the field
        // (the original image path), not the compressed path.
        final RecognitionResponse response = new RecognitionResponse(typeId, this.imagePath);

        Disposable disposable = Observable.<RecognitionResponse>create(emitter -> {
            try {
                // 1. 编码图片
                String base64Image = encodeImageToBase64(imagePath);

                // 2. 构建识别请求
                JSONObject requestBody = buildRecognitionRequest(base64Image, typeId);

                // 3. 发送SSE流式请求
                sendSSEStreamRequest(RecognitionConstants.getApiBaseUrl(), requestBody,
                    new SSEStreamParser.SSECallback() {
                        @Override
                        public void onContentChunk(String chunk) {
                            // Once cancel() has cleared the subscription, further chunks are
                            // neither appended nor emitted, even though the parser may keep
                            // reading.
                            if (!emitter.isDisposed()) {
                                response.appendContent(chunk);
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (!emitter.isDisposed()) {
                                // Sets isComplete on the shared object; the subscriber reports
                                // success from onComplete, once.
                                response.setComplete();
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // tryOnError drops an error that arrives after disposal or completion
                            // instead of routing it to RxJava's global error handler.
                            emitter.tryOnError(new Exception(error));
                        }
                    });

            } catch (Exception e) {
                // This also catches JSON errors, HTTP status failures and the IOException thrown
                // by a cancelled Call.
                emitter.tryOnError(e);
            }
        })
        .subscribeOn(Schedulers.io())      // 在IO线程执行网络请求
        .observeOn(AndroidSchedulers.mainThread())  // 在主线程回调
        .subscribe(result -> {
            // 每接收到一个数据块都会回调(流式输出)
            // Chunks that reach this thread after the stream completed are skipped: the shared
            // object already holds the whole text, which the completion below reports.
            if (!result.isComplete) {
                // 流式输出中
                if (callback != null) {
                    // Each chunk callback receives the shared response, holding everything
                    // appended so far.
                    callback.onContentChunk(result);
                }
            }
        }, error -> {
            // On error the completion action below does not run, so onSuccess is never reported
            // after onFail.
            dismissDialog();
            Log.e(TAG, "识别失败", error);
            if (callback != null) {
                callback.onFail("识别失败: " + error.getMessage());
            }
        }, () -> {
            // 完成时
            dismissDialog();
            Log.d(TAG, "识别完成,内容长度: " + response.content.length());
            if (callback != null) {
                // The same instance that onContentChunk received, now with setComplete applied.
                callback.onSuccess(response);
            }
        });

        compositeDisposable.add(disposable);  // 添加到管理器,统一取消
    }

    /**
     * 构建类型检测请求
     */
    private JSONObject buildTypeDetectionRequest(String base64Image) throws JSONException {
        // Body shape: {model, stream:false, messages:[{role:"user", content:[text prompt,
        // image_url data URL]}]}.
        JSONObject json = new JSONObject();
        json.put("model", RecognitionConstants.getModelName());
        json.put("stream", false);  // 非流式

        JSONArray messages = new JSONArray();
        JSONObject message = new JSONObject();
        message.put("role", "user");

        JSONArray contentArray = new JSONArray();

        // 添加文本指令
        JSONObject textContent = new JSONObject();
        textContent.put("type", "text");
        textContent.put("text", PromptTemplates.getTypeDetectionPrompt());
        contentArray.put(textContent);

        // 添加图片
        JSONObject imageContent = new JSONObject();
        imageContent.put("type", "image_url");
        JSONObject imageUrl = new JSONObject();
        // The data URL declares JPEG, which matches encodeImageToBase64 re-encoding every image as
        // JPEG.
        String imageDataUrl = "data:image/jpeg;base64," + base64Image;
        imageUrl.put("url", imageDataUrl);
        imageContent.put("image_url", imageUrl);
        contentArray.put(imageContent);

        message.put("content", contentArray);
        messages.put(message);
        json.put("messages", messages);

        return json;
    }

    /**
     * 构建识别请求
     */
    private JSONObject buildRecognitionRequest(String base64Image, int typeId) throws JSONException {
        // Identical to buildTypeDetectionRequest except that stream is true and the prompt depends
        // on typeId.
        JSONObject json = new JSONObject();
        json.put("model", RecognitionConstants.getModelName());
        json.put("stream", true);  // 流式输出

        JSONArray messages = new JSONArray();
        JSONObject message = new JSONObject();
        message.put("role", "user");

        JSONArray contentArray = new JSONArray();

        // 添加文本指令
        JSONObject textContent = new JSONObject();
        textContent.put("type", "text");
        textContent.put("text", PromptTemplates.getRecognitionPrompt(typeId));
        contentArray.put(textContent);

        // 添加图片
        JSONObject imageContent = new JSONObject();
        imageContent.put("type", "image_url");
        JSONObject imageUrl = new JSONObject();
        String imageDataUrl = "data:image/jpeg;base64," + base64Image;
        imageUrl.put("url", imageDataUrl);
        imageContent.put("image_url", imageUrl);
        contentArray.put(imageContent);

        message.put("content", contentArray);
        messages.put(message);
        json.put("messages", messages);

        return json;
    }

    /**
     * 发送HTTP请求(非流式)
     */
    private String sendHttpRequest(String url, JSONObject body, boolean stream) throws IOException {
        // A new client is built per request, with 60 s connect and read timeouts; the read timeout
        // limits each wait for data, not the whole exchange.
        OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .build();

        RequestBody requestBody = RequestBody.create(body.toString(), JSON_MEDIA_TYPE);

        Request request = new Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer " + RecognitionConstants.getApiKey())
            .addHeader("Content-Type", "application/json")
            .post(requestBody)
            .build();

        // Stored before execute() so that cancel() on another thread can abort this blocking call.
        currentCall = client.newCall(request);
        Response response = currentCall.execute();

        // A non-2xx answer closes the body and throws, for example "请求失败: HTTP 401", which reaches
        // the subscriber's error handler as onFail.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("请求失败: HTTP " + response.code());
        }

        // string() reads the whole body into memory; this suits the single non-streamed JSON
        // answer.
        String result = response.body().string();
        response.close();
        return result;
    }

    /**
     * 发送SSE流式请求
     */
    private void sendSSEStreamRequest(String url, JSONObject body,
        SSEStreamParser.SSECallback callback) throws IOException {

        OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .build();

        RequestBody requestBody = RequestBody.create(body.toString(), JSON_MEDIA_TYPE);

        Request request = new Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer " + RecognitionConstants.getApiKey())
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "text/event-stream")
            .post(requestBody)
            .build();

        currentCall = client.newCall(request);
        Response response = currentCall.execute();

        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("请求失败: HTTP " + response.code());
        }

        // 解析SSE流
        try {
            // The parser blocks this IO thread while reading and calls the callback synchronously
            // for each event; finally closes the response even if parsing throws or the call is
            // cancelled.
            SSEStreamParser.parseSSEStream(response.body().byteStream(), callback);
        } finally {
            response.close();
        }
    }

    /**
     * 解析类型检测结果
     */
    private TypeDetectionResult parseTypeDetectionResult(String jsonResponse) {
        // Never throws. Every failure becomes type_id 0 with confidence "low" and a reason, and
        // rawJson keeps the server text for inspection.
        TypeDetectionResult result = new TypeDetectionResult();
        result.rawJson = jsonResponse;

        try {
            // 解析返回的JSON
            String content = SSEStreamParser.parseTypeDetectionResponse(jsonResponse);
            // Reached when the response text holds no extractable content, whether it is empty or
            // has an unexpected shape.
            if (TextUtils.isEmpty(content)) {
                result.type_id = 0;
                result.confidence = "low";
                result.reason = "无法解析响应";
                return result;
            }

            // 提取type_id, confidence, reason
            content = content.trim();
            // Strips a Markdown code fence. For example, "```json\n{\"type_id\":3}\n```" loses 7
            // leading and 3 trailing characters, and the trim leaves "{\"type_id\":3}". The second
            // check handles a bare ``` fence.
            if (content.startsWith("```json")) {
                content = content.substring(7);
            }
            if (content.startsWith("```")) {
                content = content.substring(3);
            }
            if (content.endsWith("```")) {
                content = content.substring(0, content.length() - 3);
            }
            content = content.trim();

            JSONObject json = new JSONObject(content);
            // Missing fields fall back to type_id 0, confidence "medium" and an empty reason.
            result.type_id = json.optInt("type_id", 0);
            result.confidence = json.optString("confidence", "medium");
            result.reason = json.optString("reason", "");

        } catch (Exception e) {
            // Malformed JSON inside the fence ends here with the same type 0 and "low" result as
            // an empty answer.
            Log.e(TAG, "解析类型检测结果失败", e);
            result.type_id = 0;
            result.confidence = "low";
            result.reason = "解析失败";
        }

        return result;
    }

    /**
     * 编码图片为Base64
     */
    private String encodeImageToBase64(String filePath) throws IOException {
        // decodeFile returns null for an unreadable file; the compress call then throws, and the
        // calling Observable's catch turns that into onFail.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the compressed file as JPEG at quality 85. NO_WRAP omits line breaks so the
        // text can be placed directly in a data URL.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    /**
     * 显示加载对话框
     */
    private void showLoadingDialog(String message) {
        // The dialog is built on the UI thread, so this can be called from Luban or IO threads. A
        // finishing Activity gets no dialog.
        if (context != null && !context.isFinishing()) {
            context.runOnUiThread(() -> {
                tipDialog = new QMUITipDialog.Builder(context)
                    .setTipWord(message)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .create();
                tipDialog.show();
            });
        }
    }

    /**
     * 更新加载对话框文本
     */
    private void updateLoadingDialog(String message) {
        // Acts only if a dialog already exists. Inside the posted block both helpers run
        // immediately on the UI thread, so the old dialog closes before the new one opens.
        if (context != null && !context.isFinishing() && tipDialog != null) {
            context.runOnUiThread(() -> {
                dismissDialog();
                showLoadingDialog(message);
            });
        }
    }

    /**
     * 关闭加载对话框
     */
    private void dismissDialog() {
        // The field is checked here but cleared inside the posted block, so a second call queued
        // before that block runs still dismisses only once, because of the isShowing check.
        if (context != null && tipDialog != null) {
            context.runOnUiThread(() -> {
                if (tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                tipDialog = null;
            });
        }
    }

    /**
     * 取消识别任务
     * 释放所有资源:网络请求、线程、Dialog
     */
    public void cancel() {
        // Steps run in this order: abort the blocking network call, dispose the Rx subscriptions,
        // close the dialog, and finally drop the references.
        Log.d(TAG, "取消识别任务,清理资源");

        // 1. 取消HTTP请求
        if (currentCall != null && !currentCall.isCanceled()) {
            Log.d(TAG, "取消HTTP Call");
            currentCall.cancel();
            currentCall = null;
        }

        // 2. 清理所有RxJava订阅
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            Log.d(TAG, "取消所有RxJava订阅");
            // Disposing marks the emitters as disposed, so late chunks are ignored and late errors
            // are dropped by tryOnError.
            compositeDisposable.clear();  // 取消所有订阅,释放线程
        }

        // 3. 关闭Dialog
        dismissDialog();

        // 4. 清理回调引用,防止内存泄漏
        callback = null;
        // With context null, later dialog helper calls do nothing instead of touching a finished
        // Activity.
        context = null;
    }
}
