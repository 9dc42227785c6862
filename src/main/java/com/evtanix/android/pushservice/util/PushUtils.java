/*
 * Null-or-empty test for strings; a string of only whitespace counts as non-empty.
 */
package com.evtanix.android.pushservice.util;

/**
 * Package: com.evtanix.android.pushservice.util
 * ClassName: PushUtils
 * Description: 推送工具类
 */
public class PushUtils {

    /**
     * 字符串是否为空（null或""）
     */
    public static boolean isNullString(String str) {
        return str == null || str.length() == 0;
    }
}
