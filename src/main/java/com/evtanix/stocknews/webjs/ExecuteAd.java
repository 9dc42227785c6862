/*
 * Handles a page's request to open an advertisement. It optionally counts a stat event, then hands
 * the ad URL to any activity that accepts browsable view intents, and finally counts an ad open.
 * Invalid JSON aborts before anything is counted or opened.
 */
package com.evtanix.stocknews.webjs;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js执行广告。
 *
 */
public class ExecuteAd extends BaseJavaScriptInterface {

    public ExecuteAd() {

    }

	@Override
	public void onEventAction(WebView webview, String callbackId, String jsonStrParam) {
		super.onEventAction(webview, callbackId, jsonStrParam);

        JSONObject param = null;
        try {
            param = new JSONObject(jsonStrParam);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        
        // 广告打点（会带前端statId过来）
        String statId = param.optString("statId");
        // Any non-empty statId triggers the same fixed event name in both the server counter and
        // MobclickAgent; the statId's own value is never sent.
        if(statId != null && statId.length() != 0) {
        	StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_khzh");
        	MobclickAgent.onEvent(webview.getContext(), "gsrd_khzh");
        }
        
        // 打开广告跳转URL
        String adUrl = param.optString("url");
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_VIEW);
        mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With component and selector cleared, the system resolves the target only by action,
        // category and data.
        mIntent.setComponent(null);
        mIntent.setSelector(null);
        mIntent.setData(Uri.parse(adUrl));
        webview.getContext().startActivity(mIntent);
        
        // Runs on every successful call, whether or not a statId was present.
        StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_ad");
        
	}

}
