/*
 * Answers whether a named bridge interface is registered, so the page can test for a feature
 * before calling it. It scans the keys of WebViewActivity.interfaceNames without regard to case.
 * It replies with {"isSupported": "yes"} or {"isSupported": "no"}.
 */
package com.evtanix.stocknews.webjs;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.WebViewActivity;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  判断注册js接口是否存在
 *
 */
public class JseQuery extends BaseJavaScriptInterface {
	
	public static final String IS_SUPPORTED = "isSupported";  // 是否支持
	
	@Override
	public void onEventAction(WebView webview, String callbackId, String jsonStrParam) {
		super.onEventAction(webview, callbackId, jsonStrParam);
		
		JSONObject param = null;
        try {
            param = new JSONObject(jsonStrParam);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other handlers, invalid JSON does not abort here. An empty object is used
            // so the page still gets an answer, which is then "no" unless an empty key is
            // registered.
            param = new JSONObject();
        }
        
        // 统计打点
        String statId = param.optString("statId");
        if(statId != null && statId.length() != 0) {
        	StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_khzh");
        	MobclickAgent.onEvent(webview.getContext(), "gsrd_khzh");
        }
        
        // A missing handlername becomes an empty string.
        String interfaceName = param.optString("handlername");
        String isExisted = "no";
        
        Iterator<Map.Entry<String, String>> iter = WebViewActivity.interfaceNames.entrySet().iterator(); 
        while (iter.hasNext()) { 
            Map.Entry<String, String> entry = iter.next(); 
            String name = entry.getKey(); 
            // Because the comparison ignores case, "GetInfo" and "getinfo" both count as present.
            // The loop stops at the first match.
            if(name.equalsIgnoreCase(interfaceName)){
            	isExisted = "yes";
            	break;
            }
        }
        
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put(IS_SUPPORTED, isExisted);

        // 回调参数
        JSONObject json = new JSONObject(mHashMap);
        this.onActionCallBack(json);
	}

}
