/*
 * Sends debug lines to the Android log, but only while the static DEBUG flag is true.
 */
package com.evtanix.android.common.logging;

/**
 * 推送库的日志输出
 */
public class Logcat {

    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }
}
