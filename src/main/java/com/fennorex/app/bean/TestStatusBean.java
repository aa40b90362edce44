package com.fennorex.app.bean;

import java.io.Serializable;

/**
 * The result of one device test: 0 not run, 1 passed, 2 failed. Serializable, so DeviceBean can
 * parcel its list of them.
 */
public class TestStatusBean implements Serializable {
    private int status;

    public TestStatusBean(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
