/*
 * Runs the app's main screen: a two-page ViewPager of news views built from the first two frame
 * rows in the local database, a tab bar kept in step with the pager, and a left sliding menu
 * attached to the content. Push launches are sent on to NewsDetailActivity, and lifecycle
 * callbacks pass resume and destroy to the news views and record show and exit statistics. Menu
 * open and close, and vertical swipes, slide a subscribe button off and back on screen by offsetY.
 * When started with the survey flag, a background task posts the saved column ids and then adds
 * any missing ones to the user's subscription table.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.evtanix.stocknews.adapter.JrtjNewsListAdapter;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.entity.FrameInfo;
import com.evtanix.stocknews.listener.HexinUpdateListener;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.slide.view.SlideMenuView;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.DateUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.ListTypeView;
import com.evtanix.stocknews.view.NewsView;
import com.evtanix.stocknews.view.RedianjuejinView;
import com.evtanix.stocknews.view.TwoTabsSlideBar;
import com.evtanix.stocknews.view.WebViewTypeView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.wbtech.ums.UmsAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, OnThemeChangeListener, CordovaInterface,
        JrtjNewsListAdapter.PopDismissListener {
    /**
     * Event-name prefixes: TUIJIAN is used for page 0 and _7X24 for the other page, both in
     * onResume and in onPageSelected.
     */
    private static final String _7X24 = "hour";
    private static final String TUIJIAN = "tuijian";
	public static final int REQUEST_CODE_ADD_FRAME = 100;
	private static final String ERR_CODE = "errcode";

	private static final int WHAT_QUESTION_FINISHED = 10;

	/**
	 * initViewPager reads tagList indices 0 and 1 only, so queryFrame must return at least two
	 * rows or get throws; ViewPagerLisener also treats position 1 as the last page.
	 */
	private static final int TAG_NUM = 2;

	private static final String TAG = "MainActivity";

	private DBOperator operator = null;

	private List<FrameInfo> tagList = null;

	private TwoTabsSlideBar slidingBar;

	private ViewPager viewPager = null;

	private ImageView ivIndicatorYellow = null;

	private List<NewsView> newsViews;

	private SlidingMenu slidingMenu = null;

	private Timer timer = null;

	private TimerTask timerTask = null;

	private boolean isExit = false;

	/**
	 * Result codes read by RequestPreSub.onPostExecute alongside the unnamed -1 for a parsed
	 * reply.
	 */
	private static final int RES_CODE_ERR = 0;
	private static final int RES_CODE_FAIL = -2;

	/**
	 * Used both to write and to parse the saved tsml_click_time, so the stored text always has the
	 * pattern of DateUtil format 0.
	 */
	private SimpleDateFormat sdf = null;

	/**
	 * Handed out through CordovaInterface.getThreadPool.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	private ImageView ivToDingyue = null;

	/**
	 * Recomputed by initOffsetY in onCreate and on every touch while the menu is closed; both
	 * slide animations move the button by exactly this many pixels.
	 */
	private int offsetY; //iv距离屏幕底部的高度

	/**
	 * Y of the last ACTION_DOWN, the reference point for swipe distances in dispatchTouchEvent.
	 */
	private float downY = 0;

	/**
	 * Comma-separated column ids, written by RequestPreSub on its worker thread and read later on
	 * the main thread by insertPreSubColumnsIntoMySubList.
	 */
	String preSubListIds;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;

	/**
	 * Order matters: initComponent assigns ivToDingyue in initIndicatorYellow, so initOffsetY must
	 * come after it. RequestPreSub starts before the layout exists, but its onPostExecute is
	 * queued on this main thread and so cannot run until onCreate has returned and initTagbar has
	 * set operator.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmsAgent.postClientData(this);

		Intent intent = getIntent();
		//如果是从推送进入的
		if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("push")) {
			// The launching intent, extras included, is retargeted to NewsDetailActivity; this
			// activity still finishes its own setup underneath the detail screen.
			intent.setClass(this, NewsDetailActivity.class);
			startActivity(intent);
			//UMS 统计点击推送条目次数
			UmsAgent.onEvent(this, "gsrd_push");
			String notificationID = intent.getStringExtra("notification_id");
			if (notificationID!=null) {
				// The push-show network event is saved only when the push carried a
				// notification_id extra.
				StatisticalUtil.saveNetWorkAct2Razor(this, "push.show", null, notificationID);
			}

		}
		//是否需要去订阅问卷调查的推荐列表
		isNeed2SubLists = intent.getBooleanExtra("is_need_sub_lists", false);
		if (isNeed2SubLists) {
			new RequestPreSub().execute();
		}
		setContentView(R.layout.activity_main);
		sdf = DateUtil.getSimpleDateFormat(0);
		initUpdateSet();
		// 初始化各组件
		initComponent();

		// Must follow initComponent, which is where ivToDingyue is found.
		initOffsetY();
		// Matched by removeThemeChangeListener in onDestroy; while registered, notifyThemeChanged
		// re-applies theme colors.
		ThemeManager.addThemeChangeListener(this);
	}

	/**
	 * 1.app在前台app被再次唤醒
	 * 2.对应再次暴露的activity（这里是MainActivity）
	 * 3.跳转到信息详情
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when the activity already exists and gets a new intent; a push is forwarded as in
		// onCreate, but here the click is counted with saveCountToServer rather than a
		// notification id.
		super.onNewIntent(intent);
		if (intent != null && intent.getStringExtra("from") != null &&
				intent.getStringExtra("from").equals("push")) {
			intent.setClass(this, NewsDetailActivity.class);
			startActivity(intent);
			//UMS 统计点击推送条目次数
			UmsAgent.onEvent(this, "gsrd_push");
			StatisticalUtil.saveCountToServer(this, "gsrd_push");
		}
	}

	/**
	 * Set in onCreate from the is_need_sub_lists extra, which defaults to false.
	 */
	boolean isNeed2SubLists = false;

	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
		MobclickAgent.onResume(this);
		int currentItem = viewPager.getCurrentItem();
		// A missing value counts as 1, and onPause writes 1 each time, so after any pause this
		// branch forces an update check and flags the current page to refresh.
		if (SPConfig.getIntSPValue(this, "hexin_preference", "fromBack", 1) == 1) {
			UmengUpdateAgent.forceUpdate(this);
			// The size check keeps the current index inside newsViews.
			if (newsViews != null && newsViews.size() > currentItem) {
				newsViews.get(currentItem).setNeedRefresh(true);

			}
		}
		//navi上传统计
		if (!slidingMenu.isMenuShowing()) {
			// With the menu closed, page 0 reports a TUIJIAN show and any other page an _7X24
			// show; with the menu open, per.show is reported instead.
			if (viewPager.getCurrentItem() == 0) {
				StatisticalUtil.saveUserAct2Razor(this, TUIJIAN + ".show", null, null, "0", null, null, null, null, null);
			} else {
				StatisticalUtil.saveUserAct2Razor(this, _7X24 + ".show", null, null, "0", null, null, null, null, null);
			}
		} else {
			StatisticalUtil.saveUserAct2Razor(this, "per.show", null, null, "0", null, null, null, null, null);
		}
		if (newsViews != null && newsViews.size() > currentItem) {
			newsViews.get(currentItem).onResume();
		}

	}

	@Override
	protected void onPause() {
		// Besides pausing both analytics agents, this stores fromBack = 1, which the next onResume
		// reads.
		super.onPause();
		UmsAgent.onPause(this, "MainActivity");
		MobclickAgent.onPause(this);
		//点击返回
		SPConfig.saveIntSPValue(this, "hexin_preference", "fromBack", 1);
	}

	@Override
	protected void onDestroy() {
		// newsViews is built in onCreate, so it is non-null here; each news view is torn down
		// before the tab bar and the theme listener.
		for (int i = 0, len = newsViews.size(); i < len; i++) {
			newsViews.get(i).onDestory();
		}
		if (slidingBar != null) {
			slidingBar.onDestroy();
		}
		ThemeManager.removeThemeChangeListener(this);
		super.onDestroy();
		// The exit event is saved first, then both static action-rank counters are set back to 1.
		StatisticalUtil.saveNetWorkAct2Razor(this, "exit", null, null);
		// 设置正常序号
		StatisticalUtil.user_action_rank = 1;
		StatisticalUtil.network_action_rank = 1;
	}

	/**
	 * 初始化各组件
	 */
	private void initComponent() {

		timer = new Timer();
		addSlidingMenu();
		// initTagbar must run before initViewPager because it loads tagList, which the pager
		// reads.
		initTagbar();
		initViewPager();
		initIndicatorYellow();
	}

	/**
	 * 初始化黄色indicator
	 */
	private void initIndicatorYellow() {
		ivIndicatorYellow = (ImageView) findViewById(R.id.ivIndicatorYellow);
		// Visible when no click time is saved or the saved one is at least a day old.
		if (isNeedToShowIndicator()) {//判断显示黄色indicator
			ivIndicatorYellow.setVisibility(View.VISIBLE);
		} else {
			ivIndicatorYellow.setVisibility(View.INVISIBLE);
		}
		ivToDingyue = (ImageView) findViewById(R.id.iv_to_dingyue);
		ivToDingyue.setOnClickListener(this);
	}

	/**
	 * 判断是否需要yellow indicator
	 */
	private boolean isNeedToShowIndicator() {
		// No saved time gives true; a saved time with DateUtil.calInterval in unit "d" of zero or
		// less gives false, a positive count gives true; a value sdf cannot parse falls through to
		// false, so the indicator is hidden.
		try {
			boolean isNeed = true;
			String dateStr = SPConfig.getStringSPValue(this, "hexin_preference", "tsml_click_time",
					"");
			if (!"".equals(dateStr)) {
				Date temp = sdf.parse(dateStr);
				long days = DateUtil
						.calInterval(temp, new Date(), "d");
				if (days <= 0){
					isNeed = false;
				} else {
					isNeed = true;
				}
			}
			return isNeed;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置自动更新策略
	 */
	private void initUpdateSet() {
		UmengUpdateAgent.setUpdateAutoPopup(false); // 取消自动提示更新
		// HexinUpdateListener of TYPE_MAIN receives the result of the forceUpdate calls made in
		// onResume, since auto popup is off.
		UmengUpdateAgent.setUpdateListener(HexinUpdateListener.getInstance(this, HexinUpdateListener.TYPE_MAIN));
	}

	/**
	 * 初始化滑动条
	 */
	private void initTagbar() {
		// Also called from onActivityResult, so each call creates a new DBOperator, reloads
		// tagList and sets a fresh tab listener.
		initAndSetRes();
		//1.查数据
		operator = new DBOperator(this);
		//2.添加数据
		tagList = operator.queryFrame();
		slidingBar = (TwoTabsSlideBar) findViewById(R.id.sb1);
		slidingBar.setOnTabClickListener(new TwoTabsSlideBar.OnTabClickListener() {

			@Override
			public void onTabClick(View v, int currentIndex) {
				// Tab 0 logs "hour.tuijian" with "1", tab 1 logs "tuijian.hour" with "2"; moving
				// the pager then triggers onPageSelected, which sets the bar's index back in step.
				if (currentIndex == 0) {
					StatisticalUtil.saveUserAct2Razor(MainActivity.this, _7X24 + "." + TUIJIAN, "1", null, "1", null, null, null, null,
							null);
				} else {
					StatisticalUtil.saveUserAct2Razor(MainActivity.this, TUIJIAN + "." + _7X24, "2", null, "1", null, null, null, null,
							null);
				}
				viewPager.setCurrentItem(currentIndex);
			}
		});
	}

	/**
	 * 获取并设置资源
	 */
	private void initAndSetRes() {
		// Shared with notifyThemeChanged, so a theme switch recolors the title bar, left-menu icon
		// and page background without rebuilding views.
		int titleBgColor = ThemeManager.getColor(getBaseContext(),
				R.color.bg_color_top);
		findViewById(R.id.bg_title).setBackgroundColor(titleBgColor);

		View leftMenu = findViewById(R.id.bLeftMenu);
		leftMenu.setBackgroundResource(ThemeManager.getDrawableRes(
				getBaseContext(), R.drawable.user));
		leftMenu.setOnClickListener(this);


		int globalColor = ThemeManager.getColor(this, R.color.gloabl_bg);
		findViewById(R.id.bg_activity_main).setBackgroundColor(globalColor);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		newsViews = new ArrayList<NewsView>();
		// Each row picks a view class: the one fixed column id gets a RedianjuejinView with this
		// activity as its popup listener, viewType "0" gets a WebViewTypeView, and anything else a
		// ListTypeView.
		for (int i = 0; i < TAG_NUM; ++i) {
			FrameInfo info = tagList.get(i);
			String url = info.getUrl();
			String tagId = info.getId();
			String viewType = info.getViewType();
			String fid = info.getFid();
			String frameId = info.getId();
			//如果是热点掘金栏目
			if ("017b3e563e5f491e9de95eb5f5daf87a".equals(tagId)) {
				RedianjuejinView rdjjView = new RedianjuejinView(this, url, fid);
				rdjjView.setPopWinListener(this);
				newsViews.add(rdjjView);
			} else if (viewType.equals("0")) {

				newsViews.add(new WebViewTypeView(this, url, fid));
			} else {
				newsViews.add(new ListTypeView(this, frameId, url, fid, viewType));
			}
		}

		// Each call installs a new listener and adapter, so ViewPagerLisener's edge and offset
		// state starts over.
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		viewPager.setOnPageChangeListener(new ViewPagerLisener());
		viewPager.setAdapter(new NewsPagerAdapter(newsViews));
	}

	/**
	 * ViewPager适配器
	 */
	class NewsPagerAdapter extends PagerAdapter {

		/**
		 * Holds the same list object the activity keeps in newsViews.
		 */
		private List<NewsView> mNewsViews;

		public NewsPagerAdapter(List<NewsView> newsViews) {
			mNewsViews = newsViews;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mNewsViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mNewsViews.get(position));
		}

		/**
		 * The page object is the NewsView itself, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mNewsViews.get(position));

			return mNewsViews.get(position);
		}

	}

	/**
	 * viewpager条目监听
	 */
	class ViewPagerLisener implements ViewPager.OnPageChangeListener {

		/**
		 * isFirstPage and isLastPage mirror whether page 0 or page 1 is selected; the pager starts
		 * on page 0.
		 */
		boolean isFirstPage = true;
		boolean isLastPage = false;
		int lastOffset = 0;
		/**
		 * True when the latest onPageScrolled reported the same pixel offset as the one before,
		 * meaning the pager did not move between two callbacks.
		 */
		boolean isGoOnSlide = false;
		boolean showLeftMenu = false;
		int mPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Stored so the delayed runnable reads the newest selection: if page 1 and then page 0
			// are selected within a second, both runnables resume page 0.
			mPosition = position;
			slidingBar.setCurrentIndex(position);
			if (position == 1) {
				isLastPage = true;
				isFirstPage = false;
			} else if (position == 0) {
				isLastPage = false;
				isFirstPage = true;
			} else {
				isLastPage = false;
				isFirstPage = false;
			}

			/**
			 * 延迟刷新当前页
			 */
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					newsViews.get(mPosition).onResume();
				}
			}, 1000);

			if (position == 0) {
				StatisticalUtil.saveUserAct2Razor(MainActivity.this, TUIJIAN + ".show", "1", null, "0", null, null, null, null,
						null);
			} else {
				StatisticalUtil.saveUserAct2Razor(MainActivity.this, _7X24 + ".show", "2", null, "0", null, null, null, null, null);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Example: offsets 0 then 0 set isGoOnSlide true; 0 then 120 set it false.
			if (positionOffsetPixels - lastOffset == 0) {
				isGoOnSlide = true;
			} else {
				isGoOnSlide = false;
			}
			lastOffset = positionOffsetPixels;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When a drag settles on page 0 without the pager having moved, the left menu opens,
			// the indicator is dismissed and two events are logged; the last-page case takes no
			// action.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (isLastPage && isGoOnSlide) {

				} else if (isFirstPage && isGoOnSlide) {

					slidingMenu.showMenu();
					dismissIndicatorYellow();
					// 在第一页继续右滑时显示左侧菜单
					StatisticalUtil.saveUserAct2Razor(MainActivity.this, TUIJIAN + ".per", null, null, "2", null, null, null, null,
							null);
					StatisticalUtil.saveUserAct2Razor(MainActivity.this, "per.show", null, null, "2", null, null, null, null, null);
				}
			}
		}
	}

	/**
	 * 添加slidingMenu
	 */
	private void addSlidingMenu() {
		// TOUCHMODE_NONE stops the content from being dragged open, so the menu opens only from
		// bLeftMenu or the first-page drag that ViewPagerLisener detects. The menu takes 4/5 of
		// the window width, e.g. 864 px of 1080. Opening hides the subscribe button and closing
		// brings it back.
		slidingMenu = new SlidingMenu(this);
		//滑动模式
		slidingMenu.setMode(SlidingMenu.LEFT);
		//触摸模式
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// 设置slidingmenu的布局view
		slidingMenu.setMenu(new SlideMenuView(this));
		// 设置slidingmenu菜单的宽度
		slidingMenu.setBehindWidth(CommonUtil.getWindowWidth(this) * 4 / 5);

		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				animationDown();
				// UMS 统计点击侧边栏次数
				UmsAgent.onEvent(getBaseContext(), "gsrd_cbl");
				StatisticalUtil.saveCountToServer(getBaseContext(), "gsrd_cbl");
			}

		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				animationUp();
			}
        });
	}

	/**
	 * 左侧菜单显示时返回键关闭菜单，否则两次返回键退出应用程序，第一次Toast显示提示内容
	 */
	@Override
	public void onBackPressed() { // 覆写方法，监听按键事件

		// Back first closes an open menu; only with the menu closed does it count toward exiting.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			// 退出应用
			exitApp();
		}
	}

	public void exitApp() {
		// Example: with exitTime 0, a press at 10000 ms toasts and stores 10000; a press at 11500
		// (gap 1500) finishes; a press at 12500 instead (gap 2500) toasts again. A gap of exactly
		// 2000 also finishes.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showToast(R.string.click_to_exit);
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {// 点击事件监听
		// bLeftMenu opens the menu and logs by current tab; iv_to_dingyue opens SubscribeActivity;
		// bPlus opens FrameSetActivity for a result that onActivityResult handles.
		switch (v.getId()) {

		case R.id.bLeftMenu:
			slidingMenu.showMenu();
			dismissIndicatorYellow();
			// 统计从tabBar显示左侧更多
			StatisticalUtil.saveUserAct2Razor(MainActivity.this,
					slidingBar.getCurrentIndex() == 0 ? TUIJIAN + ".per" : _7X24 + ".per", null, null, "1", null, null, null, null,
					null);
			StatisticalUtil.saveUserAct2Razor(MainActivity.this, "per.show", null, null, "1", null, null, null, null, null);
			break;
		case R.id.iv_to_dingyue: {
			Intent intent = new Intent(this, SubscribeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
			StatisticalUtil.saveUserAct2Razor(MainActivity.this,
					slidingBar.getCurrentIndex() == 0 ? TUIJIAN + ".sub" : _7X24 + ".sub", null, null, "1", null, null, null, null,
					null);
			break;
		}
		case R.id.bPlus: {
			Intent intent = new Intent(this, FrameSetActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ADD_FRAME);
			overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
			UmsAgent.onEvent(this, "gsrd_jiahao");
			StatisticalUtil.saveCountToServer(this, "gsrd_jiahao");
			break;
		}
		default:
			break;
		}
	}

	/*
	 * 黄色Indicator消失
	 */
	private void dismissIndicatorYellow() {
		// Saving the current time makes isNeedToShowIndicator return false until DateUtil reports
		// at least one day since.
		ivIndicatorYellow.setVisibility(View.INVISIBLE);
		SPConfig.saveStringSPValue(this, "hexin_preference", "tsml_click_time", sdf.format(
				new Date()));
	}

	@Override
	public void notifyThemeChanged() {
		initAndSetRes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the frame-set screen reloads frames and rebuilds the tab bar and
		// pager.
		if (Activity.RESULT_OK == resultCode && REQUEST_CODE_ADD_FRAME == requestCode) {
			initTagbar();
			initViewPager();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	/**
	 * The remaining CordovaInterface methods do nothing, and onMessage always returns null.
	 */
	@Override
	public void setActivityResultCallback(CordovaPlugin arg0) {
	}

	@Override
	public void startActivityForResult(CordovaPlugin arg0, Intent arg1, int arg2) {
	}

	@Override
	public Object onMessage(String arg0, Object arg1) {
		return null;
	}

	/**
	 * 初始化偏移量
	 */
	public void initOffsetY() {
		// 设置移动的目标位置
		int[] location = new int[2];
		// offsetY is the window height minus the button's top in window coordinates: e.g. 1920 −
		// 1700 = 220, so sliding by 220 moves its top to the bottom edge.
		ivToDingyue.getLocationInWindow(location);
		offsetY = CommonUtil.getWindowHeight(this) - location[1];
	}

	/**
	 * iv播放向上移入动画
	 */
	public void animationUp() {
		// Runs only while the button is not visible, sliding it from offsetY below up to its
		// place; DIR_DOWN makes the listener show it when the animation starts.
		if (ivToDingyue.getVisibility() != View.VISIBLE) {
			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, offsetY, Animation.ABSOLUTE, 0);
			//设置动画持续时间
			anim.setDuration(300);
			//设置动画的监听
			anim.setAnimationListener(new OnAnimationListener(OnAnimationListener.DIR_DOWN));
			ivToDingyue.startAnimation(anim);
		}
	}

	/**
	 * 执行向下移动动画
	 */
	public void animationDown() {
		// 播放向下移动动画
		if (ivToDingyue.getVisibility() == View.VISIBLE) {
			// Runs only while the button is visible, sliding it down by offsetY; DIR_UP makes the
			// listener set it GONE at the end, which lets a later animationUp pass its check.
			TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, offsetY);
			//设置动画持续时间
			anim.setDuration(300);
			//设置动画的监听
			anim.setAnimationListener(new OnAnimationListener(OnAnimationListener.DIR_UP));
			ivToDingyue.startAnimation(anim);
		}
	}

	/**
	 * 动画监听
	 */
	public class OnAnimationListener implements Animation.AnimationListener {

		public static final int DIR_UP = 0;

		public static final int DIR_DOWN = 1;

		/**
		 * DIR_DOWN shows the button at animation start and DIR_UP hides it at the end; animationUp
		 * passes DIR_DOWN and animationDown passes DIR_UP.
		 */
		int direction;

		public OnAnimationListener(int direction) {
			this.direction = direction;
		}

		@Override
		public void onAnimationStart(Animation animation) {

			// 移入屏幕前先显示
			if (direction == DIR_DOWN) {
				if (ivToDingyue.getVisibility() != View.VISIBLE) {
					ivToDingyue.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 移出屏幕后隐藏
			if (direction == DIR_UP) {
				if (ivToDingyue.getVisibility() == View.VISIBLE) {
					ivToDingyue.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * 组件完成一次动画
		 *
		 * Note: 当Animation.setRepeatCount(int i)，Animation.setRepeatMode(int mode)多次重复及REVERSE反向执行时才会被调用
		 */
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 截取事件流
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 侧边栏关闭时根据上下滑动显示或隐藏订阅按钮
		if (slidingMenu.isMenuShowing()) {
			// With the menu open the button logic is skipped; either way every event reaches
			// super, so pages and lists still scroll.
			return super.dispatchTouchEvent(ev);
		} else {
			// offsetY is recomputed on each event so it follows the button's current position.
			initOffsetY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = ev.getY();
				// Example: down at 400 and move to 460 gives 60, more than 50, so the button is
				// shown; move to 340 instead gives 60 upward, so it is hidden. A 50 px move does
				// nothing.
				float s = moveY - downY;
				if (moveY > downY) {
					if (s > 50) {
						// 播放向上移动动画
						animationUp();
					}
				} else if (downY > moveY) {
					if (downY - moveY > 50) {
						// 播放向下移动动画
						animationDown();
					}
				}

				break;
			default:
				break;
			}
			return super.dispatchTouchEvent(ev);
		}
	}


	@Override
	public void onPopDismiss() {
		// Paired with onPopDisplay: the popup dims the window to 0.5 alpha and its dismissal
		// restores full opacity.
		setWindowBackAlpha(1.0f);
	}

	@Override
	public void onPopDisplay() {
		setWindowBackAlpha(0.5f);
	}

	/**
	 * 设置activity背景alpha
	 */
	public void setWindowBackAlpha(float alpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}


	/**
	 * Posts the survey-chosen column ids for the current user and, if the reply reports success,
	 * adds them locally. errCode stays 0 when the reply has no errcode key, so such a reply counts
	 * as success.
	 */
	public class RequestPreSub extends AsyncTask<Void, Void, Integer> {
		int errCode;

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: RES_CODE_FAIL (-2) means no network; -1 means a reply was parsed; 0 means
			// a protocol, IO, JSON or other error.
			int res = 0;
			if (HttpUtil.isNetworkConnected(MainActivity.this)) {
				preSubListIds = SPConfig.getStringSPValue(MainActivity.this, "hexin_preference", "questions_columns");
				//如：1530.All.0_zhuanyingyingxiao_gm,1530.All.0_jilupian
				String subUrl = HttpUtil.getSubLotsOfUrl(RuntimeManager.getInstance().getUserId(),preSubListIds);
				try {
					String ret = HttpUtil.postRequestWithNoParam(subUrl);
					JSONObject json = new JSONObject(ret);
					if (json.has(ERR_CODE)) {
						errCode = json.optInt(ERR_CODE);
					}
					// Reached only after the reply parsed as JSON; any exception leaves res at 0.
					res = -1;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				res = RES_CODE_FAIL;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case RES_CODE_FAIL:
				ToastUtil.showToast(R.string.no_net);
				break;
			case -1:
				// errCode 0 inserts the columns, -2 shows the failure toast, and any other value
				// is ignored.
				switch (errCode) {
				case 0:
					insertPreSubColumnsIntoMySubList();
					break;

				case -2:
					ToastUtil.showToast(R.string.opt_failed);
					break;
				}
				break;
			case RES_CODE_ERR:
				ToastUtil.showToast(R.string.opt_failed);
				break;
			}
		}
	}


	/**
	 * 根据用户id和问卷调查中用户选定并完成订阅的列表，将表<strong>mysubs</strong>插入数据,
	 * 插入的数据为用户已选定的频道并完成了订阅
	 */
	public void insertPreSubColumnsIntoMySubList(){
		//如果是空字符串跳出（问卷调查得到的id集合）
		if (preSubListIds != null && preSubListIds.length() > 0) {
			//提取出来的id键值对
			String[] columnIds = null;
				//id键值对分割
				columnIds = preSubListIds.split(",");
				//临时ColumnInfo
				ColumnInfo tempInfo = new ColumnInfo();
				//遍历id键值对集合
				for (int i = 0; i < columnIds.length; i++) {
					// Entries with no '_' or starting with '_' are skipped; the split is at the
					// first '_' only, so "1530.All.0_zhuanyingyingxiao_gm" gives ename
					// "1530.All.0" and relation id "zhuanyingyingxiao_gm".
					if (columnIds[i].indexOf("_") > 0) {
						//获取key：_前 value：_后
						String[] eNameAndId = columnIds[i].split("_", 2);
						// One ColumnInfo is reused for every entry, its ename and relation id
						// overwritten each pass.
						tempInfo.setCategoryEname(eNameAndId[0]);
						tempInfo.setRelationId(eNameAndId[1]);
						//查看当前数据库表<strong>mysubs</strong>是否有该key：_前 value：_后数据
						boolean isExistInTable = operator.isExistInMySubList(tempInfo.getCategoryEname(),//categoryEname
								tempInfo.getRelationId(), RuntimeManager.getInstance().getUserId());//relationId
						//如果不存在 将该数据插入表<strong>mysubs</strong>
						if (!isExistInTable) {
							// Only rows not already in the table for this user are inserted,
							// stamped with the local time as "yyyy-MM-dd HH:mm:ss", so running the
							// task again adds no duplicates.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String subTime = dateFormat.format(new Date(System.currentTimeMillis()));
							tempInfo.setSubTime(subTime);
							operator.insertIntoMySubList(tempInfo, RuntimeManager.getInstance().getUserId());
						}
					}
				}
		}
	}
}
