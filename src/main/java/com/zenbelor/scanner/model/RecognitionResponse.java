/*
 * Carries one recognition result, either filled at once or built up piece by piece from a stream.
 * appendContent grows a builder and mirrors it into content, and setComplete or setError ends the
 * result. It is Parcelable, so writeToParcel and the Parcel constructor must keep the same field
 * order; the builder is never written and is rebuilt from content when read back.
 */
package com.zenbelor.scanner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 统一的智能识别结果数据模型
 */
public class RecognitionResponse implements Parcelable {
    
    public static final Creator<RecognitionResponse> CREATOR = new Creator<RecognitionResponse>() {
        @Override
        public RecognitionResponse createFromParcel(Parcel in) {
            return new RecognitionResponse(in);
        }

        @Override
        public RecognitionResponse[] newArray(int size) {
            return new RecognitionResponse[size];
        }
    };
    
    // 结果类型标识
    public int typeId;
    
    // 识别结果内容（最终显示的内容）
    public String content;
    
    // 累积的内容（用于流式返回时暂存）
    public transient StringBuilder accumulatedContent;
    
    // 是否已完成（流式返回结束）
    public boolean isComplete;
    
    // 是否有错误
    public boolean hasError;
    
    // 错误信息
    public String errorMessage;
    
    // 时间戳
    public long timestamp;
    
    // 图片路径
    public String imagePath;
    
    // 构造函数
    public RecognitionResponse() {
        // Stamped with the creation time in milliseconds; the Parcel constructor later overwrites
        // it with the value that was sent.
        this.timestamp = System.currentTimeMillis();
        this.accumulatedContent = new StringBuilder();
    }
    
    public RecognitionResponse(int typeId, String imagePath) {
        // Chains to the no-argument constructor so the timestamp and an empty builder are set
        // first.
        this();
        this.typeId = typeId;
        this.imagePath = imagePath;
    }
    
    // Parcelable 实现
    protected RecognitionResponse(Parcel in) {
        // Reads follow writeToParcel's order exactly, so a new field must be added at the same
        // position in both methods.
        typeId = in.readInt();
        content = in.readString();
        isComplete = in.readByte() != 0;
        hasError = in.readByte() != 0;
        errorMessage = in.readString();
        imagePath = in.readString();
        timestamp = in.readLong();
        // The builder restarts from the restored content, so a later appendContent continues it.
        accumulatedContent = new StringBuilder(content != null ? content : "");
    }
    
    /**
     * 追加流式内容
     * 累积内容的同时更新 content 字段
     * 
     * @param newContent 新的流式内容
     */
    public void appendContent(String newContent) {
        if (accumulatedContent == null) {
            accumulatedContent = new StringBuilder();
        }
        // Appending "ab" then "c" leaves content as "abc"; a null newContent is appended by
        // StringBuilder as the text "null".
        accumulatedContent.append(newContent);
        // 内容累积时也更新 content，用于实时显示
        this.content = accumulatedContent.toString();
    }
    
    /**
     * 获取累积的完整内容
     */
    public String getAccumulatedContent() {
        return accumulatedContent != null ? accumulatedContent.toString() : content;
    }
    
    /**
     * 设置错误信息
     */
    public void setError(String errorMessage) {
        // Also marks the result complete but leaves content as it stands.
        this.hasError = true;
        this.errorMessage = errorMessage;
        this.isComplete = true;
    }
    
    /**
     * 标记为完成
     */
    public void setComplete() {
        this.isComplete = true;
        if (accumulatedContent != null) {
            // Replaces content with the builder's text, so a value assigned to content directly
            // after the last append is lost here.
            this.content = accumulatedContent.toString();
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeString(content);
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeByte((byte) (hasError ? 1 : 0));
        dest.writeString(errorMessage);
        dest.writeString(imagePath);
        dest.writeLong(timestamp);
    }
    
    @Override
    public String toString() {
        // Shows only the content length, not the text, and leaves out imagePath and timestamp.
        return "RecognitionResponse{" +
                "typeId=" + typeId +
                ", contentLength=" + (content != null ? content.length() : 0) +
                ", isComplete=" + isComplete +
                ", hasError=" + hasError +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
