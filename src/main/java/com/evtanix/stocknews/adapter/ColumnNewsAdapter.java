/*
 * Binds a list of column news items to a list view that uses two row layouts. A row whose show
 * type equals 1 gets the layout with a cover image, and any other value gets the text-only layout.
 * Each layout keeps its own holder in the row view's tag, so recycled rows skip the view lookups.
 * One shared image loader fetches covers with memory and disk caching, and a ready flag turns
 * cover loading off when the loader fails to set up.
 */
package com.evtanix.stocknews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.ColumnNews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ColumnNewsAdapter extends BaseAdapter {

	private List<ColumnNews> mData = new ArrayList<ColumnNews>();

	private Context mContext;

	private ImageLoader imageLoader = null;

	private DisplayImageOptions options = null;

	/** 图片加载器是否可用 */
	private boolean imageLoaderReady = false;

	/** 无图展示 */
	private final int VIEW_TYPE_NO_IMG = 0;
	/**
	 * These values match what ColumnNews.getShowType returns: only 1 selects the image layout, and
	 * getView treats every other value as the text-only layout.
	 */
	private final int VIEW_TYPE_HAVE_IMG = 1;

	/**
	 * The list is kept by reference, not copied, and must not be null, because getCount calls size
	 * on it directly.
	 */
	public ColumnNewsAdapter(Context context, List<ColumnNews> datas) {
		mContext = context;

		mData = datas;

		// 初始化图片加载器
		imageLoaderReady = true;
		// The flag is set to true before the attempt, so any exception thrown by getInstance, init
		// or the options builder leaves it false and getView skips cover loading.
		try {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().build();
		} catch (Exception e) {
			imageLoaderReady = false;
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// This count must cover every value getItemViewType can return, so show types are limited
		// to 0 and 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type comes from the item itself, so the same position can switch layouts when
		// the data is replaced.
		return mData.get(position).getShowType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolderNoImg viewHolderNoImg = null;

		// 获取新闻
		final ColumnNews columnNews = mData.get(position);

		// 判断显示的 item 界面
		int viewType = getItemViewType(position);

		// A fresh row is inflated for its view type, and the matching holder is stored as its tag
		// for reuse.
		if (convertView == null) {
			if (viewType == VIEW_TYPE_HAVE_IMG) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_columnnews, null);
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_ctime);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_zx_title);
				viewHolder.ivPic = (ImageView) convertView
						.findViewById(R.id.iv_zx_rightimg);
				viewHolder.llBgContainer = (LinearLayout) convertView
						.findViewById(R.id.ll_bg_container);

				convertView.setTag(viewHolder);
			} else {
				viewHolderNoImg = new ViewHolderNoImg();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_columnnews_no_img, null);
				viewHolderNoImg.tvTime = (TextView) convertView
						.findViewById(R.id.tv_ctime);
				viewHolderNoImg.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_zx_title);
				viewHolderNoImg.llBgContainer = (LinearLayout) convertView
						.findViewById(R.id.ll_bg_container);

				convertView.setTag(viewHolderNoImg);
			}
		} else {
			// The list view passes back only recycled rows of the same view type, so the tag is
			// cast to the holder that matches viewType.
			if (viewType == VIEW_TYPE_HAVE_IMG) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolderNoImg = (ViewHolderNoImg) convertView.getTag();
			}

		}

		// 赋值
		if (viewType == VIEW_TYPE_HAVE_IMG) {
			viewHolder.tvTitle.setText(columnNews.getTitle());

			// Read items get the theme's dimmed colour. Both branches set a colour because a
			// recycled row may keep the colour of the item it showed before.
			if (columnNews.isRead()) {
				viewHolder.tvTitle.setTextColor(ThemeManager.getColor(mContext,
						R.color.general_text_read));
			} else {
				viewHolder.tvTitle.setTextColor(ThemeManager.getColor(mContext,
						R.color.jrtj_text_color_title));
			}

			viewHolder.tvTime.setTextColor(ThemeManager.getColor(mContext,
					R.color.jrtj_text_color_column_name));
			viewHolder.tvTime.setText(columnNews.getCtime());

			viewHolder.llBgContainer.setBackgroundResource(ThemeManager
					.getDrawableRes(mContext, R.drawable.jrtj_bg_drawable_item));

			// 加载封面图
			if (imageLoaderReady) {
				// Covers are loaded only for image rows. A text-only row has no ImageView.
				imageLoader.displayImage(columnNews.getPicurl(),
						viewHolder.ivPic, options);
			}

		} else {
			viewHolderNoImg.tvTitle.setText(columnNews.getTitle());

			if (columnNews.isRead()) {
				viewHolderNoImg.tvTitle.setTextColor(ThemeManager.getColor(
						mContext, R.color.general_text_read));
			} else {
				viewHolderNoImg.tvTitle.setTextColor(ThemeManager.getColor(
						mContext, R.color.jrtj_text_color_title));
			}

			viewHolderNoImg.tvTime.setTextColor(ThemeManager.getColor(mContext,
					R.color.jrtj_text_color_column_name));
			viewHolderNoImg.tvTime.setText(columnNews.getCtime());

			viewHolderNoImg.llBgContainer.setBackgroundResource(ThemeManager
					.getDrawableRes(mContext, R.drawable.jrtj_bg_drawable_item));

		}

		return convertView;

	}

	/**
	 * 获取当前数据
	 */
	public List<ColumnNews> getmData() {
		// Returns the live list, not a copy, so edits through it change what the adapter shows.
		return mData;
	}

	/**
	 * 更换数据
	 */
	public void setmData(List<ColumnNews> mData) {
		// Only swaps the reference; the caller has to call notifyDataSetChanged before the list
		// redraws.
		this.mData = mData;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		ImageView ivPic;
		LinearLayout llBgContainer;
	}

	class ViewHolderNoImg {
		TextView tvTitle;
		TextView tvTime;
		LinearLayout llBgContainer;
	}

}
