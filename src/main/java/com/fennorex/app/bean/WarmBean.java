/*
 * Carries one alert record: department, parking place, lock, device id, alert time, reason, a
 * status and a remark. It is Parcelable so it can be passed between Android components. Every
 * field is a String except status, which is a Boolean that can be null. The Parcel constructor and
 * writeToParcel mirror each other field by field, so their order must stay the same. Status is
 * encoded as a single three-state byte so that null survives the round trip. WarmAdapter displays
 * deviceId, alertTime and alertReason from this record.
 */
package com.fennorex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class WarmBean implements Parcelable {
    private String id;
    private String deptId;
    private String deptName;
    private String parkingId;
    private String parkingName;
    private String parkingPlaceId;
    private String parkingPlaceName;
    private String parkingLockId;
    private String parkingLockNumber;
    private String deviceId;
    private String alertTime;
    private String alertReason;
    /**
     * Boxed rather than primitive, so status has three states: true, false and null.
     */
    private Boolean status;
    private String remark;

    /**
     * Reads in the order writeToParcel writes. Any change to the fields must be made in both
     * methods together.
     */
    protected WarmBean(Parcel in) {
        id = in.readString();
        deptId = in.readString();
        deptName = in.readString();
        parkingId = in.readString();
        parkingName = in.readString();
        parkingPlaceId = in.readString();
        parkingPlaceName = in.readString();
        parkingLockId = in.readString();
        parkingLockNumber = in.readString();
        deviceId = in.readString();
        alertTime = in.readString();
        alertReason = in.readString();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value gives
        // false. So a false written as 2 reads back as false.
        byte tmpStatus = in.readByte();
        status = tmpStatus == 0 ? null : tmpStatus == 1;
        // remark comes after the status byte, matching the write order.
        remark = in.readString();
    }

    /**
     * Android rebuilds WarmBean instances through createFromParcel, and newArray supplies typed
     * arrays.
     */
    public static final Creator<WarmBean> CREATOR = new Creator<WarmBean>() {
        @Override
        public WarmBean createFromParcel(Parcel in) {
            return new WarmBean(in);
        }

        @Override
        public WarmBean[] newArray(int size) {
            return new WarmBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getParkingId() {
        return parkingId;
    }

    public void setParkingId(String parkingId) {
        this.parkingId = parkingId;
    }

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }

    public String getParkingPlaceId() {
        return parkingPlaceId;
    }

    public void setParkingPlaceId(String parkingPlaceId) {
        this.parkingPlaceId = parkingPlaceId;
    }

    public String getParkingPlaceName() {
        return parkingPlaceName;
    }

    public void setParkingPlaceName(String parkingPlaceName) {
        this.parkingPlaceName = parkingPlaceName;
    }

    public String getParkingLockId() {
        return parkingLockId;
    }

    public void setParkingLockId(String parkingLockId) {
        this.parkingLockId = parkingLockId;
    }

    public String getParkingLockNumber() {
        return parkingLockNumber;
    }

    public void setParkingLockNumber(String parkingLockNumber) {
        this.parkingLockNumber = parkingLockNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(String alertTime) {
        this.alertTime = alertTime;
    }

    public String getAlertReason() {
        return alertReason;
    }

    public void setAlertReason(String alertReason) {
        this.alertReason = alertReason;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(deptId);
        dest.writeString(deptName);
        dest.writeString(parkingId);
        dest.writeString(parkingName);
        dest.writeString(parkingPlaceId);
        dest.writeString(parkingPlaceName);
        dest.writeString(parkingLockId);
        dest.writeString(parkingLockNumber);
        dest.writeString(deviceId);
        dest.writeString(alertTime);
        dest.writeString(alertReason);
        // Encodes status as 0 for null, 1 for true and 2 for false. The null check comes first so
        // a null Boolean is never unboxed. For example, Boolean.FALSE writes 2, which the
        // constructor reads as neither 0 nor 1, giving false.
        dest.writeByte((byte) (status == null ? 0 : status ? 1 : 2));
        dest.writeString(remark);
    }
}
