package com.fennorex.app.bean;

/**
 * A plate on the delete screen. flag marks it as chosen for deletion.
 */
public class CarNumberBean {
    private String number;
    private boolean flag;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
