/*
 * Records a tap on a related-article link in the page as a user action. The page's JSON supplies
 * the link's position, seq and title. The static seq and zxtype, which other code assigns, supply
 * the current article and its kind. Invalid JSON logs the stack trace and records nothing.
 */
package com.evtanix.stocknews.webjs;

import android.content.Context;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.tools.StatisticalUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 埋点
 *
 */
public class EventJumpToRelation extends BaseJavaScriptInterface {
	
	public static String seq = null;
	public static String zxtype = "seq";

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
        // optInt yields 0 when position is absent, so such taps are logged at position 0.
        int position = param.optInt("position");
        String relationSeq = param.optString("seq");
        String title = param.optString("title");
        Context context = webview.getContext();
        // Only the exact value "seq" gives the details_seq event name; any other zxtype, including
        // a different case, gives the details_seqclass name.
        StatisticalUtil.saveUserAct2Razor(context, zxtype.equals("seq") ? "details_seq.relation" : "details_seqclass.relation", 
        		String.valueOf(position), "seq_"+seq, "1", zxtype, relationSeq, title, null, null);
        
	}
}
