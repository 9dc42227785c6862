/*
 * Copies the current article's metadata from the page into the shared static collectionInfo and
 * tells a registered handler it is ready. It then answers the page with display settings read from
 * preferences. Other code owns handler and reads collectionInfo when the
 * COLLECTIONINFO_GET_FINISHED message arrives. The reply carries the font size, a stored comment,
 * a dialog counter and whether the Hexin app is installed. The stored comment is cleared after it
 * is read.
 */
package com.evtanix.stocknews.webjs;

import android.os.Handler;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.stocknews.entity.CollectionInfo;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInfo extends BaseJavaScriptInterface {
	
	/**
	 * Message code sent to handler once collectionInfo is filled; the receiver must match on this
	 * value.
	 */
	public static int COLLECTIONINFO_GET_FINISHED =12;
	public static Handler handler = null;
	public static CollectionInfo collectionInfo = null;
	/**
	 * Rebuilt on every call to hold the reply fields.
	 */
	private HashMap<String, String> mHashMap = null;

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
        
        // 统计打点
        String statId = param.optString("statId");
        if(statId != null && statId.length() != 0) {
        	StatisticalUtil.saveCountToServer(webview.getContext(), "gsrd_khzh");
        	MobclickAgent.onEvent(webview.getContext(), "gsrd_khzh");
        }
        
        // A fresh object replaces the previous one on each call, so readers of the static see only
        // the latest page. Missing keys become empty strings through optString.
        collectionInfo = new CollectionInfo();
        collectionInfo.setSeq(param.optString("seq"));
        collectionInfo.setTitle(param.optString("title"));
        collectionInfo.setTime(param.optString("time"));
        collectionInfo.setUrl(param.optString("url"));
        
        // 获取分享信息
        collectionInfo.setShare_weixin_title(param.optString("share_weixin_title"));
        collectionInfo.setShare_weixin_url(param.optString("share_weixin_url"));
        collectionInfo.setShare_qq_title(param.optString("share_qq_title"));
        collectionInfo.setShare_qq_url(param.optString("share_qq_url"));
        collectionInfo.setShare_sina_title(param.optString("share_sina_title"));
        collectionInfo.setShare_sina_url(param.optString("share_sina_url"));
        collectionInfo.setClassids(param.optString("classids"));
        // When no handler is registered, no message is sent, but collectionInfo is still filled
        // and the page still gets its reply.
        if (handler != null) {
        	handler.sendEmptyMessage(COLLECTIONINFO_GET_FINISHED);
        }
        
        // 如果收藏带有图片，将第一张图片地址传给客户端
        JSONArray jsonArray = param.optJSONArray("imgUrls");
        if (jsonArray != null) {
            // Only the first entry is kept; an empty array gives an empty string through
            // optString(0).
            collectionInfo.setFirstImgUrl(jsonArray.optString(0));
        }
        
        // 接收标签，显示于收藏时的tag处
        jsonArray = param.optJSONArray("tags");
        if (jsonArray != null) {
            collectionInfo.setNewsTag(jsonArray.optString(0));
        }
        
        // 字体大小
        mHashMap = new HashMap<String, String>();
        // Defaults to "normal" when no font size has been saved.
        mHashMap.put("fontSize", SPConfig.getStringSPValue(webview.getContext(),
                "hexin_preference", "font_size", "normal"));
        
        // 评论
        mHashMap.put("comment", SPConfig.getStringSPValue(webview.getContext(), 
        		"hexin_preference", "comment"));
        
        // 是否显示下载核心app弹窗
        mHashMap.put("showDialogTime", "" +
        		SPConfig.getIntSPValue(webview.getContext(), 
        		"hexin_preference", "showDownloadDialogTime", 0));
        // Reported as the string "true" or "false".
        mHashMap.put("isHexinInstalled", String.valueOf(CommonUtil.isHexinAppInstalled(webview.getContext())));
        
        // 清空存下的评论
        SPConfig.saveStringSPValue(webview.getContext(), 
        		"hexin_preference", "comment", "");
        
        // 回调参数
        JSONObject json = new JSONObject(mHashMap);
        // Every value in the reply is a string; for example, showDialogTime is "0" when the
        // counter was never saved.
        this.onActionCallBack(json);
        
	}

}
