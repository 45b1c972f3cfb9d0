/*
 * Holds a type judgment for an image: the chosen type id, a confidence word, a short reason and
 * the raw JSON it came from. It moves between components as a Parcelable, and two helper methods
 * test the confidence word.
 */
package com.zenbelor.scanner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片类型判别结果数据模型
 */
public class TypeDetectionResult implements Parcelable {
    
    public static final Creator<TypeDetectionResult> CREATOR = new Creator<TypeDetectionResult>() {
        @Override
        public TypeDetectionResult createFromParcel(Parcel in) {
            return new TypeDetectionResult(in);
        }

        @Override
        public TypeDetectionResult[] newArray(int size) {
            return new TypeDetectionResult[size];
        }
    };
    
    // 所选类型ID
    public int type_id;
    
    // 置信度，如 high/medium
    public String confidence;
    
    // 选择理由简要说明
    public String reason;
    
    // 原始JSON响应
    public String rawJson;
    
    // 默认构造函数
    public TypeDetectionResult() {}
    
    // 完整构造函数
    public TypeDetectionResult(int type_id, String confidence, String reason) {
        // rawJson is not set here and stays null until assigned.
        this.type_id = type_id;
        this.confidence = confidence;
        this.reason = reason;
    }
    
    // Parcelable 实现
    protected TypeDetectionResult(Parcel in) {
        // The order must match writeToParcel: type_id, confidence, reason, then rawJson.
        type_id = in.readInt();
        confidence = in.readString();
        reason = in.readString();
        rawJson = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type_id);
        dest.writeString(confidence);
        dest.writeString(reason);
        dest.writeString(rawJson);
    }
    
    /**
     * 判断是否高置信度
     */
    public boolean isHighConfidence() {
        // The comparison ignores case, so "HIGH" or "High" also count, and a null confidence gives
        // false.
        return "high".equalsIgnoreCase(confidence);
    }
    
    /**
     * 判断是否中等置信度
     */
    public boolean isMediumConfidence() {
        return "medium".equalsIgnoreCase(confidence);
    }
    
    @Override
    public String toString() {
        // rawJson is left out of this text.
        return "TypeDetectionResult{" +
                "type_id=" + type_id +
                ", confidence='" + confidence + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
