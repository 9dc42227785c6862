/*
 * Shows the subscription screen: a channel list, a row of recommended columns and a
 * pull-up-to-load list of the selected channel's columns. On create, channel and recommendation
 * JSON is read from a cache file, or from assets if there is none, and parsed into listTJ and
 * listChannel. Each channel's stored columns are then loaded from the database into allColumns,
 * keyed by channel id. Each resume flags every channel for a fresh request and fetches the current
 * one; switching channel shows the stored columns at once and fetches only if that channel is
 * still flagged. requestColumnDatasTask replaces or appends a channel's list and redraws it if
 * that channel is still selected, and onDestroy writes allColumns back to the database on a
 * background thread under lock.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanix.stocknews.adapter.ColumnInfoListAdapter;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ChannelData;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.CommonTitle;
import com.evtanix.stocknews.view.SubscribeTjView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own theme listener, column-row click listener and scroll listener; onScroll only
 * reacts to events from the channel list.
 */
public class SubscribeActivity extends Activity implements OnThemeChangeListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public static final String sTag = "SubscribeActivity";
	
	private CommonTitle ctTitle;
	private LinearLayout llTuijian;
	private LinearLayout llColumnsContainer;
	private TextView tvDivider; //推荐栏目与栏目列表的分割线
	private ListView lvChannel; //频道列表
	
	/**
	 * JSON keys read from each column page response: the column array and the URL of the following
	 * page.
	 */
	private static final String COLUMN_ITEMS = "columnList";
	private static final String NEXT_PAGE = "nextPage";
	/**
	 * REQ_NEW_DATA replaces a channel's stored columns when it succeeds; REQ_ADD_MORE_DATA appends
	 * the new page to them.
	 */
	private static final int REQ_NEW_DATA = 0;
	private static final int REQ_ADD_MORE_DATA = 1;
	private PullToRefreshListView ptrLvColumns = null;
	
	private ColumnInfoListAdapter columnAdapter = null;
	private ChanAdapter chanAdapter = null;
	
	/**
	 * Guards allColumns between the merge in onPostExecute and the database write started in
	 * onDestroy.
	 */
	private Object lock = new Object();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * 推荐栏目信息
	 */
	private List<ColumnInfo> listTJ = new ArrayList<ColumnInfo>();
	/**
	 * 全部的栏目信息
	 */
	private Map<String,List<ColumnInfo>> allColumns = new HashMap<String, List<ColumnInfo>>();
	/**
	 * 频道列表信息
	 */
	private List<ChannelData> listChannel = new ArrayList<ChannelData>();
	/**
	 * Used both to read and save stored column lists and to test whether a column is in the user's
	 * subscriptions.
	 */
	private DBOperator operator = null;
	/**
	 * Index into listChannel of the selected channel; it starts at the first channel and only
	 * ChanClickListener changes it.
	 */
	private int curChanIndex = 0;
	/**
	 * Raw JSON holding both recommendations and channels, filled by getChannelJsonData before it
	 * is parsed.
	 */
	private String oldTjPdJsonStr = null;
	
	/**
	 * 是否需要切换频道时请求最新栏目信息，当切换到下一频道时（或者当前频道第一次启动app且第一次显示）此数组对应值为true，当获取完该频道最新栏目信息后，对应值为false。
	 */
	private boolean[] isNeedRequestNewColumnsInfo;
	
	/**
	 * Cleared after the first report, so the channel-list end event is logged at most once per
	 * activity instance.
	 */
	private boolean isNeedStatisticChannelEnd = true; //是否需要统计频道列表滑到底部

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: data must be loaded and the image loader built before initViews uses
		// listTJ, imageLoader and options, and initRes needs the views found by initViews.
		setContentView(R.layout.activity_dingyue);
		initDatas();
		initImgLoader();
		initViews();
		initRes();
		ThemeManager.addThemeChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//每次显示时标记所有频道需要重新请求栏目信息
		initReqNeeds(true);
		ctTitle.onResume();
		// With no channels there is nothing to request, and get(curChanIndex) would fail.
		if(listChannel.size() > 0){
			String curChanId = listChannel.get(curChanIndex).getChannelId();
			executeTask(new requestColumnDatasTask(curChanId, listChannel.get(curChanIndex).getUrl(), curChanIndex, REQ_NEW_DATA));
		}
		StatisticalUtil.saveUserAct2Razor(this, "sub.show", null, null, "0", null, null, null, null, null);
		String staticChanId = "";
		// If the index is out of range the label stays "channel_" with an empty id.
		if(listChannel != null && listChannel.size() > curChanIndex){
			staticChanId = listChannel.get(curChanIndex).getChannelId();
		}
		StatisticalUtil.saveUserAct2Razor(this, "sub_channel.show", String.valueOf(curChanIndex + 1), "channel_" + staticChanId, "0", null, null, null, null, null);
	}

	/**
	 * 初始化控件资源
	 */
	public void initViews() {
		tvDivider = (TextView)findViewById(R.id.tv_divider);
		ctTitle = (CommonTitle)findViewById(R.id.commontitle_dy);
		initTitle();
		
		lvChannel = (ListView)findViewById(R.id.lv_channel);
		lvChannel.setOnScrollListener(this);
		
		llTuijian = (LinearLayout)findViewById(R.id.ll_tj_container);
		initTjList();
		llColumnsContainer = (LinearLayout)findViewById(R.id.ll_column_list_container);
		
		ptrLvColumns = (PullToRefreshListView)findViewById(R.id.ptrlv_columns);
		// Caching is turned off and the row selector made transparent, so a pressed row shows no
		// highlight.
		ptrLvColumns.getRefreshableView().setScrollingCacheEnabled(false);
		ptrLvColumns.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		ptrLvColumns.getRefreshableView().setOnItemClickListener(this);
		// PULL_FROM_END means pulling up at the bottom of the list loads the next page from the
		// channel's stored next URL.
		ptrLvColumns.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrLvColumns.setShowIndicator(false);
		ptrLvColumns.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listChannel.size() > 0) {
					String channelId = listChannel.get(curChanIndex).getChannelId();
					String nextUrl = listChannel.get(curChanIndex).getNextUrl();
					// Started directly rather than through executeTask, so there is no network
					// check here; the task itself returns -2 and shows the no-network toast.
					new requestColumnDatasTask(channelId, nextUrl, curChanIndex, REQ_ADD_MORE_DATA).execute();
					StatisticalUtil.saveUserAct2Razor(SubscribeActivity.this, "sub_channel.load", String.valueOf(curChanIndex + 1), "channel_" + channelId, 
							"2", "channel", "channel_" + channelId, listChannel.get(curChanIndex).getName(), null, null);
					// An empty or null next URL means the last page was already loaded; the end
					// event is logged, and the task then returns -3 and shows the no-data toast.
					if(nextUrl == null || nextUrl.equals("")){
						StatisticalUtil.saveUserAct2Razor(SubscribeActivity.this, "details_class.end", String.valueOf(curChanIndex + 1), "channel_" + channelId, null, null, null, null, null, null);
					}
				}
			}
		});
		
		// Adapters are only created when channels and stored columns both exist; the column
		// adapter starts on the first channel, matching curChanIndex of 0.
		if(listChannel != null && listChannel.size() > 0 && allColumns != null && allColumns.size() > 0){
			chanAdapter = new ChanAdapter(listChannel, this);
			lvChannel.setAdapter(chanAdapter);
			String curChanId = listChannel.get(curChanIndex).getChannelId();
			columnAdapter = new ColumnInfoListAdapter(this, allColumns.get(curChanId), operator, listChannel.get(0));
			ptrLvColumns.getRefreshableView().setAdapter(columnAdapter);
		}
	}
	/**
	 * 初始化推荐列表，每个推荐项绑定点击事件
	 */
	public void initTjList(){
		SubscribeTjView tjView = null;
		for (int i = 0; i < listTJ.size(); i++) {
			tjView = new SubscribeTjView(this, listTJ.get(i), imageLoader, options);
			// Each view gets a listener carrying its index, which is reported 1-based in the
			// statistics.
			tjView.setOnClickListener(new tjClickListener(i));
			llTuijian.addView(tjView, i);
		}		
	}
	
	public void initTitle() {
		ctTitle.setVisibilities(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
		ctTitle.setRightIcon(false);
		ctTitle.setRightText("我的订阅");
		ctTitle.setLeftImgResource(R.drawable.icon_goback_white);
		
		ctTitle.setTitleClickListener(new CommonTitle.CommonTitleClickListener() {
			@Override
			public void onRightBtnClick() {
				Intent intent = new Intent(SubscribeActivity.this,MySubActivity.class);
				// Request code 0; onActivityResult ignores the codes and simply refreshes the
				// current channel.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
				StatisticalUtil.saveUserAct2Razor(SubscribeActivity.this, "sub.myrss", null, null, "1", null, null, null, 
						null, null);
			}

			@Override
			public void onMiddleBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				finish();
				StatisticalUtil.saveUserAct2Razor(SubscribeActivity.this, "sub.fanhui", null, null, "1", null, null, null, 
						null, null);
			}
		});
	}
	/**
	 * 初始化频道、推荐及栏目数据
	 */
	public void initDatas() {
		operator = new DBOperator(this);
		getChannelJsonData();
		// Fills listTJ and listChannel in place from the JSON text.
		JSONParse.parseDyPdTjJson(oldTjPdJsonStr, listTJ, listChannel);
		//初始化所有栏目信息
		for(int i=0; i<listChannel.size(); i++){
			ChannelData tempChannel = listChannel.get(i);
			String channelId = tempChannel.getChannelId();
			// A channel whose query returns null gets no entry in allColumns.
			List<ColumnInfo> tempInfos = operator.queryColums(0, channelId);
			if(tempInfos != null){
				allColumns.put(channelId, tempInfos);
			}
		}
	}
	
	/**
	 * 当频道列表为空时，不进行任何更新操作；否则初始化所有频道为初次进入并且需要更新数据
	 * @param needRequest
	 */
	public void initReqNeeds(boolean needRequest){
		if(listChannel == null || listChannel.size() == 0){
			return;
		}
		// Rebuilt sized to the current channel count and indexed by channel position, the same
		// index as curChanIndex.
		isNeedRequestNewColumnsInfo = new boolean[listChannel.size()];
		for(int i = 0; i<listChannel.size(); i++){
			isNeedRequestNewColumnsInfo[i] = needRequest;
		}
	}
	
	/**
	 * position is used only as the 1-based slot in the statistics event.
	 */
	public class tjClickListener implements View.OnClickListener{
		int position = 0;
		public tjClickListener(int position){
			this.position = position;
		}
		public void onClick(View v) {
			if (v instanceof SubscribeTjView) {
				ColumnInfo columnInfo = ((SubscribeTjView) v).getColumnInfo();
				String categoryEname = columnInfo.getCategoryEname();
				String relationId = columnInfo.getRelationId();
				// Opens details only when both parts exist; listid joins them with an underscore,
				// e.g. "news" and "12" give "news_12", the same form used in onItemClick.
				if(categoryEname != null && relationId != null){
					String listid = categoryEname + "_" + relationId;
					Intent intent = new Intent(SubscribeActivity.this, ColumnDetailsActivity.class);
					intent.putExtra("listid", listid);
					intent.putExtra("column_name", columnInfo.getColumnName());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
					StatisticalUtil.saveUserAct2Razor(SubscribeActivity.
							this, "sub_channel.content", String.valueOf(position + 1), "channel_suggest", "1", 
							"class", columnInfo.getCategoryEname() + "_" + columnInfo.getRelationId(), columnInfo.getColumnName(), 
							null, null);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ctTitle.onDestroy();
		ThemeManager.removeThemeChangeListener(this);
		// The write runs off the main thread and holds lock so it cannot interleave with a merge
		// in onPostExecute.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					operator.UpdateColumnInfos(allColumns);
				}
			}
		}).start();
	}
	
	/**
	 * Re-applies the themed colours to the already created views.
	 */
	public void notifyThemeChanged() {
		initRes();
	}

	/**
	 * 加载资源
	 */
	public void initRes() {
		llTuijian.setBackgroundColor(ThemeManager.getColor(this, R.color.dy_tuijian_bg_color));
		llColumnsContainer.setBackgroundColor(ThemeManager.getColor(this, R.color.dy_columninfo_list_item_bg_color));
		tvDivider.setBackgroundColor(ThemeManager.getColor(this, R.color.dy_tj_columns_divider_color));
		// The column list divider is rebuilt with the theme colour and a height of one pixel.
		int listDivColor = ThemeManager.getColor(this, R.color.dy_columninfo_list_divider_color);
		ptrLvColumns.getRefreshableView().setDivider(new ColorDrawable(listDivColor));
		ptrLvColumns.getRefreshableView().setDividerHeight(1);
	}
	
	/**
	 * 初始化imageLoader
	 */
	public void initImgLoader() {
		try{
			imageLoader = ImageLoader.getInstance();
			// Any error while setting up the loader is printed and not rethrown, so creation
			// continues.
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			// Images are cached in memory and on disc and drawn through a circular bitmap
			// displayer.
			options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new CircleBitmapDisplayer()).build();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对栏目订阅状态进行检查，并刷新页面显示
	 * @param tempColumnInfos
	 */
	public void checkAndUpdateColumnsInfo(List<ColumnInfo> tempColumnInfos) {
		// Re-reads each column's subscription state from the database before handing the list to
		// the adapter; used on channel switch and when a fetch returns no new items.
		for (ColumnInfo tempColumnInfo : tempColumnInfos) {
			tempColumnInfo.setIsSubscribed(getSubState(tempColumnInfo));
		}
		columnAdapter.setNewsData(tempColumnInfos);
		columnAdapter.notifyDataSetChanged();
	}

	/**
	 * 调用http请求线程，进行联网的条件检查，
	 * @param asyncTask 任务线程对象
	 */
	private void executeTask(AsyncTask<Void, Void, Integer> asyncTask) {
		// Starts the task only when a network is available; otherwise it shows a toast and the
		// task never runs.
		if (HttpUtil.isNetworkConnected(this)) {
			asyncTask.execute();
		} else {
			ToastUtil.showToast(R.string.no_net);
		}
	}

	/**
	 * 点击栏目列表项，进入栏目详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ColumnInfo columnInfo = columnAdapter.getItemDatas().get(position - 1); //需要减一是因为，0位置是下拉刷新的提示view
		if(columnInfo != null){
			Intent intent = new Intent(this, ColumnDetailsActivity.class);
			intent.putExtra("listid", columnInfo.getCategoryEname() + "_" + columnInfo.getRelationId());
			intent.putExtra("column_name", columnInfo.getColumnName());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
			// The raw position is logged; since row 0 is the refresh header, it reads as a 1-based
			// slot.
			StatisticalUtil.saveUserAct2Razor(SubscribeActivity.
					this, "sub_channel.content", String.valueOf(position), "channel_" + listChannel.get(curChanIndex).getChannelId(), "1", 
					"class", columnInfo.getRelationId(), columnInfo.getColumnName(), 
					null, null);
		}
	}

	/**
	 * 请求数据线程，连接获取栏目列表数据
	 * 
	 */
	public class requestColumnDatasTask extends AsyncTask<Void, Void, Integer> {

		String channelId = null;
		/**
		 * Next page URL read from the response, "" when the response has none.
		 */
		String nextUrl = null;
		String url = null;
		int chanIndex = 0;
		int reqType = REQ_NEW_DATA;
		/**
		 * Parsed columns of this page; stays null unless the request and parse succeed.
		 */
		List<ColumnInfo> tempColumnInfo = null;

		public requestColumnDatasTask(String channelId, String url, int chanIndex, int reqType) {
			this.channelId = channelId;
			this.url = url;
			this.chanIndex = chanIndex;
			this.reqType = reqType;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: -1 success, 0 request or parse failure, -2 no network, -3 no URL to
			// request.
			int result;
			if (HttpUtil.isNetworkConnected(SubscribeActivity.this)) {
				if(url == null || url.equals("")){
					result = -3;
					return result;
				}
				try {
					String ret = HttpUtil.postRequestWithNoParam(url);
					JSONObject json = new JSONObject(ret);
					// A missing nextPage key becomes "", which the pull handler later treats as
					// the last page.
					if(json.has(NEXT_PAGE)){
						nextUrl = json.optString(NEXT_PAGE);
					}else{
						nextUrl = "";
					}
					// Written onto the shared channel object from the background thread, so the
					// next pull-up uses it.
					listChannel.get(chanIndex).setNextUrl(nextUrl);
					JSONArray jsonArray = json.optJSONArray(COLUMN_ITEMS);
					tempColumnInfo = JSONParse.transToColumnsList(jsonArray);
					// Success is reported even when the parsed list is empty or null.
					result = -1;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					result = 0;
				} catch (IOException e) {
					e.printStackTrace();
					result = 0;
				} catch (JSONException e) {
					e.printStackTrace();
					result = 0;
				} catch (Exception e) {
					e.printStackTrace();
					result = 0;
				}
			}else{
				result = -2;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:

				break;
			case -1:
				// Holds lock while changing allColumns so the onDestroy database write never sees
				// a half-merged list.
				synchronized (lock) {
					if (tempColumnInfo != null && tempColumnInfo.size() > 0) {
						for (int i = 0; i < tempColumnInfo.size(); i++) {
							ColumnInfo tempInfo = tempColumnInfo.get(i);
							tempInfo.setIsSubscribed(getSubState(tempInfo));
						}
						// Only a successful non-empty refresh clears the channel's flag and its
						// old list; e.g. 10 stored columns with 8 fetched become 8 on refresh, but
						// 18 on load-more.
						if(reqType == REQ_NEW_DATA){
							isNeedRequestNewColumnsInfo[chanIndex] = false;
							//如果是刷新数据，清空当前数据；否则：追加数据
							allColumns.get(channelId).clear();
						}
						allColumns.get(channelId).addAll(tempColumnInfo);
					}
					
					// The list is only redrawn if the task's channel is still selected; otherwise
					// the data waits in allColumns until the user switches back.
					if (columnAdapter != null && chanIndex == curChanIndex) {
						if (tempColumnInfo != null && tempColumnInfo.size() > 0) {
							columnAdapter.setNewsData(allColumns.get(channelId));
							columnAdapter.notifyDataSetChanged();
						}else{
							checkAndUpdateColumnsInfo(allColumns.get(channelId));
						}
					}
				}
				break;
			case -2:
				ToastUtil.showToast(R.string.no_net);
				break;
			case -3:
				ToastUtil.showToast(R.string.no_data);
				break;
			default:
				break;
			}
			// Runs for every result code so the pull indicator always stops.
			if (ptrLvColumns != null) {
				ptrLvColumns.onRefreshComplete();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//从我的订阅返回后刷新当前频道的栏目数据
		if(listChannel.size() > 0){
			String curChanId = listChannel.get(curChanIndex).getChannelId();
			executeTask(new requestColumnDatasTask(curChanId, listChannel.get(curChanIndex).getUrl(), curChanIndex, REQ_NEW_DATA));
		}
	}
	
	/**
	 * 比较当前columnInfo是否被订阅
	 * @param columnInfo
	 * @return
	 */
	public int getSubState(ColumnInfo columnInfo){
		int state =ColumnInfo.UNSUBSCIBED;
		// Membership is looked up by category name, relation id and the current user id.
		boolean isSubed = operator.isExistInMySubList(columnInfo.getCategoryEname(), columnInfo.getRelationId(), RuntimeManager.getInstance().getUserId());
		if(isSubed){
			state = ColumnInfo.SUBSCIBED;
		}else{
			state = ColumnInfo.UNSUBSCIBED;
		}
		return state;	
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation is set after super.finish so it applies to this closing transition.
		overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
	}
	
	/**
	 * 读取缓存的频道文件，没有缓存文件，则读取assects里面的json
	 */
	public void getChannelJsonData(){
		// Reads the cached text from the app's files directory; null there means no cache exists.
		oldTjPdJsonStr = CommonUtil.readStringCache(new File(new File("/data/data/com.evtanix.stocknews/files"), "dy_tj_pd.txt"));
		if(oldTjPdJsonStr == null){
			//无缓存文件，就去assects文件里面读取数据
			oldTjPdJsonStr = CommonUtil.readStringFromAssets(getAssets(), "subchannel.txt");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Logged with source "3" to tell the system back key from the title's back button, which
		// logs "1".
		super.onBackPressed();
		StatisticalUtil.saveUserAct2Razor(this, "sub.fanhui", null, null, "3", null, null, null, 
				null, null);
	}

	/**
	 * 频道列表的适配器的内部类，所有点击事件在这个点击事件里面进行控制
	 *
	 */
	class ChanAdapter extends BaseAdapter{

		/**
		 * Shadows the activity's field; initViews passes in that same list instance.
		 */
		List<ChannelData> listChannel = new ArrayList<ChannelData>();
		Context mContext = null;
		public ChanAdapter(List<ChannelData> listChannel, Context context){
			this.listChannel = listChannel;
			this.mContext = context;
		}
		
		public void setChanDatas(List<ChannelData> listChannel){
			this.listChannel = listChannel;
		}
		
		@Override
		public int getCount() {
			return listChannel.size();
		}

		@Override
		public Object getItem(int position) {
			return listChannel.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here relies on item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_dy_chan_list, null);
				holder = new Holder();
				holder.tvSelectedTag = (TextView)convertView.findViewById(R.id.tv_chan_selected);
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_chan_name);
				holder.rlChanContainer = (RelativeLayout)convertView.findViewById(R.id.rl_chan_container);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}	
			
			// Both branches set all three colours because recycled rows may keep the other state's
			// look.
			if(position == curChanIndex){
				holder.tvSelectedTag.setVisibility(View.VISIBLE);
				holder.tvSelectedTag.setBackgroundColor(ThemeManager.getColor(mContext, R.color.dy_channel_text_select_color));
				holder.tvName.setTextColor(ThemeManager.getColor(mContext, R.color.dy_channel_text_select_color));
				holder.rlChanContainer.setBackgroundColor(ThemeManager.getColor(mContext, R.color.dy_channel_bg_selected_color));
			}else{
				holder.tvSelectedTag.setVisibility(View.INVISIBLE);
				holder.tvName.setTextColor(ThemeManager.getColor(mContext, R.color.dy_channel_text_normal_color));
				holder.rlChanContainer.setBackgroundColor(ThemeManager.getColor(mContext, R.color.dy_channel_bg_normal_color));
			}
			
			holder.tvName.setText(listChannel.get(position).getName());
			// A new listener is bound on each call so the row carries its current position.
			holder.rlChanContainer.setOnClickListener(new ChanClickListener(position));
			return convertView;
		}
		
		/**
		 * ChanAdapter内部类,每个频道项的相关资源声明，类似于一个容器
		 *
		 */
		class Holder {
			RelativeLayout rlChanContainer;
			TextView tvSelectedTag;
			TextView tvName;
		}
		
		/**
		 * ChanAdapter内部类，频道相关的数据检查、显示，点击事件等
		 *
		 */
		class ChanClickListener implements View.OnClickListener{

			int position;
			
			public ChanClickListener(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				StatisticalUtil.saveUserAct2Razor(mContext, "sub.channel", String.valueOf(position + 1), null, "1", "channel", "channel_" + listChannel.get(position).getChannelId(), 
						listChannel.get(position).getName(), null, null);
				// Only a different channel updates the index, redraws the rows and shows its
				// stored columns; tapping the selected channel just logs and resets the adapter's
				// channel.
				if(curChanIndex != position){
					curChanIndex = position;
					String curChanId = listChannel.get(position).getChannelId();
					notifyDataSetChanged();
					checkAndUpdateColumnsInfo(allColumns.get(curChanId));
					// The flag is cleared only by a successful non-empty refresh, so a failed
					// fetch is retried on the next switch to this channel.
					if(isNeedRequestNewColumnsInfo[position]){
						executeTask(new requestColumnDatasTask(curChanId, listChannel.get(position).getUrl(), position, REQ_NEW_DATA));
					}
					StatisticalUtil.saveUserAct2Razor(SubscribeActivity.this, "sub_channel.show", String.valueOf(position + 1), "channel_" + curChanId, "0", null, null, null, null, null);
				}
				// Runs even when the channel did not change, keeping the adapter on the tapped
				// channel.
				columnAdapter.setChannel(listChannel.get(position));
			}
			
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    if(view == lvChannel)
	    {
			// True when the last row is visible, e.g. 5 first visible + 8 visible ≥ 13 total.
			if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount) && isNeedStatisticChannelEnd)
			{
				StatisticalUtil.saveUserAct2Razor(this, "sub_channel.end", null, null, null, null, null, null, 
						null, null);
				isNeedStatisticChannelEnd = false;
			}
	    }
	}
}
