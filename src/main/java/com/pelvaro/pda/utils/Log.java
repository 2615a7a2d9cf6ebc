/*
 * Forwards error and info messages to android.util.Log, passing the literal text "null" when the
 * message is null.
 */
package com.pelvaro.pda.utils;

/**
 * 日志工具类，调用方式同android.util.Log，输出到logcat
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg == null ? "null" : msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg == null ? "null" : msg);
    }
}
