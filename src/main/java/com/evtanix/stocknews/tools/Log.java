/*
 * Thin wrappers over android.util.Log that pass every message through String.valueOf, so a null
 * message is logged as the text null instead of reaching the platform logger as null.
 */
package com.evtanix.stocknews.tools;

/**
 * 日志工具
 */
public class Log {

    /** 友盟统计调试开关 */
    public static final boolean IS_UMENG_DEBUG_ON = false;

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
