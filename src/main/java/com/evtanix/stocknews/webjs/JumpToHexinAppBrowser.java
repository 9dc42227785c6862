/*
 * Handles a page request to open a URL as a titled window inside the Hexin app, falling back to a
 * download dialog when that app is absent. It parses the JSON and makes the optional stat count.
 * It then moves to the UI thread, where the install check chooses between
 * JumpToOtherApp.jumpToHexinStock and the dialog. Cancelling the dialog increments the shared
 * showDownloadDialogTime counter and replies to the page with it. Unlike the stock handler, it
 * writes no per-tap statistics record.
 */
package com.evtanix.stocknews.webjs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.JumpToOtherApp;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用调转H5接口
 *
 */
public class JumpToHexinAppBrowser extends BaseJavaScriptInterface {

	/**
	 * Used when the page omits frameId; the page may name another window instead.
	 */
	public final static int FRAMEID_COMMON_BROWSER = 2804; //普通网页窗口的frameId
	
	/**
	 * These key spellings form the contract with the page and must match exactly what it sends.
	 */
	public static final String BROWSER_URL = "browerUrl";		//跳转地址
	public static final String BROWSER_TITLE = "browerTitle";	//页面标题

	@Override
	public void onEventAction(final WebView webview, String callbackId, String jsonStrParam) {
		super.onEventAction(webview, callbackId, jsonStrParam);
		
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
        
        final String browerUrl = param.optString(BROWSER_URL);			//跳转地址
        final String browerTitle = param.optString(BROWSER_TITLE);		//页面标题
        // optInt falls back to the default, so a missing or non-numeric frameId gives 2804. For
        // example, {"browerUrl":"…"} opens in the common browser window.
        final int frameId = param.optInt("frameId", FRAMEID_COMMON_BROWSER);
        // 桥接调用在JavaBridge线程，弹窗须在UI线程建立
        ((Activity) webview.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                jumpToHexinApp(webview.getContext(), browerUrl, browerTitle, frameId);
            }
        });
	}
	
	/**
	 * Runs on the UI thread and takes a URL and window id rather than a stock.
	 */
	private void jumpToHexinApp(final Context context, final String browerUrl, final String browerTitle, int frameId) {
        boolean isHexinAppInstalled = CommonUtil.isHexinAppInstalled(context);
        if (isHexinAppInstalled) { //安装了核心app，直接跳到对应页面
        	JumpToOtherApp.jumpToHexinStock(context, browerUrl, browerTitle, frameId);
        } else {
            final String downloadStr = context.getString(R.string.download);
        	Bitmap icon = ThemeManager.getTransformedBitmap(context, R.drawable.logo);
            int textColor = ThemeManager.getColor(context, R.color.general_text_default);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_tip, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            imageView.setImageBitmap(icon);
            TextView textView = (TextView) view.findViewById(R.id.tip);
            textView.setTextColor(textColor);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setTitle(downloadStr);

            builder.setPositiveButton(downloadStr,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UmsAgent.onEvent(context, "gsrd_zxxzsc");
                        StatisticalUtil.saveCountToServer(context, "gsrd_zxxzsc");
                        
                        // The same resource address is used by JumpToHexinApp's dialog.
                        String url = context.getString(R.string.hexin_app_download_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The page gets no reply on the download path; only cancelling answers it.
                        context.startActivity(intent);
                    }
                });
            
            builder.setNegativeButton(context.getString(R.string.cancel), 
            	new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
	            		if (dialog != null) {
	            			dialog.dismiss();
	                    }
	                    
	                    UmsAgent.onEvent(context, "gsrd_zxbxzsc");
	                    StatisticalUtil.saveCountToServer(context, "gsrd_zxbxzsc");
	                    
	                    // 取消了下载核心app弹窗，SP里记录的该值自增1
	                    int times = SPConfig.getIntSPValue(context, "hexin_preference", "showDownloadDialogTime", 0);
	                    // This is the same preference key that GetInfo reads as showDialogTime, so
	                    // the page also sees the incremented count on its next GetInfo call.
	                    SPConfig.saveIntSPValue(context, "hexin_preference", "showDownloadDialogTime", ++times);
	                    
	                    Map<String, String> hashMap = new HashMap<String, String>();
	                    hashMap.put("showDialogTime", "" + times);
	                    hashMap.put("isHexinInstalled", String.valueOf(CommonUtil.isHexinAppInstalled(context)));
	                    // 回调参数
	                    JSONObject json = new JSONObject(hashMap);
	                    // Called without qualification because the listener interface has no
	                    // onActionCallBack, so it resolves to this handler.
	                    onActionCallBack(json);
	            	}
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
	}
}
