/*
 * Shows a paged news list whose row layout follows the viewType extra, loading pages from the url
 * extra on a pool thread. RequestData is one shared Runnable that reads isRefresh and nextPageUrl
 * to choose between posting to the first-page url and getting the next page. It then sends a
 * Message to the main-thread handler in every case. handleMessage parses the JSON reply, stores
 * the next page url, and replaces or appends rows according to arg1. It always hides the progress
 * bar and re-enables pull-to-refresh. Tapping a row marks it read and opens the news detail
 * screen.
 */
package com.evtanix.stocknews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.NewsMode;
import com.evtanix.stocknews.slide.ViewCreatorFactory;
import com.evtanix.stocknews.slide.view.TemplateListView;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.Log;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.ToastUtil;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateListActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
	
	private final static String TAG = "TemplateListActivity";
	
	private TemplateListView templateListView = null;
	
	private Handler handler = null;
	
	private TextView title = null;
	
	/**
	 * First-page address from the launching intent; each pull-down reloads it with a POST.
	 */
	private String originalUrl = null;
	
	/**
	 * Set from the nextPage field of the last successful reply; null or empty means a pull-up has
	 * no page to fetch.
	 */
	private String nextPageUrl = null;
	
	/**
	 * Picks both the row creator and the JSON parser: 1 and 2 have parsers, and any other value
	 * makes transToNewsModeList return null.
	 */
	private int viewType = 0;
	
	private ProgressBar mProgressBar = null;
	
	private RelativeLayout rlHint = null;
	
	private RequestData requestData = null;
	
	/**
	 * True for a first-page load, false for a next-page load; set before each pool submission and
	 * read by RequestData and by the failure branch of handleMessage.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_list);
		
		templateListView = (TemplateListView)findViewById(R.id.template_listview);
		title = (TextView) findViewById(R.id.template_title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		rlHint = (RelativeLayout) findViewById(R.id.rlHint);

		findViewById(R.id.title_container_left).setOnClickListener(this);
		handler = new Handler(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			
			String name = intent.getStringExtra("name");
			if (name != null) {
				title.setText(name);
			}
			
			viewType = intent.getIntExtra("viewType", 0);
			
			originalUrl = intent.getStringExtra("url");
			
			templateListView.setViewCreator(ViewCreatorFactory.getViewCreator(viewType));
			
			// Pull gestures stay off until the first reply is handled, because handleMessage turns
			// them on only in its finally block, so no pull can queue a second request during the
			// initial load.
			templateListView.setPullToRefreshEnable(false);
			requestData = new RequestData();
			HexinThreadPool.getThreadPool().execute(requestData);
			
			templateListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(TemplateListActivity.this,
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					isRefresh = true;
					HexinThreadPool.getThreadPool().execute(requestData);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					isRefresh = false;
					HexinThreadPool.getThreadPool().execute(requestData);
				}
			});
			
			templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 0为head
					NewsMode mode = templateListView.getMode(position -1);
					if (mode != null) {
						mode.setRead(true);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(TemplateListActivity.this, NewsDetailActivity.class);
						intent.putExtra("seq", mode.getSeq());
						intent.putExtra("newsUrl", mode.getUrl());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
					}
				}
			});
			
		} else {
			Log.e(TAG, "onCreate(): intent is null");
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
		// Resets the fromBack int preference to 0 each time this screen returns to the foreground.
		SPConfig.saveIntSPValue(this, "hexin_preference", "fromBack", 0);
		if (templateListView != null) {
			// Redraws the rows, picking up read flags set in onItemClick while the detail screen
			// was open.
			templateListView.notifyDataChanged();
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        UmsAgent.onPause(this, TAG);
    }

	@Override
	public boolean handleMessage(Message msg) {
		try {
			// -2: no network, -1: request succeeded, 0: request failed
			if (-2 == msg.what) {
				ToastUtil.showToast(R.string.no_net);
			} else if (-1 == msg.what) {
				String ret = msg.obj.toString();
				if (ret != null && !ret.equals("")) {
					JSONObject json = new JSONObject(ret);
					nextPageUrl = json.optString("nextPage");
					JSONArray jsonArray = json.optJSONArray("pageItems");
					ArrayList<NewsMode> newsModeList = transToNewsModeList(jsonArray);
					// arg1 0 marks a first-page reply that replaces the list; 1 marks a next-page
					// reply appended to it. Example: page one stores nextPage, a pull-up fetches
					// that address, and addData extends the rows.
					if (msg.arg1 == 0) {
						templateListView.setData(newsModeList);
					} else if (msg.arg1 == 1) {
						templateListView.addData(newsModeList);
					}
					templateListView.notifyDataChanged();
					rlHint.setVisibility(View.GONE);
				} else {
					ToastUtil.showToast(R.string.no_data);
				}
				
			} else if (msg.what == 0) {
				// A failed first-page load shows the full-screen hint, while a failed next-page
				// load keeps the current rows and only shows a toast.
				if (isRefresh) {
					rlHint.setVisibility(View.VISIBLE);
				} else {
					ToastUtil.showToast(R.string.request_failed);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(R.string.request_failed);
		} finally {
			// Runs for every message, including JSON parse errors, so the spinner and the pull
			// indicator are cleared whatever the outcome.
			mProgressBar.setVisibility(View.GONE);
			templateListView.setPullToRefreshEnable(true);
			templateListView.onRefreshComplete();
		}
		return true;
	}
	
	class RequestData implements Runnable {
		@Override
		public void run() {
			// Each branch below sets what: -1 with the reply, -2 with no network, 0 when the
			// request throws.
			Message msg = Message.obtain();
			try {
				if (HttpUtil.isNetworkConnected(TemplateListActivity.this)) {
					String ret = "";
					if (isRefresh) {
						ret = HttpUtil.postRequestWithNoParam(originalUrl);
						msg.arg1 = 0;
					} else {
						// Without a next page, ret stays empty, and handleMessage then shows the
						// no-data toast instead of changing the list.
						if (nextPageUrl != null && !nextPageUrl.equals("")) {
							ret = HttpUtil.getRequest(nextPageUrl);
						}
						msg.arg1 = 1;
					}
					
					msg.what = -1;
					msg.obj = ret;
				} else {
					msg.what = -2;
				}
			} catch (Exception e) {
				msg.what = 0;
			}finally{
			    // Sent in finally so the main thread gets a reply even when the request throws,
			    // and can clear the loading state.
			    handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_container_left:
			finish();
			break;
		}
	}
	
	private ArrayList<NewsMode> transToNewsModeList(JSONArray jsonArray) {
		
		// viewType 1 uses transNGZZ and 2 uses transGSPT; the matching row creator was chosen from
		// the same value in onCreate.
		if (1 == viewType) {
			return JSONParse.transNGZZ(jsonArray);
		} else if (2 == viewType) {
			return JSONParse.transGSPT(jsonArray);
		}
		
		return null;
	}

	@Override
	public void initResource() {
		int topbarRes = ThemeManager.getColor(this, R.color.bg_color_top);
		findViewById(R.id.titleBar).setBackgroundColor(topbarRes);
		int titleTextColor = ThemeManager.getColor(this, R.color.page_title_text_color);
		title.setTextColor(titleTextColor);
		int globalColor = ThemeManager.getColor(this, R.color.gloabl_bg);
		findViewById(R.id.bg_activity_templatelist).setBackgroundColor(globalColor);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setImageResource(ThemeManager.getDrawableRes(getBaseContext(), R.drawable.icon_goback_white));
	}

	@Override
	public void notifyThemeChanged() {
		initResource();
		if (templateListView != null) {
			templateListView.notifyDataChanged();
		}
	}
}
