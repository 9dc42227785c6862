/*
 * Asks the host to return to the home screen and tells it whether column selections were saved. It
 * first makes sure the questions_answer preference is not empty. It then posts
 * JUMP_WITH_SUB_REQUEST when questions_columns holds anything and JUMP_WITH_NO_SUB_REQUEST
 * otherwise, through a static handler that other code registers.
 */
package com.evtanix.stocknews.webjs;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.tools.SPConfig;

/**
 * 跳转首页
 *
 */
public class JumpToMain extends BaseJavaScriptInterface {
	public static final int JUMP_WITH_NO_SUB_REQUEST = 0;		//不请求跳转栏目
	public static final int JUMP_WITH_SUB_REQUEST = 1;		//请求跳转栏目

	public static Handler handler = null;

	@Override
	public void onEventAction(WebView webview, String callbackId, String jsonStrParam) {
		super.onEventAction(webview, callbackId, jsonStrParam);
		
		/**
		 * 答案为空时写入占位值
		 */
		if(SPConfig.getStringSPValue(webview.getContext(), 
        		"hexin_preference", "questions_answer").equals(""))
			SPConfig.saveStringSPValue(webview.getContext(), "hexin_preference",
					"questions_answer", "_");
		
		String columnIds = SPConfig.getStringSPValue(webview.getContext(), 
        		"hexin_preference", "questions_columns");
		
		// With no handler registered, the call does nothing beyond the preference write.
		if (handler != null) {
            Message msg = Message.obtain();
            
            if (!columnIds.equals("")) {
            	msg.what = JUMP_WITH_SUB_REQUEST;
            } else {
            	msg.what = JUMP_WITH_NO_SUB_REQUEST;
            }
            
            handler.sendMessage(msg);
        }
	}
}
