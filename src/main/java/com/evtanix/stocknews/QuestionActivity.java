/*
 * Hosts a WebView that shows either a bundled question page or, for any other content type in the
 * intent, a page addressed by a string resource, and then hands the user on to MainActivity. Each
 * page start arms a 10-second timeout message on mHandler, and progress of 80 or more cancels it.
 * If the timeout fires, the handler feeds a timeout error into MyWebViewClient.onReceivedError,
 * which swaps in a themed error page and records the failing address in mUrlHistoryStack. The
 * error page's refresh() reloads from that stack, and the same handler receives the JumpToMain
 * messages that open MainActivity and finish this screen.
 */
package com.evtanix.stocknews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge;
import com.evtanix.stocknews.common.UrlHistoryStack;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.JavaScriptObj;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.Log;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.CommonTitle;
import com.evtanix.stocknews.webjs.JumpToMain;

import org.apache.cordova.Config;

/**
 * @ClassName QuestionActivity
 * @Description  问答页面
 */
public class QuestionActivity extends WebViewActivity implements
		View.OnClickListener, OnThemeChangeListener {

	public static final String sTag = "QuestionActivity";
	/**
	 * Progress percentage at or above which a page counts as loaded: the timeout is cancelled and
	 * the bar hidden, so a page at 80 is treated as done even while the rest still loads.
	 */
	private static final int LOAD_PAGE_PROGRESS_LIMIT = 80;
	private static final String HTML_LOAD_FAILED = "file:///android_asset/load_failed.html";
	private static final String HTML_LOAD_FAILED_NIGHT = "file:///android_asset/load_failed_night.html"; 
	// 加载的html5页面
	private static final String HTML_LOAD_QIDONG = "file:///android_asset/qidong_question/index.html";
	private static final int ERROR_TIMEOUT = WebViewClient.ERROR_TIMEOUT;
	/**
	 * Milliseconds, so 10000 gives each page 10 s to reach the progress limit before a timeout
	 * error is raised.
	 */
	private static final int TIME_OUT = 10000;
	/**
	 * Message code for the delayed timeout; its obj carries the URL whose load started.
	 */
	private static final int WHAT_TIME_OUT = 10;
	/**
	 * 页面顶部自定义title
	 */
	private CommonTitle cTitle;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private MyWebViewClient mWebViewClient;
	private DBOperator operator;
	private Handler mHandler;
	private LinearLayout llJump;

	/**
	 * Records finished and failed addresses; refresh() reloads from it.
	 */
	private UrlHistoryStack mUrlHistoryStack;
	public static final int CONTENT_TYPE_QUESTION = 0; //只问下问题
	public static final int CONTENT_TYPE_TZFG = 1;//完整投资风格
	public static final String CONTENT_TYPE = "content_type";
	private int contentType = -1;
    String preSubListIds;
	String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		mUrlHistoryStack = new UrlHistoryStack();
		operator = new DBOperator(QuestionActivity.this);
		// Falls back to CONTENT_TYPE_QUESTION when the intent has no content_type extra, so the
		// title bar stays hidden in that case.
		contentType = getIntent().getIntExtra(CONTENT_TYPE, CONTENT_TYPE_QUESTION);
		initView();
		initResource();
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == WHAT_TIME_OUT) {
					// A fired timeout is handled exactly like a real load error, using the URL
					// stored when that page started.
					String failingUrl = msg.obj.toString();
					mWebViewClient.onReceivedError(mWebView, ERROR_TIMEOUT,
							"connect timeout", failingUrl);
				} else if(msg.what == JumpToMain.JUMP_WITH_NO_SUB_REQUEST){
					// Both jump codes open MainActivity and finish this screen; they differ only
					// in the is_need_sub_lists extra, and only the subscription variant hides the
					// progress bar first.
					Intent mIntent = new Intent(QuestionActivity.this,MainActivity.class);
					mIntent.putExtra("is_need_sub_lists", false);
					QuestionActivity.this.startActivity(mIntent);
					clearAndFinish();
				} else if(msg.what == JumpToMain.JUMP_WITH_SUB_REQUEST){
					dismissProgressBar();
					Intent mIntent = new Intent(QuestionActivity.this, MainActivity.class);
					mIntent.putExtra("is_need_sub_lists", true);
					QuestionActivity.this.startActivity(mIntent);
					clearAndFinish();
				}
			}
		};
		// Publishes this handler through a static field so JumpToMain can post its jump codes
		// here; onDestroy clears it again.
		JumpToMain.handler = mHandler;
	}

	public void initRes() {

	}

	public void initView() {
		cTitle = (CommonTitle) findViewById(R.id.ct_news_detail);
		if (contentType == CONTENT_TYPE_QUESTION) {
			cTitle.setVisibility(View.GONE);
		} else {
			initTitle();
			cTitle.setVisibility(View.VISIBLE);
		}
		llJump = (LinearLayout) findViewById(R.id.ll_jump);
		llJump.setOnClickListener(this);
		llJump.setVisibility(View.INVISIBLE);
		mWebView = (WebView) findViewById(R.id.wv_question);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		initWebView();
		// Runs after initWebView so the settings, clients and bridges are in place before the
		// first load starts.
		loadWebViewData();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.wv_question);

		// Exposes MJavaScriptObj to page scripts under the name "stocknews", which is how the
		// error page can call refresh(); below 4.2 a page could reach it through reflection, so
		// it is not added there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new MJavaScriptObj(), "stocknews");
		}
		
		Config.init(this);
		
		WebSettings setting = mWebView.getSettings();

		setting.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8388608 bytes of application cache, kept under the app's cache
		// directory.
		setting.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getCacheDir().getAbsolutePath();
		setting.setAppCachePath(appCachePath);
		setting.setAllowFileAccess(true);
		setting.setAppCacheEnabled(true);

		// cache相关配置
		if (HttpUtil.isNetworkConnected(QuestionActivity.this)) {
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 动态设置 User-Agent相关配置
		String versionStr = String.valueOf(CommonUtil
				.getVersionCode(QuestionActivity.this));
		// Keeps the default user agent and appends a product token ending in the app's version
		// code, e.g. version code 42 adds "/42".
		setting.setUserAgentString((setting.getUserAgentString())
				+ " StocksHotNews_gphone/" + versionStr + " (Royal Flush)");

		// 允许webview运行JavaScript,
		setting.setJavaScriptEnabled(true);
		// 显示滚动条
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setFocusable(false);
		mWebViewClient = new MyWebViewClient();
		mWebView.setWebViewClient(mWebViewClient);

		mWebView.setWebChromeClient(new BrowserChromeClient());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Forces software rendering for this view on API 11 and above, where setLayerType
			// exists.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Registers the own-page bridge before any load; onPageFinished notifies the shared bridge
		// only when the loaded URL was judged an own page.
		addOwnPageBridge(mWebView);
		WebviewJavaScriptBridge.getInstance().onWebviewShow(mWebView);
	}

	public void showProgressBar() {
		// The isShown checks make both methods do nothing when the bar is already in the requested
		// state.
		if (!mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void dismissProgressBar() {
		if (mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	class MJavaScriptObj extends JavaScriptObj {
		@JavascriptInterface
		public void refresh() {
			//点击刷新
			if (HttpUtil.isNetworkConnected(QuestionActivity.this)) {
				// JavaScript interface methods run off the main thread, so the reload is posted to
				// mHandler, whose looper is the main thread that owns the WebView.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mWebView.loadUrl(mUrlHistoryStack.getOriginalUrl());
					}
				});
			} else {
				// With no connection the page stays as it is and only a toast is shown.
				ToastUtil.showToast(R.string.no_net);
			}
		}
	}

	class BrowserChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Shows the page's alert in a native dialog; returning true tells the WebView the
			// alert is handled, so the JsResult must be confirmed or cancelled to let the page's
			// script continue.
			Dialog dialog = new AlertDialog.Builder(view.getContext())
					.setTitle(R.string.prompt)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
									dialog.dismiss();
								}
							}).create();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
					dialog.dismiss();
				}
			});
			// With the dialog not cancelable, the OK button is the normal way out and the cancel
			// listener stays as a fallback.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// A report of, say, 85 drops the pending timeout and hides the bar; later reports
			// repeat this without effect.
			if (newProgress >= LOAD_PAGE_PROGRESS_LIMIT) {
				mHandler.removeMessages(WHAT_TIME_OUT);
				dismissProgressBar();
			}
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Network images are blocked until onPageFinished lifts the block, so text can render
			// first.
			view.getSettings().setBlockNetworkImage(true);
			super.onPageStarted(view, url, favicon);
			showProgressBar();

			// Drops any timeout left from an earlier load before arming a new 10-second one, so
			// only the latest page can time out.
			mHandler.removeMessages(WHAT_TIME_OUT);
			Message msg = Message.obtain();
			msg.what = WHAT_TIME_OUT;
			msg.obj = url;
			mHandler.sendMessageDelayed(msg, TIME_OUT);
			// ownPage is held by the superclass and read again in onPageFinished.
			ownPage = isOwnPage(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			view.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
			// The jump link is hidden after each finished page except the error page, so it stays
			// visible there once onReceivedError has shown it.
			if (!url.equals(getLoadErrorHtmlUrl())) {
				llJump.setVisibility(View.INVISIBLE);
			}
			// Every finished page, the error page included, is pushed onto the history.
			mUrlHistoryStack.push(url);

			if (ownPage) {
				WebviewJavaScriptBridge.getInstance().onWebviewPageLoadFinish();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i(sTag, "cordovaWebview: " + description);

			dismissProgressBar();
			String url = getLoadErrorHtmlUrl();
			view.loadUrl(url);
			// Stores the error page together with the address that failed, which refresh() later
			// reads back through getOriginalUrl().
			mUrlHistoryStack.push(url, failingUrl);

			// Lets the user leave for MainActivity from the error page.
			llJump.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 根据主题得到相应的error页面URL
	 */
	private String getLoadErrorHtmlUrl() {
		String url;
		// DAY gives the day page; every other theme value gives the night page.
		if (ThemeManager.getCurrentTheme() == ThemeManager.DAY) {
			url = HTML_LOAD_FAILED;
		} else {
			url = HTML_LOAD_FAILED_NIGHT;
		}
		return url;
	}

	/**
	 * 加载webview的数据
	 */
	private void loadWebViewData() {
		// Any contentType other than CONTENT_TYPE_QUESTION loads the address held in a string
		// resource; both are the app's own pages.
		ownPage = true;
		if (contentType == CONTENT_TYPE_QUESTION) {
			mWebView.loadUrl(HTML_LOAD_QIDONG);
		} else {
			mWebView.loadUrl(getString(R.string.menuu_complete_tzfg));
		}
		
	}

	@Override
	public void onClick(View v) {
		// The jump link opens MainActivity without the is_need_sub_lists extra and closes this
		// screen.
		if (v.getId() == R.id.ll_jump) {

			Intent mIntent = new Intent(this, MainActivity.class);
			this.startActivity(mIntent);

			clearAndFinish();
		}
	}
	
	@Override
	public void notifyThemeChanged() {
		initResource();
	}

	@Override
	public void initResource() {

		
	}

	/**
	 * 初始化title布局
	 */
	public void initTitle() {
		// Shows the left and middle title parts and hides the right one; only the left button
		// acts, closing the screen.
		cTitle.setVisibilities(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
		cTitle.setTitleText("完善投资风格");
		cTitle.setLeftImgResource(R.drawable.icon_goback_white);
		cTitle.setTitleClickListener(new CommonTitle.CommonTitleClickListener() {

			@Override
			public void onRightBtnClick() {

			}

			@Override
			public void onMiddleBtnClick() {

			}

			@Override
			public void onLeftBtnClick() {
				clearAndFinish();
			}
		});
	}

	private void clearAndFinish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending timeout so it cannot run onReceivedError after the screen is gone.
		mHandler.removeMessages(WHAT_TIME_OUT);
		// Clears the static handler only if it is still this instance's, so a newer
		// QuestionActivity that replaced it keeps receiving jumps.
		if (JumpToMain.handler == mHandler) {
			JumpToMain.handler = null;
		}
		if (cTitle != null) {
			cTitle.onDestroy();
		}
		super.onDestroy();
	}
}
