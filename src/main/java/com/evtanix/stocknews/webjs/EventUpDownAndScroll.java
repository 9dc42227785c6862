/*
 * Turns scroll events reported by the article page into statistics records. The page sends an
 * eventid from 1 to 4. The switch maps it to an up, down, after or bottom event, and the static
 * zxtype picks that event's name prefix. The record is tagged with the static seq. Other code must
 * set seq and zxtype before the page reports; otherwise the records carry their defaults.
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
public class EventUpDownAndScroll extends BaseJavaScriptInterface {
	
	private static final int UP = 1;
	private static final int DOWN = 2;
	private static final int READ = 3;
	private static final int BOTTOM = 4;
	public static String seq = null;
	public static String zxtype = "seq";
	public static String title= null;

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
        int eventId = param.optInt("eventid");
        Context context = webview.getContext();
        // An eventid outside 1 to 4, or a missing one (optInt gives 0), matches no case and
        // records nothing. Up and down pass "1" as the fourth argument, while after and bottom
        // pass "2".
        switch(eventId) {
        case UP:
        	// 上划
        	StatisticalUtil.saveUserAct2Razor(context, zxtype.equals("seq") ? "details_seq.up" : "details_seqclass.up", 
        			null, "seq_"+seq, "1", null, null, null, null, null);
        	break;
        case DOWN:
        	// 下划
        	StatisticalUtil.saveUserAct2Razor(context, zxtype.equals("seq") ? "details_seq.down" : "details_seqclass.down", 
        			null, "seq_"+seq, "1", null, null, null, null, null);
        	break;
        case READ:
        	// 上拉到上一篇/下一篇/相关列表
        	StatisticalUtil.saveUserAct2Razor(context, zxtype.equals("seq") ? "details_seq.after" : "details_seqclass.after", 
        			null, "seq_"+seq, "2", null, null, null, null, null);
        	break;
        case BOTTOM:
        	// 继续滑动到底部	
        	StatisticalUtil.saveUserAct2Razor(context, zxtype.equals("seq") ? "details_seq.bottom" : "details_seqclass.bottom", 
        			null, "seq_"+seq, "2", null, null, null, null, null);
        	break;
        }
	}
}
