/*
 * Holds one work order and its reply as parsed from a reply: who created and handles it, its text
 * and attachments, alert facts about a device, and the reply's text and attachments. Every field
 * but hasAlert is a string, and each has a getter and setter with no checks.
 */
package com.fennorex.app.bean;

/**
 * A work order with its reply. attachment and replyAttachment are JSON arrays of url strings
 * held as text; status is a code such as "1", "2" or "7".
 */
public class OrderDetailBean {
    private String title;
    private String creationTime;
    private String creatorName;
    private String handlerName;
    /**
     * Kept as a string code, so compare it with equals against "1", "2" or "7", not as a number.
     */
    private String status;
    private String content;
    /**
     * This is not a list: a caller must parse this text as a JSON array to get the url strings,
     * and it stays null if the reply leaves it out.
     */
    private String attachment;
    /**
     * Read through getHasAlert, not isHasAlert. It stays false unless the reply sets it.
     */
    private boolean hasAlert;
    private String deviceId;
    private String deviceAlertInfo;
    private String replyContent;
    /**
     * Same form as attachment, but it holds the files sent with the reply.
     */
    private String replyAttachment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public boolean getHasAlert() {
        return hasAlert;
    }

    public void setHasAlert(boolean hasAlert) {
        this.hasAlert = hasAlert;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceAlertInfo() {
        return deviceAlertInfo;
    }

    public void setDeviceAlertInfo(String deviceAlertInfo) {
        this.deviceAlertInfo = deviceAlertInfo;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getReplyAttachment() {
        return replyAttachment;
    }

    public void setReplyAttachment(String replyAttachment) {
        this.replyAttachment = replyAttachment;
    }
}
