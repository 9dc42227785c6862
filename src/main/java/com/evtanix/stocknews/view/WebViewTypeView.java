/*
 * Hosts a Cordova web view that loads one URL given at construction, with caching off and the app
 * version added to the user agent. Images from the network are held back while a page loads, and a
 * failed load is replaced by a local error page chosen for day or night theme. Pages can call
 * refresh() through the JavaScript bridge; the call is passed to a Handler so the reload of the
 * original URL happens on the view's thread. Theme changes repaint the background and reload the
 * page, and onDestory tears the web view down and unregisters from ThemeManager.
 */
package com.evtanix.stocknews.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evtanix.stocknews.MainActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.JavaScriptObj;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.ToastUtil;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * 
 * @className: WebViewTypeView
 * @description: WebView类型的布局
 */
public class WebViewTypeView extends NewsView {

	/** 刷新页面 **/
	private static final int WHAT_REFRESH = 1;

	private Context mContext = null;

	private String mUrl = null;

	private CordovaWebView mCordovaWebView = null;

	private static final String HTML_LOAD_FAILED 		= "file:///android_asset/load_failed.html";
	private static final String HTML_LOAD_FAILED_NIGHT 	= "file:///android_asset/load_failed_night.html";
	
	/**
	 * Created with the view, so it runs on the thread that built the view; bridge calls come from
	 * a web view background thread and post here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (WHAT_REFRESH == msg.what) {
				mCordovaWebView.loadUrl(mUrl);
			}
		};
	};

	public WebViewTypeView(Context context) {
		super(context);
	}

	/**
	 * The layout is inflated first because initCordovaWebView and initResource look up its views.
	 */
	public WebViewTypeView(Context context, String url, String fid) {
		super(context);
		mContext = context;
		mUrl = url;
		LayoutInflater.from(mContext).inflate(R.layout.view_type_webview, this);
		// The context must be MainActivity, since the web view setup casts it.
		ThemeManager.addThemeChangeListener(this);
		initCordovaWebView();
		initResource();
		loadUrl(mUrl);
	}

	@Override
	public void onResume() {
		// isNeedRefresh comes from NewsView; the reload happens once per set flag.
		if (isNeedRefresh) {
			isNeedRefresh = false;
			// Without a network the user sees a toast, but the reload is still tried and can end
			// on the error page.
			if (!HttpUtil.isNetworkConnected(mContext)) {
				ToastUtil.showToast(R.string.no_net);
			}
			// A null or empty URL is never loaded.
			if(mUrl != null && !"".equals(mUrl)){
				mCordovaWebView.loadUrl(mUrl);
			}
		}
	}

	@Override
	public void notifyThemeChanged() {
		// Reloading lets the page, or the error page, match the new theme.
		initResource();
		loadUrl(mUrl);
	}

	@Override
	public void onDestory() {
		// Destroy the web view before leaving the theme listeners.
		if (mCordovaWebView != null) {
			mCordovaWebView.handleDestroy();
		}
		ThemeManager.removeThemeChangeListener(this);
	}
	
	public void initResource(){
		int globalColor = ThemeManager.getColor(mContext, R.color.gloabl_bg);
		findViewById(R.id.bg_view_type_webview).setBackgroundColor(globalColor);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initCordovaWebView() {
		// Transparent so the theme color of the surrounding background shows through.
		mCordovaWebView = (CordovaWebView) findViewById(R.id.cordovaWebView);
		mCordovaWebView.setBackgroundColor(Color.TRANSPARENT);
		// 加载JavaScriptInterface（4.2以下页面可经反射调用注入的对象，不注册）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mCordovaWebView.addJavascriptInterface(new WVTVJavaScriptObj(), "stocknews");
		}
		// Cordova reads its configuration through the hosting MainActivity.
		Config.init((MainActivity) mContext);
		// 不使用缓存
		mCordovaWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Example: version code 12 gives a user agent ending in " stocknews/12" followed by the
		// vendor part.
		String versionCode = CommonUtil.getVersionCode(mContext) + "";
		mCordovaWebView.getSettings().setUserAgentString(mCordovaWebView.getSettings().getUserAgentString()
				+ " stocknews/" + versionCode + " (Example Vendor)");
		mCordovaWebView.setVerticalScrollBarEnabled(true);
		mCordovaWebView.setFocusable(false);
		mCordovaWebView.setWebViewClient(new CordovaWebViewClient((MainActivity) mContext, mCordovaWebView) {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Text and layout load first; images are fetched once onPageFinished lifts the
				// block.
				view.getSettings().setBlockNetworkImage(true);
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				// Lifts the image block set in onPageStarted.
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any theme other than DAY gets the night error page. mUrl is unchanged, so a
				// later refresh reloads the original address.
				String url = HTML_LOAD_FAILED;
				if(ThemeManager.getCurrentTheme() != ThemeManager.DAY){
					url = HTML_LOAD_FAILED_NIGHT;
				}
				view.loadUrl(url);
			}
		});
	}

	private void loadUrl(String url) {
		// Same null and empty check as onResume.
		if(url != null && !"".equals(url)){
			mCordovaWebView.loadUrl(url);
		}
	}
	
	/**
	 * Exposed to pages as the object named stocknews.
	 */
	class WVTVJavaScriptObj extends JavaScriptObj {

		@JavascriptInterface
		public void refresh() {
			// Without a network the request is dropped and the current page stays.
			if (HttpUtil.isNetworkConnected(mContext)) {
				mHandler.sendEmptyMessage(WHAT_REFRESH);
			}
		}
	}
	
}
