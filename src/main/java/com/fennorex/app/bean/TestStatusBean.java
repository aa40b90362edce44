package com.fennorex.app.bean;

/**
 * The result of one device test: 0 not run, 1 passed, 2 failed.
 */
public class TestStatusBean {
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
