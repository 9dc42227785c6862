/*
 * Lists subscribable columns with a logo, name, score stars and subscriber count, and lets the
 * user subscribe or unsubscribe from each row. A tap on a row's subscribe area starts a
 * RequestTaskNoParam and logs the action through StatisticalUtil. The task posts to a URL chosen
 * from the column's current state and reads the reply's errcode off the UI thread. Back on the UI
 * thread it updates the ColumnInfo, the row's icon and the local subscription table through
 * DBOperator, then shows a toast. The optional ChannelData only changes which statistics keys are
 * logged.
 */
package com.evtanix.stocknews.adapter;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.db.DBOperator;
import com.evtanix.stocknews.entity.ChannelData;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.evtanix.stocknews.runtimemanager.RuntimeManager;
import com.evtanix.stocknews.tools.CommonUtil;
import com.evtanix.stocknews.tools.HttpUtil;
import com.evtanix.stocknews.tools.StatisticalUtil;
import com.evtanix.stocknews.tools.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ColumnInfoListAdapter extends BaseAdapter {
	public static final String sTag = "ColumnInfoListAdapter";

	public static final String ERR_CODE = "errcode";
	public static final String ERR_MSG = "errmsg";

	/**
	 * The server's errcode, compared in RequestTaskNoParam.onPostExecute: -1 means unsubscribed,
	 * -3 means no such column and -4 means subscribed.
	 */
	public static final int RESCODE_SUCCEED = 0;
	public static final int RESCODE_HASNOT_SUBED = -1;
	public static final int RESCODE_FAILED_NO_COLUMN = -3;
	public static final int RESCODE_HAS_SUBED = -4;

	/**
	 * Codes returned by doInBackground. RESULT_REPLY_PARSED has the same value as
	 * RESCODE_HASNOT_SUBED, and that is the case label onPostExecute matches for a parsed reply;
	 * RESULT_REQUEST_FAILED has the same value as RESCODE_SUCCEED.
	 */
	private static final int RESULT_REQUEST_FAILED = 0;
	private static final int RESULT_REPLY_PARSED = -1;
	private static final int RESULT_NO_NET = -2;

	Context mContext;

	List<ColumnInfo> itemDatas;

	private DBOperator operator;

	private ImageLoader imageLoader = null;

	private DisplayImageOptions options = null;

	/**
	 * False when ImageLoader setup threw in initAdapter; getView then leaves logos unloaded
	 * instead of calling the loader.
	 */
	private boolean imageLoaderReady;
	
	/**
	 * Null when built by the three-argument constructor, until setChannel is called; it only
	 * decides which statistics keys and channel id a subscribe tap logs.
	 */
	private ChannelData channel;

	public ColumnInfoListAdapter(Context context, List<ColumnInfo> itemDatas,
			DBOperator operator) {
		initAdapter(context, itemDatas, operator);
	}

	/**
	 * 
	 * @param context
	 * @param itemDatas
	 *            数据源
	 * @param operator
	 *            数据库操作
	 * @param channel
	 *            所属的订阅频道，用于统计订阅行为
	 */
	public ColumnInfoListAdapter(Context context, List<ColumnInfo> itemDatas,
			DBOperator operator, ChannelData channel) {
		this.channel=channel;
		initAdapter(context, itemDatas, operator);
	}

	/**
	 * Shared by both constructors. Any exception from ImageLoader setup is swallowed and recorded
	 * in imageLoaderReady.
	 */
	public void initAdapter(Context context, List<ColumnInfo> itemDatas,
			DBOperator operator) {
		this.mContext = context;
		this.itemDatas = itemDatas;
		this.operator = operator;
		imageLoaderReady = true;
		try {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().displayer(new CircleBitmapDisplayer())
					.build();
		} catch (Exception e) {
			imageLoaderReady = false;
		}

	}

	@Override
	public int getCount() {
		return itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list, or a position at or past the end, returns null instead of throwing.
		if ((itemDatas != null) && (itemDatas.size() > position)) {
			return itemDatas.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final ColumnInfo columnInfo = itemDatas.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_column_list_content, null);

			viewHolder = new ViewHolder();

			viewHolder.ivLogo = (ImageView) convertView
					.findViewById(R.id.iv_logo);
			viewHolder.ivSubUnsub = (ImageView) convertView
					.findViewById(R.id.iv_sub_unsub);
			viewHolder.tvColumnName = (TextView) convertView
					.findViewById(R.id.tv_column_name);
			viewHolder.tvPoint = (TextView) convertView
					.findViewById(R.id.tv_point);
			viewHolder.tvSubNum = (TextView) convertView
					.findViewById(R.id.tv_subnum);

			viewHolder.ivPointBottom = (ImageView) convertView
					.findViewById(R.id.iv_wujiaoxing_bottom);
			viewHolder.ivPointTop = (ImageView) convertView
					.findViewById(R.id.iv_wujiaoxing_top);

			viewHolder.rlSubContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_sub_container);

			viewHolder.rlItemContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_dy_column_list_item_container);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (imageLoaderReady) {
			imageLoader.displayImage(columnInfo.getImgUrl(),
					viewHolder.ivLogo, options);
		}

		// 设置订阅与未订阅的图片
		int imageId = -1;
		// A subscribed column shows the unsubscribe drawable; any other state shows the subscribe
		// drawable.
		if (columnInfo.isIsSubscribed() == ColumnInfo.SUBSCIBED) {
			imageId = R.drawable.unsubscribe;
		} else {
			imageId = R.drawable.subscribe;
		}
		viewHolder.ivSubUnsub.setImageResource(ThemeManager.getDrawableRes(
				mContext, imageId));

		viewHolder.tvColumnName.setText(columnInfo.getColumnName());// 专栏名称
		viewHolder.tvColumnName.setTextColor(ThemeManager.getColor(mContext,
				R.color.dy_columninfo_list_item_title_color));

		viewHolder.tvPoint.setText(columnInfo.getPoint() + " 分");// 专栏评分
		viewHolder.tvPoint.setTextColor(ThemeManager.getColor(mContext,
						R.color.dy_columninfo_list_item_title_color));
		int subnum = columnInfo.getSubnum();// 订阅数
		String strSubNum;
		// Counts of 10000 or more are shown in units of 10000. For 25300, subnum / 10000.0 is
		// 2.53, which goes to CommonUtil.roundPoints with 1 and is followed by " 万订阅"; 9999 stays
		// "9999 订阅".
		if (subnum >= 10000) {
			strSubNum = String.valueOf(CommonUtil.roundPoints(subnum / 10000.0,
					1));
			strSubNum += " 万订阅";
		} else {
			strSubNum = subnum + " 订阅";
		}
		viewHolder.tvSubNum.setText(strSubNum);
		viewHolder.tvSubNum.setTextColor(ThemeManager.getColor(mContext,
				R.color.dy_columninfo_list_item_subnum_color));

		viewHolder.ivPointBottom.setImageResource(ThemeManager.getDrawableRes(
				mContext, R.drawable.wujiaoxing_bg));
		viewHolder.ivPointTop.setImageResource(ThemeManager.getDrawableRes(
				mContext, R.drawable.wujiaoxing_point_clip));

		// 按评分设置星星顶层的裁剪比例
		ClipDrawable cd = (ClipDrawable) viewHolder.ivPointTop.getDrawable();
		// ClipDrawable levels run from 0 to 10000. Multiplying the score by 1000 turns a score of
		// 7 into level 7000, which reveals 70% of the top layer.
		cd.setLevel((int) (columnInfo.getPoint() * 1000));

		// A new listener is attached on every bind; otherwise a recycled view would keep the
		// position of the row it showed before.
		viewHolder.rlSubContainer
				.setOnClickListener(new ColumnSuscribeClickListener(position,
						viewHolder));

		viewHolder.rlItemContainer.setBackgroundResource(ThemeManager
				.getDrawableRes(mContext, R.drawable.dy_bg_drawable_item));

		return convertView;
	}

	/**
	 * Appends without notifying the view; a null argument is ignored.
	 */
	public void add(List<ColumnInfo> data) {
		if (data != null) {
			itemDatas.addAll(data);
		}
	}

	/**
	 * This method and setItemDatas both replace the list reference, and neither refreshes the
	 * view.
	 */
	public void setNewsData(List<ColumnInfo> newDatas) {
		this.itemDatas = newDatas;
	}

	public List<ColumnInfo> getItemDatas() {
		return itemDatas;
	}

	public void setItemDatas(List<ColumnInfo> itemDatas) {
		this.itemDatas = itemDatas;
	}

	public class ColumnSuscribeClickListener implements View.OnClickListener {

		int position;
		ViewHolder viewHolder;

		public ColumnSuscribeClickListener(int position, ViewHolder viewHolder) {
			super();
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			// Looks the column up again, by the position captured at bind time, when the tap
			// happens.
			ColumnInfo columnInfo = (ColumnInfo) getItem(position);
			// The task runs asynchronously, so the subscription state read below for the
			// statistics key is still the state before the tap's result arrives.
			executeTask(new RequestTaskNoParam(viewHolder, columnInfo, position));
			// 统计订阅退订行为
			if (ColumnInfoListAdapter.this.channel != null) {
				String logStr = null;
				if (columnInfo.isIsSubscribed() == ColumnInfo.SUBSCIBED)
					logStr = "sub_channel.crss";
				else
					logStr = "sub_channel.rss";
				// The position is logged one-based, and the column is identified by its category
				// ename and relation id joined with an underscore.
				StatisticalUtil.saveUserAct2Razor(mContext, logStr,
						String.valueOf(position + 1), "channel_"
								+ ColumnInfoListAdapter.this.channel
										.getChannelId(), "1", "class",
						columnInfo.getCategoryEname() + "_"
								+ columnInfo.getRelationId(),
						columnInfo.getColumnName(), null, null);
			} else {
				String logStr = null;
				if (columnInfo.isIsSubscribed() == ColumnInfo.SUBSCIBED)
					logStr = "sub_myrss.crss";
				else
					logStr = "sub_myrss.rss";
				// Same record as above, but with no channel id and the myrss keys.
				StatisticalUtil.saveUserAct2Razor(mContext, logStr,
						String.valueOf(position + 1), null, "1", "class",
						columnInfo.getCategoryEname() + "_"
								+ columnInfo.getRelationId(),
						columnInfo.getColumnName(), null, null);
			}
		}
	}

	/**
	 * Checks connectivity first, so an offline tap only shows the no-network toast; doInBackground
	 * checks again in case the connection drops before it runs.
	 */
	private void executeTask(AsyncTask<Void, Void, Integer> asyncTask) {
		if (HttpUtil.isNetworkConnected(mContext)) {
			asyncTask.execute();
		} else {
			ToastUtil.showToast(R.string.no_net);
		}
	}

	/**
	 * 
	 * 向服务器发送订阅或取消订阅请求，并根据返回结果更新界面和本地订阅记录
	 * 
	 */
	public class RequestTaskNoParam extends AsyncTask<Void, Void, Integer> {

		ViewHolder viewHolder;
		String url;
		ColumnInfo columnInfo;
		int position;
		/**
		 * Server errcode read in doInBackground and used in onPostExecute; it stays 0 when the
		 * request or the parse fails.
		 */
		int errCode;

		public RequestTaskNoParam(ViewHolder viewHolder,
				ColumnInfo columnInfo, int position) {
			super();
			this.viewHolder = viewHolder;
			this.columnInfo = columnInfo;
			this.position = position;
			// The URL is fixed here from the state at tap time. A subscribed column requests
			// unsubscription and any other requests subscription, both keyed by category ename,
			// current user id and relation id.
			if (columnInfo.isIsSubscribed() == ColumnInfo.SUBSCIBED) {
				url = HttpUtil.getDYUnsubscibeUrl(
						columnInfo.getCategoryEname(), RuntimeManager
								.getInstance().getUserId(), columnInfo
								.getRelationId());
			} else {
				url = HttpUtil
						.getDYSubscibeUrl(columnInfo.getCategoryEname(),
								RuntimeManager.getInstance().getUserId(),
								columnInfo.getRelationId());
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays RESULT_NO_NET if the network is gone by the time the background work runs.
			int retCode = RESULT_NO_NET;
			if (HttpUtil.isNetworkConnected(mContext)) {
				try {
					// Runs on the background thread. Any exception from the request or the JSON
					// parse turns into RESULT_REQUEST_FAILED and leaves errCode unchanged.
					String json = HttpUtil.postRequestWithNoParam(url);
					Log.d(sTag, json);

					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj.has(ERR_CODE)) {
						errCode = jsonObj.optInt(ERR_CODE);
					}
					// Any parsed reply is reported as RESULT_REPLY_PARSED so that onPostExecute
					// goes on to examine errCode. If the reply has no errcode, errCode stays 0.
					retCode = RESULT_REPLY_PARSED;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					retCode = RESULT_REQUEST_FAILED;
				} catch (IOException e) {
					e.printStackTrace();
					retCode = RESULT_REQUEST_FAILED;
				} catch (JSONException e) {
					retCode = RESULT_REQUEST_FAILED;
					e.printStackTrace();
				} catch (Exception e) {
					retCode = RESULT_REQUEST_FAILED;
					e.printStackTrace();
				}
			} else {
				retCode = RESULT_NO_NET;
			}
			return retCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread. A parsed reply arrives as -1, so it enters the
			// RESCODE_HASNOT_SUBED case, where errCode decides the update.
			switch (result) {
			case RESCODE_HASNOT_SUBED:
				switch (errCode) {
				// The server's "not subscribed" answer is applied whatever the local state was,
				// and the local record is deleted without first checking that it exists.
				case RESCODE_HASNOT_SUBED:
					// 从订阅到取消订阅
					columnInfo.setIsSubscribed(ColumnInfo.UNSUBSCIBED);
					viewHolder.ivSubUnsub
							.setImageResource(ThemeManager.getDrawableRes(
									mContext, R.drawable.subscribe));
					operator.deleteFromMySubList(columnInfo
							.getCategoryEname(), columnInfo.getRelationId(),
							RuntimeManager.getInstance().getUserId());
					ToastUtil.showToast(R.string.unsubscribe_succeed);
					break;
				// Only a toast; the local state and the database are left as they were.
				case RESCODE_FAILED_NO_COLUMN:
					ToastUtil.showToast(R.string.column_invalid);
					break;
				// The column is marked subscribed and stored with the current time as its
				// subscription time, formatted as yyyy-MM-dd HH:mm:ss in the device's default time
				// zone.
				case RESCODE_HAS_SUBED: {
					// 从未订阅到订阅
					columnInfo.setIsSubscribed(ColumnInfo.SUBSCIBED);
					viewHolder.ivSubUnsub
							.setImageResource(ThemeManager.getDrawableRes(
									mContext, R.drawable.unsubscribe));
					// 获取当前时间
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String str = formatter.format(new Date(System
							.currentTimeMillis()));

					columnInfo.setSubTime(str);
					operator.insertIntoMySubList(columnInfo, RuntimeManager
							.getInstance().getUserId());
					ToastUtil.showToast(R.string.subscribe_succeed);
					break;
				}
				// Here the local state is toggled from what it is when the task finishes, not from
				// what the server reports.
				case RESCODE_SUCCEED:
					// 进行了取消订阅或者订阅的操作
					boolean isRecordInMySub = operator.isExistInMySubList(
							columnInfo.getCategoryEname(),
							columnInfo.getRelationId(), RuntimeManager
									.getInstance().getUserId());
					// 从订阅到取消订阅
					if (columnInfo.isIsSubscribed() == ColumnInfo.SUBSCIBED) {

						columnInfo.setIsSubscribed(ColumnInfo.UNSUBSCIBED);
						viewHolder.ivSubUnsub
								.setImageResource(ThemeManager.getDrawableRes(
										mContext, R.drawable.subscribe));
						// 如果数据库中存在记录，才需要从数据库中删除
						if (isRecordInMySub)
							operator.deleteFromMySubList(columnInfo
									.getCategoryEname(), columnInfo
									.getRelationId(), RuntimeManager
									.getInstance().getUserId());
						ToastUtil.showToast(R.string.unsubscribe_succeed);

					} else {
						// 从未订阅到订阅
						columnInfo.setIsSubscribed(ColumnInfo.SUBSCIBED);
						viewHolder.ivSubUnsub
								.setImageResource(ThemeManager.getDrawableRes(
										mContext, R.drawable.unsubscribe));
						// 获取当前时间
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String str = formatter.format(new Date(System
								.currentTimeMillis()));

						columnInfo.setSubTime(str);
						operator.insertIntoMySubList(columnInfo, RuntimeManager
								.getInstance().getUserId());
						ToastUtil.showToast(R.string.subscribe_succeed);

					}
					break;
				// Any other errcode changes nothing and shows no message.
				default:
					break;
				}
				break;
			case RESULT_NO_NET:
				ToastUtil.showToast(R.string.no_net);
				break;
			// Covers protocol, I/O, JSON and any other exception caught in doInBackground.
			case RESULT_REQUEST_FAILED:
				ToastUtil.showToast(R.string.opt_failed);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each click listener and request task keeps one of these holders, so the subscribe icon can
	 * be updated when the request finishes.
	 */
	public class ViewHolder {
		/** 专栏icon */
		ImageView ivLogo;
		/** 是否订阅图标 */
		ImageView ivSubUnsub;
		/** 专栏名称 */
		TextView tvColumnName;
		/** 专栏积分 */
		TextView tvPoint;
		/** 专栏订阅数 */
		TextView tvSubNum;

		/** 指示积分的星星顶层 */
		ImageView ivPointTop;
		/** 指示积分的星星底层 */
		ImageView ivPointBottom;

		/**
		 * Tap target that starts subscribe or unsubscribe for the row.
		 */
		RelativeLayout rlSubContainer;

		/**
		 * Whole-row container whose background is re-themed on every bind.
		 */
		RelativeLayout rlItemContainer;
	}

	/**
	 * Affects the statistics keys only for taps made after this call, because the click listener
	 * reads the field at click time.
	 */
	public void setChannel(ChannelData channel) {
		this.channel = channel;
	}

}
