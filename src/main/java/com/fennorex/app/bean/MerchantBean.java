/*
 * Holds one merchant's id and display name as plain strings, with a getter and setter for each and
 * no checks.
 */
package com.fennorex.app.bean;

/**
 * A merchant (dept) in the merchant pickers.
 */
public class MerchantBean {
    private String deptId;
    private String deptName;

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
}
