/*
 * Shows one frame's news as a pull-to-refresh list. At construction it loads cached items from the
 * database, and if there are none it fetches the first page on a thread pool. requestNewsTask
 * reports back to handler with a message code (-1 success, 0 exception, -2 no network), and
 * handleMessage swaps in the new list and ends the refresh. Pulling up runs LoadMoreTask, which
 * appends the page at nextUrl; each fetch overwrites nextUrl from the "nextPage" field. For view
 * type "3", signDate flags the items that start a new day, and onDestory writes at most the first
 * 25 items back to the database.
 */
package com.evtanix.stocknews.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.NewsDetailActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.FrameNews;
import com.evtanix.stocknews.frame.ViewCreator;
import com.evtanix.stocknews.frame.ViewCreatorFactory;
import com.evtanix.stocknews.tools.DateUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListTypeView extends NewsView implements Handler.Callback {

	private Context mContext = null;
	/**
	 * Address of the first page; later pages come from nextUrl.
	 */
	private String url = null;
	/**
	 * Key under which DBOperator reads and writes the cached items.
	 */
	private String frameId = null;
	/**
	 * Picks the row ViewCreator; "3" also turns on date flags and "4" a themed divider.
	 */
	private String viewType = null;

	private DBOperator operator = null;
	/**
	 * Items read from the database at construction; this list becomes the adapter's first data.
	 */
	private List<FrameNews> cacheNews = null;

	private PullToRefreshListView ptrListView = null;
	private RelativeLayout mFailedView = null;
	private ProgressBar progressBar1 = null;
	private TextView tvHint = null;
	private ImageView ivHint = null;
	private Button refreshButton = null;

	private ListAdapter adapter = null;

	public static final String PAGE_ITEMS = "pageItems";
	public static final String NEXT_PAGE = "nextPage";
	/**
	 * Empty means there is no further page. It is written on background threads by both fetches
	 * and read on the main thread.
	 */
	private String nextUrl = "";

	private ViewCreator viewCreator = null;

	/**
	 * Static, so one lock is shared by every ListTypeView; it guards the database read in the
	 * constructor.
	 */
	private static Object lock = new Object();

	/**
	 * A Handler built with only a callback binds to the constructing thread's looper, so
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler(this);

	/**
	 * Ctime of the last item that got a date flag; signDate compares each following item against
	 * it.
	 */
	private String lastDate = "";
	private SimpleDateFormat sdf = DateUtil.getSimpleDateFormatInMultipleThread(0);

	public ListTypeView(Context context) {
		super(context);
	}

	/**
	 * Views and listeners are wired before the cache is read, and initResource runs only after
	 * ptrListView and refreshButton are found. When fid is non-empty, each click also sends the
	 * item's seq under fid to the server count.
	 */
	public ListTypeView(Context context, String frameId, String url, final String fid, String viewType) {
		super(context);
		this.url = url;
		this.frameId = frameId;
		this.viewType = viewType;
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_type_list, this);

		viewCreator = ViewCreatorFactory.getViewCreator(viewType);

		operator = new DBOperator(context);
		ThemeManager.addThemeChangeListener(this);

		mFailedView = (RelativeLayout) findViewById(R.id.failed_view);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tvHint = (TextView) findViewById(R.id.tvHint);
		ivHint = (ImageView) findViewById(R.id.ivHint);
		refreshButton = (Button) findViewById(R.id.bRefresh);
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to pull-from-start lets setRefreshing run the pull-down listener,
				// which starts requestNewsTask.
				ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ptrListView.setRefreshing();

				StatisticalUtil.saveUserAct2Razor(mContext, "hour.refresh", null, null, "2", null, null, null, null, null);
			}

		});

		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrlistView);
		ListView listView = ptrListView.getRefreshableView();

		initResource();

		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
		ptrListView.setShowIndicator(false);
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				CharSequence label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The first page is fetched off the main thread; its result comes back through
				// handler.
				HexinThreadPool.getThreadPool().execute(requestNewsTask);

				String actionType = null;
				// While isNeedRefresh is still set, as when onResume started this refresh, the
				// action is logged as "0" and the flag is cleared; later pulls log "2".
				if (isNeedRefresh) {
					isNeedRefresh = false;
					actionType = "0";
				} else
					actionType = "2";
				StatisticalUtil.saveUserAct2Razor(mContext, "hour.refresh", null, null, actionType, null, null, null, null, null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// LoadMoreTask reads nextUrl, and when it is empty the task reports no data
				// without making a request; the check below logs the same end of list.
				executeTask(new LoadMoreTask());

				StatisticalUtil.saveUserAct2Razor(mContext, "hour.load", null, null, "2", null, null, null, null, null);
				if (nextUrl.equals("")) {
					StatisticalUtil.saveUserAct2Razor(mContext, "hour.end", null, null, null, null, null, null, null, null);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FrameNews newsItem = null;
				// The adapter index is one below the clicked position, so row 1 opens item 0.
				int pos = position - 1;
				if (null != adapter) {
					newsItem = adapter.getItem(pos);
					if (null != newsItem) {
						//更新阅读状态
						newsItem.setRead(true);
						// The row is marked read before leaving, so the redraw in onResume shows
						// it as read.
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(mContext, NewsDetailActivity.class);
						intent.putExtra("newsUrl", newsItem.getHotfinanceUrl());
						intent.putExtra("title", newsItem.getTitle());
						intent.putExtra("pic", "");
						intent.putExtra("seq", newsItem.getSeq());
						intent.putExtra("ctime", newsItem.getCtime());
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);

						if (fid != null && fid.equals("") == false) {
							StatisticalUtil.saveCountToServer(mContext, "m_" + newsItem.getSeq(), fid);
						}

						StatisticalUtil.saveUserAct2Razor(mContext, "hour.content", String.valueOf(position), null, "1", "seq", "seq_" + newsItem.getSeq(), newsItem.getTitle(), null, newsItem.getCtime());
					}
				}
			}

		});

		synchronized (lock) {
			cacheNews = operator.queryFrameNews(frameId);
		}
		if (isNeedSignDate(viewType)) {
			signDate(cacheNews);
		}
		adapter = new ListAdapter(cacheNews);
		listView.setAdapter(adapter);

		// With cached items the failure view is hidden at once; otherwise it stays until a fetch
		// succeeds or an error hint replaces its spinner.
		if (cacheNews.size() > 0) {
			mFailedView.setVisibility(View.GONE);
		} else {
			HexinThreadPool.getThreadPool().execute(requestNewsTask);
		}
	}

	/**
	 * Holds the list by reference: setNewsData swaps it and add appends to it in place, so
	 * onDestory saves whatever list is current.
	 */
	class ListAdapter extends BaseAdapter {

		private List<FrameNews> mDatas;

		public ListAdapter(List<FrameNews> datas) {
			mDatas = datas;
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public FrameNews getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row building is left to the ViewCreator chosen by viewType, which gets the whole
			// list and the position.
			return viewCreator.createView(mContext, position, convertView, parent, mDatas);
		}

		public List<FrameNews> getDatas() {
			return this.mDatas;
		}

		public void setNewsData(List<FrameNews> newDatas) {
			mDatas = newDatas;
		}

		public void add(List<FrameNews> newList) {
			if (newList != null) {
				mDatas.addAll(newList);
			}
		}
	}

	/**
	 * Reapplies the theme's colors and drawables; it runs at construction and on each theme
	 * change.
	 */
	public void initResource() {
		if (tvHint != null) {
			int textColor = ThemeManager.getColor(mContext, R.color.general_text_default);
			tvHint.setTextColor(textColor);
		}

		if ("4".equals(viewType)) {
			ptrListView.getRefreshableView().setDivider(mContext.getResources().getDrawable(ThemeManager.getDrawableRes(mContext, R.drawable.divider1)));
		}
		ptrListView.getRefreshableView().setSelector(ThemeManager.getDrawableRes(mContext, R.drawable._7x24_bg_drawable_item));
		refreshButton.setBackgroundResource(ThemeManager.getDrawableRes(mContext, R.drawable.btn_refresh));
	}

	@Override
	public void notifyThemeChanged() {
		initResource();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// Redraws existing rows so read flags set on click show. A pending refresh then starts
		// only when the progress bar isn't showing; with no network the flag is cleared and a
		// toast is shown.
		if (adapter != null && adapter.getCount() > 0) {
			adapter.notifyDataSetChanged();
		}
		if (isNeedRefresh && progressBar1.isShown() == false) {
			if (HttpUtil.isNetworkConnected(mContext)) {
				ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ptrListView.setRefreshing();
			} else {
				isNeedRefresh = false;
				ToastUtil.showToast(R.string.no_net);
			}
		}
	}

	@Override
	public void onDestory() {
		ThemeManager.removeThemeChangeListener(this);

		Thread saveNewsThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					List<FrameNews> news = adapter.getDatas();
					if (news != null) {
						int end = 25;
						if (news.size() < end) {
							end = news.size();
						}
						List<FrameNews> subList = news.subList(0, end);
						operator.addFrameNews(subList, frameId);
					}
				}
			}
		});
		saveNewsThread.start();
	}

	private boolean isNeedSignDate(String viewType) {
		return "3".equals(viewType);
	}

	/**
	 * Handles requestNewsTask results. Codes 0 and -2 show a toast when rows already exist and the
	 * error hint otherwise. Every case, including unknown codes, ends the refresh and restores
	 * both pull directions.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1: {
			if (msg.obj instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<FrameNews> news = (List<FrameNews>) msg.obj;
				if (isNeedSignDate(viewType)) {
					signDate(news);
				}
				// The fetched page replaces the list rather than being appended, so pages added by
				// LoadMoreTask are dropped.
				adapter.setNewsData(news);
				adapter.notifyDataSetChanged();

				mFailedView.setVisibility(View.GONE);
			}
			break;
		}

		case 0: {
			if (hasData()) {
				ToastUtil.showToast(R.string.refresh_failed);
			} else {
				this.showErrorHint(mContext.getString(R.string.failed_to_link_service));
			}
			break;
		}

		case -2: {
			if (hasData())
				ToastUtil.showToast(R.string.no_net);
			else {
				this.showErrorHint(mContext.getString(R.string.no_net));
			}
			break;
		}

		default:
			break;
		}

		ptrListView.onRefreshComplete();
		ptrListView.setMode(PullToRefreshBase.Mode.BOTH);

		return true;
	}

	/**
	 * Swaps the spinner in the failure view for the hint icon, the text and the retry button.
	 */
	private void showErrorHint(String tip) {
		progressBar1.setVisibility(View.GONE);
		ivHint.setVisibility(View.VISIBLE);
		tvHint.setText(tip);
		refreshButton.setVisibility(View.VISIBLE);
	}

	private boolean hasData() {
		return adapter != null && adapter.getCount() > 0;
	}

	/**
	 * Without network the task never runs. The toast and the refresh reset are posted, so they run
	 * after the current listener call returns.
	 */
	private void executeTask(AsyncTask<Void, Void, Integer> asyncTask) {
		if (HttpUtil.isNetworkConnected(mContext)) {
			asyncTask.execute();
		} else {
			ptrListView.post(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showToast(R.string.no_net);
					ptrListView.onRefreshComplete();
					ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			});
		}
	}

	private Runnable requestNewsTask = new Runnable() {

		@Override
		public void run() {
			// The finally block sends exactly one message per run, so the refresh always ends; on
			// an exception, what is set to 0.
			Message msg = Message.obtain();
			try {
				if (HttpUtil.isNetworkConnected(mContext)) {
					String ret = HttpUtil.postRequestWithNoParam(url);
					JSONObject json = new JSONObject(ret);
					if (json.has(NEXT_PAGE)) {
						nextUrl = json.optString(NEXT_PAGE);
					} else {
						nextUrl = "";
					}
					JSONArray jsonArray = json.optJSONArray(PAGE_ITEMS);
					List<FrameNews> news = JSONParse.transToFrameNewsList(jsonArray);
					// Copies read flags by seq from the items on screen onto the new ones, so a
					// refresh keeps the read markers.
					updateReadState(news, adapter.getDatas());
					msg.what = -1;
					msg.obj = news;
				} else {
					msg.what = -2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 0;
			} finally {
				handler.sendMessage(msg);
			}
		}

	};

	/**
	 * The first item always gets a date flag. Each later item is flagged when calInterval with "d"
	 * between its ctime and lastDate is above zero, and then it becomes lastDate. A ctime that
	 * fails to parse ends the pass, leaving the flags on the remaining items as they were.
	 */
	private void signDate(List<FrameNews> news) {
		if (news != null) {
			int size = news.size();

			FrameNews f = null;
			String currentCTime = null;

			if (size > 0) {
				f = news.get(0);
				f.setNeedShowDate(true);
				lastDate = f.getCtime();
			}

			for (int i = 1; i < size; i++) {
				try {
					f = news.get(i);
					currentCTime = f.getCtime();
					if (DateUtil.calInterval(sdf.parse(currentCTime), sdf.parse(lastDate), "d") > 0) {
						lastDate = currentCTime;
						f.setNeedShowDate(true);
					} else {
						f.setNeedShowDate(false);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * Returns -1 when a page was fetched (onPostExecute appends it), -3 when there is no next page
	 * or the page is empty, and 0 on any exception.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, Integer> {

		/** The fetched page, appended to the adapter on the main thread in onPostExecute. */
		ArrayList<FrameNews> newList;

		/**
		 * nextUrl is replaced before the items are parsed, so an empty page still moves the next
		 * pull on to the following address.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			int ret = 0;
			try {
				if (nextUrl != null && !"".equals(nextUrl)) {
					String jsonStr = HttpUtil.postRequestWithNoParam(nextUrl);
					JSONObject json = new JSONObject(jsonStr);
					if (json.has(NEXT_PAGE)) {
						nextUrl = json.optString(NEXT_PAGE);
					} else {
						nextUrl = "";
					}
					JSONArray jsonArray = json.optJSONArray(PAGE_ITEMS);
					newList = JSONParse.transToFrameNewsList(jsonArray);
					if (newList.size() != 0) {
						ret = -1;
					} else {
						ret = -3;
					}
				} else {
					ret = -3;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = 0;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				ToastUtil.showToast(R.string.refresh_failed);
				break;
			case -3:
				ToastUtil.showToast(R.string.no_data);
				StatisticalUtil.saveUserAct2Razor(mContext, "hour.end", null, null, null, null, null, null, null, null);
				break;
			case -1:
				adapter.add(newList);
				// Dates are signed over the whole list, so a page that goes on with the last shown
				// day gets no second header for it.
				if (isNeedSignDate(viewType))
					signDate(adapter.getDatas());
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			// Called for every result code, so the footer spinner always stops.
			ptrListView.onRefreshComplete();
		}
	}

	/**
	 * Compares every new item with every old one by seq, and a new item becomes read if any
	 * matching old item is read. When either list is null, nothing changes.
	 */
	private void updateReadState(List<FrameNews> requestNewsList, List<FrameNews> oldNewsList) {
		if(requestNewsList == null || oldNewsList == null){
			return;
		}
		int requestNewsSize = requestNewsList.size();
		int oldNewsSize = oldNewsList.size();
		for (int i = 0; i < requestNewsSize; i++) {
			FrameNews requestNew = requestNewsList.get(i);
			for (int j = 0; j < oldNewsSize; j++) {
				FrameNews oldNews = oldNewsList.get(j);
				if (requestNew.getSeq().equals(oldNews.getSeq())
						&& oldNews.isRead()) {
					requestNew.setRead(true);
				}
			}
		}
	}
}
