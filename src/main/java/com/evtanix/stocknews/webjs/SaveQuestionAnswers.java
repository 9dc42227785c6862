/*
 * Saves the page's "answer" string under "questions_answer" in the "hexin_preference" preferences.
 * An empty or missing answer leaves the stored value unchanged, and bad JSON is only logged.
 */
package com.evtanix.stocknews.webjs;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.tools.SPConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存精品推荐问卷答案
 */
public class SaveQuestionAnswers extends BaseJavaScriptInterface {

	/**
	 * { "answer":"A:是" }
	 */

	public SaveQuestionAnswers() {
		super();
	}

	@Override
	public void onEventAction(WebView webview, String callbackid, String data) {
		super.onEventAction(webview,callbackid,data);
		// 执行任务
		String answers = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			answers = jsonObject.optString("answer");
			if (answers != null && answers.length() > 0) {
				SPConfig.saveStringSPValue(webview.getContext(), "hexin_preference",
						"questions_answer", answers);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
