/*
 * Holds six device counts for the figures tab, each kept as the string the reply gives, with a
 * getter and setter per field.
 */
package com.fennorex.app.bean;

/**
 * Device figures for the figures tab.
 */
public class TjDataBean {
    /**
     * These are strings, not numbers. A caller that adds or compares them must parse each one
     * first, and a field the reply leaves out stays null.
     */
    private String total;
    private String online;
    private String offline;
    private String alertDevice;
    private String alertRecord;
    private String parking;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getAlertDevice() {
        return alertDevice;
    }

    public void setAlertDevice(String alertDevice) {
        this.alertDevice = alertDevice;
    }

    public String getAlertRecord() {
        return alertRecord;
    }

    public void setAlertRecord(String alertRecord) {
        this.alertRecord = alertRecord;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }
}
