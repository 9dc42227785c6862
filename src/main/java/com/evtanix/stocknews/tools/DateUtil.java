/*
 * Date formatting and day counting. Pattern indexes 0 to 2 select the full timestamp, hour-minute
 * and month-day forms. getSimpleDateFormat caches one instance per index, while the multi-thread
 * variant builds a fresh one on each call.
 */
package com.evtanix.stocknews.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：0 完整时间，1 时分，2 日期
 */
public class DateUtil {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "HH:mm", "MM月dd日"};

    private static final SimpleDateFormat[] FORMATS = new SimpleDateFormat[PATTERNS.length];

    /** 主线程使用的共享实例 */
    public static SimpleDateFormat getSimpleDateFormat(int index) {
        if (FORMATS[index] == null) {
            FORMATS[index] = getSimpleDateFormatInMultipleThread(index);
        }
        return FORMATS[index];
    }

    /** 多线程下每次新建实例 */
    public static SimpleDateFormat getSimpleDateFormatInMultipleThread(int index) {
        return new SimpleDateFormat(PATTERNS[index], Locale.CHINA);
    }

    /** to 与 from 相差的自然天数（unit 为 "d"） */
    public static int calInterval(Date from, Date to, String unit) {
        // The result is negative when to falls on an earlier day than from.
        return (int) Math.round((dayStart(to) - dayStart(from)) / (24.0 * 3600 * 1000));
    }

    /**
     * Uses noon, not midnight, of the date's day in the default time zone. Comparing two noons
     * keeps each difference within an hour of a whole number of days, which calInterval rounds, so
     * 23 hours across a daylight-saving change gives 1.
     */
    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
