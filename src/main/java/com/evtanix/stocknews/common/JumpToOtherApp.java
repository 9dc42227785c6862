/*
 * Hands the user off to another app by packing parameters into a Bundle under one shared custom
 * action. Each public method asks the PackageManager whether any broadcast receiver matches that
 * action. If one does, the extras are broadcast; otherwise the same Bundle goes on an explicit
 * Intent that starts an activity in the com.evtanix.plat.android package. Both methods send this
 * app's package name, a detail-activity class name and the accepted page-id list, and both return
 * true whenever they finish.
 */
package com.evtanix.stocknews.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.List;

public class JumpToOtherApp {
    private static final String JUMP_ACTION = "com.evtanix.plat.android.jumpfromotherapp";
    private static final String PARAM_TYPE = "param_type";
    private static final String PARAM_STOCK_NAME = "param_stock_name";
    private static final String PARAM_STOCK_CODE = "param_stock_code";
    private static final String PARAM_CLASS_NAME = "param_class_name";
    private static final String PARAM_PACKAGE_NAME = "param_package_name";
    private static final String PARAM_TARGET_PAGEID = "param_target_pageid";
    /*有效页面id参数的key值*/
    private static final String PARAM_EFFECTIVE_PAGELIST = "param_effective_pagelist";
    /*同花顺APP默认跳转行情分析页面*/
    private static final int HEXIN_APP_STOCKPRICE_FRAMEID = 2205;  
    /**
     * Sent as the accepted page-id list on every jump; its first entry is the fixed target page
     * used by jumpToHexinStockApp.
     */
    private static final int[] HEXINAPP_EFFECTIVE_PAGELIST = {HEXIN_APP_STOCKPRICE_FRAMEID,2216,2222,2215,2217,2220,2218,2804};
    
    /**
     * 跳转到同花顺APP
     */
    public static boolean jumpToHexinStockApp(Context context, String stockName, String stockCode) {
        // Broadcast receivers are looked up by this action, so it must match the receiving side's
        // filter.
        Intent intent = new Intent(JUMP_ACTION);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_STOCK_NAME, stockName);
        bundle.putString(PARAM_STOCK_CODE, stockCode);
        bundle.putString(PARAM_TYPE, "stock_assistant");
        // Names this app's detail activity and, on the next line, its package to the receiving
        // app.
        bundle.putString(PARAM_CLASS_NAME, "com.evtanix.stocknews.NewsDetailActivity");
        bundle.putString(PARAM_PACKAGE_NAME, context.getPackageName());
        bundle.putInt(PARAM_TARGET_PAGEID, HEXIN_APP_STOCKPRICE_FRAMEID);
        bundle.putIntArray(PARAM_EFFECTIVE_PAGELIST, HEXINAPP_EFFECTIVE_PAGELIST);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // 广播也发送给已停止的应用
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        intent.putExtras(bundle);
        // Flags are 0. A null or empty result means no receiver is registered, which selects the
        // activity fallback.
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (list != null && list.size() > 0) {
            context.sendBroadcast(intent);
        } else {
        	// The fallback carries the identical Bundle, so the target reads the same keys either
        	// way.
        	Intent launchIntent = new Intent();
        	ComponentName launchComponent = new ComponentName("com.evtanix.plat.android", "com.evtanix.plat.android.AndroidLogoActivity");
        	launchIntent.putExtras(bundle);
        	launchIntent.setComponent(launchComponent);
            context.startActivity(launchIntent);
        }

        // True is returned on both paths; it does not report whether the target handled the
        // request.
        return true;
    }
    
    /**
     * 跳转到其他同花顺APP并同时打开对应的页面
     * 
     * @param context
     * @param url 打开页面对应的url
     * @param title 打开页面对应的title
     * @param pageid 目标打开页面的pagrid
     * @return
     */
    public static boolean jumpToHexinStock(Context context, String url, String title,int pageid) {
	    Intent intent = new Intent(JUMP_ACTION);
	    Bundle bundle = new Bundle();
	    bundle.putString(PARAM_TYPE, "common_browser");
	    bundle.putString("browser_url", url);
	    bundle.putString("browser_title", title);
	    // The caller picks the page id, unlike the fixed default above; it is not checked against
	    // the accepted list.
	    bundle.putInt(PARAM_TARGET_PAGEID, pageid);
	    bundle.putString(PARAM_CLASS_NAME, "com.evtanix.stocknews.NewsDetailActivity");
	    bundle.putString(PARAM_PACKAGE_NAME, context.getPackageName());
	    bundle.putIntArray(PARAM_EFFECTIVE_PAGELIST, HEXINAPP_EFFECTIVE_PAGELIST);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	    }
	    intent.putExtras(bundle);
	    // Same receiver check and activity fallback as jumpToHexinStockApp, but with browser url
	    // and title instead of stock fields.
	    List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
	    if (list != null && list.size() > 0) {
	        context.sendBroadcast(intent);
	    } else {
	    	Intent launchIntent = new Intent();
        	ComponentName launchComponent = new ComponentName("com.evtanix.plat.android", "com.evtanix.plat.android.AndroidLogoActivity");
        	launchIntent.putExtras(bundle);
        	launchIntent.setComponent(launchComponent);
            context.startActivity(launchIntent);
	    }
	    
	    return true;
	}
}
