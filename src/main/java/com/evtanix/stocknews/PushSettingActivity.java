/*
 * Builds a settings screen listing columns that can receive push notifications, each with its own
 * toggle, plus a master toggle kept in shared preferences. Startup loads the columns from a cached
 * JSON file and marks each on or off by matching "ename_relationId" keys against IDs stored in the
 * local database for the current user. Flipping an item toggle, or opening the screen with a
 * "listid" extra, starts a ReqSwitchPush task. That task posts to an on or off URL, then updates
 * the column flag, the database row and the list on the main thread. When launched with "listid",
 * onDestroy reports that column's final flag back through the runtime manager's push JS instance.
 */
package com.evtanix.stocknews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.stocknews.common.JSONParse;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.SPConfig;
import com.evtanix.stocknews.tools.ToastUtil;
import com.evtanix.stocknews.view.CommonTitle;
import com.evtanix.stocknews.view.HexinToggle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 推送开关总控制表单,总开关默认打开.
 */
public class PushSettingActivity extends Activity implements
		OnThemeChangeListener {
	/**
	 * JSON key read from the server reply to get the push result code.
	 */
	private static final String ERR_CODE = "errcode";

	/**
	 * Server errcode values handled in onPostExecute: -1 and -4 are treated as a completed off and
	 * on, -3 as not pushable, and any value not listed as failure.
	 */
	private static final int RES_CODE_SUCCESS = 0;
	/**
	 * Returned by doInBackground rather than by the server, so it is matched against the task
	 * result, not against errCode.
	 */
	private static final int RESULT_NO_NET = -2;
	private static final int RES_CODE_ALREADY_PUSHOFF = -1;
	private static final int RES_CODE_UNPUSHABLE = -3;
	private static final int RES_CODE_ALREADY_PUSHON = -4;

	/**
	 * Task results from doInBackground. RESULT_REQUEST_FAILED shares the value 0 with
	 * RES_CODE_SUCCESS, but the two are compared against different variables.
	 */
	private static final int RESULT_REQUEST_FAILED = 0;
	private static final int RESULT_REPLY_PARSED = -1;

	private static final String JS_RES_CODE_SUC = "1";
	private static final String JS_RES_CODE_FAIL = "0";

	private LinearLayout llBgContainer;
	
	private RelativeLayout rlSwitchAllContainer;
	private HexinToggle hToggleSwitchAll;
	private TextView tvDivTag2All;
	private TextView tvDivAll2Header;
	private TextView tvDivHeader2List;
	private TextView tvSwitchAll;
	private TextView tvTag;
	private TextView tvListHeader;
	private ListView lvColumnPush;
	private CommonTitle ctTitle;

	/**
	 * Monitor held while a successful reply updates the column flag and its database row.
	 */
	private Object lockSub = new Object();

	PushColumnsAdapter mAdapter;

	private DBOperator operator;

	/**
	 * Columns shown in the list, filled from the cache in initData. Adapter positions index
	 * directly into it, and each ReqSwitchPush keeps such an index.
	 */
	private List<ColumnInfo> pushAbleColumns = new ArrayList<ColumnInfo>();
	/**
	 * "ename_relationId" keys the database reports as pushed for the current user; used only to
	 * seed the initial flags.
	 */
	private List<String> oldPushOnListID = new ArrayList<String>();

	/**
	 * Key from the launching intent. Non-null means onCreate may switch that column on and
	 * onDestroy must answer the JS caller.
	 */
	String toPushOnListId = null;

	/**
	 * Every toggle inflated by the adapter, kept so onDestroy can pass each one to
	 * ThemeManager.removeThemeChangeListener.
	 */
	private List<HexinToggle> toggleList = new ArrayList<HexinToggle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);
		// initData must come first because the adapter created in initViews reads pushAbleColumns,
		// and initRes colours the views that initViews looks up.
		initData();
		initViews();
		initRes();

		// Expected form is "ename_relationId", e.g. "news_12" splits into "news" and "12"; a key
		// with no underscore is ignored, and with extra underscores only the first two segments
		// are compared.
		toPushOnListId = getIntent().getStringExtra("listid");
		if (toPushOnListId != null && toPushOnListId.indexOf("_") != -1) {
			String[] tempStrs = toPushOnListId.split("_");
			for (int i = 0; i < pushAbleColumns.size(); i++) {
				ColumnInfo column = pushAbleColumns.get(i);
				// A request starts for each matching column whose flag is the "0" literal, passing
				// its list index so the result can update that row.
				if (column.getCategoryEname().equals(tempStrs[0])
						&& column.getRelationId().equals(tempStrs[1])
						&& column.getIsPush() == "0") {
					executeTask(new ReqSwitchPush(true, tempStrs[0],
							tempStrs[1], i));
				}
			}
		}
		// Registered after setup and removed again in onDestroy.
		ThemeManager.addThemeChangeListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		operator = new DBOperator(this);

		// When the cache read returns null, pushAbleColumns stays empty and the list shows no
		// rows.
		String curColumnsJsonStr = CommonUtil.readStringCache(new File(new File("/data/data/com.evtanix.stocknews/files"), "pushable_column_list.txt"));
		if (curColumnsJsonStr != null) {
			JSONParse.parsePushableColumnJson(curColumnsJsonStr, pushAbleColumns);
		}
		oldPushOnListID = operator.queryMyPushListId(RuntimeManager
				.getInstance().getUserId());
		// Must follow both loads above, since it combines the cached columns with the stored keys.
		initColumnsPushStatus();
	}

	/**
	 * 
	 * @des 初始化各栏目推送状态.
	 */
	public void initColumnsPushStatus() {
		for (int i = 0; i < pushAbleColumns.size(); i++) {
			ColumnInfo columnInfo = pushAbleColumns.get(i);
			// Builds the same key format that onCreate and ReqSwitchPush use: ename "news" with
			// relationId "12" gives "news_12".
			String listId = new StringBuilder()
					.append(columnInfo.getCategoryEname()).append("_")
					.append(columnInfo.getRelationId()).toString();
			// Flags are the string literals "1" and "0"; getView and onCreate compare against
			// those literals.
			if (oldPushOnListID.indexOf(listId) != -1) {
				columnInfo.setIsPush("1");
			} else {
				columnInfo.setIsPush("0");
			}
		}
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		llBgContainer=(LinearLayout) findViewById(R.id.ll_push_bg_container);
		tvTag=(TextView) findViewById(R.id.tv_tag);
		rlSwitchAllContainer = (RelativeLayout) findViewById(R.id.rl_switch_all_container);

		tvSwitchAll = (TextView) findViewById(R.id.tv_switch_all);
		tvListHeader=(TextView) findViewById(R.id.tv_column_list_header);
		tvDivTag2All = (TextView) findViewById(R.id.tv_divider1);
		tvDivAll2Header = (TextView) findViewById(R.id.tv_divider2);
		tvDivHeader2List = (TextView) findViewById(R.id.tv_divider3);

		hToggleSwitchAll = (HexinToggle) findViewById(R.id.toggle_all);
		lvColumnPush = (ListView) findViewById(R.id.lv_columns);
		ctTitle = (CommonTitle) findViewById(R.id.ct_push_set_title);

		// The master switch defaults to on when no preference is stored. Its listener only saves
		// the value and sends no request.
		hToggleSwitchAll.setChecked(SPConfig.getBooleanSPValue(this,
				"hexin_preference", "is_rev_push_all", true));

		hToggleSwitchAll
				.setOnCheckedChangeListener(new HexinToggle.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(View view, boolean isChecked) {

						SPConfig.saveBooleanSPValue(PushSettingActivity.this,
								"hexin_preference",
								"is_rev_push_all", isChecked);
					}

				});
		initTitle();
		mAdapter = new PushColumnsAdapter();
		lvColumnPush.setCacheColorHint(Color.TRANSPARENT);
		lvColumnPush.setAdapter(mAdapter);
	}

	/**
	 * 初始化样式
	 */
	public void initRes() {
		llBgContainer.setBackgroundColor(ThemeManager.getColor(this, R.color.push_set_bg_color));
		
		tvTag.setTextColor(ThemeManager.getColor(this, R.color.push_set_tag_text_color));
		tvTag.setBackgroundColor(ThemeManager.getColor(this, R.color.push_set_column_name_bg_color));
		rlSwitchAllContainer.setBackgroundColor(ThemeManager.getColor(this, R.color.push_set_column_name_bg_color));
		tvSwitchAll.setTextColor(ThemeManager.getColor(this, R.color.push_set_column_name_text_color));
		tvDivTag2All.setBackgroundColor(ThemeManager.getColor(this, R.color.push_set_divider_color));
		tvDivAll2Header.setBackgroundColor(ThemeManager.getColor(this, R.color.push_set_item_divider_color));
		tvDivHeader2List.setBackgroundColor(ThemeManager.getColor(this, R.color.push_set_item_divider_color));
		// setDivider takes the drawable's intrinsic height, which a ColorDrawable lacks, so the
		// height is set explicitly afterwards.
		lvColumnPush.setDivider(new ColorDrawable(ThemeManager.getColor(this, R.color.push_set_item_divider_color)));
		lvColumnPush.setDividerHeight(1);
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitle() {
		// Shows the left and middle parts and hides the right; only the left click does anything,
		// closing the screen.
		ctTitle.setVisibilities(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
		ctTitle.setTitleText("及时推送");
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
			}
		});
	}

	/**
	 * 执行异步请求
	 * 
	 * @param asyncTask
	 */
	private void executeTask(AsyncTask<Void, Void, Integer> asyncTask) {
		// AsyncTask.execute must be called on the main thread, so callers here run from onCreate
		// and toggle listeners.
		asyncTask.execute();
	}

	/**
	 * @des 适配器
	 */
	class PushColumnsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pushAbleColumns.size();
		}

		@Override
		public Object getItem(int position) {
			return pushAbleColumns.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their holder; only a newly inflated row adds its toggle to
			// toggleList.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PushSettingActivity.this)
						.inflate(R.layout.item_push, null);
				holder.rlNameContainer = (RelativeLayout) convertView
						.findViewById(R.id.rl_column_name_container);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_column_name);
				holder.tvSummary = (TextView) convertView
						.findViewById(R.id.tv_summary);
				holder.tvDiv = (TextView) convertView
						.findViewById(R.id.tv_item_divider);
				holder.hexinToggle = (HexinToggle) convertView
						.findViewById(R.id.toggle_item);
				convertView.setTag(holder);
				toggleList.add(holder.hexinToggle);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Text, colours and toggle state are reapplied on every bind, so rows drawn after a
			// theme change use the new colours.
			final ColumnInfo columnInfo = pushAbleColumns.get(position);
			holder.rlNameContainer
					.setBackgroundColor(ThemeManager.getColor(
							PushSettingActivity.this,
							R.color.push_set_column_name_bg_color));
			holder.tvName.setText(columnInfo.getColumnName());
			holder.tvName.setTextColor(ThemeManager.getColor(
					PushSettingActivity.this,
					R.color.push_set_column_name_text_color));
			holder.tvSummary.setText(columnInfo.getSummary());
			holder.tvSummary.setTextColor(ThemeManager.getColor(
					PushSettingActivity.this,
					R.color.push_set_summary_text_color));
			holder.tvDiv.setBackgroundColor(ThemeManager.getColor(
					PushSettingActivity.this,
					R.color.push_set_item_divider_color));
			holder.hexinToggle.setChecked(columnInfo.getIsPush() == "1");
			// The listener is replaced on each bind so a recycled toggle captures the current
			// row's column and position. Each change starts a new request with no check for one
			// already running.
			holder.hexinToggle
					.setOnCheckedChangeListener(new HexinToggle.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(View view,
								boolean isChecked) {
							executeTask(new ReqSwitchPush(isChecked,
									columnInfo.getCategoryEname(), columnInfo
											.getRelationId(), position));
						}

					});
			return convertView;
		}
	}

	/**
	 * Caches a row's child views on the row through setTag.
	 */
	class ViewHolder {
		RelativeLayout rlNameContainer;
		TextView tvName;
		TextView tvSummary;
		TextView tvDiv;

		HexinToggle hexinToggle;
	}

	/**
	 * 
	 * @des 请求推送开关切换
	 */
	public class ReqSwitchPush extends AsyncTask<Void, Void, Integer> {
		/**
		 * errCode stays 0 when the reply has no errcode key, which onPostExecute treats as
		 * RES_CODE_SUCCESS.
		 */
		String url;
		int errCode;
		boolean pushOnOrOff;
		int position;
		String listId;

		/**
		 * The URL is chosen by direction at construction time using the current user id, and
		 * listId is rebuilt in "ename_relationId" form for the database delete.
		 */
		public ReqSwitchPush(boolean pushOnOrOff, String eName, String relationId, int position) {
			this.position = position;
			this.pushOnOrOff = pushOnOrOff;
			this.listId = new StringBuilder().append(eName).append("_")
					.append(relationId).toString();
			if (pushOnOrOff) {
				url = HttpUtil.getPushOnUrl(eName,
						RuntimeManager.getInstance().getUserId(), relationId);
			} else {
				url = HttpUtil.getPushOffUrl(eName,
						RuntimeManager.getInstance().getUserId(), relationId);
			}

		}

		/**
		 * 返回-2表示无网络,0表示请求失败,-1表示需按errCode处理
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// Returns -2 before any request is made when there is no connection.
			if (!HttpUtil.isNetworkConnected(PushSettingActivity.this)) {
				return RESULT_NO_NET;
			}
			try {
				String ret = HttpUtil.postRequestWithNoParam(url);
				JSONObject json = new JSONObject(ret);
				if (json.has(ERR_CODE)) {
					errCode = json.optInt(ERR_CODE);
				}
				return RESULT_REPLY_PARSED;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after any exception. onPostExecute shows 0 as a failed operation.
			return RESULT_REQUEST_FAILED;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread. Every branch calls notifyDataSetChanged, so a toggle the
			// user flipped without the change taking effect is redrawn from the unchanged flag; a
			// failed "on" request, for example, shows the toggle off again.
			switch (result) {
			case RESULT_REQUEST_FAILED:
				mAdapter.notifyDataSetChanged();
				ToastUtil.showToast(R.string.opt_failed);
				break;

			case RESULT_REPLY_PARSED:
				switch (errCode) {
				// The server reports the column already off, so local state is set to off as if
				// the request had succeeded.
				case RES_CODE_ALREADY_PUSHOFF:
					pushAbleColumns.get(position).setIsPush("0");
					operator.deleteFromPushColumn(listId, RuntimeManager
							.getInstance().getUserId());
					ToastUtil.showToast(R.string.pushoff_succeed);
					mAdapter.notifyDataSetChanged();
					break;

				// The server reports the column already on, so local state is set to on the same
				// way.
				case RES_CODE_ALREADY_PUSHON:
					pushAbleColumns.get(position).setIsPush("1");
					operator.insertPushColumn(pushAbleColumns.get(position),
							RuntimeManager.getInstance().getUserId());
					ToastUtil.showToast(R.string.pushon_succeed);
					mAdapter.notifyDataSetChanged();
					break;

				case RES_CODE_UNPUSHABLE:
					mAdapter.notifyDataSetChanged();
					ToastUtil.showToast(R.string.push_column_unpushable);
					break;

				case RES_CODE_SUCCESS:
					synchronized (lockSub) {
						// The direction stored at construction decides whether the row is inserted
						// or deleted.
						if (pushOnOrOff) {
							pushAbleColumns.get(position).setIsPush("1");
							operator.insertPushColumn(pushAbleColumns
									.get(position), RuntimeManager
									.getInstance().getUserId());
							mAdapter.notifyDataSetChanged();
							ToastUtil.showToast(R.string.pushon_succeed);

						} else {
							pushAbleColumns.get(position).setIsPush("0");
							operator.deleteFromPushColumn(listId,
									RuntimeManager.getInstance().getUserId());
							mAdapter.notifyDataSetChanged();
							ToastUtil.showToast(R.string.pushoff_succeed);
						}
					}
					break;
				// Any errcode not handled above, e.g. -5, is shown as a failed operation.
				default:
					mAdapter.notifyDataSetChanged();
					ToastUtil.showToast(R.string.opt_failed);
					break;
				}
				break;

			case RESULT_NO_NET:
				mAdapter.notifyDataSetChanged();
				ToastUtil.showToast(R.string.no_net);
				break;
			
			}

		}

	}

	@Override
	public void notifyThemeChanged() {
		// Reapplies the static colours; list rows pick up the new theme on their next bind.
		initRes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only screens opened with a "listid" extra answer the JS callback.
		if (toPushOnListId != null) {
			pushJScallBack();
		}

		ThemeManager.removeThemeChangeListener(this);
		ThemeManager.removeThemeChangeListener(hToggleSwitchAll);

		// Each toggle the adapter created is unregistered, along with the activity and the master
		// toggle.
		if (toggleList.size() > 0) {
			for (int i = 0; i < toggleList.size(); i++) {
				ThemeManager.removeThemeChangeListener(toggleList.get(i));
			}
		}

		if (ctTitle != null) {
			ctTitle.onDestroy();
		}
	}

	public void pushJScallBack() {
		JSONObject json = new JSONObject();
		try {
			// Looks up the requested column and puts its flag, "1" or "0", as responseCode; if no
			// column matches, an empty JSON object is sent.
			if (toPushOnListId != null && toPushOnListId.indexOf("_") != -1) {
				String[] tempStrs = toPushOnListId.split("_");
				for (int i = 0; i < pushAbleColumns.size(); i++) {
					ColumnInfo column = pushAbleColumns.get(i);
					if (column.getCategoryEname().equals(tempStrs[0])
							&& column.getRelationId().equals(tempStrs[1])) {
						json.put("responseCode", column.getIsPush());
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RuntimeManager.getInstance().getPushJsInstance().onActionCallBack(json);
		// Cleared after the single callback so the same instance is not answered twice.
		RuntimeManager.getInstance().clearPushJsInstance();
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied on every finish, including the title bar's back button.
		overridePendingTransition(R.anim.cataleptic, R.anim.slide_out_right);
	}
}
