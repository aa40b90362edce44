/*
 * Wraps the arguments of each postNoticeInfo overload in a NoticeInfoEvent and posts it on the
 * default EventBus, so callers pick the overload that matches how many message strings they send.
 */
package com.fennorex.app.eventbus;

import org.greenrobot.eventbus.EventBus;

public class PostEventBus {

    public static void postNoticeInfo(String noticeName) {
        EventBus.getDefault().post(new NoticeInfoEvent(noticeName));
    }


    public static void postNoticeInfo(String noticeName, String msg) {
        EventBus.getDefault().post(new NoticeInfoEvent(noticeName, msg));
    }

    public static void postNoticeInfo(String noticeName, String msg, String msg1) {
        EventBus.getDefault().post(new NoticeInfoEvent(noticeName, msg, msg1));
    }
}
