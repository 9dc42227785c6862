/*
 * Replies to the page with a JSON array of every name registered in
 * WebViewActivity.interfaceNames, in the map's iteration order. The call's own parameters are not
 * read.
 */
package com.evtanix.stocknews.webjs;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.WebViewActivity;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取所有已注册js接口
 *
 */
public class JseQueryAll extends BaseJavaScriptInterface {

	@Override
	public void onEventAction(final WebView webview, final String callbackId,
			final String jsonStrParam) {
		super.onEventAction(webview, callbackId, jsonStrParam);
		
		JSONArray param = new JSONArray();
        Iterator<Map.Entry<String, String>> iter = WebViewActivity.interfaceNames.entrySet().iterator(); 
        int i=0;
        while (iter.hasNext()) { 
            Map.Entry<String, String> entry = iter.next(); 
            String name = entry.getKey();
            try {
				// The index i advances on every entry, so names fill slots 0, 1, 2 and so on in
				// the order the iterator returns them.
				param.put(i, name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            i++;
        }
        
        this.onActionCallBack(param);
        
	}

}
