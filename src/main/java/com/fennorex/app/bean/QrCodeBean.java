package com.fennorex.app.bean;

/**
 * The lock found by a scanned or typed code.
 */
public class QrCodeBean {
    private String parkingLockId;
    private String imei;

    public String getParkingLockId() {
        return parkingLockId;
    }

    public void setParkingLockId(String parkingLockId) {
        this.parkingLockId = parkingLockId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
