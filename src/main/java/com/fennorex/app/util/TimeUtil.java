/*
 * Formats a millisecond timestamp with a SimpleDateFormat pattern, in the device's default time
 * zone and locale.
 */
package com.fennorex.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * 格式化毫秒时间
     */
    public static String timeStamp2Date(long lt, String formatStr) {
        // A null or empty pattern falls back to the underscore-separated default.
        if (formatStr == null || formatStr.isEmpty()) {
            formatStr = "yyyy_MM_dd_HH_mm_ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(new Date(lt));
    }
}
