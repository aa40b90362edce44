/*
 * Carries a notice name and up to two optional text payloads through EventBus. PostEventBus builds
 * and posts these events, and subscribers read the values back through the getters.
 */
package com.fennorex.app.eventbus;

public class NoticeInfoEvent {
    private String noticeName;
    private String msg;
    /**
     * Only the three-argument constructor or the setter fills this. The one- and two-argument
     * constructors leave it null.
     */
    private String msg1;

    public NoticeInfoEvent(String noticeName) {
        this.noticeName = noticeName;
    }

    public NoticeInfoEvent(String noticeName, String msg) {
        this.noticeName = noticeName;
        this.msg = msg;
    }

    public NoticeInfoEvent(String noticeName, String msg, String msg1) {
        this.noticeName = noticeName;
        this.msg = msg;
        this.msg1 = msg1;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg1() {
        return msg1;
    }

    public void setMsg1(String msg1) {
        this.msg1 = msg1;
    }
}
