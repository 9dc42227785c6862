/*
 * Lets the user choose and order a list of FrameInfo items across two draggable grids. The top
 * grid holds the saved items from DBOperator, and the bottom grid holds the offered items that are
 * not saved. The offered items come from a cached JSON file or, if that is missing, from a network
 * request. Tapping an item moves it to the other grid, and dragging reorders the top grid. The
 * complete button writes the top list back through initFrame. The request runs on a pool thread
 * and reports back through a Handler, which onDestroy nulls so that late results are dropped.
 */
package com.evtanix.stocknews;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.DraggableGridView;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameSetActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{
	/**
	 * Row cap for the saved grid: isHaveFrameFull reports full when the child count equals
	 * MAX_LINE times the column count, e.g. 18 with 3 columns.
	 */
	private static final int MAX_LINE = 6;
	/**
	 * Message codes posted by requestFrameInfosTask, read in handleMessage and purged in
	 * onDestroy.
	 */
	private static final int REQUEST_FAILED = -1;
	private static final int REQUEST_SUCCESS = 0;
	/**
	 * Saved items in display order; index i must match child i of mHaveDraggableGridView, because
	 * the click and drag handlers edit both by the same position.
	 */
	private ArrayList<FrameInfo> mHaveFrameInfos = null;
	private ArrayList<FrameInfo> mRequestFrameInfos = null;
	/**
	 * Offered but unsaved items, index-aligned with the children of mNotHaveDraggableGridView in
	 * the same way.
	 */
	private ArrayList<FrameInfo> mNotHaveFrameInfos = null;
	private DraggableGridView mHaveDraggableGridView;
	private DraggableGridView mNotHaveDraggableGridView;
	private ProgressDialog mProgressDialog = null;
	private Handler mHandler = new Handler(this);
	private DBOperator mOperator;
	/**
	 * One shared params object; each size update changes only its height and reapplies it.
	 */
	private LinearLayout.LayoutParams mLParams = null;	//高度要求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame_set);
		mNotHaveFrameInfos = new ArrayList<FrameInfo>();
		mLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		initDraggableGridView();
		
		// Must run before initRequstFrame, which filters against mHaveFrameInfos, and it also
		// creates mOperator, which onClick uses.
		initExistFrame();
		// A readable cache file replaces the network request completely; only a null read triggers
		// loadFrameInfoFromNet.
		File file = new File(this.getCacheDir(), "framedata.txt");
		String cacheData = CommonUtil.readStringCache(file);
		if(cacheData != null){
			mRequestFrameInfos = JSONParse.transToFrameInfoList(cacheData);
			initRequstFrame();
		}else{
			loadFrameInfoFromNet();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		SPConfig.saveIntSPValue(this, "hexin_preference", "fromBack", 0);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this exit animation replaces the default one.
		overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		// Once the handler is nulled, requestFrameInfosTask sees null and drops its message
		// instead of touching views after destroy.
		if(mHandler != null){
			mHandler.removeMessages(REQUEST_SUCCESS);
			mHandler.removeMessages(REQUEST_FAILED);
			mHandler = null;
		}
		// Clears each tile's bitmap and removes all children of both grids.
		recycleBitmapInDraggableView(mHaveDraggableGridView);
		recycleBitmapInDraggableView(mNotHaveDraggableGridView);
		super.onDestroy();
	}

	@Override
	public void initResource() {
		int titleTextColor = ThemeManager.getColor(getBaseContext(), R.color.page_title_text_color);
		int titleRes = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.bg_topbar);
		int globalColor = ThemeManager.getColor(this, R.color.gloabl_bg);
		findViewById(R.id.bg_activity_frame_set).setBackgroundColor(globalColor);
		findViewById(R.id.bg_title).setBackgroundResource(titleRes);
		((TextView)findViewById(R.id.title)).setTextColor(titleTextColor);
		int title_divide_res= ThemeManager.getDrawableRes(getBaseContext(),R.drawable.divide_topbar);
		findViewById(R.id.ivTopbarDivide).setBackgroundResource(title_divide_res);
		int completeRes = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.bg_transparent_and_pressed);
		// The complete button gets its click listener here, not in onCreate.
		View completeView = findViewById(R.id.bComplete);
		completeView.setBackgroundResource(completeRes);
		completeView.setOnClickListener(this);
		((TextView)findViewById(R.id.tvComplete)).setTextColor(titleTextColor);
		TextView hintTextView = (TextView)findViewById(R.id.tvHint);
		hintTextView.setTextColor(ThemeManager.getColor(getBaseContext(), R.color.text_frame_set_hint));
		hintTextView.setBackgroundResource(ThemeManager.getDrawableRes(getBaseContext(), R.drawable.shape_rect_frame_set_hint));
		findViewById(R.id.ivTriangle).setBackgroundResource(ThemeManager.getDrawableRes(getBaseContext(), R.drawable.triangle));
	}

	@Override
	public void notifyThemeChanged() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bComplete:
			// Saves the top list in its current order; RESULT_OK then tells the caller that the
			// set may have changed.
			mOperator.initFrame(mHaveFrameInfos);
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is dismissed for either outcome, before the result is handled.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		
		switch (msg.what) {
		case REQUEST_FAILED:
			ToastUtil.showToast(R.string.failed_to_link_service);
			break;
		case REQUEST_SUCCESS:
			// A null parse result adds nothing to the bottom grid and shows no toast.
			if(msg.obj != null){
				mRequestFrameInfos = (ArrayList<FrameInfo>) msg.obj;
				initRequstFrame();
			}
			break;
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * Runs on a pool thread: it GETs frame_url and parses the reply into a list. A null reply or
	 * any exception becomes REQUEST_FAILED.
	 */
	private Runnable requestFrameInfosTask = new Runnable() {
		
		public void run() {
			Message msg = Message.obtain();
			try {
				String ret = HttpUtil.getRequest(getString(R.string.frame_url));
				if(ret != null){
					msg.what = REQUEST_SUCCESS;
					msg.obj = JSONParse.transToFrameInfoList(ret);
				}else{
					msg.what = REQUEST_FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = REQUEST_FAILED;
			}finally{
				//页面可能已销毁，此时handler为null
				Handler handler = mHandler;
				if(handler != null){
					handler.sendMessage(msg);
				}
			}
		}
	};
	
	private void initDraggableGridView() {
		mHaveDraggableGridView = (DraggableGridView) findViewById(R.id.dgvHave);
		// The top grid never scrolls; it grows through updateHaveDraggableGridViewSize instead.
		// The bottom grid cannot be dragged, so only taps move items out of it.
		mHaveDraggableGridView.setScrollable(false);
		mNotHaveDraggableGridView = (DraggableGridView) findViewById(R.id.dgvNotHave);
		mNotHaveDraggableGridView.setDraggable(false);
		mHaveDraggableGridView.setOnRearrangeListener(new DraggableGridView.OnRearrangeListener() {
			
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Remove and then insert mirrors the grid's move, e.g. [A,B,C] with old 0 and new
				// 2 gives [B,C,A].
				FrameInfo frameInfo = mHaveFrameInfos.remove(oldIndex);
    	    	mHaveFrameInfos.add(newIndex, frameInfo);
    	    	sendStatistics();
			}
		});
		mHaveDraggableGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    	
    	    	@Override
    	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    		// Position 0 is the item drawn in special colours and cannot be tapped away.
    	    		// Other items are appended to the end of the bottom grid and drawn in normal
    	    		// colours.
    	    		if(0 != position){
    	    			mHaveDraggableGridView.removeViewAt(position);
        	    		FrameInfo frameInfo = mHaveFrameInfos.remove(position);	
        	    		mNotHaveFrameInfos.add(frameInfo);
        	    		mNotHaveDraggableGridView.addView(
        	    				getFrameView(frameInfo.getName(), false));
        	    		updateHaveDraggableGridViewSize();
        	    		sendStatistics();
    	    		}
    	    	}
    	    });
    	    
    	    mNotHaveDraggableGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Adding is refused once the top grid is full; otherwise the item is appended
					// to the end of the top grid.
					if(isHaveFrameFull()){
						ToastUtil.showToast(R.string.already_full);
					}else{
						mNotHaveDraggableGridView.removeViewAt(position);
	    	    		FrameInfo frameInfo = mNotHaveFrameInfos.remove(position);	
	    	    		mHaveFrameInfos.add(frameInfo);
	    	    		mHaveDraggableGridView.addView(
	    	    				getFrameView(frameInfo.getName(), false));
	    	    		updateHaveDraggableGridViewSize();
	    	    		sendStatistics();
					}
					
				}
			});
	}
	
	private boolean isHaveFrameFull(){
		int childNum = mHaveDraggableGridView.getChildCount();
		int colCount = mHaveDraggableGridView.getColCount();
		// With 3 columns, 18 children gives 18/3 = 6 and remainder 0, so the grid is full; 17
		// gives 5, so it is not.
		if(MAX_LINE == childNum/colCount && childNum%colCount == 0){
			return true;
		}else{
			return false;
		}
	}
	
	private void updateHaveDraggableGridViewSize() {
		// The height is reset only when the grid reports that a row must be added or removed,
		// using the height it computes.
		if(mHaveDraggableGridView != null && 
				(mHaveDraggableGridView.isNeedNewline() || mHaveDraggableGridView.isNeedMinusline())){
			int height = mHaveDraggableGridView.getNecessaryHeight();
			mLParams.height = height;
			mHaveDraggableGridView.setLayoutParams(mLParams);
		}
	}
	
	/**
	 * This overload takes the child count explicitly, so initExistFrame can size the grid before
	 * any child is added.
	 */
	private void updateHaveDraggableGridViewSize(int childNum) {
		if(mHaveDraggableGridView != null && 
				(mHaveDraggableGridView.isNeedNewline() || mHaveDraggableGridView.isNeedMinusline())){
			int height = mHaveDraggableGridView.getNecessaryHeight(childNum);
			mLParams.height = height;
			mHaveDraggableGridView.setLayoutParams(mLParams);
		}
	}
	
	private void initExistFrame() {
		mOperator = new DBOperator(this);
		// size() is read right away, so queryFrame must return a list.
		mHaveFrameInfos = mOperator.queryFrame();
		updateHaveDraggableGridViewSize(mHaveFrameInfos.size());
		// Index 0 is special, so the first saved item is drawn in special colours.
		setData(mHaveDraggableGridView, mHaveFrameInfos, 0);
	}
	
	private void initRequstFrame() {
		// Each requested item whose id matches no saved id goes to the bottom list, in request
		// order; e.g. request ids [1,2,3] and saved ids [2] give [1,3]. getId is called on request
		// items, so their ids must be non-null.
		int requestSize = mRequestFrameInfos.size();
		int haveSize = mHaveFrameInfos.size();
		for(int i=0; i<requestSize; i++){
			int j = 0;
			for(j=0; j<haveSize; j++){
				if(mRequestFrameInfos.get(i).getId().equals(mHaveFrameInfos.get(j).getId())){
					break;
				}
			}
			
			// j reaches haveSize only when the inner scan found no matching id.
			if(j>=haveSize){
				mNotHaveFrameInfos.add(mRequestFrameInfos.get(i));
			}
		}
		// -1 matches no index, so every offered item is drawn normally.
		setData(mNotHaveDraggableGridView, mNotHaveFrameInfos, -1);
	}
	
	/**
	 * Appends one tile per item in list order; only the item at specialFrameIndex gets the special
	 * colours.
	 */
	private void setData(DraggableGridView draggableGridView, List<FrameInfo> infos, int specialFrameIndex) {
		int frameNum = infos.size();
		for(int i=0; i<frameNum; i++){
			FrameInfo frameInfo = infos.get(i);
	    	if(i == specialFrameIndex){
	    		draggableGridView.addView(getFrameView(frameInfo.getName(), true));
	    	}else{
	    		draggableGridView.addView(getFrameView(frameInfo.getName(), false));
	    	}
		}
	}
	
	/**
	 * Draws a 100x50 RGB_565 tile: a themed background, a rounded outline with 3 px radii, and the
	 * name in 18 px text. The text uses special or normal colours.
	 */
	private View getFrameView(String name, boolean isSpecial) {
		int width = 100;
		int height = 50;
		Context context = getBaseContext();
		ImageView imageView = new ImageView(this);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(ThemeManager.getColor(context, R.color.bg_frame_set));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int frameTextColor;
		int edgingColor;
		if(isSpecial){
			frameTextColor = ThemeManager.getColor(context, R.color.text_frame_set_special);
			edgingColor = ThemeManager.getColor(context, R.color.frame_set_edging_special);
		}else{
			frameTextColor = ThemeManager.getColor(this, R.color.text_frame_set_normal);
			edgingColor = ThemeManager.getColor(context, R.color.frame_set_edging_normal);
		}
		
		paint.setColor(edgingColor);
		paint.setStyle(Paint.Style.STROKE);
		RectF rectF = new RectF(0f, 0f, width, height);
		canvas.drawRoundRect(rectF, 3f, 3f, paint);
		paint.setColor(frameTextColor);
		paint.setStyle(Paint.Style.FILL); 
		paint.setTextSize(18f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The x value is width/2 = 50 and the text is centre-aligned, so it is centred
		// horizontally; y = 30 is the baseline.
		canvas.drawText(name, width/2, 30f, paint);
		imageView.setImageBitmap(bmp);
		
		return imageView;
	}
	
	private void loadFrameInfoFromNet() {
		// Cancelling the dialog finishes the activity. The request keeps running, but its result
		// is dropped once onDestroy nulls the handler.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.linking));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				FrameSetActivity.this.finish();
			}
		});
		
		HexinThreadPool.getThreadPool().execute(requestFrameInfosTask);
	}
	
	private void recycleBitmapInDraggableView(DraggableGridView draggableGridView){
		if(draggableGridView != null){
			int countSize = draggableGridView.getChildCount();
			for(int i=0; i<countSize; i++){
				View childView = draggableGridView.getChildAt(i);
				if(childView instanceof ImageView){
					((ImageView) childView).setImageBitmap(null);
				}
			}
			draggableGridView.removeAllViews();
		}else{
			return;
		}
	}
	
	/**
	 * Logs the same event id both to UmsAgent and to StatisticalUtil after every move or reorder.
	 */
	private void sendStatistics(){
		UmsAgent.onEvent(this, "gsrd_dyyh");
		StatisticalUtil.saveCountToServer(this, "gsrd_dyyh");
	}
	
}
