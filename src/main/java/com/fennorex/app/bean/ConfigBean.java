package com.fennorex.app.bean;

/**
 * Server configuration; only the field staff role id is used.
 */
public class ConfigBean {
    private String roleId;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
