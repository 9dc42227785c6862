/*
 * Converts dp to pixels, rounding to the nearest pixel: 3dp at density 1.5 gives 5px.
 */
package com.evtanix.stocknews.tools;

import android.content.Context;

/**
 * 单位换算
 */
public class TranslateUtil {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
