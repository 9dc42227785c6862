/*
 * A side panel that, once inflated, themes its title bar, settings and collection buttons and
 * list. It then reads the slide entries on a worker thread and passes them to the UI thread
 * through a Handler. SlideAdapter draws each entry with a cached or downloaded icon, and falls
 * back to a bundled drawable chosen by the entry's name. Icon download requests carry the same
 * Handler and an update code so the list can be redrawn. Taps open settings, collections, a native
 * list or a web page, and theme changes re-apply every colour and drawable.
 */
package com.evtanix.stocknews.slide.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.stocknews.BrowserActivity;
import com.evtanix.stocknews.CollectionActivity;
import com.evtanix.stocknews.R;
import com.evtanix.stocknews.SettingActivity;
import com.evtanix.stocknews.TemplateListActivity;
import com.evtanix.stocknews.cache.BitmapCacheManager;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.SlideItemInfo;
import com.evtanix.stocknews.slide.SlideContentBiz;
import com.evtanix.stocknews.slide.ViewCreatorFactory;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.Log;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SlideContentView extends LinearLayout implements Handler.Callback,
		View.OnClickListener, AdapterView.OnItemClickListener,OnThemeChangeListener {
    public static final String TAG = "SlideContentView";
	/**
	 * Message codes handled in handleMessage: the first delivers the parsed entry list, the second
	 * only asks the list to redraw.
	 */
	private static final int WHAT_READ_DATA = 0;
	private static final int WHAT_UPDATE_BITMAP = 1;
	//各个控件引用
	private ListView slideContentListView;
	private ImageView settingIv;
	private ImageView collectIv;
	private View slide_title_bg;
	private SlideAdapter slideAdapter;
	//其他引用
	private SlideContentBiz slideContentBiz;
	private Handler handler;
	/**
	 * Keyed by the localised display names, so an entry falls back to its bundled icon only if its
	 * name matches one of these strings exactly.
	 */
	private HashMap<String, Integer> initResMapping = new HashMap<String, Integer>();
	/**
	 * Used when an entry's name is not in initResMapping.
	 */
	private int defaultRes = R.drawable.ngzz;
	
	/**
	 * All setup lives in onFinishInflate, which runs only after XML inflation, so a view built in
	 * code with this constructor has no list, handler or listeners.
	 */
	public SlideContentView(Context context) {
		super(context);
	}
	
	public SlideContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * 根据string里面的资源找到对应的默认资源re
	 */
	private void initDefaultRes(){
		initResMapping.put(getResources().getString(R.string.ngzz), R.drawable.ngzz);
		initResMapping.put(getResources().getString(R.string.jcnc), R.drawable.jcnc);
		initResMapping.put(getResources().getString(R.string.gspt), R.drawable.gspt);
		initResMapping.put(getResources().getString(R.string.dxbd), R.drawable.dxbd);
		initResMapping.put(getResources().getString(R.string.lhb), R.drawable.lhb);
		initResMapping.put(getResources().getString(R.string.tzrl), R.drawable.tzrl);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 初始化
		initDefaultRes();
		
		// These views must be found before initViewAndResource, which themes each of them.
		slide_title_bg = findViewById(R.id.slidepage_title);
		settingIv = (ImageView) findViewById(R.id.setting);
		settingIv.setScaleType(ImageView.ScaleType.FIT_XY);
		collectIv = (ImageView) findViewById(R.id.collect);
		collectIv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		slideContentListView = (ListView) findViewById(R.id.slide_content_list);
		slideAdapter = new SlideAdapter();
		slideContentListView.setAdapter(slideAdapter);
		// 设置资源
		initViewAndResource();
		
		// 添加监听器
		settingIv.setOnClickListener(this);
		collectIv.setOnClickListener(this);
		slideContentListView.setOnItemClickListener(this);
		slideContentBiz = new SlideContentBiz();
		// The Handler binds to the looper of the thread running onFinishInflate, normally the UI
		// thread, so handleMessage updates the adapter there. The biz object and the handler must
		// both exist before the reader thread starts below, because the runnable uses them.
		handler = new Handler(this);
		
		//添加主题更换的监听器
		ThemeManager.addThemeChangeListener(this);
		// 读取数据
		new Thread(runnable).start();
	}
	
	private void initViewAndResource(){
	    //初始化颜色和drawable
		// 设置背景
		int bgColor = ThemeManager.getColor(getContext(), R.color.bg_slide);
		// The panel and its title area share one themed colour.
		setBackgroundColor(bgColor);
		
		//设置标题区域背景颜色和分割线背景颜色
		slide_title_bg.setBackgroundColor(bgColor);
		
		int settingRes = ThemeManager.getDrawableRes(getContext(), R.drawable.bg_set);
		settingIv.setBackgroundResource(settingRes);
	    
	    int collectRes = ThemeManager.getDrawableRes(getContext(), R.drawable.bg_collect);
	    collectIv.setBackgroundResource(collectRes);
	    
	    
		int title_divide_color = ThemeManager.getColor(getContext(), R.color.title_slide_divide);
		findViewById(R.id.title_divide).setBackgroundColor(title_divide_color);
		int devide_color = ThemeManager.getColor(getContext(), R.color.slide_list_devide);
		
		slideContentListView.setDivider(new ColorDrawable(devide_color));
		// This must follow setDivider, which resets the height from the drawable's intrinsic
		// height; it keeps a 1px divider in the themed colour.
		slideContentListView.setDividerHeight(1);
	}
	
	/**
	 * 子线程读取左侧列表的数据
	 */
	public Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// This runs on the worker thread; file reading and parsing stay off the UI thread, and
			// only the finished list crosses back in a message.
			List<SlideItemInfo> itemInfos = slideContentBiz
					.getSlideInfos(getContext());
			// With SlideContentBiz as shown, a null result means the context was missing, or the
			// parser returned null.
			if (itemInfos != null) {
				Message msg = Message.obtain();
				msg.what = WHAT_READ_DATA;
				msg.obj = itemInfos;
				handler.sendMessage(msg);
			} else {
				Log.e(TAG, "Failed to get Slide info!");
			}

		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		if(msg!=null){
			switch (msg.what) {
			case WHAT_READ_DATA:
				// The adapter's list is replaced only on the UI thread, so getView and getItemInfo
				// never see it change mid-bind.
				if(msg.obj!=null){
					@SuppressWarnings("unchecked")
					List<SlideItemInfo> data = (List<SlideItemInfo>)msg.obj;
					slideAdapter.setData(data);
					slideAdapter.notifyDataSetChanged();
				}
				break;
			// Sent with the handler passed in each icon download request; a redraw makes getView
			// ask the cache for the icon again.
			case WHAT_UPDATE_BITMAP:
				if(slideAdapter != null){
					slideAdapter.notifyDataSetChanged();
				}				
				break;
			default:
				break;
			}
		}
		
		// Returning false lets the Handler also call its own handleMessage, which for a plain
		// Handler does nothing.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:// 设置按钮
			// The cast to Activity below needs this view to have been inflated with an Activity
			// context, or a ClassCastException is thrown.
			Intent intent = new Intent(getContext(), SettingActivity.class);
			getContext().startActivity(intent);
			((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
			UmsAgent.onEvent(getContext(), "gsrd_shezhi");
			StatisticalUtil.saveCountToServer(getContext(), "gsrd_shezhi");
			MobclickAgent.onEvent(getContext(), "ClickSetting");
			break;
		case R.id.collect:
			Intent collectIntent = new Intent(getContext(),
					CollectionActivity.class);
			getContext().startActivity(collectIntent);
			((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
			UmsAgent.onEvent(getContext(), "gsrd_wdsc");
			StatisticalUtil.saveCountToServer(getContext(), "gsrd_wdsc");
			MobclickAgent.onEvent(getContext(), "gsrd_wdsc");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returns null when the adapter has no data yet or the position is past the end, and the
		// tap is then only logged.
		SlideItemInfo info = getItemInfo(position);
		if(info != null){
			String eventId = info.getStatId();
			UmsAgent.onEvent(getContext(), eventId);
			StatisticalUtil.saveCountToServer(getContext(), eventId);
			// Statistics are recorded before the network check, so taps made offline are still
			// counted.
			if(HttpUtil.isNetworkConnected(getContext())){
				jumpToPage(info);
			}else{
				ToastUtil.showToast(R.string.no_net);
			}
		}else{
			Log.e(TAG,"onItemClick():info is null");
		}
	}
	/* (non-Javadoc)
	 * @see com.evtanix.stocknews.common.theme.OnThemeChangeListener#notifyThemeChanged()
	 */
	@Override
	public void notifyThemeChanged() {
		// 重新设置控件的颜色和drawable资源
		initViewAndResource();
		//重新加载listview上的资源
		if(slideAdapter != null){
			// Rebinding rows re-applies row backgrounds and the theme transform on icons, which
			// initViewAndResource does not cover.
			slideAdapter.notifyDataSetChanged();
		}
	}
	private SlideItemInfo getItemInfo(int position){
		if(slideAdapter != null){
			List<SlideItemInfo> itemInfos = slideAdapter.getData();
			// A position at or past the list size yields null instead of an
			// IndexOutOfBoundsException.
			if(itemInfos!= null && itemInfos.size()>position){
				return itemInfos.get(position);
			}
		}else{
			Log.e(TAG, "getItemInfo():slideAdapter is null");
		}
		return null;
	}
	
    private void jumpToPage(SlideItemInfo info) {
        if (info != null) {
            final int viewType = info.getViewType();
            // NGZZ and GSPT open TemplateListActivity with the type, so that screen can ask
            // ViewCreatorFactory for the matching row creator. Types 0 and 5 have no row creator
            // and open the url in BrowserActivity instead. Any other type does nothing.
            switch (viewType) {
                case ViewCreatorFactory.NGZZ:
                case ViewCreatorFactory.GSPT: {
                    Intent intent = new Intent(getContext(), TemplateListActivity.class);
                    intent.putExtra("viewType", viewType);
                    intent.putExtra("name", info.getName());
                    intent.putExtra("url", info.getDataUrl());
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(
                            R.anim.slide_in_right, R.anim.cataleptic);
                    break;
                }
                case 0:
                case 5: {
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("name", info.getName());
                    intent.putExtra("url", info.getDataUrl());
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(
                            R.anim.slide_in_right, R.anim.cataleptic);
                    break;
                }
                default:
                    break;
            }
        }
    }
	 public class SlideAdapter extends BaseAdapter {
		 
		 /**
		  * Built once when the adapter is created in onFinishInflate, from the context's cache
		  * directory.
		  */
		 private String IMG_CACHE_FOLDER = getContext().getCacheDir().getAbsolutePath()+ File.separator + "img" + File.separator;
		 
		/**
		 * Stays null until the first WHAT_READ_DATA message arrives, and is shared with
		 * getItemInfo for tap lookups.
		 */
		private List<SlideItemInfo> data;
		 
		 @Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows until the worker thread
			// delivers data.
			return data == null? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.item_slide_list, null);
			}
            // The row background is set on every bind instead of once at inflation, so recycled
            // rows pick up theme changes.
            int bgRes = ThemeManager.getDrawableRes(getContext(), R.drawable.bg_slide);
            view.setBackgroundResource(bgRes);
			ImageView slImage = (ImageView) view
					.findViewById(R.id.slide_item_image);
			TextView slTextView = (TextView) view
					.findViewById(R.id.slide_item_name);

			if (data != null) {
				SlideItemInfo itemInfo = data.get(position);
				//设置名字
				slTextView.setText(itemInfo.getName());
				
				//设置图片
				String fileAbsolutePath = IMG_CACHE_FOLDER + File.separator + itemInfo.getCacheImgName();
				// isSavetoCache is true, and the update code is WHAT_UPDATE_BITMAP, handled in
				// handleMessage.
				BitmapCacheManager.BitmapDownloadObj downloadObj = getBitmapDownloadObj(handler, true,WHAT_UPDATE_BITMAP,itemInfo.getIconUrl());
				Bitmap bitmap = BitmapCacheManager.getInstance().getBitmap(0,fileAbsolutePath,downloadObj);
				Log.i(TAG, "getView():position="+position+", fileAbsolutePath="+fileAbsolutePath+", bitmap="+bitmap);
				// A null bitmap means the icon is not available yet, so a bundled drawable is
				// shown until a later redraw finds it.
				if(bitmap != null){
                   bitmap = ThemeManager.getTransformedBitmap(bitmap);
					slImage.setImageBitmap(bitmap);
				}else{
					//使用本地的默认资源
					Integer res = initResMapping.get(itemInfo.getName());
					// Example: an entry whose name equals the text of R.string.lhb gets
					// R.drawable.lhb, and an unmatched name gets R.drawable.ngzz.
					res = res == null? defaultRes : res;
                    slImage.setImageBitmap(ThemeManager.getTransformedBitmap(getContext(), res));
				}
			}
			return view;
		}
		public List<SlideItemInfo> getData() {
			return data;
		}
		public void setData(List<SlideItemInfo> data) {
			this.data = data;
		}
		/**
		 * Packs the handler, cache flag, message code and icon url into the request object that
		 * BitmapCacheManager.getBitmap receives.
		 */
		public BitmapCacheManager.BitmapDownloadObj getBitmapDownloadObj(Handler handler,boolean isSavetoCache,int what,String url)
		{
			BitmapCacheManager.BitmapDownloadObj downloadObj = new BitmapCacheManager.BitmapDownloadObj();
			downloadObj.handler = handler;
			downloadObj.isSavetoCache = isSavetoCache;
			downloadObj.msgWhat = what;
			downloadObj.url = url;
			return downloadObj;
		}

	}
}
