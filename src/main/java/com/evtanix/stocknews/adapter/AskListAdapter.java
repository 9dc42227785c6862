/*
 * Binds a list of AskInfo entries to chat-style rows built from one layout. Each row shows one of
 * three parts: a no-permission notice, a question bubble, or an answer bubble with an optional
 * picture and a forward button. getView picks the part from the item's type and hides the others,
 * because a recycled view may still show what the previous item set. The notice text and the
 * forward button share one click listener, supplied through setOnClickListener. addItem and clear
 * change the backing list without notifying the view, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.evtanix.stocknews.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.AskInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 
 * <p>
 * Title: AskListAdapter
 * </p>
 * <p>
 * Description: 问答栏目适配器 微信式聊天
 * </p>
 * <p>
 * 包名:com.evtanix.stocknews.adapter
 * </p>
 */
public class AskListAdapter extends BaseAdapter {
	/** 问题与回答列表 */
	private List<AskInfo> mList = null;
	/** 上下文 */
	private Context mContext = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Receives clicks from the no-permission notice and the forward button, and gets the clicked
	 * view itself; while null, those clicks do nothing.
	 */
	private View.OnClickListener mClickListener = null;

	public AskListAdapter(Context context, List<AskInfo> list) {
		this.mContext = context;
		this.mList = list;
		// ImageLoader is a process-wide singleton, and each new adapter calls init on it with the
		// default configuration for its context.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Pictures are cached in memory and on disc, so an answer picture shown again does not
		// need a fresh download.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.mClickListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AskInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_ask_and_answer_list, null);
			holder = new ViewHolder();
			holder.rlAnswer = (RelativeLayout) convertView
					.findViewById(R.id.rlAnswer);
			holder.rlask = (RelativeLayout) convertView.findViewById(R.id.rlask);
			holder.tvAnswerContent = (TextView) convertView
					.findViewById(R.id.tvAnswerContent);
			holder.tvAskContent = (TextView) convertView
					.findViewById(R.id.tvAskContent);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.bForward = (Button) convertView.findViewById(R.id.bForward);
			holder.tvNoTimes = (TextView) convertView
					.findViewById(R.id.tvNoTimes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read from ThemeManager on every bind, so a row takes the current theme colour whenever
		// it is rebound.
		int bgColor = ThemeManager.getColor(mContext, R.color.gloabl_bg);
		convertView.setBackgroundColor(bgColor);

		// 如果类型是-1 则为无权限
		if (AskInfo.TYPE_NO_ASK_TIME == mList.get(position).getType()) {
			// 类型为-1 的时候 设置可见
			holder.tvNoTimes.setVisibility(View.VISIBLE);
			holder.rlAnswer.setVisibility(View.GONE);
			holder.rlask.setVisibility(View.GONE);
			holder.bForward.setVisibility(View.GONE);
			holder.tvNoTimes.setText(Html.fromHtml(mContext
					.getString(R.string.no_time_to_ask)));
			// The listener reads mClickListener at click time, so a listener set after the row was
			// bound is still used.
			holder.tvNoTimes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(v);
					}
				}
			});
		} else if (AskInfo.TYPE_QUESTION == mList.get(position).getType()) {
			// 如果类型是1 则为问题
			holder.rlask.setVisibility(View.VISIBLE);
			holder.rlAnswer.setVisibility(View.GONE);
			holder.bForward.setVisibility(View.GONE);
			holder.tvNoTimes.setVisibility(View.GONE);
			holder.tvAskContent.setText(getItem(position).getContent());
		} else {
			// Any type other than the no-permission and question types is shown as an answer.
			holder.rlask.setVisibility(View.GONE);
			holder.tvNoTimes.setVisibility(View.GONE);
			// 显示回答
			holder.rlAnswer.setVisibility(View.VISIBLE);
			holder.tvAnswerContent.setText(getItem(position).getContent());
			// 判断是否有图片 如何有图片 显示 如果没有 隐藏
			if (mList.get(position).getPic_url() == null
					|| mList.get(position).getPic_url().length() == 0) {
				holder.ivPic.setVisibility(View.GONE);
			} else {
				// 加载图片
				imageLoader.displayImage(mList.get(position).getPic_url(),
						holder.ivPic, options);
				holder.ivPic.setVisibility(View.VISIBLE);
			}

			// 如果是最后一条回答 并且不止一条回答 显示转发按钮
			if (position == (getCount() - 1) && position != 0) {
				// Example: with three items, position 2 is last and is not 0, so it shows the
				// button; a list holding a single answer has it at position 0 and hides it.
				holder.bForward.setVisibility(View.VISIBLE);
				holder.bForward.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mClickListener != null) {
							mClickListener.onClick(v);
						}
					}
				});
			} else {
				// Hidden explicitly, because a recycled view may have shown the button for an
				// earlier last row.
				holder.bForward.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * 添加一条问题或者一条回答Item
	 */
	public void addItem(AskInfo info) {
		// Appends to the caller's list but does not notify the view, so the new row appears only
		// after notifyDataSetChanged.
		mList.add(info);
	}

	/**
	 * 清除集合中的所有元素
	 */
	public void clear() {
		mList.clear();
	}

	/**
	 * Keeps the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		RelativeLayout rlAnswer;
		// 问题布局
		RelativeLayout rlask;
		TextView tvAnswerContent;
		TextView tvAskContent;
		ImageView ivPic;
		Button bForward;
		TextView tvNoTimes;
	}
}
