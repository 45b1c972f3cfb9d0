package com.zenbelor.scanner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The shared Parcelable of the result models: a model parcels as its class name and its JSON,
 * and the inherited CREATOR rebuilds the same class from them.
 */
public abstract class JsonParcelable implements Parcelable {

    /**
     * One Gson is shared by every model and both parcel directions.
     */
    private static final Gson GSON = new Gson();

    public static final Creator<JsonParcelable> CREATOR = new Creator<JsonParcelable>() {
        @Override
        public JsonParcelable createFromParcel(Parcel in) {
            try {
                // Reads in writeToParcel's order, name first, then JSON. Gson builds the named
                // subclass, so the concrete type survives the parcel.
                Class<?> type = Class.forName(in.readString(), true, JsonParcelable.class.getClassLoader());
                return (JsonParcelable) GSON.fromJson(in.readString(), type);
            } catch (ClassNotFoundException e) {
                // A class this loader can't find can't be rebuilt.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public JsonParcelable[] newArray(int size) {
            return new JsonParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        // Written after the class name, the order createFromParcel reads them back.
        dest.writeString(GSON.toJson(this));
    }
}
