/*
 * Opens PreviewPicActivity for an image URL sent by a page, passing the URL as the "previewUrl"
 * extra. "gsrd_fdtp" is counted after the activity start, and a non-empty statId also counts
 * "gsrd_khzh". Malformed JSON returns before any counting or activity start.
 */
package com.evtanix.stocknews.webjs;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.PreviewPicActivity;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示图片
 */
public class ShowPic extends BaseJavaScriptInterface {

	@Override
	public void onEventAction(WebView webview, String callbackid, String data) {
		super.onEventAction(webview,callbackid,data);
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
		String picUrl = params.optString("url");
		Intent mIntent = new Intent();
		// A payload without url passes "" as the preview address.
		mIntent.putExtra("previewUrl", picUrl);
		Log.i("test", "url : "+picUrl);
		mIntent.setClass(webview.getContext(), PreviewPicActivity.class);
		webview.getContext().startActivity(mIntent);
		UmsAgent.onEvent(webview.getContext(), "gsrd_fdtp");
		StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_fdtp");
	}

}
