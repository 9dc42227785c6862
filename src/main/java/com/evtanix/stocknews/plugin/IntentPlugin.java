/*
 * Bridges calls from the web page into native Android work: Cordova passes an action name and JSON
 * arguments to execute, which picks a branch by that name and either answers through the callback
 * or starts an activity. The getInfo branch caches the current article in the static
 * collectionInfo and returns reading settings from the hexin_preference store. jumpToHexinApp must
 * run on the UI thread because it may build a dialog, and its cancel button writes the dismissal
 * count that getInfo later reports.
 */
package com.evtanix.stocknews.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.stocknews.BrowserActivity;
import com.evtanix.stocknews.NewsDetailActivity;
import com.evtanix.stocknews.PreviewPicActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.JumpToOtherApp;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.CollectionInfo;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentPlugin extends CordovaPlugin {
	
	public static final String TAG = "IntentPlugin";
	
	/**
	 * Static, so it outlives this plugin instance; it stays null until the first getInfo call, and
	 * each later call replaces it with a fresh object.
	 */
	public static CollectionInfo collectionInfo = null;
	
	private HashMap<String, String> mHashMap = null;

	/**
	 * Reused by showPic and executeAd, each of which overwrites it before starting its activity;
	 * mHashMap is likewise rebuilt on every getInfo call.
	 */
	private Intent mIntent = null;

    @Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Stays false for an unknown action or any null argument, which tells Cordova the call was
		// not handled.
		boolean result = false;
		if (args != null && action != null && callbackContext != null) {
			Context context = cordova.getActivity();
			if ("getInfo".equals(action)) {
				JSONObject param = args.optJSONObject(0);
				collectionInfo = new CollectionInfo();
				collectionInfo.setSeq(param.optString("seq"));
				collectionInfo.setTitle(param.optString("title"));
				collectionInfo.setTime(param.optString("time"));
				collectionInfo.setUrl(param.optString("url"));
				collectionInfo.setShare_weixin_title(param.optString("share_weixin_title"));
				collectionInfo.setShare_weixin_url(param.optString("share_weixin_url"));
				collectionInfo.setShare_qq_title(param.optString("share_qq_title"));
				collectionInfo.setShare_qq_url(param.optString("share_qq_url"));
				collectionInfo.setShare_sina_title(param.optString("share_sina_title"));
				collectionInfo.setShare_sina_url(param.optString("share_sina_url"));
				collectionInfo.setClassids(param.optString("classids"));
				// Only the first image URL and, below, the first tag are kept; a missing array
				// leaves that field unset.
				JSONArray jsonArray = param.optJSONArray("imgUrls");
				if (jsonArray != null) {
					collectionInfo.setFirstImgUrl(jsonArray.optString(0));
				}
				jsonArray = param.optJSONArray("tags");
				if (jsonArray != null) {
					collectionInfo.setNewsTag(jsonArray.optString(0));
				}
				mHashMap = new HashMap<String, String>();
				// Every value is a string for the page: fontSize falls back to "normal" and
				// showDialogTime to "0" when nothing was saved.
				mHashMap.put("fontSize", SPConfig.getStringSPValue(context, "hexin_preference", "font_size", "normal"));
				mHashMap.put("comment", SPConfig.getStringSPValue(context, "hexin_preference", "comment"));
				mHashMap.put("showDialogTime", SPConfig.getIntSPValue(context, "hexin_preference", "showDownloadDialogTime", 0) + "");
				mHashMap.put("isHexinInstalled", String.valueOf(CommonUtil.isHexinAppInstalled(context)));
				// The saved comment is cleared right after being read, so the next getInfo returns
				// it only once.
				SPConfig.saveStringSPValue(cordova.getActivity(), "hexin_preference", "comment", "");
				JSONObject json = new JSONObject (mHashMap);
				callbackContext.success(json);
				result = true;
			} else if ("showPic".equals(action)) {
				String picUrl = args.optJSONObject(0).getString("previewUrl");
				mIntent = new Intent();
				mIntent.putExtra("previewUrl", picUrl);
				mIntent.setClass(context, PreviewPicActivity.class);
				context.startActivity(mIntent);
				UmsAgent.onEvent(cordova.getActivity(), "gsrd_fdtp");
				StatisticalUtil.saveCountToServer(cordova.getActivity(), "gsrd_fdtp");
				result = true;
			} else if ("executeAd".equals(action)) {
				String adUrl = args.optJSONObject(0).getString("adUrl");
				// ACTION_VIEW with the browsable category hands the ad URL to an outside app that
				// can open links rather than to a screen in this app.
				mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				mIntent.setData(Uri.parse(adUrl));
				context.startActivity(mIntent);
				StatisticalUtil.saveCountToServer(cordova.getActivity(), "gsrd_ad");
				MobclickAgent.onEvent(cordova.getActivity(), "ClickBusiness");
				result = true;
			} else if ("jumpToHexinApp".equals(action)) {
				// Analytics are recorded before the argument check, so a call with fewer than two
				// arguments still counts even though it returns false.
				UmsAgent.onEvent(context, "gsrd_zxlj");
				StatisticalUtil.saveCountToServer(context, "gsrd_zxlj");
				if (args.length() < 2) {
					Log.e(TAG, "execute():action=jumpToHexinApp, args length is < 2!");
				} else {
					// The page sends the name first and the code second, while jumpToHexinApp
					// takes the code first; the call below passes them in its order.
					final String stockName = args.optString(0);
					final String stockCode = args.optString(1);
					// execute在WebCore线程执行，弹窗须在UI线程建立
					cordova.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							jumpToHexinApp(context, stockCode, stockName, callbackContext);
						}
					});
					result = true;
				}
			} else if ("showBrowser".equals(action)) {
				UmsAgent.onEvent(context, "gsrd_zxlj");
				StatisticalUtil.saveCountToServer(context, "gsrd_zxlj");
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("url", args.optString(0));
				context.startActivity(intent);
				result = true;
			} else if ("jumpToNewsDetailActivity".equals(action)) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				JSONObject param = args.optJSONObject(0);
				intent.putExtra("seq", param.optString("seq"));
				intent.putExtra("newsUrl", param.optString("url"));
				intent.putExtra("title", param.optString("title"));
				intent.putExtra("comment", param.optString("comment"));
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Opens the stock in the hexin app when it is installed; otherwise it shows a themed download
	 * dialog. The callback is answered only from the cancel button, with the updated dismissal
	 * count, so the page receives no reply after a direct jump or after choosing download.
	 */
	private void jumpToHexinApp(final Context context, final String stockCode, final String stockName, final CallbackContext callback) {
		if (CommonUtil.isHexinAppInstalled(context)) {
			JumpToOtherApp.jumpToHexinStockApp(context, stockName, stockCode);
		} else {
			final String downloadStr = context.getString(R.string.download);
			
			// Icon and text color go through ThemeManager so the inflated layout matches the
			// current theme before the dialog is built.
			Bitmap icon = ThemeManager.getTransformedBitmap(context, R.drawable.logo);
			int textColor = ThemeManager.getColor(context, R.color.general_text_default);

			View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_tip, null);
			((ImageView)view.findViewById(R.id.icon)).setImageBitmap(icon);
			((TextView)view.findViewById(R.id.tip)).setTextColor(textColor);
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			builder.setTitle(downloadStr);
			builder.setPositiveButton(downloadStr, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					UmsAgent.onEvent(context, "gsrd_zxxzsc");
					StatisticalUtil.saveCountToServer(context, "gsrd_zxxzsc");
					// The download address comes from a string resource and is opened by whatever
					// app handles that URL.
					String url = context.getString(R.string.hexin_app_download_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
				}
			});

			builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
					UmsAgent.onEvent(context, "gsrd_zxbxzsc");
					StatisticalUtil.saveCountToServer(context, "gsrd_zxbxzsc");
					// Read, add one, write back: a stored 2 becomes 3, and that same value is sent
					// to the page now and returned by later getInfo calls as showDialogTime.
					int times = SPConfig.getIntSPValue(context, "hexin_preference", "showDownloadDialogTime", 0) + 1;
					SPConfig.saveIntSPValue(context, "hexin_preference", "showDownloadDialogTime", times);
					Map<String, String> param = new HashMap<String, String>();
					param.put("showDialogTime", times + "");
					param.put("isHexinInstalled", String.valueOf(CommonUtil.isHexinAppInstalled(context)));
					JSONObject json = new JSONObject (param);
					callback.success(json);
				}
			});
			builder.create().show();
		}
	}
}
