/*
 * Shows the user's saved news items on two swipeable pages: page 0 holds items without the
 * "002049" class id and page 1 holds those with it. On create, a background thread queries the
 * database into collectionInfos and posts SUCCESS_LOAD_DATA to a main-thread Handler, whose
 * handleMessage builds both page views and attaches the pager adapter, so viewPager and viewGroup
 * stay null until that message is handled. The edit flag isEdit is shared by the list click
 * handler, the manage bar and page changes. Deletions run on a pool thread and report back through
 * the same Handler, which requeries and refreshes the visible page. A tag bar with a sliding
 * cursor follows the selected page, and analytics events are logged for show, back, edit, delete
 * and content taps.
 */
package com.evtanix.stocknews;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.common.util.HexinThreadPool;
import com.evtanix.stocknews.BaseActivity.OnInteceptTouchListener;
import com.evtanix.stocknews.adapter.CollectionListAdapter;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.CollectionInfo;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 收藏列表页面
 * 
 * @see BaseActivity
 */
public class CollectionActivity extends BaseActivity implements OnClickListener, Callback, OnInteceptTouchListener {

	/**
	 * Page name passed to UmsAgent.onPause.
	 */
	private static final String TAG = "CollectionActivity";

	/** 成功加载数据 */
	private static final int SUCCESS_LOAD_DATA = 1;

	/** 删除成功 */
	private static final int SUCCESS_DELETE = 2;

	/** 删除失败 */
	private static final int FAILED_DELETE = 3;

	/** 判断是否处于编辑状态 */
	private boolean isEdit = false;

	/** 是否需要刷新收藏列表 */
	private boolean needRefresh = false;

	/**
	 * Database access object, used from the loading thread, the delete pool thread and the main
	 * thread in updateContent.
	 */
	private DBOperator operator = null;
	/**
	 * Full, unfiltered result of queryCollect; null until the loading thread finishes, then
	 * replaced on every updateContent and split per page by filterSkillCollectionInfo.
	 */
	private ArrayList<CollectionInfo> collectionInfos = null;

	/** 收藏列表分页容器 */
	private ViewPager viewPager = null;

	/** 光标所在view */
	private ImageView ivCursor = null;
	/**
	 * Width of the tab cursor in pixels: 80% of one tag's share of the screen width, set in
	 * initTagBar.
	 */
	private int cursorWidth;
	/** 光标的偏移量 */
	private int cursorOffset;

	/** 返回键 */
	private ImageView ivBack = null;

	/** 最新列表标签 */
	private TextView newsTag = null;

	/** 热点技巧列表标签 */
	private TextView skillTag = null;

	/**
	 * Tab labels indexed by page; its size is also the page count reported by
	 * CollectionPagerAdapter.
	 */
	private List<TextView> tags = null;
	/**
	 * Number of pages inflated in initViewPager and the divisor for the cursor geometry; it has to
	 * match the number of entries added to tags.
	 */
	private int tagNum = 2;
	/**
	 * Single LayoutParams instance for the cursor; ViewPagerLisener changes its left margin and
	 * reassigns it to move the cursor.
	 */
	private LayoutParams layoutParams = null;

	/** 放置ViewPager页面的集合 */
	private List<View> viewGroup = null;

	/**
	 * Page that was selected before the latest page change, so that page's edit mode can be
	 * cleared when the user leaves it.
	 */
	private int lastPosition = 0;
	/**
	 * Created in onCreate on the main thread, so load and delete results posted from worker
	 * threads are handled on the UI thread.
	 */
	private Handler handler = null;

	/**
	 * Dialog shown while a DeleteTask runs; replaced on each deletion and closed by the delete
	 * result messages.
	 */
	private ProgressDialog pd = null;

	/**
	 * initTagBar has to run before the load message is handled, because ViewPagerLisener, created
	 * in initViewPager, copies cursorOffset and cursorWidth when it is constructed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		handler = new Handler(this);
		operator = new DBOperator(this);

		// 设置拦截监听器
		setOnIntecepterTouchListener(this);

		initTagBar();
		// The query runs off the main thread and only stores the list; all view work waits for the
		// SUCCESS_LOAD_DATA message.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				collectionInfos = operator.queryCollect();
				// 发送消息，加载数据
				handler.sendEmptyMessage(SUCCESS_LOAD_DATA);
			}
		});

		thread.start();
		// backObj, kept by BaseActivity, starts with the first page's back event name;
		// onPageSelected switches it when the page changes.
		backObj = "per_fav_zixun.fanhui";
	}

	/**
	 * needRefresh is set when an item is opened, so returning from the detail screen requeries the
	 * collection and leaves edit mode without animation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
		MobclickAgent.onResume(this);
		SPConfig.saveIntSPValue(this, "hexin_preference", "fromBack", 0);
		if (needRefresh) {
			needRefresh = false;
			updateContent();
			resetManageState(viewPager.getCurrentItem(), false);
		}
		// The pager is only assigned once the load message is handled, which can happen after the
		// first onResume.
		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 0) {
				StatisticalUtil.saveUserAct2Razor(this, "per_fav_zixun.show", null, null, "0", null, null, null, null,
						null);
			} else {
				StatisticalUtil.saveUserAct2Razor(this, "per_fav_skill.show", null, null, "0", null, null, null, null,
						null);
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this, TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * A tap on the edit button only enters edit mode; while isEdit is true further taps do nothing
	 * until resetManageState clears it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_container_left:
			// finish() only asks for the activity to close, so the back event below is still
			// logged.
			finish();
			if (viewPager.getCurrentItem() == 0) {
				StatisticalUtil.saveUserAct2Razor(this, "per_fav_zixun.fanhui", null, null, "1", null, null, null, null,
						null);
			} else {
				StatisticalUtil.saveUserAct2Razor(this, "per_fav_skill.fanhui", null, null, "1", null, null, null, null,
						null);
			}
			break;

		case R.id.llEdit:
			if (!isEdit) {
				isEdit = true;
				updateListState(isEdit);
				UmsAgent.onEvent(this, "gsrd_wdsc1");
				StatisticalUtil.saveCountToServer(this, "gsrd_wdsc1");
				if (viewPager.getCurrentItem() == 0) {
					StatisticalUtil.saveUserAct2Razor(this, "per_fav_zixun.editor", null, null, "1", null, null, null,
							null, null);
				} else {
					StatisticalUtil.saveUserAct2Razor(this, "per_fav_skill.editor", null, null, "1", null, null, null,
							null, null);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the main thread for the messages posted by the loading thread and by DeleteTask;
	 * returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 初始化viewpager数据
		case SUCCESS_LOAD_DATA:
			// collectionInfos is already set by the loading thread when this message arrives, so
			// both pages are filled from it.
			initViewPager();
			viewPager.setAdapter(new CollectionPagerAdapter());
			StatisticalUtil.saveUserAct2Razor(this, "per_fav_zixun.show", null, null, "0", null, null, null, null, null);
			break;

		case SUCCESS_DELETE:
			// After a successful delete, the database is queried again, the visible page's list is
			// refilled, edit mode is left with the slide-out animation and the dialog is closed.
			updateContent();
			resetManageState(viewPager.getCurrentItem(), true);
			dismissProgressDialog();
			break;

		case FAILED_DELETE:
			dismissProgressDialog();
			ToastUtil.showToast(R.string.delete_failed);
			break;
		default:
			break;
		}
		return false;
	}

	// 主题切换时刷新界面资源
	@Override
	public void notifyThemeChanged() {
		initResource();
	}

	/**
	 * Applies the current theme's colours and drawables to the top bar, background, title and tag
	 * bar, and binds the back and edit click listeners; notifyThemeChanged calls it again on a
	 * theme switch.
	 */
	@Override
	public void initResource() {
		int topbarRes = ThemeManager.getColor(this, R.color.bg_color_top);
		findViewById(R.id.rlTopBar).setBackgroundColor(topbarRes);

		int res = ThemeManager.getColor(this, R.color.gloabl_bg);
		findViewById(R.id.bg_activity_collection).setBackgroundColor(res);

		res = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.divide_topbar);
		findViewById(R.id.divide_topbar).setBackgroundResource(res);

		int titleTextColor = ThemeManager.getColor(this, R.color.page_title_text_color);
		((TextView) findViewById(R.id.title)).setTextColor(titleTextColor);
		((TextView) findViewById(R.id.tvManage)).setTextColor(titleTextColor);
		View editView = findViewById(R.id.llEdit);
		editView.setOnClickListener(this);
		View backBtn = findViewById(R.id.title_container_left);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setImageResource(ThemeManager.getDrawableRes(getBaseContext(), R.drawable.icon_goback_white));
		backBtn.setOnClickListener(this);

		res = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.bg_tag);
		findViewById(R.id.tagBar).setBackgroundResource(res);

	}

	/**
	 * Each call creates a new dialog and stores it in pd, so dismissProgressDialog closes the one
	 * created last.
	 */
	private void showProgressDialog() {
		pd = ProgressDialog.show(this, null, getResources().getString(R.string.deleting));
	}

	/**
	 * pd is null until the first deletion starts, and it may already be closed.
	 */
	private void dismissProgressDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 加载viewpager
	 */
	private void initViewPager() {
		viewGroup = new ArrayList<View>();
		for (int i = 0; i < tagNum; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.view_collection, null);
			initViewAndAddIntoGroup(view, i);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		// The listener reads cursorOffset and cursorWidth when it is constructed, which is why it
		// is created only here.
		viewPager.setOnPageChangeListener(new ViewPagerLisener());
	}

	/** 刷新当前ViewPager页面 */
	private void updateContent() {
		// Reloads from the database on the calling thread, then refills the visible page only,
		// e.g. position 1 gets filterSkillCollectionInfo(true).
		collectionInfos = operator.queryCollect();

		int position = viewPager.getCurrentItem();
		View currentViewinViewPager = viewGroup.get(position);
		CollectionListAdapter adapter = null;
		LinearLayout hintLayout = (LinearLayout) currentViewinViewPager.findViewById(R.id.linearLayout1);
		ListView lvCollectionList = (ListView) currentViewinViewPager.findViewById(R.id.lvCollectionList);
		adapter = (CollectionListAdapter) lvCollectionList.getAdapter();

		switch (position) {
		case 0:
			adapter.setInfos(filterSkillCollectionInfo(false));
			break;
		case 1:
			adapter.setInfos(filterSkillCollectionInfo(true));
			break;
		default:
			break;
		}

		// An empty list shows the hint layout; INVISIBLE hides it but keeps its space in the
		// layout.
		if (adapter.getCount() > 0) {
			hintLayout.setVisibility(View.INVISIBLE);
		} else {
			hintLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 重置状态
	 */
	private void resetManageState(int currentItem, boolean isAnimation) {
		// 当前页面
		View currentViewinViewPager = viewGroup.get(currentItem);
		CollectionListAdapter adapter = null;
		// 找到listview，获取listview适配器
		ListView lvCollectionList = (ListView) currentViewinViewPager.findViewById(R.id.lvCollectionList);
		adapter = (CollectionListAdapter) lvCollectionList.getAdapter();
		LinearLayout manageBar = (LinearLayout) currentViewinViewPager.findViewById(R.id.llManageBar);
		isEdit = false;
		adapter.setEditState(isEdit);
		adapter.notifyDataSetChanged();
		adapter.setToUncheckedState();
		if (isAnimation) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.manage_bar_slide_out_bottom);
			manageBar.startAnimation(animation);
		}
		manageBar.setVisibility(View.GONE);

	}

	/**
	 * 初始化tag标题栏
	 */
	private void initTagBar() {

		ivCursor = (ImageView) findViewById(R.id.ivCursor);
		newsTag = (TextView) findViewById(R.id.tvNewsTag);
		newsTag.setTextColor(ThemeManager.getColor(getBaseContext(), R.color.text_red_color));

		skillTag = (TextView) findViewById(R.id.tvSkillTag);
		skillTag.setTextColor(ThemeManager.getColor(getBaseContext(), R.color.general_text_title));
		// 绑定监听器
		newsTag.setOnClickListener(new TagClickListener(0));
		skillTag.setOnClickListener(new TagClickListener(1));

		tags = new ArrayList<TextView>();
		tags.add(newsTag);
		tags.add(skillTag);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int dispWidth = displayMetrics.widthPixels;
		// Example with a 1080-pixel-wide screen and tagNum 2: each tag gets 540, so cursorWidth is
		// (int)(540 * 0.8) = 432 and cursorOffset is (540 - 432) / 2 = 54, which centres the
		// cursor under the first tag. Integer division truncates odd widths, e.g. 1081 also gives
		// 540.
		this.cursorWidth = (int) ((dispWidth / tagNum) * 0.8);
		// 计算偏移量

		this.cursorOffset = (dispWidth / tagNum - cursorWidth) / 2;

		layoutParams = new LinearLayout.LayoutParams(cursorWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(cursorOffset, 0, 0, 0);
		ivCursor.setLayoutParams(layoutParams);

	}

	/**
	 * Builds one page: applies theme resources, creates its adapter from the page's filtered
	 * items, wires item taps and the manage bar buttons, then appends the view to viewGroup, so
	 * pages have to be built in index order.
	 */
	private void initViewAndAddIntoGroup(View view, int position) {
		int globalBg = ThemeManager.getColor(getBaseContext(), R.color.gloabl_bg);
		view.setBackgroundColor(globalBg);
		ListView lvCollectionList = (ListView) view.findViewById(R.id.lvCollectionList);
		int listDrawableRes = ThemeManager.getDrawableRes(this, R.drawable._7x24_bg_drawable_item);
		lvCollectionList.setSelector(listDrawableRes);
		LinearLayout hintLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		int manageBarRes = ThemeManager.getDrawableRes(getBaseContext(), R.drawable.bg_bar_share);
		LinearLayout llManageBar = (LinearLayout) view.findViewById(R.id.llManageBar);
		llManageBar.setBackgroundResource(manageBarRes);
		CollectionListAdapter adapter = null;
		switch (position) {
		case 0:
			// 筛选非技巧类的信息
			adapter = new CollectionListAdapter(this, filterSkillCollectionInfo(false), isEdit);
			break;
		case 1:
			adapter = new CollectionListAdapter(this, filterSkillCollectionInfo(true), isEdit);
			break;
		default:
			break;
		}
		if (adapter.getCount() > 0) {
			hintLayout.setVisibility(View.INVISIBLE);
		} else {
			hintLayout.setVisibility(View.VISIBLE);
		}

		int listDividerRes = ThemeManager.getColor(getBaseContext(), R.color.list_divide);
		lvCollectionList.setDivider(new ColorDrawable(listDividerRes));
		lvCollectionList.setDividerHeight(2);
		// The adapter is set before ManageBarListener is created below, because that listener
		// reads it from the ListView in its constructor.
		lvCollectionList.setAdapter(adapter);
		lvCollectionList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is read from the list on each tap rather than captured, so it holds
				// the current items after setInfos.
				CollectionListAdapter adapter = (CollectionListAdapter) parent.getAdapter();
				if (!isEdit) {
					// Marks the list for a reload in onResume, since the collection may change
					// while the detail screen is open.
					needRefresh = true;
					Intent intent = new Intent();
					CollectionInfo info = adapter.getItem(position);
					if (info != null) {
						// FLAG_ACTIVITY_NO_USER_ACTION stops this start from counting as a user
						// leaving, so onUserLeaveHint is not triggered here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("newsUrl", info.getUrl());
						intent.putExtra("seq", info.getSeq());
						intent.putExtra("column_name", info.getColumnName());
						intent.putExtra("listid", info.getListId());
						intent.putExtra("share_qq_title", info.getShare_qq_title());
						intent.putExtra("share_qq_url", info.getShare_qq_url());
						intent.putExtra("share_sina_title", info.getShare_sina_title());
						intent.putExtra("share_sina_url", info.getShare_sina_url());
						intent.putExtra("share_weixin_title", info.getShare_weixin_title());
						intent.putExtra("share_weixin_url", info.getShare_weixin_url());
						intent.setClass(CollectionActivity.this, NewsDetailActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.cataleptic);
						// 信息内容点击统计
						if (viewPager.getCurrentItem() == 0) {
							// position + 1 logs a 1-based ordinal of the tapped row.
							StatisticalUtil.saveUserAct2Razor(CollectionActivity.this, "per_fav_zixun.content", String
									.valueOf(position + 1), null, "1", "seq", "seq_" + info.getSeq(),
									info.getColumnName(), null, null);
						} else {
							StatisticalUtil.saveUserAct2Razor(CollectionActivity.this, "per_fav_skill.content", String
									.valueOf(position + 1), null, "1", "seq", "seq_" + info.getSeq(),
									info.getColumnName(), null, null);
						}

					}
				} else {
					// In edit mode a tap toggles the row's check instead of opening it.
					adapter.changeCheckedState(position);
				}
			}

		});

		ManageBarListener manageBarlistener = new ManageBarListener(view);
		int textColor = ThemeManager.getColor(getBaseContext(), R.color.text_black_color);
		Button btnSelectDelete = (Button) llManageBar.findViewById(R.id.btn_select_delete);
		btnSelectDelete.setTextColor(textColor);
		btnSelectDelete.setOnClickListener(manageBarlistener);
		Button btnCancel = (Button) llManageBar.findViewById(R.id.btn_cancel);
		btnCancel.setTextColor(textColor);
		btnCancel.setOnClickListener(manageBarlistener);
		Button btnAllDelete = (Button) llManageBar.findViewById(R.id.btn_all_delete);
		btnAllDelete.setTextColor(textColor);
		btnAllDelete.setOnClickListener(manageBarlistener);
		viewGroup.add(view);
	}

	/**
	 * which is the page index for the tag; setting the pager's item also updates the tag colours
	 * directly, even when that page is already shown.
	 */
	class TagClickListener implements OnClickListener {
		private int which = 0;

		public TagClickListener(int which) {
			this.which = which;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(which);
			updateTagsColor(which);
		}

	}

	/**
	 * 更新列表项的状态：显示管理栏，列表子项进入可选择状态
	 */
	private void updateListState(boolean isMultiCheck) {
		int currentItem = viewPager.getCurrentItem();
		View curViewinViewPager = viewGroup.get(currentItem);
		View llManageBar = curViewinViewPager.findViewById(R.id.llManageBar);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.manage_bar_slide_in_bottom);
		llManageBar.startAnimation(animation);
		llManageBar.setVisibility(View.VISIBLE);
		ListView lvCollectionList = (ListView) curViewinViewPager.findViewById(R.id.lvCollectionList);
		CollectionListAdapter adapter = (CollectionListAdapter) lvCollectionList.getAdapter();
		adapter.setEditState(isMultiCheck);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Pages are the views built in advance in viewGroup; instantiateItem adds them and destroyItem
	 * removes them, but they are never rebuilt, so each page's list keeps its state. The view
	 * itself is the page key, so isViewFromObject is an identity check.
	 */
	class CollectionPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(viewGroup.get(position));
			return viewGroup.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewGroup.get(position));
		}

	}

	/**
	 * Bound to one page: its ListView and adapter are captured when the listener is created.
	 */
	class ManageBarListener implements OnClickListener {
		private ListView mCollectionList;
		private CollectionListAdapter mAdapter;

		public ManageBarListener(View view) {
			mCollectionList = (ListView) view.findViewById(R.id.lvCollectionList);
			mAdapter = (CollectionListAdapter) mCollectionList.getAdapter();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_select_delete:
				// deleteCollection only schedules the delete; the adapter's items and checks are
				// unchanged while the log values are built, because the refresh runs from a
				// message that cannot be handled until this click returns.
				deleteCollection(false);
				String[] orders_seqs1 = null;
				UmsAgent.onEvent(CollectionActivity.this, "gsrd_wdsc2");
				StatisticalUtil.saveCountToServer(getBaseContext(), "gsrd_wdsc2");
				orders_seqs1 = getOrdersAndSeqs(false);
				if (viewPager.getCurrentItem() == 0) {
					StatisticalUtil.saveUserAct2Razor(CollectionActivity.this, "per_fav_zixun.del", orders_seqs1[0], orders_seqs1[1],
							"1", "seq", orders_seqs1[1], null, null, null);
				} else {
					StatisticalUtil.saveUserAct2Razor(CollectionActivity.this, "per_fav_skill.del", orders_seqs1[0], orders_seqs1[1],
							"1", "seq", orders_seqs1[1], null, null, null);
				}

				break;

			case R.id.btn_cancel:
				// Cancel leaves edit mode on the visible page with the slide-out animation,
				// without deleting anything.
				resetManageState(viewPager.getCurrentItem(), true);
				UmsAgent.onEvent(CollectionActivity.this, "gsrd_wdsc4");
				StatisticalUtil.saveCountToServer(getBaseContext(), "gsrd_wdsc4");
				break;

			case R.id.btn_all_delete:
				// The log values are built from every item on this page, checked or not.
				deleteCollection(true);
				UmsAgent.onEvent(CollectionActivity.this, "gsrd_wdsc3");
				StatisticalUtil.saveCountToServer(CollectionActivity.this, "gsrd_wdsc3");
				String[] orders_seqs = null;
				orders_seqs = getOrdersAndSeqs(true);
				if (viewPager.getCurrentItem() == 0 && orders_seqs != null) {
					StatisticalUtil.saveUserAct2Razor(CollectionActivity.this, "per_fav_zixun.del", orders_seqs[0], orders_seqs[1],
							"1", "seq", orders_seqs[1], null, null, null);
				} else {
					StatisticalUtil.saveUserAct2Razor(CollectionActivity.this, "per_fav_skill.del", orders_seqs[0], orders_seqs[1],
							"1", "seq", orders_seqs[1], null, null, null);
				}
				break;

			default:
				break;
			}
		}

		/**
		 * 确认删除收藏
		 * 
		 * @param isDeleteAll
		 *            是否是全部删除
		 */
		private void deleteCollection(boolean isDeleteAll) {
			if (mAdapter != null) {
				List<String> seqList = mAdapter.getSeqs(isDeleteAll);
				if (seqList.size() > 0) {
					String[] seqs = new String[seqList.size()];
					seqs = seqList.toArray(seqs);
					HexinThreadPool.getThreadPool().execute(new DeleteTask(seqs));
				} else {
					if (isDeleteAll) {
						// 如果是全部删除的话不需要提示
						resetManageState(viewPager.getCurrentItem(), true);
					} else {
						ToastUtil.showToast(R.string.please_choose_to_delete);
					}
				}
			}
		}

		/**
		 * 获取序号列与seqs列
		 * 
		 * @param isAllDel
		 *            是否是全部删除
		 * @return 以"_"连接的序号串和seq串
		 */
		public String[] getOrdersAndSeqs(boolean isAllDel) {
			String[] ordersSeqs = new String[] { "", "" };
			ArrayList<CollectionInfo> infos = mAdapter.getInfos();
			if (isAllDel) {
				for (int i = 0; i < infos.size(); i++) {
					CollectionInfo info = infos.get(i);
					ordersSeqs[1] += info.getSeq() + "_";
					ordersSeqs[0] += String.valueOf(i + 1) + "_";
				}
				return ordersSeqs;
			} else {
				for (int i = 0; i < infos.size(); i++) {
					CollectionInfo info = infos.get(i);
					if (info.isChecked()) {
						ordersSeqs[1] += info.getSeq() + "_";
						ordersSeqs[0] += String.valueOf(i + 1) + "_";
					}
				}
				return ordersSeqs;
			}
		}

	}

	/**
	 * Deletes the given seqs on a worker thread and reports the result to the activity's Handler.
	 */
	class DeleteTask implements Runnable {

		private String[] mSeqs;

		/**
		 * The constructor runs on the thread that creates the task, the main thread in
		 * deleteCollection, so the dialog is shown there before the pool runs the task.
		 */
		public DeleteTask(String... seqs) {
			mSeqs = seqs;
			showProgressDialog();
		}

		@Override
		public void run() {
			try {
				// Keeps the dialog up for about a second before the delete; an interrupt here
				// lands in the catch and reports a failure.
				Thread.sleep(1000);
				operator.deleteCollect(mSeqs);
				Message msg = Message.obtain();
				msg.what = SUCCESS_DELETE;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = FAILED_DELETE;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Splits collectionInfos in order: items with null or empty classids and items that isSkill
	 * rejects go to page 0 (skill false), and the rest go to page 1. For example, classids
	 * "[\"002049\"]" goes to page 1, while null or "[]" goes to page 0, so each item lands on
	 * exactly one page.
	 */
	private ArrayList<CollectionInfo> filterSkillCollectionInfo(boolean skill) {
		ArrayList<CollectionInfo> filterRet = new ArrayList<CollectionInfo>();
		int len = collectionInfos.size();
		for (int i = 0; i < len; i++) {
			CollectionInfo info = collectionInfos.get(i);
			String classids = info.getClassids();
			if (classids != null && !"".equals(classids)) {
				if (skill && isSkill(classids)) {
					filterRet.add(info);
				} else if (!skill && !isSkill(classids)) {
					filterRet.add(info);
				}
			} else {
				if (!skill) {
					filterRet.add(info);
				}
			}
		}
		return filterRet;
	}

	/**
	 * Returns true if any element of the JSON array text equals "002049"; text that does not parse
	 * as a JSON array is logged and counts as false, so that item goes to page 0.
	 */
	private boolean isSkill(String classids) {
		try {
			JSONArray ja = new JSONArray(classids);
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				if (ja.getString(i).equals("002049")) {
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Moves the cursor and recolours tags on page changes, clears the previous page's edit mode,
	 * keeps backObj in step, and closes the activity on a drag that does not move the pager while
	 * page 0 is shown.
	 */
	class ViewPagerLisener implements OnPageChangeListener {
		int one = cursorOffset;
		/**
		 * Left margin for page 1. With the numbers above, 54 * 3 + 432 = 594 = 540 + 54, which
		 * centres the cursor under the second tag.
		 */
		int two = one * 3 + cursorWidth;
		boolean isFirstPage = true;
		int lastOffset = 0;
		boolean isGoBack = false;

		@Override
		public void onPageSelected(int position) {

			switch (position) {
			case 0:
				layoutParams.setMargins(one, 0, 0, 0);
				ivCursor.setLayoutParams(layoutParams);
				break;

			case 1:
				layoutParams.setMargins(two, 0, 0, 0);
				ivCursor.setLayoutParams(layoutParams);
				break;

			default:
				break;
			}

			// Edit mode is cleared on the page being left (lastPosition) before the new position
			// is stored.
			updateTagsColor(position);
			// 如果存在编辑状态，应撤销编辑状态，并隐藏底部管理栏
			resetManageState(lastPosition, false);
			lastPosition = position;
			if (position == 0) {
				isFirstPage = true;
				backObj = "per_fav_zixun.fanhui";
			} else {
				isFirstPage = false;
				backObj = "per_fav_skill.fanhui";
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (positionOffsetPixels - lastOffset == 0) {
				isGoBack = true;
			} else {
				isGoBack = false;
			}
			lastOffset = positionOffsetPixels;
		}

		/**
		 * When scrolling settles on page 0 and the last two offsets matched, the drag is taken as
		 * a swipe past the first page and the activity closes.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE && isFirstPage && isGoBack) {
				finish();
			}
		}

	}

	/**
	 * The tag at index which gets the red selected colour; every other tag gets the normal title
	 * colour.
	 */
	private void updateTagsColor(int which) {
		for (int i = 0, len = tags.size(); i < len; i++) {
			if (i == which) {
				tags.get(i).setTextColor(ThemeManager.getColor(getBaseContext(), R.color.text_red_color));
			} else {
				tags.get(i).setTextColor(ThemeManager.getColor(getBaseContext(), R.color.general_text_title));
			}
		}
	}

	@Override
	public void onInterceptdispatchTouchEvent(MotionEvent ev) {

	}

	/**
	 * Logs a back event named after the visible page once the default back handling has run.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (viewPager.getCurrentItem() == 0) {
			StatisticalUtil.saveUserAct2Razor(CollectionActivity.this, "per_fav_zixun.fanhui", null, null, "3", null, null, null,
					null, null);
		} else {
			StatisticalUtil.saveUserAct2Razor(CollectionActivity.this, "per_fav_skill.fanhui", null, null, "3", null, null, null,
					null, null);
		}
	}
}
