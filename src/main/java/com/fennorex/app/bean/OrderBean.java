package com.fennorex.app.bean;

/**
 * A row of the work order list. status is a code such as "1", "2" or "7".
 */
public class OrderBean {
    private String id;
    private String title;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
