/*
 * Shows one column's header and its paged news list, lets the current user subscribe to or
 * unsubscribe from the column, and shares the column. onCreate reads listid and column_name from
 * the intent, builds the views, then starts a RequestColumnDatasTask for page 1. That task's
 * background step fetches JSON and writes the shared fields nextUrl, shareUrl, summary and
 * mColumnInfo. Its UI step merges items into newsList and switches among the loading, no-data and
 * list views. Pulling from the end reuses nextUrl to load the next page. The header icon runs
 * RequestSubOrUnsub, which keeps mColumnInfo, the icon and the local subscription table in step,
 * and the share button builds a themed dialog whose per-platform content comes from title, summary
 * and shareUrl.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanix.stocknews.adapter.ColumnNewsAdapter;
import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.entity.ColumnNews;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.CommonTitle;
import com.evtanix.stocknews.view.CommonTitle.CommonTitleClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.wbtech.ums.UmsAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own theme listener (notifyThemeChanged re-runs initRes), as the list's row-click
 * listener, and as the click listener of the header's subscribe icon.
 */
public class ColumnDetailsActivity extends Activity implements
		OnThemeChangeListener, OnItemClickListener, OnClickListener {
	/**
	 * JSON keys read from the subscribe reply; only ERR_CODE is read in the shown code.
	 */
	public static final String ERR_CODE = "errcode";
	public static final String ERR_MSG = "errmsg";
	/**
	 * Values stored through ColumnInfo.setIsSubscribed and compared against isIsSubscribed; any
	 * other value makes RequestSubOrUnsub build an empty URL.
	 */
	public static final int SUBSCIBED = 1;
	public static final int UNSUBSCIBED = 2;

	/**
	 * Top-level keys of the column-detail reply: the share link, the URL of the following page,
	 * the column header object and the array of news items.
	 */
	private static final String SHARE_URL = "shareUrl";
	private static final String NEXT_PAGE = "nextPage";
	private static final String COLUMNINFO = "columnInfo";
	private static final String PAGE_ITEMS = "pageItems";

	/**
	 * Passed to ColumnNews.setRead for a row as soon as the user opens it.
	 */
	private static final boolean isReaded = true;

	/**
	 * Compared with the errcode of the subscribe or unsubscribe reply in
	 * RequestSubOrUnsub.onPostExecute; -3 is handled there as a literal for an invalid column.
	 */
	public static final int RESCODE_SUCCEED = 0;
	public static final int RESCODE_HASNOT_SUBED = -1;
	public static final int RESCODE_HAS_SUBED = -4;
	/**
	 * Request code used to start NewsDetailActivity; onActivityResult re-checks the subscription
	 * state when this code comes back.
	 */
	public static final int REQ_CODE = 10;

	/**
	 * REQ_NEW_DATA replaces the list and may update the header, while REQ_ADD_MORE_DATA appends a
	 * page to the list.
	 */
	private static final int REQ_NEW_DATA = 0;
	private static final int REQ_ADD_MORE_DATA = 1;
	public static final String sTag = "ColumnDetailsActivity";
	/**
	 * Shared social controller: configPlatforms registers handlers on it, setShareContent fills
	 * it, and performShare posts through it.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private RelativeLayout mNoDataView = null;
	private ProgressBar progressBar1 = null;
	private TextView tvHint = null;
	private ImageView ivHint = null;
	private Button refreshButton = null;
	private PullToRefreshListView ptrListView;
	/**
	 * Monitors taken only on the UI thread in the shown code: lockItems around the list merge and
	 * lockSub around the subscription toggle.
	 */
	private Object lockItems = new Object();
	private Object lockSub = new Object();
	private String listId;
	private String title;
	private RelativeLayout rlListContainer;
	private Dialog mSharedialog = null;
	private Intent mIntent;
	private CommonTitle cTitle;
	private ColumnInfo mColumnInfo;

	private RelativeLayout rlHeadContainer;
	private View headerView;
	private ImageView headIvLogo;
	private TextView headTvTitle;
	private TextView headTvPoint;
	private ImageView headIvSubUnsub;
	private TextView headTvSubNum;
	private TextView headTvSummary;
	private ImageView headIvPointTop;
	private ImageView headIvPointBottom;

	private ColumnNewsAdapter mAdapter;

	/**
	 * Backing list handed to ColumnNewsAdapter; it is cleared only by a successful new-data load
	 * that carries items.
	 */
	private List<ColumnNews> newsList = new ArrayList<ColumnNews>();

	private DBOperator operator;

	/**
	 * URL of the next page to fetch; an empty string means the last reply had no nextPage, so a
	 * load-more then ends as "no data".
	 */
	private String nextUrl = "";
	/**
	 * Set from a reply's shareUrl; it stays empty until some reply carries that key, and
	 * setShareContent uses it as the share link.
	 */
	private String shareUrl = "";
	private String seq = "";
	private String summary = "";

	private ImageLoader imageLoader = null;
	/**
	 * Guards every displayImage call, so a failed loader setup only leaves the logo blank.
	 */
	private boolean imageLoaderReady;
	private DisplayImageOptions options = null;

	/**
	 * True once newsList holds at least one item; it decides whether failures show the no-data
	 * view or keep the list visible.
	 */
	private boolean hasData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: operator must exist before getSubState runs; title must be read
		// before initView sets the title bar and header text; the views must exist before
		// initData, because executeTask may call setNoDataView; and initRes needs the header views
		// that initView inflates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_columns_detail_zixun);
		operator = new DBOperator(this);
		getDataFromItent();
		initImgLoader();
		initView();
		initData();
		initRes();
		ThemeManager.addThemeChangeListener(this);
	}

	@Override
	protected void onResume() {
		// Records a show event for this column each time the screen comes to the foreground.
		super.onResume();
		StatisticalUtil.saveUserAct2Razor(this, "details_class.show", null,
				listId, "0", null, null, null, null, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = SocializeConfig.getSocializeConfig()
				.getSsoHandler(requestCode);
		// The social SDK registers a handler per request code, so only the results of its own
		// authorizations find a handler here.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// On return from a news detail, re-reads subscription from the local table rather than
		// trusting mColumnInfo, so the header icon matches whatever the table now holds.
		if (requestCode == REQ_CODE && mColumnInfo != null) {
			if (getSubState() == SUBSCIBED) {
				mColumnInfo.setIsSubscribed(SUBSCIBED);
				headIvSubUnsub.setImageResource(ThemeManager.getDrawableRes(
						this, R.drawable.icon_subed));

			} else {
				mColumnInfo.setIsSubscribed(UNSUBSCIBED);
				headIvSubUnsub.setImageResource(ThemeManager.getDrawableRes(
						this, R.drawable.icon_unsubed));
			}
		}
	}

	/**
	 * Both extras may be null; listid then goes as null into HttpUtil.getDYColumnDetials.
	 */
	public void getDataFromItent() {
		mIntent = getIntent();
		listId = mIntent.getStringExtra("listid");
		title = mIntent.getStringExtra("column_name");
	}

	/**
	 * Seeding nextUrl with the page-1 URL lets the retry button and load-more work before any
	 * reply arrives; each successful reply overwrites it.
	 */
	public void initData() {
		String url = HttpUtil.getDYColumnDetials(listId, 1);
		nextUrl = url;
		executeTask(new RequestColumnDatasTask(REQ_NEW_DATA, url));
	}

	/**
	 * Reads the local subscription table for this column's category, relation id and the current
	 * user id; it needs mColumnInfo to be set and runs on whichever thread calls it, including the
	 * background step of RequestColumnDatasTask.
	 */
	public int getSubState() {
		int ret = UNSUBSCIBED;
		boolean isSubed = operator.isExistInMySubList(
				mColumnInfo.getCategoryEname(), mColumnInfo.getRelationId(),
				RuntimeManager.getInstance().getUserId());
		if (isSubed) {
			ret = SUBSCIBED;
		}
		return ret;
	}

	/**
	 * Sets the flag to true first and resets it only if initialising ImageLoader or building the
	 * circular, memory- and disc-cached options throws.
	 */
	public void initImgLoader() {
		try {
			imageLoaderReady = true;
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().displayer(new CircleBitmapDisplayer())
					.build();
		} catch (Exception e) {
			imageLoaderReady = false;
		}

	}

	/**
	 * Finds and themes the views, adds the column header as a list header, sets load-more-only
	 * pulling, attaches the adapter to newsList, and ends in the loading view.
	 */
	public void initView() {
		cTitle = (CommonTitle) findViewById(R.id.ct_column_detail);
		initTitle();
		mNoDataView = (RelativeLayout) findViewById(R.id.no_data);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		tvHint = (TextView) findViewById(R.id.tvHint);
		ivHint = (ImageView) findViewById(R.id.ivHint);
		tvHint.setTextColor(ThemeManager.getColor(this,
				R.color.general_text_default));
		refreshButton = (Button) findViewById(R.id.bRefresh);
		// The retry button is shown only by setNoDataView.
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoadingDataView();
				// Retries with nextUrl as a new-data request. If pages have already loaded, that
				// is the page after the last one received; with no page left it is page 1 again.
				executeTask(new RequestColumnDatasTask(REQ_NEW_DATA, nextUrl.equals("")
						? HttpUtil.getDYColumnDetials(listId, 1) : nextUrl));
				// Retry is reported with no column id, unlike the other events here.
				StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
						"details_class.refresh", null, null,
						null, null, null, null, null, null);

			}
		});

		rlListContainer = (RelativeLayout) findViewById(R.id.rl_mysub_list_container);
		rlListContainer.setBackgroundColor(ThemeManager.getColor(this,
				R.color.gloabl_bg));

		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrlv_columns);

		// Inflated with no parent, so it can be added as a list header below; initHeadViews must
		// run before initRes uses its children.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.view_column_detail_head, null);
		initHeadViews();
		ptrListView.getRefreshableView().addHeaderView(headerView);
		ptrListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);

		ptrListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		ptrListView.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		ptrListView.getRefreshableView().setDividerHeight(
				(int) getResources().getDimension(
						R.dimen.sy_jrtj_list_item_divider_height));
		ptrListView.getRefreshableView().setOnItemClickListener(this);
		// Only pulling past the end triggers onRefresh, so the list never reloads from the top by
		// gesture; the retry button covers that case.
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrListView.setShowIndicator(false);
		ptrListView.getRefreshableView().setOnItemClickListener(this);
		// Load-more is refused until a reply has set mColumnInfo; the pull indicator is then
		// closed at once.
		ptrListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Runs the task directly instead of through executeTask; without a network
						// doInBackground returns the no-net code, which shows a toast.
						if (mColumnInfo != null) {
							new RequestColumnDatasTask(REQ_ADD_MORE_DATA,
									nextUrl).execute();
						} else {
							ptrListView.onRefreshComplete();
						}
						StatisticalUtil.saveUserAct2Razor(
								ColumnDetailsActivity.this,
								"details_class.load", null,
								listId, "2", null, null, null, null, null);
						// Reads nextUrl before the new task's background step can change it, so
						// the end event is logged when the previous reply had no further page.
						if (nextUrl.equals("")) {
							StatisticalUtil.saveUserAct2Razor(
									ColumnDetailsActivity.this,
									"details_class.end",
									null, null, null, null, null, null, null,
									null);
						}

					}

				});

		// newsList is shared with the adapter; onPostExecute changes it and then notifies the
		// adapter.
		mAdapter = new ColumnNewsAdapter(this, newsList);

		ptrListView.getRefreshableView().setAdapter(mAdapter);

		// The list stays hidden until a request succeeds with items, or until a failure happens
		// after data has already loaded.
		setLoadingDataView();

	}

	/**
	 * Shows the left, middle and right title parts; the right icon opens the share dialog and the
	 * left icon closes the screen.
	 */
	public void initTitle() {
		cTitle.setVisibilities(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		cTitle.setBackGroundColor(R.color.column_head_bg_color);
		cTitle.setTitleTextColor(R.color.dy_tuijian_column_name_color);
		cTitle.setTitleText(title);
		cTitle.setImgResource(R.drawable.icon_goback_column_detail,
				R.drawable.icon_share);
		cTitle.setRightIcon(true);
		cTitle.setTitleClickListener(new CommonTitleClickListener() {

			@Override
			public void onRightBtnClick() {
				// With no network the share button does nothing and gives no toast.
				if (HttpUtil.isNetworkConnected(ColumnDetailsActivity.this)) {
					initShareDialog();
					StatisticalUtil.saveUserAct2Razor(
							ColumnDetailsActivity.this,
							"details_class.share", null,
							listId, "1", "class", listId, title, "menu", null);
				}
			}

			@Override
			public void onMiddleBtnClick() {

			}

			@Override
			public void onLeftBtnClick() {
				finish();
				StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
						"details_class.fanhui", null,
						listId, "1", null, null, null, null, null);
			}
		});

	}

	/**
	 * Called from onCreate, after each successful load and on theme change; before mColumnInfo
	 * exists it only themes the header and button backgrounds, so the header shows just the title
	 * from the intent.
	 */
	public void initRes() {
		rlHeadContainer
				.setBackgroundResource(ThemeManager.getDrawableRes(this,
						R.drawable.column_header_background));

		int btnBgRes = ThemeManager.getDrawableRes(this,
				R.drawable.btn_refresh);
		refreshButton.setBackgroundResource(btnBgRes);
		if (mColumnInfo != null) {
			rlListContainer.setBackgroundColor(ThemeManager.getColor(this,
					R.color.gloabl_bg));
			// The logo goes through the circular displayer built in initImgLoader.
			if (imageLoaderReady) {
				imageLoader.displayImage(mColumnInfo.getImgUrl(), headIvLogo,
						options);
			}
			headTvTitle.setText(mColumnInfo.getColumnName());
			headTvTitle
					.setTextColor(ThemeManager.getColor(this,
							R.color.column_head_title_color));

			headTvPoint.setText(mColumnInfo.getPoint() + " 分");
			headTvPoint.setTextColor(ThemeManager.getColor(this,
					R.color.column_head_title_color));
			// Counts above 10000 are shown in units of ten thousand: 12345 becomes 1.2345, which
			// goes to CommonUtil.roundPoints with 1 and then gets the " 万订阅" suffix; exactly 10000
			// stays "10000 订阅".
			int subNum = mColumnInfo.getSubnum();
			String subNumStr;
			if (subNum > 10000) {
				subNumStr = String.valueOf(CommonUtil.roundPoints(
						((double) subNum) / 10000, 1));
				subNumStr = subNumStr + " 万订阅";
			} else {
				subNumStr = subNum + " 订阅";
			}
			headTvSubNum.setText(subNumStr);

			headTvSubNum.setTextColor(ThemeManager.getColor(this,
					R.color.column_head_title_color));

			headTvSummary.setText(mColumnInfo.getSummary());

			headTvSummary.setTextColor(ThemeManager.getColor(this,
					R.color.column_head_title_color));

			headIvPointBottom.setImageResource(ThemeManager.getDrawableRes(
					this, R.drawable.wujiaoxing_bg));
			headIvPointTop.setImageResource(ThemeManager.getDrawableRes(this,
					R.drawable.wujiaoxing_point_clip));
			// The image resource must be a ClipDrawable or this cast throws, and only the clipped
			// part of the top image is drawn over the bottom one.
			ClipDrawable clipTop = (ClipDrawable) headIvPointTop.getDrawable();
			// A ClipDrawable level runs from 0 to 10000, so a point of 3.5 gives level 3500 and
			// shows 35% of the top image; a point of 10 reveals it in full.
			clipTop.setLevel((int) (mColumnInfo.getPoint() * 1000));
			if (mColumnInfo.isIsSubscribed() == SUBSCIBED) {
				headIvSubUnsub.setImageResource(ThemeManager.getDrawableRes(
						this, R.drawable.icon_subed));
			} else {
				headIvSubUnsub.setImageResource(ThemeManager.getDrawableRes(
						this, R.drawable.icon_unsubed));
			}
		}
	}

	/**
	 * Caches the header children; title is shown right away so the header is not empty while page
	 * 1 loads.
	 */
	public void initHeadViews() {
		rlHeadContainer = (RelativeLayout) headerView
				.findViewById(R.id.rl_column_head_container);
		headIvLogo = (ImageView) headerView.findViewById(R.id.iv_logo);
		headIvPointTop = (ImageView) headerView
				.findViewById(R.id.iv_wujiaoxing_top);
		headIvPointBottom = (ImageView) headerView
				.findViewById(R.id.iv_wujiaoxing_bottom);
		headTvTitle = (TextView) headerView.findViewById(R.id.tv_column_name);
		headTvTitle.setText(title);
		headTvPoint = (TextView) headerView.findViewById(R.id.tv_point);
		headTvSubNum = (TextView) headerView.findViewById(R.id.tv_subnum);
		headIvSubUnsub = (ImageView) headerView.findViewById(R.id.iv_sub_unsub);
		headTvSummary = (TextView) headerView.findViewById(R.id.tv_summary);
		// Clicks on the subscribe icon go to this activity's onClick.
		headIvSubUnsub.setOnClickListener(this);

	}

	/**
	 * Re-applying initRes picks up the new theme's drawables and colors for the header and retry
	 * button.
	 */
	@Override
	public void notifyThemeChanged() {

		initRes();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are treated as non-news rows of the list (its header rows, including
		// headerView), so position 2 opens adapter item 0; the statistics event reports position -
		// 1, which gives 1 for that item.
		if (position >= 2) {
			int pos = position - 2;
			// mColumnInfo is read below without a null check; a row can exist only after a
			// successful load, but that load may have carried no columnInfo.
			ColumnNews columnNews = (ColumnNews) mAdapter.getItem(pos);
			if (columnNews != null) {
				columnNews.setRead(isReaded);
				Intent intent = new Intent();
				// The slide-in animation is set by hand just below.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(this, NewsDetailActivity.class);
				intent.putExtra("newsUrl", columnNews.getUrl());
				intent.putExtra("title", columnNews.getTitle());
				intent.putExtra("seq", columnNews.getSeq());
				intent.putExtra("listid", columnNews.getListid());
				intent.putExtra("column_name",
						mColumnInfo.getColumnName());
				intent.putExtra("columnImgUrl",
						mColumnInfo.getImgUrl());
				intent.putExtra("ctime", columnNews.getCtime());
				// Started for a result so that onActivityResult can refresh the subscribe icon
				// with REQ_CODE.
				startActivityForResult(intent, ColumnDetailsActivity.REQ_CODE);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.cataleptic);

				StatisticalUtil.saveUserAct2Razor(this,
						"details_class.content", String
								.valueOf(position - 1), listId, "1", "seqclass",
						"seq_" + columnNews.getSeq(), columnNews.getTitle(),
						null, columnNews.getCtime());
			}
		}
	}

	/**
	 * Loads one page of a column. doInBackground writes nextUrl, shareUrl, summary and mColumnInfo
	 * straight onto the activity and keeps the items in tempNewsData, and onPostExecute, on the UI
	 * thread, merges the items and picks the view state.
	 */
	public class RequestColumnDatasTask extends
			AsyncTask<Void, Void, Integer> {
		/**
		 * Results of this request only: the items of one page and, for a new-data request, the
		 * parsed column header.
		 */
		List<ColumnNews> tempNewsData;
		ColumnInfo tempColumnInfo;
		int reqType;
		String url;

		public RequestColumnDatasTask(int reqType, String url) {
			this.reqType = reqType;
			this.url = url;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			// Status codes are boxed locals, and onPostExecute switches on the matching literals:
			// -3 no URL, 0 failure or exception, -1 success, -2 no network.
			Integer RS_NODATA = -3;
			Integer RS_FAILED = 0;
			Integer RS_SUCCESS = -1;
			Integer RS_NONET = -2;
			int result = RS_FAILED;
			if (HttpUtil.isNetworkConnected(ColumnDetailsActivity.this)) {
				String ret = null;
				try {
					// An empty nextUrl after the last page ends here without a request.
					if (url == null || url.equals("")) {
						result = RS_NODATA;
					} else {
						ret = HttpUtil.postRequestWithNoParam(url);
						JSONObject json = new JSONObject(ret);
						// Updated before the items are parsed, so a later exception still leaves
						// nextUrl moved to the following page or emptied.
						if (json.has(NEXT_PAGE)) {
							nextUrl = json.optString(NEXT_PAGE);
						} else {
							nextUrl = "";
						}
						// Only new-data replies may replace the header; a later page's columnInfo
						// is ignored.
						if (reqType == REQ_NEW_DATA) {
							if (json.has(COLUMNINFO)) {
								JSONObject columnInfoJson = json
										.optJSONObject(COLUMNINFO);
								if (columnInfoJson != null) {
									tempColumnInfo = JSONParse
											.parseColumnInfo(columnInfoJson);
								}
							}
						}
						if (json.has(PAGE_ITEMS)) {
							JSONArray jsonArray = json.optJSONArray(PAGE_ITEMS);
							tempNewsData = JSONParse
									.transToColumnNewsList(jsonArray);
						}
						if (json.has(SHARE_URL)) {
							shareUrl = json.optString(SHARE_URL);
						}
						// Replaces mColumnInfo and fills in its subscribed state from the local
						// table right away, on this background thread.
						if (tempColumnInfo != null) {
							mColumnInfo = tempColumnInfo;
							mColumnInfo.setIsSubscribed(getSubState());

							summary = mColumnInfo.getSummary();
						}
						// Reached only if fetching and parsing threw nothing, even when the reply
						// had no items.
						result = RS_SUCCESS;
					}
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
				result = RS_NONET;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The literals match the status codes from doInBackground; any other value does
			// nothing but still closes the pull indicator.
			switch (result) {
			// With no further page, only a load-more shows a toast; a new-data request with an
			// empty URL leaves the view as it was.
			case -3:
				if (reqType == REQ_ADD_MORE_DATA) {
					ToastUtil.showToast(R.string.no_data);
				}
				break;
			case -2:
				ToastUtil.showToast(R.string.no_net);
				break;
			// On failure an existing list stays visible, and new-data requests also leave the
			// loading view; with no data yet the no-data view is shown, and it offers the retry
			// button.
			case 0:
				if (hasData) {

					if (reqType == REQ_NEW_DATA) {
						setHasDataView();
					}
				} else {
					setNoDataView(); // 设置暂无数据
				}
				break;
			// New data replaces the list only when the reply carried items, so an empty page-1
			// reply keeps old rows; load-more always appends. For example, 20 loaded rows plus a
			// 10-item page gives 30 rows and keeps the list view.
			case -1:
				synchronized (lockItems) {
					initRes();

					// Success always means the request ran, but mColumnInfo can still be null if
					// no reply so far carried columnInfo; the title then stays as it was.
					if (reqType == REQ_NEW_DATA && mColumnInfo != null) {
						cTitle.setTitleText(mColumnInfo.getColumnName());
					}
					if (tempNewsData != null && tempNewsData.size() > 0) {

						if (reqType == REQ_NEW_DATA) {
							newsList.clear();
						}
						newsList.addAll(tempNewsData);
					}
					if (newsList.size() > 0) {
						hasData = true;

						if (mAdapter != null) {

							mAdapter.setmData(newsList);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						hasData = false;
					}

					// For load-more the list is already visible, so only a new-data request
					// switches views.
					if (hasData) {

						if (reqType == REQ_NEW_DATA) {
							setHasDataView();
						}
					} else {
						setNoDataView(); // 设置暂无数据
					}
				}
				break;
			}

			// Always closes the pull indicator, which is a no-op when no pull started.
			if (ptrListView != null) {
				ptrListView.onRefreshComplete();
			}
		}

	}

	/**
	 * Checks the network on the UI thread before starting the task; when offline it shows the
	 * no-data view only if nothing is loaded yet, so the old list stays on screen.
	 */
	private void executeTask(AsyncTask<Void, Void, Integer> asyncTask) {
		if (HttpUtil.isNetworkConnected(ColumnDetailsActivity.this)) {
			asyncTask.execute();
		} else {
			if (!hasData) {
				setNoDataView();
			}
			ToastUtil.showToast(R.string.no_net);
		}
	}

	/**
	 * Handles the header icon; it does nothing until a reply has set mColumnInfo.
	 */
	@Override
	public void onClick(View v) {
		if (mColumnInfo != null) {
			executeTask(new RequestSubOrUnsub());

			// The event name follows the state before the request, since the task changes
			// mColumnInfo only later in its onPostExecute.
			StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
					mColumnInfo.isIsSubscribed() == SUBSCIBED ? "details_class.crss"
							: "details_class.rss", null,
					listId, "1", "class", listId, title, null, null);
		}

	}

	/**
	 * Subscribes or unsubscribes. The constructor picks the URL from the state at click time,
	 * doInBackground stores the reply's errcode, and onPostExecute updates mColumnInfo, the icon
	 * and the local table according to that code.
	 */
	public class RequestSubOrUnsub extends AsyncTask<Void, Void, Integer> {
		String url;
		/**
		 * Stays 0 when the reply has no errcode, and 0 equals RESCODE_SUCCEED, so such a reply is
		 * handled like a success.
		 */
		int errCode;

		public RequestSubOrUnsub() {
			// Reads mColumnInfo in the constructor, so it must run on the UI thread after a load
			// has set it; onClick ensures that.
			if (mColumnInfo.isIsSubscribed() == SUBSCIBED) {
				url = HttpUtil.getDYUnsubscibeUrl(
						mColumnInfo.getCategoryEname(), RuntimeManager
								.getInstance().getUserId(), mColumnInfo
								.getRelationId());
			} else if (mColumnInfo.isIsSubscribed() == UNSUBSCIBED) {
				url = HttpUtil.getDYSubscibeUrl(mColumnInfo.getCategoryEname(),
						RuntimeManager.getInstance().getUserId(), mColumnInfo
								.getRelationId());
			} else {
				url = "";
			}
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer RS_SUCCEED = -1;
			Integer RS_NONET = -2;
			Integer RS_FAILED = 0;
			Integer result = RS_FAILED;
			if (HttpUtil.isNetworkConnected(ColumnDetailsActivity.this)) {
				String ret = null;
				try {
					ret = HttpUtil.postRequestWithNoParam(url);
					Log.d(sTag, ret);
					JSONObject json = new JSONObject(ret);
					// Success here means only that the reply parsed as JSON; the outcome is
					// carried by errCode.
					if (json.has(ERR_CODE)) {
						errCode = json.optInt(ERR_CODE);

					}
					result = RS_SUCCEED;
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
				result = RS_NONET;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case -2:
				ToastUtil.showToast(R.string.no_net);
				break;
			case -1:
				// Any errcode other than the ones below gives no feedback and leaves the state
				// unchanged.
				switch (errCode) {
				// Toggles the local state: a subscribed column becomes unsubscribed and its row is
				// deleted if present; otherwise it becomes subscribed and a row with the current
				// time is inserted if missing. Checking isExistInTable first keeps the table from
				// getting duplicate or failed operations.
				case RESCODE_SUCCEED:
					synchronized (lockSub) {
						boolean isExistInTable = operator
								.isExistInMySubList(
										mColumnInfo.getCategoryEname(),
										mColumnInfo.getRelationId(),
										RuntimeManager.getInstance()
												.getUserId());
						if (mColumnInfo.isIsSubscribed() == SUBSCIBED) {
							mColumnInfo.setIsSubscribed(UNSUBSCIBED);
							headIvSubUnsub.setImageResource(ThemeManager
									.getDrawableRes(
											ColumnDetailsActivity.this,
											R.drawable.icon_unsubed));
							if (isExistInTable) {
								operator.deleteFromMySubList(
										mColumnInfo.getCategoryEname(),
										mColumnInfo.getRelationId(),
										RuntimeManager.getInstance()
												.getUserId());
							}
							ToastUtil.showToast(R.string.unsubscribe_succeed);
						} else {
							mColumnInfo.setIsSubscribed(SUBSCIBED);
							headIvSubUnsub.setImageResource(ThemeManager
									.getDrawableRes(
											ColumnDetailsActivity.this,
											R.drawable.icon_subed));
							if (!isExistInTable) {
								// The subscribe time is stored on mColumnInfo before insertion, so
								// the inserted row carries it, formatted like 2024-01-31 09:05:00.
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								String subTime = dateFormat.format(new Date(
										System.currentTimeMillis()));
								mColumnInfo.setSubTime(subTime);

								operator.insertIntoMySubList(mColumnInfo,
										RuntimeManager.getInstance()
												.getUserId());
							}
							ToastUtil.showToast(R.string.subscribe_succeed);
						}
					}
					break;
				// The server reports the column as not subscribed, so the local state, the icon
				// and the table are set to match, and the unsubscribe toast is shown.
				case RESCODE_HASNOT_SUBED:
					mColumnInfo.setIsSubscribed(UNSUBSCIBED);
					headIvSubUnsub.setImageResource(ThemeManager
							.getDrawableRes(ColumnDetailsActivity.this,
									R.drawable.icon_unsubed));
					operator.deleteFromMySubList(
							mColumnInfo.getCategoryEname(),
							mColumnInfo.getRelationId(),
							RuntimeManager.getInstance().getUserId());
					ToastUtil.showToast(R.string.unsubscribe_succeed);
					break;
				// The server reports the column as already subscribed; the row is inserted with no
				// existence check, unlike the toggle branch above.
				case RESCODE_HAS_SUBED:
					mColumnInfo.setIsSubscribed(SUBSCIBED);
					headIvSubUnsub.setImageResource(ThemeManager
							.getDrawableRes(ColumnDetailsActivity.this,
									R.drawable.icon_subed));
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String subTime = dateFormat.format(new Date(System
							.currentTimeMillis()));
					mColumnInfo.setSubTime(subTime);

					operator.insertIntoMySubList(mColumnInfo, RuntimeManager
							.getInstance().getUserId());
					ToastUtil.showToast(R.string.subscribe_succeed);
					break;
				case -3:
					ToastUtil.showToast(R.string.column_invalid);
					break;
				}
				break;
			// Failed fetch or parse, including an empty URL from an unknown subscription state.
			case 0:
				ToastUtil.showToast(R.string.opt_failed);
				break;
			}
		}

	}

	/**
	 * Unregisters the theme listener so ThemeManager stops calling this activity after it is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cTitle.onDestroy();
		ThemeManager.removeThemeChangeListener(this);
	}

	/**
	 * Builds a new themed dialog on each share click, registers the platforms, fills in the share
	 * content from the current title, summary and shareUrl, and shows it.
	 */
	private void initShareDialog() {
		// ids and imgRess are parallel: the layout at index i gets image imgRess[i], so both
		// arrays must keep the same order and length.
		int[] ids = new int[] { R.id.llShareToWXRound, R.id.llShareToWX,
				R.id.llShareToSinaWeibo, R.id.llShareTXWeibo,
				R.id.llShareToQQZone, R.id.llShareToQQ };
		int[] imgRess = new int[] { R.drawable.wx_round, R.drawable.wx,
				R.drawable.sina_weibo, R.drawable.tx_weibo,
				R.drawable.qq_zone, R.drawable.qq };
		int textColorRes = ThemeManager.getColor(this,
				R.color.general_text_title);

		mSharedialog = new Dialog(this, R.style.ShareDialog);
		mSharedialog.setContentView(R.layout.dialog_share);
		int globalBgColor = ThemeManager.getColor(this, R.color.gloabl_bg);
		mSharedialog.findViewById(R.id.bg_share_dialog).setBackgroundColor(
				globalBgColor);
		int textColor = ThemeManager.getColor(getBaseContext(),
				R.color.text_black_color);
		((TextView) mSharedialog.findViewById(R.id.textView1))
				.setTextColor(textColor);
		OnShareDialogClickListener shareDialogClickListener = new OnShareDialogClickListener();
		mSharedialog.findViewById(R.id.tvCancel).setOnClickListener(
				shareDialogClickListener);
		// Every option and the cancel view share one listener, which switches on the clicked
		// view's id.
		for (int i = 0; i < ids.length; i++) {
			ViewGroup viewGroup = (ViewGroup) mSharedialog.findViewById(ids[i]);
			viewGroup.setOnClickListener(shareDialogClickListener);
			setResForChild(viewGroup, imgRess[i], textColorRes);
		}
		configPlatforms();
		setShareContent();
		mSharedialog.show();
	}

	/**
	 * Themes one share option: each TextView child gets the text color, and each ImageView child
	 * gets the theme-transformed image if ThemeManager returns one; other children are left alone.
	 */
	private void setResForChild(ViewGroup viewGroup, int imgRes, int textColor) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(textColor);
			}

			else if (view instanceof ImageView) {
				Bitmap bitmap = ThemeManager.getTransformedBitmap(this, imgRes);
				if (bitmap != null) {
					((ImageView) view).setImageBitmap(bitmap);
				}
			}
		}

	}

	/**
	 * Logs a generic share click for every press, including cancel, then shares or logs per
	 * option, and always dismisses the dialog at the end.
	 */
	class OnShareDialogClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			StatisticalUtil.saveCountToServer(ColumnDetailsActivity.this,
					"gsrd_fenxiang");

			// The seq extra is logged only when the intent that opened this screen carried one.
			if (mIntent.getStringExtra("seq") != null) {
				StatisticalUtil.saveCountToServer(ColumnDetailsActivity.this,
						"fx_" + mIntent.getStringExtra("seq"),
						"app_fenxiang");
			}
			MobclickAgent.onEvent(ColumnDetailsActivity.this,
					"ClickShareInfo");
			switch (v.getId()) {
			// Both WEIXIN options need the com.tencent.mm package; without it only a hint toast is
			// shown, with no share event.
			case R.id.llShareToWXRound:
				if (CommonUtil.isAppInstalled(ColumnDetailsActivity.this,
						"com.tencent.mm")) {
					performShare(SHARE_MEDIA.WEIXIN_CIRCLE);

					StatisticalUtil
							.saveCountToServer(ColumnDetailsActivity.this,
									"gsrd_pyq");
					MobclickAgent.onEvent(ColumnDetailsActivity.this,
							"ShareToWXRound");
					StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
							"details_class.share", null,
							listId, "1", "class", listId, title, "wxpyq", null);
				} else {
					ToastUtil.showToast(R.string.weixin_not_install_hint);
				}
				break;
			case R.id.llShareToWX:
				if (CommonUtil.isAppInstalled(ColumnDetailsActivity.this,
						"com.tencent.mm")) {
					performShare(SHARE_MEDIA.WEIXIN);
					StatisticalUtil
							.saveCountToServer(ColumnDetailsActivity.this,
									"gsrd_wxhy");
					MobclickAgent.onEvent(ColumnDetailsActivity.this,
							"ShareToWX");
					StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
							"details_class.share", null,
							listId, "1", "class", listId, title, "wxhy", null);
				} else {
					ToastUtil.showToast(R.string.weixin_not_install_hint);
				}

				break;
			// The SINA, TENCENT and QZONE options share with no installed-app check.
			case R.id.llShareToSinaWeibo:
				performShare(SHARE_MEDIA.SINA);
				StatisticalUtil.saveCountToServer(ColumnDetailsActivity.this,
						"gsrd_xlwb");
				MobclickAgent.onEvent(ColumnDetailsActivity.this,
						"ShareToSinaWeibo");

				StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
						"details_class.share", null,
						listId, "1", "class", listId, title, "weibosina", null);

				break;
			case R.id.llShareTXWeibo:
				performShare(SHARE_MEDIA.TENCENT);
				StatisticalUtil.saveCountToServer(ColumnDetailsActivity.this,
						"gsrd_txwb");
				MobclickAgent.onEvent(ColumnDetailsActivity.this,
						"ShareToTXWeibo");

				StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
						"details_class.share", null,
						listId, "1", "class", listId, title, "weibotx", null);

				break;
			case R.id.llShareToQQZone:
				performShare(SHARE_MEDIA.QZONE);
				StatisticalUtil.saveCountToServer(ColumnDetailsActivity.this,
						"gsrd_qqkj");
				UmsAgent.onEvent(ColumnDetailsActivity.this,
						"gsrd_qqkj");

				StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
						"details_class.share", null,
						listId, "1", "class", listId, title, "qqkj", null);

				break;
			// The QQ option accepts either of two QQ packages.
			case R.id.llShareToQQ:
				if (CommonUtil.isAppInstalled(ColumnDetailsActivity.this,
						"com.tencent.qq")
						|| CommonUtil.isAppInstalled(
								ColumnDetailsActivity.this, "com.tencent.mobileqq")) {
					performShare(SHARE_MEDIA.QQ);
					StatisticalUtil.saveCountToServer(
							ColumnDetailsActivity.this,
							"gsrd_qqhy");
					UmsAgent.onEvent(ColumnDetailsActivity.this,
							"gsrd_qqhy");
					StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
							"details_class.share", null,
							listId, "1", "class", listId, title, "qqhy", null);

				} else {
					ToastUtil.showToast(R.string.qq_not_install_hint);
				}
				break;
			case R.id.tvCancel:
				StatisticalUtil.saveCountToServer(ColumnDetailsActivity.this,
						"gsrd_qxfx");
				MobclickAgent.onEvent(ColumnDetailsActivity.this,
						"ClickCancelShare");
				StatisticalUtil.saveUserAct2Razor(ColumnDetailsActivity.this,
						"details_class.share", null,
						listId, "1", "class", listId, title, "quxiao", null);
				break;
			}
			mSharedialog.dismiss();
		}
	}

	/**
	 * Registers the QQ, QZone and both WEIXIN handlers on the shared SDK config, and turns off the
	 * controller's own toasts so performShare's toast is the only one.
	 */
	private void configPlatforms() {
		mController.getConfig().closeToast();
		addQQQZonePlatform();
		addWXPlatform();
	}

	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				ColumnDetailsActivity.this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				ColumnDetailsActivity.this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * The same app id and secret are registered twice: once for chat sharing, once with
	 * setToCircle for the circle.
	 */
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(ColumnDetailsActivity.this,
				appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(
				ColumnDetailsActivity.this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * The body text is summary, or title when the summary is null or empty. The image comes from
	 * the pic extra, or else from R.string.icon_url. WEIXIN, circle, QZone and QQ get the title,
	 * body, image and shareUrl as separate fields, while SINA and TENCENT get a single text made
	 * of title followed by shareUrl.
	 */
	private void setShareContent() {
		String shareText = null;
		if (summary == null || summary.equals("")) {
			shareText = title;
		} else {
			shareText = summary;
		}
		String pic = mIntent.getStringExtra("pic");
		UMImage imgUrl = null;
		if (pic != null && pic.length() > 0) {
			imgUrl = new UMImage(ColumnDetailsActivity.this, pic);
		} else {
			imgUrl = new UMImage(ColumnDetailsActivity.this,
					getString(R.string.icon_url));
		}
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				ColumnDetailsActivity.this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		// 设置分享内容
		mController.setShareContent(title);
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareText);
		// 设置title
		weixinContent.setTitle(title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(shareUrl);
		// 设置分享图片
		weixinContent.setShareMedia(imgUrl);

		mController.setShareMedia(weixinContent);
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareText);
		circleMedia.setTitle(title);
		circleMedia.setShareMedia(imgUrl);
		circleMedia.setTargetUrl(shareUrl);
		mController.setShareMedia(circleMedia);
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareText);
		qzone.setTargetUrl(shareUrl);
		qzone.setTitle(title);
		qzone.setShareMedia(imgUrl);
		mController.setShareMedia(qzone);
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareText);
		qqShareContent.setTitle(title);
		qqShareContent.setShareMedia(imgUrl);
		qqShareContent.setTargetUrl(shareUrl);
		mController.setShareMedia(qqShareContent);
		// 设置新浪微博的分享内容，直接在text中添加文字内容和链接
		SinaShareContent sinaContent = new SinaShareContent();
		// No separator is added, so title "A" and shareUrl "B" give "AB"; with no shareUrl yet the
		// text is just the title.
		sinaContent.setShareContent(title + shareUrl);
		mController.setShareMedia(sinaContent);
		// 设置腾讯微博的分享内容
		TencentWbShareContent tcWbContent = new TencentWbShareContent();
		tcWbContent.setShareContent(title + shareUrl);
		mController.setShareMedia(tcWbContent);
	}

	/**
	 * Posts the prepared content to one platform and toasts the platform name with a success or
	 * failure suffix when it finishes.
	 */
	private void performShare(SHARE_MEDIA platform) {

		mController.postShare(this, platform, new SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				String showText = platform.toString();
				// A code of 200 counts as success; every other code gives the failure text.
				if (eCode == 200) {
					showText += "平台分享成功";
				} else {
					showText += "平台分享失败";
				}
				Toast.makeText(ColumnDetailsActivity.this, showText,
						Toast.LENGTH_SHORT).show();
				// Dismisses the dialog again after the post completes.
				mSharedialog.dismiss();
			}
		});
	}

	/**
	 * Every finish, whether from the back arrow or the back key, gets the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
	}

	/**
	 * The loading, no-data and retry views live in the no_data container; setHasDataView hides
	 * that container as a whole.
	 */
	public void setLoadingDataView() {
		ptrListView.setVisibility(View.GONE);
		progressBar1.setVisibility(View.VISIBLE);
		ivHint.setVisibility(View.GONE);
		tvHint.setText(getString(R.string.linking));
		refreshButton.setVisibility(View.GONE);

	}

	/**
	 * Always shows the no_net text, even when the cause was a failed or empty reply.
	 */
	public void setNoDataView() {
		ptrListView.setVisibility(View.GONE);
		progressBar1.setVisibility(View.GONE);
		ivHint.setVisibility(View.VISIBLE);
		tvHint.setText(getString(R.string.no_net));
		refreshButton.setVisibility(View.VISIBLE);

	}

	public void setHasDataView() {
		mNoDataView.setVisibility(View.GONE);
		ptrListView.setVisibility(View.VISIBLE);
	}

	/**
	 * The default back handling finishes the activity, so the finish override also applies the
	 * exit animation here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatisticalUtil
				.saveUserAct2Razor(this, "details_class.fanhui", null, listId,
						"3", null, null, null, null, null);
	}
}
