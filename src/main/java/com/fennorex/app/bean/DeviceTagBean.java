/*
 * Pairs an int value with a text description and makes the pair Parcelable, so it can be nested
 * inside other Parcelables such as DeviceBean. The Parcel constructor reads the int and then the
 * string, matching the order writeToParcel writes them. CREATOR rebuilds instances through that
 * constructor.
 */
package com.fennorex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class DeviceTagBean implements Parcelable {
    private int value;
    private String desc;

    /**
     * The empty constructor leaves value at 0 and desc null.
     */
    public DeviceTagBean() {
    }

    public DeviceTagBean(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    protected DeviceTagBean(Parcel in) {
        value = in.readInt();
        desc = in.readString();
    }

    public static final Creator<DeviceTagBean> CREATOR = new Creator<DeviceTagBean>() {
        @Override
        public DeviceTagBean createFromParcel(Parcel in) {
            return new DeviceTagBean(in);
        }

        @Override
        public DeviceTagBean[] newArray(int size) {
            return new DeviceTagBean[size];
        }
    };

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeString(desc);
    }
}
