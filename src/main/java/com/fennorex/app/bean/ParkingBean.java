/*
 * Holds one parking lot's id and name as plain strings, with a getter and setter for each and no
 * checks.
 */
package com.fennorex.app.bean;

/**
 * A parking lot in the parking pickers.
 */
public class ParkingBean {
    private String parkingId;
    private String name;

    public String getParkingId() {
        return parkingId;
    }

    public void setParkingId(String parkingId) {
        this.parkingId = parkingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
