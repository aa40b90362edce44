package com.fennorex.app.bean;

/**
 * Logged-in user as returned by login and refresh, stored as JSON by SaveUtil.
 */
public class UserInfoBean {
    private String token;
    private String roleKey;
    private String deptId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRoleKey() {
        return roleKey;
    }

    public void setRoleKey(String roleKey) {
        this.roleKey = roleKey;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
}
