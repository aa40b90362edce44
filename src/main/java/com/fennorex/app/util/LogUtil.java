/*
 * Provides a logging call whose body ignores the tag and message, producing no output.
 */
package com.fennorex.app.util;

public class LogUtil {
    public static void i(String tag, String msg) {
    }
}
