package com.fennorex.app.http;

/**
 * The backend's JSON envelope: {"code": 200, "msg": "...", "data": ...}. A code of 200 means
 * success; any other code is a refusal whose reason is in msg.
 */
public class DataBase<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isOk() {
        return code == 200;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
