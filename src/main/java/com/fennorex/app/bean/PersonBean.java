/*
 * Holds one user's id and name as plain strings, with a getter and setter for each field and no
 * checks.
 */
package com.fennorex.app.bean;

/**
 * A user who can handle a work order.
 */
public class PersonBean {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
