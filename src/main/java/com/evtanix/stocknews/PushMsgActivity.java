/*
 * Shows the user's stored push messages from the local database, grouped by date. Each page from
 * DBOperator.queryPushMsgs passes through dealWithDatas, which inserts a date header row before
 * the first message of each date not seen yet. The first page loads synchronously in onCreate.
 * Pulling from the end of the list runs LoadMoreDatas for the next page, which is appended to the
 * same list the adapter holds. The adapter renders header and message rows with separate layouts
 * and theme colours. Tapping a message opens NewsDetailActivity and logs the message's position
 * within its day.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.PushMsgInfo;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class PushMsgActivity extends Activity implements OnThemeChangeListener,AdapterView.OnItemClickListener{
	
	public static final String sTag = "PushMsgActivity";
	
	private PullToRefreshListView ptrlvMsgs;
	private DBOperator operator;
	private CommonTitle ctTitle;
	private LinearLayout llNoData;
	private LinearLayout llBgContainer;
	public static final int NEWS_TYPE_MSG = 3;
	/**
	 * Mixes header rows from dealWithDatas with message rows. mAdapter is built on this same list
	 * instance.
	 */
	private List<PushMsgInfo> mList = new ArrayList<PushMsgInfo>();
	private PushMsgAdapter mAdapter;
	public static final int PAGE_SIZE = 20;
	/**
	 * Dates that already have a header row. The list is kept across pages, so a day that spans two
	 * pages gets only one header.
	 */
	private List<String> dates = new ArrayList<String>();
	/**
	 * Index of the next page to query. It advances only when a query returns rows, so an empty
	 * load is retried at the same page.
	 */
	int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushmsg);
		initDatas();
		initViews();
		initRes();
        ThemeManager.addThemeChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//数据统计相关
		StatisticalUtil.saveUserAct2Razor(this, "per_message.show", null,
				null, "0", null, null, null, null, null);
	}
	
	public void initDatas(){
		operator = new DBOperator(this);
		// Runs on the UI thread before the views exist, because initViews decides from mList
		// whether to show the empty panel.
		mList = operator.queryPushMsgs(page,RuntimeManager.getInstance().getUserId());
		if(mList.size() > 0){
			page++;
		}
		mList = dealWithDatas(mList);
	}
	
	/**
	 * Also called from notifyThemeChanged. It repaints only the container and the divider; list
	 * rows take their colours in getView.
	 */
	public void initRes(){
		llBgContainer.setBackgroundColor(ThemeManager.getColor(this, R.color.push_msg_date_bg_color));
		int listDivColor = ThemeManager.getColor(this, R.color.push_msg_div_color);
		ptrlvMsgs.getRefreshableView().setDivider(new ColorDrawable(listDivColor));
		ptrlvMsgs.getRefreshableView().setDividerHeight(1);
	}
	
	public void initViews(){
		llBgContainer = (LinearLayout) findViewById(R.id.ll_push_msg_bg);
		ctTitle = (CommonTitle) findViewById(R.id.ct_pushmsg_title);
		initTitle();
		llNoData = (LinearLayout) findViewById(R.id.ll_no_data);
		if(mList.size() == 0){
			llNoData.setVisibility(View.VISIBLE);
		}
		ptrlvMsgs = (PullToRefreshListView) findViewById(R.id.ptrlv_pushmsg);
		ptrlvMsgs.getRefreshableView().setScrollingCacheEnabled(false);
		ptrlvMsgs.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		ptrlvMsgs.getRefreshableView().setOnItemClickListener(this);
		// Only a pull up from the bottom triggers onRefresh, which loads the next page.
		ptrlvMsgs.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrlvMsgs.setShowIndicator(false);
		ptrlvMsgs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//数据统计相关
				StatisticalUtil.saveUserAct2Razor(PushMsgActivity.this, "per_message.load", null,
						null, "2", null, null, null, null, null);
				new LoadMoreDatas().execute();
			}
		});
		// The adapter receives mList itself, so later addAll calls on mList change the adapter's
		// data directly.
		mAdapter = new PushMsgAdapter(mList);
		ptrlvMsgs.getRefreshableView().setAdapter(mAdapter);
	}
	
	public void initTitle(){
		ctTitle.setVisibilities(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
		ctTitle.setTitleText("我的消息");
		ctTitle.setLeftImgResource(R.drawable.icon_goback_white);
		ctTitle.setTitleClickListener(new CommonTitle.CommonTitleClickListener() {
			
			@Override
			public void onRightBtnClick() {
			}
			
			@Override
			public void onMiddleBtnClick() {
			}
			
			@Override
			public void onLeftBtnClick() {
				finish();
				//数据统计相关
				StatisticalUtil.saveUserAct2Razor(PushMsgActivity.this, "per_message.fanhui", null,
						null, "1", null, null, null, null, null);
			}
		});
	}
	
	/**
	 * For messages dated D1, D1, D2 the result is [header D1, m1, m2, header D2, m3]. If the next
	 * page starts with another D2 message, no second D2 header is added, because D2 is already in
	 * dates. Dates are matched with equals through indexOf.
	 */
	public List<PushMsgInfo> dealWithDatas(List<PushMsgInfo> msgs){
		List<PushMsgInfo> tempList = new ArrayList<PushMsgInfo>();
		for(int i=0;i<msgs.size();i++){
			PushMsgInfo tempMsg = msgs.get(i);
			String date = tempMsg.getDate();
			if(dates.indexOf(date) == -1){
				dates.add(date);
				tempList.add(new PushMsgInfo(PushMsgInfo.SHOWTYPE_TIME,null,date,null,null));
			}
			tempList.add(tempMsg);
		}
		return tempList;
	}
	
	
	public class LoadMoreDatas extends AsyncTask<Void, Void, Integer>{
		
		List<PushMsgInfo> msgList;
		private final int RESULT_SUC=0;
		private final int RESULT_NODATA=1;
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Queries off the UI thread. An empty result leaves page unchanged and reports
			// RESULT_NODATA.
			msgList = operator.queryPushMsgs(page,RuntimeManager.getInstance().getUserId());
			if(msgList.size() == 0){
				return RESULT_NODATA;
			}else{
				page++;
			}
			return RESULT_SUC;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch(result){
			case RESULT_SUC:
				// Headers are inserted before appending, so the new rows arrive already grouped;
				// this also records any new dates in dates.
				msgList = dealWithDatas(msgList);
				mList.addAll(msgList);
				// mList is already the adapter's list, so this call mainly triggers
				// notifyDataSetChanged.
				mAdapter.setDatas(mList);
				if(llNoData.isShown()){
					llNoData.setVisibility(View.GONE);
				}
				break;
			case RESULT_NODATA:
				ToastUtil.showToast(R.string.no_data);
				StatisticalUtil.saveUserAct2Razor(PushMsgActivity.this, "per_message.end", null, null, null,
						null, null, null, null, null);
				break;
			}
			// Called for both results, so the pull indicator is dismissed even when no data was
			// found.
			if(ptrlvMsgs != null){
				ptrlvMsgs.onRefreshComplete();
			}
		}
	}
		
		//ADAPTER
		public class PushMsgAdapter extends BaseAdapter{
			
			List<PushMsgInfo> datas;
			
			public PushMsgAdapter(List<PushMsgInfo> datas){
				this.datas = datas;
			}
			
			public void setDatas(List<PushMsgInfo> dataList){
				this.datas = dataList;
				notifyDataSetChanged();
			}
			
			public List<PushMsgInfo> getDatas(){
				return datas;
			}

			@Override
			public int getCount() {
				return datas.size();
			}

			@Override
			public int getViewTypeCount() {
				// There are two row layouts, one for date headers and one for message titles.
				// ListView requires every value from getItemViewType to lie between 0 and
				// getViewTypeCount() - 1, so PushMsgInfo show types must be 0 or 1.
				return 2;
			}
			
			@Override
			public Object getItem(int position) {
				return datas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public int getItemViewType(int position) {
				return datas.get(position).getShowType();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				PushMsgInfo msg = datas.get(position);
				ViewHolder holder;
				int viewType = msg.getShowType();
				// ListView recycles views only between rows of the same view type, so the holder
				// on convertView matches the layout chosen for viewType.
				if(convertView == null){
					holder = new ViewHolder();
					if(viewType == PushMsgInfo.SHOWTYPE_TIME){
						convertView = LayoutInflater.from(PushMsgActivity.this).inflate(R.layout.item_push_msg_date, null);
						holder.llBgContainer = (LinearLayout) convertView.findViewById(R.id.ll_push_msg_date_bg);
						holder.tvContent = (TextView) convertView.findViewById(R.id.tv_push_msg_date);
					}else{
						convertView = LayoutInflater.from(PushMsgActivity.this).inflate(R.layout.item_push_msg_content, null);
						holder.llBgContainer = (LinearLayout) convertView.findViewById(R.id.ll_push_msg_content_bg);
						holder.tvContent = (TextView) convertView.findViewById(R.id.tv_push_msg_content);
					}
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				// Colours are read from ThemeManager on every bind, so rows redrawn after a theme
				// change pick up the new colours.
				if(viewType == PushMsgInfo.SHOWTYPE_TIME){
					holder.llBgContainer.setBackgroundColor(ThemeManager.getColor(PushMsgActivity.this, R.color.push_msg_date_bg_color));
					holder.tvContent.setText(msg.getDate());
					holder.tvContent.setTextColor(ThemeManager.getColor(PushMsgActivity.this, R.color.push_msg_date_color));
				}else{
					holder.llBgContainer.setBackgroundColor(ThemeManager.getColor(PushMsgActivity.this, R.color.push_msg_title_bg_color));
					holder.tvContent.setText(msg.getTitle());
					holder.tvContent.setTextColor(ThemeManager.getColor(PushMsgActivity.this, R.color.push_msg_title_color));
				}
				return convertView;
			}

			class ViewHolder{
				LinearLayout llBgContainer;
				TextView tvContent;
			}
		}

		@Override
		public void notifyThemeChanged() {
			initRes();
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
	        ThemeManager.removeThemeChangeListener(this);
	        if(ctTitle != null){
	        	ctTitle.onDestroy();
	        }
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Intent intent = new Intent(this,NewsDetailActivity.class);
			// The -1 offset assumes one header row above the adapter's first item in the
			// refreshable ListView.
			PushMsgInfo msg = (PushMsgInfo)mAdapter.getItem(position - 1);
			// Only rows with a non-null URL open the detail page; other rows ignore the tap.
			if(msg.getUrl() != null){
				intent.putExtra("newsUrl", msg.getUrl());
				intent.putExtra("title", msg.getTitle());
				intent.putExtra("createTime", msg.getDate());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
				// The order lookup scans the whole adapter list, and runs on a separate thread
				// after the detail screen has started. The statistics label joins the date and the
				// order, e.g. "D1.2".
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						PushMsgInfo msg = (PushMsgInfo)mAdapter.getItem(position - 1);
						String order = getMsgOrderInOneDay(msg)+"";
						//数据统计相关
						StatisticalUtil.saveUserAct2Razor(PushMsgActivity.this, "per_message.content", msg.getDate()+"."+order,
								null, "1", "seqmsg", "seqmsg_"+msg.getId(), msg.getTitle(), null, null);
					}
				}).start();
				
			}
		}
		
		@Override
		public void finish() {
			super.finish();
			overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
		}

	    @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        //数据统计
	        StatisticalUtil.saveUserAct2Razor(this, "per_message.fanhui", null,
	                null, "3", null, null, null, null, null);
	    }
	    
	    /**
	     * Returns the index of info among all adapter rows with the same date. It returns -1 when
	     * the adapter list is null or empty, or when info is not found. If the header row's
	     * getDate() returns that day's date, the header is counted too and sits first: for [header
	     * D1, m1, m2], m2 gives 2.
	     */
	    public int getMsgOrderInOneDay(PushMsgInfo info){
	    	int order = -1;
	    	String date = info.getDate();
	    	List<PushMsgInfo> datas = mAdapter.getDatas();
	    	if(datas != null){
		    	if(datas.size()>0){
		    		List<PushMsgInfo> subDatasInOneDay = new ArrayList<PushMsgInfo>();
		    		for(int i=0;i<datas.size();i++){
		    			if(datas.get(i).getDate().equals(date)){
		    				subDatasInOneDay.add(datas.get(i));
		    			}
		    		}
		    		if(subDatasInOneDay.size()>0){
		    			order = subDatasInOneDay.indexOf(info);
		    		}
		    		return order;
		    	}
	    	}
	    	return order;
	    }
	    
}
