/*
 * Forwards a page's request to open a URL to the Handler in the static handler field, as a message
 * whose what is JUMP_TO_STOCK_WEB and whose obj is the URL. The "gsrd_zxlj" events are counted on
 * every call, even when the JSON is bad. "gsrd_khzh" is counted only for a non-empty statId.
 */
package com.evtanix.stocknews.webjs;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开浏览器
 */
public class ShowBrowser extends BaseJavaScriptInterface {
	/**
	 * Shared by all instances. While it is null, requests are still counted, but the URL is
	 * dropped.
	 */
	public static Handler handler = null;
	public static int JUMP_TO_STOCK_WEB = 11;

	@Override
	public void onEventAction(WebView webview, String callbackid, String data) {
		super.onEventAction(webview,callbackid,data);
		UmsAgent.onEvent(webview.getContext(), "gsrd_zxlj");
		StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_zxlj");
		JSONObject params = null;
		try {
			params = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String statId = params.optString("statId");
		if(statId != null && statId.length() != 0){
			StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_khzh");
			MobclickAgent.onEvent(webview.getContext(), "gsrd_khzh");
		}
		if (handler != null) {
            String url = params.optString("url");
			Message msg = handler.obtainMessage();
            // A payload without url sends "" as obj.
            msg.obj = url;
            msg.what = JUMP_TO_STOCK_WEB;
            handler.sendMessage(msg);
        }
	}
}
