/*
 * Handles a stock link tapped in the page. It counts the tap, then opens that stock in the Hexin
 * app if it is installed and otherwise shows a download dialog. Bridge calls arrive off the UI
 * thread, so the jump or dialog is posted to the activity's UI thread, while the statistics record
 * runs at once on the calling thread. Cancelling the dialog increments a persisted counter and
 * sends the page the new count and install state, the same two fields GetInfo reports.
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

public class JumpToHexinApp extends BaseJavaScriptInterface {
	/**
	 * Keys for the stock name and code in the page JSON.
	 */
	public static final String STOCK_NAME = "stockname";
	public static final String STOCK_CODE = "stockcode";
	public static final String TAG = "IntentPlugin";
	
	/**
	 * Static context that other code supplies; this class only reads it, for the statistics
	 * record.
	 */
	public static String seq = "";
	public static String ctime="";
	
	/**
	 * Only whether it is null matters here. Null marks a plain article page and any other value a
	 * column page, which chooses the event name below.
	 */
	public static String listId=null;

	@Override
	public void onEventAction(final WebView webview, String callbackId, String jsonStrParam) {
		super.onEventAction(webview, callbackId, jsonStrParam);
		// These two counts run on every call, even when the JSON is invalid and the method returns
		// below.
		UmsAgent.onEvent(webview.getContext(), "gsrd_zxlj");
		StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_zxlj");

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

        final String stockName = param.optString(STOCK_NAME);			//股票中文名
        final String stockCode = param.optString(STOCK_CODE);			//股票代码

        // 桥接调用在JavaBridge线程，弹窗须在UI线程建立
        ((Activity) webview.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                jumpToHexinApp(webview.getContext(), stockCode, stockName);
            }
        });
       
        /**添加点击统计，按股票在页面中的位置区分
         */
        String stockPosition=param.optString("position");
        // For example, a null listId gives details_seq.stock, while an empty string is still
        // non-null and gives details_seqclass.stock.
        String object= listId==null?"details_seq.stock":"details_seqclass.stock";
        StatisticalUtil.saveUserAct2Razor(webview.getContext(), object , stockPosition, 
        		"seq_"+seq, "1", "stock", stockCode, stockName, null, ctime);
	}
	
	/**
	 * Runs on the UI thread. Because the install check happens at tap time, the choice between
	 * jumping and showing the dialog follows the device's current state.
	 */
	private void jumpToHexinApp(final Context context, final String stockCode, final String stockName) {
		// 判断是否安装了核心app
        boolean isHexinAppInstalled = CommonUtil.isHexinAppInstalled(context);

        // 安装了核心app，直接跳到对应股票
        if (isHexinAppInstalled) {
        	JumpToOtherApp.jumpToHexinStockApp(context, stockName, stockCode);
        } else {
        	// 初始化dialog
        	// “下载"字样
            final String downloadStr = context.getString(R.string.download);
            // 提示弹窗图标
            Bitmap icon = ThemeManager.getTransformedBitmap(context, R.drawable.logo);
            // 文字颜色
            int textColor = ThemeManager.getColor(context, R.color.general_text_default);

            // 用布局填充对话框
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_tip, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.icon);
            imageView.setImageBitmap(icon);
            TextView textView = (TextView) view.findViewById(R.id.tip);
            textView.setTextColor(textColor);

            // 弹窗
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The same download string serves as both the title and the positive button label.
            builder.setView(view);
            // 弹窗标题
            builder.setTitle(downloadStr);

            // 设置positive按钮. 下载
            builder.setPositiveButton(downloadStr,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            UmsAgent.onEvent(context, "gsrd_zxxzsc");
                            StatisticalUtil.saveCountToServer(context, "gsrd_zxxzsc");

                            // 从配置文件获取下载地址
                            String url = context.getString(R.string.hexin_app_download_url);

                            // 跳转至浏览器下载核心app，跳转后流程结束
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // The page receives no callback on the download path; only the cancel
                            // path answers it.
                            context.startActivity(intent);
                        }
                    });

            // negative按钮，取消
            builder.setNegativeButton(
                    context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // 若弹窗还存在，则移除
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            UmsAgent.onEvent(context, "gsrd_zxbxzsc");
                            StatisticalUtil.saveCountToServer(context, "gsrd_zxbxzsc");
                            
                            // 取消了下载核心app弹窗，SP里记录的该值自增1
                            int times = SPConfig.getIntSPValue(context, "hexin_preference", "showDownloadDialogTime", 0);
                            // Pre-increment stores and reports the same value: a stored 2 becomes
                            // 3 in both the preferences and the reply.
                            SPConfig.saveIntSPValue(context, "hexin_preference", "showDownloadDialogTime", ++times);
                            
                            // 在返回的数据中带上这个值
                            Map<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("showDialogTime", "" + times);
                            // Checked again rather than reused, so the reply shows the install
                            // state at the moment of cancelling.
                            hashMap.put("isHexinInstalled", String.valueOf(CommonUtil.isHexinAppInstalled(context)));
                            // 回调参数
                            JSONObject json = new JSONObject(hashMap);
                            // Qualified with the outer class because inside the anonymous
                            // listener, a plain this would refer to the listener.
                            JumpToHexinApp.this.onActionCallBack(json);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
	}
}
