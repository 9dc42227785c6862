/*
 * Static readers and writers for private SharedPreferences files; each call names the file and the
 * key. Writers use commit, which writes to disk before returning, and its success flag is
 * discarded.
 */
package com.evtanix.stocknews.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具
 */
public class SPConfig {

    private static SharedPreferences sp(Context context, String fileName) {
        // MODE_PRIVATE keeps the file readable only by this app; each call looks the file up by
        // name.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSPValue(Context context, String fileName, String key, boolean defValue) {
        return sp(context, fileName).getBoolean(key, defValue);
    }

    public static int getIntSPValue(Context context, String fileName, String key, int defValue) {
        return sp(context, fileName).getInt(key, defValue);
    }

    /** 未保存时返回0 */
    public static long getLongSPValue(Context context, String fileName, String key) {
        return sp(context, fileName).getLong(key, 0);
    }

    public static String getStringSPValue(Context context, String fileName, String key, String defValue) {
        return sp(context, fileName).getString(key, defValue);
    }

    /** 未保存时返回"" */
    public static String getStringSPValue(Context context, String fileName, String key) {
        return getStringSPValue(context, fileName, key, "");
    }

    /** 问卷答案，未回答时为占位值"_" */
    public static String getStringSPValueAnswer(Context context, String fileName, String key) {
        // A stored empty string also counts as unanswered, so both a missing value and "" give _.
        String answer = getStringSPValue(context, fileName, key, "");
        return answer.length() == 0 ? "_" : answer;
    }

    public static void saveBooleanSPValue(Context context, String fileName, String key, boolean value) {
        // commit blocks the calling thread until the write finishes, which matters when these run
        // on the main thread.
        sp(context, fileName).edit().putBoolean(key, value).commit();
    }

    public static void saveIntSPValue(Context context, String fileName, String key, int value) {
        sp(context, fileName).edit().putInt(key, value).commit();
    }

    public static void saveLongSPValue(Context context, String fileName, String key, long value) {
        sp(context, fileName).edit().putLong(key, value).commit();
    }

    public static void saveStringSPValue(Context context, String fileName, String key, String value) {
        sp(context, fileName).edit().putString(key, value).commit();
    }
}
