/*
 * Holds one device record, with its parking place, lock details, department, coordinates, voltage
 * and power readings, owner, four tag-style states and test results, and lets it travel between
 * Android components as a Parcelable. Every value is a String except the four DeviceTagBean
 * states, the test list and the choose flag. The Parcel constructor and writeToParcel form a pair:
 * they must handle the same fields in the same order with matching Parcel calls. A Parcel carries
 * no field names, so one mismatch shifts every later value. CREATOR is how Android rebuilds an
 * instance, by calling that constructor.
 */
package com.fennorex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

public class DeviceBean implements Parcelable {
    private String parkingLockId;
    private String parkingId;
    private String parkingName;
    private String parkingNumber;
    private String parkingPlaceId;
    private String parkingPlaceName;
    private String parkingPlaceNumber;
    private String parkingLockNumber;
    private String parkingLockModel;
    private String parkingLockName;
    private String imei;
    /**
     * Latitude and longitude are kept as strings, so any numeric use has to parse them first.
     */
    private String latitude;
    private String longitude;
    private String deptId;
    private String deptName;
    /**
     * Voltage and power are strings too; nothing here parses or checks them.
     */
    private String voltage;
    private String power;
    /**
     * Each of these four states is a DeviceTagBean pairing an int value with a description. Any of
     * them may be null, and writeParcelable and readParcelable carry that null through.
     */
    private DeviceTagBean lockStatus;
    private DeviceTagBean lockControl;
    private DeviceTagBean status;
    private DeviceTagBean disable;
    private String qrcode;
    private String userId;
    private String username;
    private String personal;

    private List<TestStatusBean> testStatus; // 检测结果
    /**
     * Holds the selection state of the record. It starts false and crosses the Parcel as a single
     * byte.
     */
    private boolean choose = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field means changing both methods the same way.
     */
    protected DeviceBean(Parcel in) {
        parkingLockId = in.readString();
        parkingId = in.readString();
        parkingName = in.readString();
        parkingNumber = in.readString();
        parkingPlaceId = in.readString();
        parkingPlaceName = in.readString();
        parkingPlaceNumber = in.readString();
        parkingLockNumber = in.readString();
        parkingLockModel = in.readString();
        parkingLockName = in.readString();
        imei = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        deptId = in.readString();
        deptName = in.readString();
        voltage = in.readString();
        power = in.readString();
        // Passing DeviceTagBean's class loader lets readParcelable find that class when rebuilding
        // the nested object.
        lockStatus = in.readParcelable(DeviceTagBean.class.getClassLoader());
        lockControl = in.readParcelable(DeviceTagBean.class.getClassLoader());
        status = in.readParcelable(DeviceTagBean.class.getClassLoader());
        disable = in.readParcelable(DeviceTagBean.class.getClassLoader());
        qrcode = in.readString();
        userId = in.readString();
        username = in.readString();
        personal = in.readString();
        // Pairs with writeList below. It returns an ArrayList, or null when a null list was
        // written.
        testStatus = in.readArrayList(TestStatusBean.class.getClassLoader());
        // Any non-zero byte reads as true, matching the 1 or 0 written below.
        choose = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild a DeviceBean and newArray when it needs a typed
     * array of them.
     */
    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    public String getParkingLockId() {
        return parkingLockId;
    }

    public void setParkingLockId(String parkingLockId) {
        this.parkingLockId = parkingLockId;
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

    public String getParkingNumber() {
        return parkingNumber;
    }

    public void setParkingNumber(String parkingNumber) {
        this.parkingNumber = parkingNumber;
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

    public String getParkingPlaceNumber() {
        return parkingPlaceNumber;
    }

    public void setParkingPlaceNumber(String parkingPlaceNumber) {
        this.parkingPlaceNumber = parkingPlaceNumber;
    }

    public String getParkingLockNumber() {
        return parkingLockNumber;
    }

    public void setParkingLockNumber(String parkingLockNumber) {
        this.parkingLockNumber = parkingLockNumber;
    }

    public String getParkingLockModel() {
        return parkingLockModel;
    }

    public void setParkingLockModel(String parkingLockModel) {
        this.parkingLockModel = parkingLockModel;
    }

    public String getParkingLockName() {
        return parkingLockName;
    }

    public void setParkingLockName(String parkingLockName) {
        this.parkingLockName = parkingLockName;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public DeviceTagBean getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(DeviceTagBean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public DeviceTagBean getLockControl() {
        return lockControl;
    }

    public void setLockControl(DeviceTagBean lockControl) {
        this.lockControl = lockControl;
    }

    public DeviceTagBean getStatus() {
        return status;
    }

    public void setStatus(DeviceTagBean status) {
        this.status = status;
    }

    public DeviceTagBean getDisable() {
        return disable;
    }

    public void setDisable(DeviceTagBean disable) {
        this.disable = disable;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public List<TestStatusBean> getTestStatus() {
        return testStatus;
    }

    public void setTestStatus(List<TestStatusBean> testStatus) {
        this.testStatus = testStatus;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads.
        dest.writeString(parkingLockId);
        dest.writeString(parkingId);
        dest.writeString(parkingName);
        dest.writeString(parkingNumber);
        dest.writeString(parkingPlaceId);
        dest.writeString(parkingPlaceName);
        dest.writeString(parkingPlaceNumber);
        dest.writeString(parkingLockNumber);
        dest.writeString(parkingLockModel);
        dest.writeString(parkingLockName);
        dest.writeString(imei);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(deptId);
        dest.writeString(deptName);
        dest.writeString(voltage);
        dest.writeString(power);
        // Passes flags on, so each nested DeviceTagBean is written with the same flags as this
        // object.
        dest.writeParcelable(lockStatus, flags);
        dest.writeParcelable(lockControl, flags);
        dest.writeParcelable(status, flags);
        dest.writeParcelable(disable, flags);
        dest.writeString(qrcode);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(personal);
        // writeList writes the size and then each element by type; a null list writes a marker
        // that reads back as null.
        dest.writeList(testStatus);
        // The boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (choose ? 1 : 0));
    }
}
