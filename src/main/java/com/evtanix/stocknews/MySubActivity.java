/*
 * Shows the signed-in user's subscribed columns. The list is first filled from the local database,
 * then replaced by a server fetch that runs in onCreate and again on every resume after a pause.
 * Theme colours are reapplied through the theme listener. Tapping a row opens
 * ColumnDetailsActivity. On destroy, a background thread writes back only the entries still
 * flagged as subscribed, so entries whose flag changed away from subscribed are dropped from the
 * stored list.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtanix.stocknews.adapter.ColumnInfoListAdapter;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.CommonTitle;

import io.vov.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class MySubActivity extends Activity implements OnThemeChangeListener,AdapterView.OnItemClickListener{

	private static final String sTag = "MySubscibeActivity";
	private CommonTitle ctTitle;
	/**
	 * Backing list for columnAdapter. onPostExecute replaces this reference and hands the same
	 * list to the adapter in one step, so onItemClick and deleteUnSubColumnFromList read the list
	 * that is being displayed.
	 */
	private List<ColumnInfo> mySubColumns = new ArrayList<ColumnInfo>();
	private ListView lvColumns = null;
	private ColumnInfoListAdapter columnAdapter = null;
	private DBOperator operator = null;
	private LinearLayout llNoData;
	/**
	 * Set in onPause and never cleared, so every onResume after the first pause refetches from the
	 * server. The first onResume after onCreate skips the fetch because initDatas has already
	 * started one.
	 */
	private boolean isNeedRefresh= false;
	private RelativeLayout rlListContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_subscribe);
		// Order matters. initView builds the adapter from mySubColumns and operator, and initRes
		// needs the views that initView looks up. The task started in initDatas delivers
		// onPostExecute on the UI thread after onCreate returns, so the adapter and the no-data
		// panel exist by then.
		initDatas();
		initView();
		initRes();
		
        ThemeManager.addThemeChangeListener(this);
	}

	public void initDatas(){
		operator = new DBOperator(this);
		// Local rows give an immediate display while the network task runs, and are replaced only
		// if that fetch succeeds.
		mySubColumns = operator.queryMySubColumns(RuntimeManager.getInstance().getUserId());
		executeTask(new requestMySubDatasTask()) ;
	}

	public void initView(){
		ctTitle = (CommonTitle) findViewById(R.id.commontitle_my_sub);
		initTitle();
		llNoData = (LinearLayout)findViewById(R.id.ll_no_data);
		if(mySubColumns.size() == 0){
			llNoData.setVisibility(View.VISIBLE);
		}
		lvColumns = (ListView) findViewById(R.id.lv_columns_my_sub);
		columnAdapter = new ColumnInfoListAdapter(this,mySubColumns,operator);
		lvColumns.setAdapter(columnAdapter);
		lvColumns.setOnItemClickListener(this);
		rlListContainer = (RelativeLayout) findViewById(R.id.rl_mysub_list_container);
	}
	
	public void initRes(){
		rlListContainer.setBackgroundColor(ThemeManager.getColor(this, R.color.gloabl_bg));
		int listDivColor = ThemeManager.getColor(this, R.color.dy_columninfo_list_divider_color);
		lvColumns.setDivider(new ColorDrawable(listDivColor));
		lvColumns.setDividerHeight(1);
	}
	
	@Override
	protected void onResume() {
		if(isNeedRefresh){
			executeTask(new requestMySubDatasTask());
		}
		super.onResume();
		
		//数据统计相关
		StatisticalUtil.saveUserAct2Razor(this, "sub_myrss.show", null,
				null, "0", null, null, null, null, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database write runs on its own thread so onDestroy does not wait for it. It stores,
		// under the current user id, only the entries that deleteUnSubColumnFromList keeps.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				operator.UpdateMysuList(deleteUnSubColumnFromList(),RuntimeManager.getInstance().getUserId());
			}
		}).start();
        ThemeManager.removeThemeChangeListener(this);
        if(ctTitle != null){
        	ctTitle.onDestroy();
        }
	}
	
	@Override
	public void notifyThemeChanged() {
		initRes();
	}
	
	//执行网络任务
	private void executeTask(AsyncTask<Void, Void, Integer> task){
		// This check only avoids starting the task; with no network the list keeps its local data.
		// doInBackground checks again and reports -2 if the connection drops in between.
		if(HttpUtil.isNetworkConnected(this)){
			task.execute();
		}else{
			ToastUtil.showToast(R.string.no_net);
		}
	}
	
	public void initTitle(){
		ctTitle.setVisibilities(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
		ctTitle.setTitleText("我的订阅");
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
				StatisticalUtil.saveUserAct2Razor(MySubActivity.this, "sub_myrss.fanhui", null,
						null, "1", null, null, null, null, null);
			}
		});
	}
	
	/**
	 * 从mySubColumnList中删除取消订阅的栏目
	 */
	public List<ColumnInfo> deleteUnSubColumnFromList (){
		// Builds a new list instead of removing entries in place, and keeps only entries whose
		// flag equals ColumnInfo.SUBSCIBED; an empty mySubColumns yields an empty list.
		List<ColumnInfo> tempList = new ArrayList<ColumnInfo>();
		for(ColumnInfo columnInfo:mySubColumns){
			if(columnInfo.isIsSubscribed() == ColumnInfo.SUBSCIBED){
				tempList.add(columnInfo);
			}
		}
		return tempList;
	}
	
	
	public class requestMySubDatasTask extends AsyncTask<Void, Void, Integer>{
		List<ColumnInfo> temList = null;
		
		// -1: success, 0: failure, -2: no network
		@Override
		protected Integer doInBackground(Void... params) {
			if(HttpUtil.isNetworkConnected(MySubActivity.this)){
				try{
					String url = HttpUtil.getDYMySubscribeUrl(RuntimeManager.getInstance().getUserId());
					String ret = HttpUtil.postRequestWithNoParam(url);
					JSONArray ja = new JSONArray(ret);
					temList = JSONParse.transToMysubsList(ja);
					// A null parse result counts as failure (0), so onPostExecute never reverses
					// or installs a null list.
					return temList != null ? -1 : 0;
				}catch(ClientProtocolException e){
					e.printStackTrace();
					return 0;
				}catch(IOException e){
					e.printStackTrace();
					return 0;
				}catch(JSONException e){
					e.printStackTrace();
					return 0;
				}catch(Exception e){
					e.printStackTrace();
					return 0;
				}
			}else{
				return -2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch(result){
			case -1:
				// The server order is shown reversed, e.g. a response of [A, B, C] is listed as C,
				// B, A.
				Collections.reverse(temList);//执行反序操作
				mySubColumns = temList;
				columnAdapter.setNewsData(mySubColumns);
				columnAdapter.notifyDataSetChanged();
				// Hides the empty panel only when it is currently shown, and shows it again when a
				// successful fetch returns zero columns.
				if(mySubColumns.size() > 0 && llNoData.isShown()){
					llNoData.setVisibility(View.GONE);
				}else if(mySubColumns.size() == 0){
					llNoData.setVisibility(View.VISIBLE);
				}
				break;
			// Failures only toast; the list shown before the fetch stays in place.
			case 0:
				ToastUtil.showToast(R.string.refresh_failed);
				break;
			case -2:
				ToastUtil.showToast(R.string.no_net);
				break;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header views are added to this ListView, so position indexes mySubColumns directly.
		ColumnInfo columnInfo =  mySubColumns.get(position);
		if(columnInfo != null && columnInfo.getCategoryEname() != null && columnInfo.getColumnName() != null){
			Intent intent = new Intent(MySubActivity.this, ColumnDetailsActivity.class);
			// The key joins getCategoryEname() and getRelationId() with an underscore, e.g. "abc"
			// and 12 give "abc_12"; the statistics call below sends the same key and a 1-based
			// position.
			intent.putExtra("listid", columnInfo.getCategoryEname() + "_" + columnInfo.getRelationId());
			intent.putExtra("column_name", columnInfo.getColumnName());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
			
			//razor
			StatisticalUtil.saveUserAct2Razor(MySubActivity.this, "sub_myrss.content", (position+1) + "",
					null, "1", "class", columnInfo.getCategoryEname() + "_" + columnInfo.getRelationId(), columnInfo.getColumnName(), null, null);
		}else{
			// Rows missing the category or the column name are only logged, and no screen is
			// opened.
			Log.d(sTag, "无法获取栏目标题");
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        isNeedRefresh = true;
    }

    @Override
    public void onBackPressed() {
        // Records the same event name as the title's back button, but with action value 3 where
        // that button sends 1.
        super.onBackPressed();
        //数据统计
        StatisticalUtil.saveUserAct2Razor(this, "sub_myrss.fanhui", null,
                null, "3", null, null, null, null, null);
    }
    
}
