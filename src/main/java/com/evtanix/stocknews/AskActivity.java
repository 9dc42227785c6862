/*
 * Runs a chat-style question screen in which typed questions are sent to a server and the answers
 * are appended to a list backed by a local history database. onCreate loads the history, or starts
 * empty on first use, and puts a greeting item in front of it. A question from the intent or the
 * send button is added to the list and passed to AskTask. AskTask checks the remaining-question
 * count kept in SharedPreferences, stores the question, posts it and stores the reply; its
 * onPostExecute then shows the reply and decrements the count. A successful share adds questions
 * up to a cap. ClearTask wipes the history and rebuilds the greeting. The theme listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.stocknews.adapter.AskListAdapter;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.AskInfo;
import com.evtanix.stocknews.share.ShareDialog;
import com.evtanix.stocknews.share.ShareInfo;
import com.evtanix.stocknews.tools.DateUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.wbtech.ums.UmsAgent;
import com.wbtech.ums.util.TelephMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 问股页面
 */
public class AskActivity extends Activity implements View.OnClickListener, OnThemeChangeListener{
	
	private static final String TAG = "AskActivity";
	private static final String QUESTION = "question";
	
	/**
	 * Used both on the UI thread (onCreate) and from the background threads of AskTask and
	 * ClearTask.
	 */
	private DBOperator mOperator = null;
	/**
	 * Mirrors the "is_first_ask" preference. It stays 1 until the first AskTask finishes, whatever
	 * its result.
	 */
	private int mIsFirstAsk = 1;
	private List<AskInfo> mList = null;
	private ListView mListView = null;
	private EditText mContentEditText = null;
	private ImageView ivBack = null;
	private AskListAdapter mAskListAdapter = null;
	/**
	 * Set once in onCreate, so every item added while the screen stays open carries the day it was
	 * opened.
	 */
	private String mDateString = null;
	
	/**
	 * Cached copy of the "ask_remainder_times" preference. getRemainderTimes refreshes it, and
	 * deductRemainderTimes decrements this cached value, which relies on an earlier refresh.
	 */
	private int mRemainderTimes;
	private static final int DEFAULT_REMAINDER_TIMES = 10;
	private int mUpperLimit = 10000;	//问股次数上限
	private int mAddNum = 30;	//每次分享成功所添加的次数
	
	private ShareDialog mShareDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		ThemeManager.addThemeChangeListener(this);
		
		initAndSetRes();
		
		//获取当前系统日期（精确到当天）
		mDateString = DateUtil.getSimpleDateFormatInMultipleThread(0).format(new Date());
		
		//判断是否是首次问股
		mIsFirstAsk = SPConfig.getIntSPValue(this, "hexin_preference", "is_first_ask", 1);
		
		//新建数据库操纵类
		mOperator = new DBOperator(this);
		
		//清除过期的问股历史
		mOperator.clearOverduAskHistory();
		
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setDividerHeight(0);
		
		//设置单击事件
		findViewById(R.id.bSend).setOnClickListener(this);
		mContentEditText = (EditText) findViewById(R.id.etContent);
		
		AskInfo preAskInfo = null;
		// On first use the stored history is not loaded. Otherwise the greeting text has the
		// remaining count formatted into it.
		if(1 == mIsFirstAsk){	//首次问股的情况
			String content = getResources().getString(R.string.default_content_in_ask_activity1);
			preAskInfo = new AskInfo(content, "", AskInfo.TYPE_ANSWER);
			mList = new ArrayList<AskInfo>();
		} else{		//非首次问股的情况
			String content = String.format(getResources().getString(R.string.default_content_in_ask_activity2), 
					getRemainderTimes());
			preAskInfo = new AskInfo(content, "", AskInfo.TYPE_ANSWER);
			mList = mOperator.queryAskInfos();
		}
		// The greeting goes to index 0 so it sits above the history. It is never written to the
		// database, so it is rebuilt each time the screen opens.
		mList.add(0, preAskInfo);
		mAskListAdapter = new AskListAdapter(this, mList);
		mAskListAdapter.setOnClickListener(new View.OnClickListener() {	//分享对话的OnClickListener
			@Override
			public void onClick(View v) {
				// Sharing is offered only while the network is connected; each tap also records
				// the share event.
				if(HttpUtil.isNetworkConnected(getBaseContext())){
					initAndShowShareDialog();
					StatisticalUtil.saveCountToServer(AskActivity.this, "gsrd_wgfx");
					MobclickAgent.onEvent(AskActivity.this, "gsrd_wgfx");
				} else{
					ToastUtil.showToast(R.string.no_net);
				}
			}
		});
		mListView.setAdapter(mAskListAdapter);
		// Scrolls to the last item so that the newest exchange is visible.
		mListView.setSelection(mAskListAdapter.getCount() - 1);
		
		//检测Intent传入的提问
		String question = getIntent().getStringExtra(QUESTION);
		// A question passed in the intent under "question" is shown and sent at once, just like a
		// typed one.
		if(question != null){
			AskInfo askInfo = new AskInfo(question, mDateString, AskInfo.TYPE_QUESTION);
			mAskListAdapter.addItem(askInfo);
			mAskListAdapter.notifyDataSetChanged();
			mListView.setSelection(mAskListAdapter.getCount() - 1);
			// The argument order (URL, user code, question) must match how doInBackground reads
			// params[0] to params[2].
			new AskTask().execute(getResources().getString(R.string.ask_url),
					TelephMgr.getToken(getBaseContext())[0], question);
		}
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
		MobclickAgent.onResume(this);
		SPConfig.saveIntSPValue(this, "hexin_preference", "fromBack", 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this, TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Every call to finish gets the slide-out transition, including the system back path.
		overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addThemeChangeListener in onCreate, so a destroyed activity no longer
		// receives theme callbacks.
		ThemeManager.removeThemeChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_container_left:
			finish();
			overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
			break;
		case R.id.bSend:
			String content = mContentEditText.getText().toString().trim();
			// Trimmed empty input sends nothing, but the two send events below are still recorded.
			if(content.length() != 0){
				mContentEditText.setText("");
				AskInfo askInfo = new AskInfo(content, mDateString, AskInfo.TYPE_QUESTION);
				mAskListAdapter.addItem(askInfo);
				mAskListAdapter.notifyDataSetChanged();
				mListView.setSelection(mAskListAdapter.getCount() - 1);
				String url = getResources().getString(R.string.ask_url);
				String userCode = TelephMgr.getToken(getBaseContext())[0];
				new AskTask().execute(url, userCode, content);
			}
			StatisticalUtil.saveCountToServer(this, "gsrd_fswg");
			MobclickAgent.onEvent(this, "ClickSendAsk");
			break;
		case R.id.llClear:
			showClearConfirmDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes (URL, user code, question) and returns -1 for the normal path or 0 when an exception
	 * ended the request.
	 */
	class AskTask extends AsyncTask<String, Void, Integer>{

		/** 服务器的回答，在主线程加入列表；为null时（次数为0）加入无次数条目 */
		AskInfo answer;
		
		@Override
		protected Integer doInBackground(String... params) {
			int ret = 0;	//0：请求失败，-1：正常
			try {
				//问股次数为0
				if(getRemainderTimes() == 0){
					// Returns before anything is stored or sent, leaving answer null;
					// onPostExecute then shows the no-times item instead of a reply.
					return -1;
				}
				
				//将问题存入数据库
				mOperator.insertAskHistory(new AskInfo(params[2], mDateString, AskInfo.TYPE_QUESTION));
				
				//向服务器发送请求
				HashMap<String, String> map = HttpUtil.postXmlForAsk(params[0], params[1], params[2]);
				// The reply map decides the item's shape: when it holds a PIC entry, the answer
				// item also carries that picture value.
				AskInfo askInfo = null;
				if(map.containsKey(AskInfo.PIC)){
					askInfo = new AskInfo(map.get(AskInfo.CONTENT), map.get(AskInfo.PIC), 
											mDateString, AskInfo.TYPE_ANSWER);
				} else{
					askInfo = new AskInfo(map.get(AskInfo.CONTENT), mDateString, AskInfo.TYPE_ANSWER);
				}
				
				//将服务器的返回的数据存入数据库
				mOperator.insertAskHistory(askInfo);
				//将服务器返回的数据添加到List中
				answer = askInfo;
				// This is reached only after both inserts. Any exception before it leaves ret at 0.
				ret = -1;
			} catch (IOException e) {
				// Any failure after the question insert leaves that question in the history with
				// no stored answer. onPostExecute then only shows the failure toast and does not
				// decrement the count.
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// The first-ask flag is cleared before the result is checked, so even a failed request
			// ends first-ask mode.
			if(1 == mIsFirstAsk){	//首次问股
				SPConfig.saveIntSPValue(AskActivity.this, "hexin_preference", "is_first_ask", 0);
				mIsFirstAsk = 0;
			}
			switch(result){
			case -1:	//正常
				if(answer != null){
					mAskListAdapter.addItem(answer);
				} else{
					addNoTimesItem();
				}
				// Runs for both the reply and the no-times case. With a count of 5 the reply is
				// added and 4 is saved; with 0 the no-times item is added and the guard in
				// deductRemainderTimes keeps the count at 0.
				deductRemainderTimes();
				mAskListAdapter.notifyDataSetChanged();
				mListView.setSelection(mAskListAdapter.getCount() - 1);
				break;
			case 0:		//请求失败
				ToastUtil.showToast(R.string.request_failed);
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * Clears the whole history behind a progress dialog and then rebuilds the list with only the
	 * greeting.
	 */
	class ClearTask extends AsyncTask<Void, Void, Integer>{
		ProgressDialog pd = null;
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(AskActivity.this, null,
    				getResources().getString(R.string.clearing));
    		// Cancelling only dismisses the dialog; the task keeps running and still clears the
    		// history.
    		pd.setCancelable(true);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret = 0;	//0：清除失败，1：正常
			try {
				// Keeps the progress dialog visible for about a second; an interruption is only
				// logged, and the clear still runs.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ret = mOperator.clearAskHistory();
			return ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(pd != null && pd.isShowing()){
				pd.dismiss();
			}
			switch(result){
			case 0:		//清除失败
				ToastUtil.showToast(R.string.clear_failed);
				break;
			case 1:		//正常
				// The rebuilt greeting always uses the count-bearing text, even when first-ask
				// mode is still set. If the count is 0, the no-times item is added right after it.
				mAskListAdapter.clear();
				String content = String.format(getResources().getString(R.string.default_content_in_ask_activity2), 
						getRemainderTimes());
				AskInfo preAskInfo = new AskInfo(content, "", AskInfo.TYPE_ANSWER);
				mAskListAdapter.addItem(preAskInfo);
				if(getRemainderTimes() == 0){
					addNoTimesItem();
				}
				mAskListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 初始化并设置资源
	 */
	private void initAndSetRes(){
		//设置标题栏背景
		int topbar_res = ThemeManager.getColor(this, R.color.bg_color_top);
		findViewById(R.id.rlTopBar).setBackgroundColor(topbar_res);
		
		//设置activity的背景
		int gloabl_bg = ThemeManager.getColor(this, R.color.gloabl_bg);
		findViewById(R.id.bg_activity_ask).setBackgroundColor(gloabl_bg);
		
		//设置主标题下方的分隔线背景
		int title_divide_res = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.divide_topbar);
		findViewById(R.id.divide_topbar).setBackgroundResource(title_divide_res);
		
		//设置标题颜色
		int title_text_color = ThemeManager.getColor(this, R.color.page_title_text_color);
		((TextView)findViewById(R.id.title)).setTextColor(title_text_color);
		
		((TextView)findViewById(R.id.tvClear)).setTextColor(title_text_color);
		
		// The back and clear listeners are also attached here, so onCreate depends on this call
		// for them, and each theme change reattaches the same listeners.
		View backBtn = findViewById(R.id.title_container_left);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setImageResource(ThemeManager.getDrawableRes(getBaseContext(), R.drawable.icon_goback_white));
		backBtn.setOnClickListener(this);
		
		View clearView = findViewById(R.id.llClear);
		clearView.setOnClickListener(this);
	}
	
	/**
	 * 初始化并显示分享对话框
	 */
	private void initAndShowShareDialog(){
		// A new dialog is built on every tap, so the share info and both listeners are set again
		// each time.
		mShareDialog = new ShareDialog(this);
		ShareInfo shareInfo = new ShareInfo(getString(R.string.app_name), 
				getString(R.string.ask_share_text), 
				getString(R.string.wengu_share_url), 
				getString(R.string.wengu_share_url), 
				getString(R.string.wengu_share_url), 
				getString(R.string.wengu_share_url), 
				getString(R.string.icon_url));
		mShareDialog.setShareInfo(shareInfo);
		ShareDialog.OnShareSuccessListener onShareSuccessListener =  new ShareDialog.OnShareSuccessListener() {
						
			@Override
			public void onSuccess(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2, boolean isWeiXinShare) {
				addRemainderTimes();
				// addRemainderTimes runs for every successful share; only the toast depends on the
				// callback's last flag.
				if(!isWeiXinShare){
					ToastUtil.showToast(R.string.share_success_and_get_ask_times);
				}
			}
		};
		mShareDialog.setShareSuccessListener(onShareSuccessListener);
		mShareDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = "";
				switch (v.getId()) {
				case R.id.llShareToWXRound:
					id = "gsrd_wgpyq";
					break;
				case R.id.llShareToWX:
					id = "gsrd_wgwxhy";
					break;
				case R.id.llShareToSinaWeibo:
					id = "gsrd_wgxlwb";
					break;
				case R.id.llShareTXWeibo:
					id = "gsrd_wgtxwb";
					break;
				case R.id.llShareToQQZone:
					id = "gsrd_wgqqkj";
					break;
				case R.id.llShareToQQ:
					id = "gsrd_wgqqhy";
					break;
				case R.id.tvCancel:
					id = "gsrd_wgqxfx";
					break;
				}
				// Views outside the switch report an empty event id.
				StatisticalUtil.saveCountToServer(getApplicationContext(), id);
				MobclickAgent.onEvent(getApplicationContext(), id);
			}
		});
		mShareDialog.show();
	}
	
	/**
	 * 获取剩余的问股次数
	 */
	private int getRemainderTimes(){
		// Falls back to DEFAULT_REMAINDER_TIMES when the preference has never been written, and
		// refreshes the cache as a side effect.
		mRemainderTimes = SPConfig.getIntSPValue(this, "hexin_preference", 
				"ask_remainder_times", DEFAULT_REMAINDER_TIMES);
		return mRemainderTimes;
	}
	
	/**
	 * 将实际问股次数减一
	 */
	private void deductRemainderTimes(){
		// The guard keeps the stored count from going below zero; at zero nothing is written.
		if(mRemainderTimes > 0){
			mRemainderTimes--;
			SPConfig.saveIntSPValue(this, "hexin_preference", 
					"ask_remainder_times", mRemainderTimes);
		}
	}
	
	/**
	 * 增加实际问股次数的值
	 */
	private void addRemainderTimes(){
		// This works on the stored count. Adding is skipped when it would pass the cap: 9990 + 30
		// = 10020 exceeds 10000, so nothing changes.
		int remainderTimes = getRemainderTimes() + mAddNum;
		if(remainderTimes <= mUpperLimit){
			mRemainderTimes = remainderTimes;
			SPConfig.saveIntSPValue(this, "hexin_preference", 
					"ask_remainder_times", mRemainderTimes);
		}
	}
	
	/**
	 * 显示清除历史记录确认对话框
	 */
	private void showClearConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.confirm_clear_ask_history));
		
		// The labels are placed on opposite buttons: the positive button shows cancel and only
		// closes the dialog, while the negative button shows confirm and starts ClearTask.
		builder.setPositiveButton(getResources().getString(R.string.cancel), null);
		builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				new ClearTask().execute();
				StatisticalUtil.saveCountToServer(AskActivity.this, "gsrd_wgqk");
				MobclickAgent.onEvent(AskActivity.this, "gsrd_wgqk");
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 问股次数为0的情况下在List最后添加的Item
	 */
	private void addNoTimesItem(){
		// An empty-content item of TYPE_NO_ASK_TIME marks the end of the list when no questions
		// are left.
		AskInfo askInfo = new AskInfo("", mDateString, AskInfo.TYPE_NO_ASK_TIME);
		mAskListAdapter.addItem(askInfo);
	}

	@Override
	public void notifyThemeChanged() {
		initAndSetRes();
		// The null check covers callbacks that arrive before onCreate has created the adapter;
		// redrawing lets list items pick up the new theme.
		if(mAskListAdapter != null){
			mAskListAdapter.notifyDataSetChanged();
		}
	}
}
