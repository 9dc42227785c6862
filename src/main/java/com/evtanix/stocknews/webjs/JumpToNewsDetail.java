/*
 * Opens a related news article in NewsDetailActivity from a link in the page, sliding the new
 * screen in from the right. It passes seq, URL, title and comment as intent extras. Invalid JSON
 * aborts before anything is counted or started, and missing keys become empty-string extras.
 */
package com.evtanix.stocknews.webjs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.NewsDetailActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转相关新闻详情页
 *
 */
public class JumpToNewsDetail extends BaseJavaScriptInterface {

	@Override
	public void onEventAction(WebView webview, String callbackId, String jsonStrParam) {
		super.onEventAction(webview, callbackId, jsonStrParam);
		
		// The intent is built before parsing but is only started after parsing succeeds.
		Intent intent = new Intent(webview.getContext(), NewsDetailActivity.class);
        
        JSONObject param = null;
        try {
            param = new JSONObject(jsonStrParam);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        
        // 统计打点
        String statId = param.optString("statId");
        if(statId != null && statId.length() != 0) {
        	StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_khzh");
        	MobclickAgent.onEvent(webview.getContext(), "gsrd_khzh");
        }
        
        intent.putExtra("seq", param.optString("seq"));// 文章seq
        intent.putExtra("newsUrl", param.optString("url"));// 新闻url
        intent.putExtra("title", param.optString("title"));
        intent.putExtra("comment", param.optString("comment"));

        // The transition must follow startActivity to apply to this launch, and the cast below
        // requires an Activity context.
        webview.getContext().startActivity(intent);
        
        ((Activity) webview.getContext()).overridePendingTransition(R.anim.slide_in_right,
        		R.anim.cataleptic);
	}
}
