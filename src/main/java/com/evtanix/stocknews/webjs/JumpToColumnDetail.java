/*
 * Opens the column detail screen for a column link tapped in the page and records the tap as a
 * column click. The listId comes from the page JSON. The column name, article seq and ctime come
 * from static fields that other code sets.
 */
package com.evtanix.stocknews.webjs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.ColumnDetailsActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.tools.StatisticalUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpToColumnDetail extends BaseJavaScriptInterface {
	
	/**
	 * Static fields are shared by all instances. listId is overwritten from the page JSON on each
	 * successful parse before it is used.
	 */
	public static String columnName = "";
	public static String listId="";
	public static String seq="";
	public static String ctime="";

	@Override
	public void onEventAction(WebView webview, String callbackId, String jsonStrParam) {
		super.onEventAction(webview, callbackId, jsonStrParam);

		Intent intent = new Intent(webview.getContext(), ColumnDetailsActivity.class);
        
        JSONObject param;
        try {
            param = new JSONObject(jsonStrParam);
            listId = param.optString("listId");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        /**
         * 跳转专栏页，传递专栏名
         */
        if(listId!=null&&listId.length()>0){
        	// Request code 10 lets the calling activity identify the result when the column screen
        	// returns. The cast requires the WebView's context to be an Activity.
        	intent.putExtra("column_name", columnName);
        	intent.putExtra("listid",listId);
        	((Activity) webview.getContext()).startActivityForResult(intent, 10);
     	
         	((Activity) webview.getContext()).overridePendingTransition(R.anim.slide_in_right,
         			R.anim.cataleptic);
         	
         	//埋专栏点
         	StatisticalUtil.saveUserAct2Razor(webview.getContext(), "details_seqclass.class", "0",
         			"seq_"+seq, "1", "class", listId, columnName, null,
         			ctime);
        }  
        
	}
}
