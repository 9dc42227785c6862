/*
 * Binds hot news items to rows of a single recycled layout. Each row is themed through
 * ThemeManager and shows a title with an optional corner badge chosen by the item's tag. It can
 * also show an age in days, related securities, a picture, a summary and a comment block. Each of
 * these is hidden when its data is null, empty or unparsable. A constructor sets up one shared
 * cached image loader, a date parser and a fixed "today". The list can be appended to with add or
 * replaced with setNewsData; neither refreshes the view.
 */
package com.evtanix.stocknews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.HotNews;
import com.evtanix.stocknews.tools.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HotListAdapter extends BaseAdapter {

	/** 缓存新闻数据 */
	private List<HotNews> mList;
	/** 上下文对象，用来获取资源 */
	private Context mContext;

	/**
	 * Parses createTime in the yyyy-MM-dd HH:mm:ss form. Any other form fails to parse and hides
	 * the age label.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Taken once at construction, so each age is measured against that moment, not against the
	 * time the row is drawn.
	 */
	private Date today;

	private ImageLoader imageLoader = null;

	private DisplayImageOptions options = null;
	/** 图片加载器是否可用 */
	private boolean imageLoaderReady = false;

	/**
	 * 构造方法，初始化上下文和数据的
	 * 
	 * @param context
	 *            传入的上下文对象
	 * @param list
	 *            传入的新闻数据
	 */
	public HotListAdapter(Context context, List<HotNews> list) {
		mContext = context;
		mList = list;
		// 初始化图片加载器
		imageLoaderReady = true;
		// If any step throws, imageLoaderReady ends up false and pictures are never requested,
		// although the picture view can still be made visible.
		try {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

			options = new DisplayImageOptions.Builder().cacheInMemory()
					.cacheOnDisc().build();
		} catch (Exception e) {
			imageLoaderReady = false;
		}
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		today = new Date();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and add still need a non-null list.
		return mList==null?0:mList.size();
	}

	@Override
	public HotNews getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are inserted before a row.
		return position;
	}

	public List<HotNews> getData() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a context no layout or theme resource can be read, so no row is produced.
		if (mContext == null) {
			return null;
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_hot_list, null);
			holder = new ViewHolder();
			holder.bg = convertView.findViewById(R.id.hot_bg);
			holder.comment_head = (ImageView) convertView
					.findViewById(R.id.comment_head);
			holder.comment_tail = (ImageView) convertView
					.findViewById(R.id.comment_tail);
			holder.ivHot = (ImageView) convertView.findViewById(R.id.ivHot);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvCreateTime = (TextView) convertView
					.findViewById(R.id.tvCreateTime);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvSummary = (TextView) convertView
					.findViewById(R.id.tvSummary);
			holder.tvStocks = (TextView) convertView
					.findViewById(R.id.tvStocks);

			holder.tvComment = (TextView) convertView
					.findViewById(R.id.tvComment);
			holder.linearLayout2 = (LinearLayout) convertView
					.findViewById(R.id.linearLayout2);

			holder.ivCom = (ImageView) convertView.findViewById(R.id.ivCom);

			holder.relativeLayout2 = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Theme resources are applied again on every bind, so recycled rows follow the current
		// theme.
		int bgRes = ThemeManager.getDrawableRes(mContext, R.drawable.bg_hot);
		holder.bg.setBackgroundResource(bgRes);
		int comment_head_res = ThemeManager.getDrawableRes(mContext,
				R.drawable.divide_comment_head);
		holder.comment_head.setImageResource(comment_head_res);
		int comment_tail_res = ThemeManager.getDrawableRes(mContext,
				R.drawable.divide_comment_tail);
		holder.comment_tail.setBackgroundResource(comment_tail_res);
		HotNews entity = getItem(position);
		Bitmap bitmap = null;
		int tag = entity.getTag();
		// Tags 1 to 5 choose a corner badge bitmap, which is applied below. Tag 0, another tag or a
		// badge that fails to load hides the badge and sets the plain title.
		switch (tag) {
		case 0:
			// 无角标
			holder.ivHot.setVisibility(View.GONE);
			holder.tvTitle.setText(entity.getTitle());
			break;
		case 1:
			// 热点
			bitmap = ThemeManager.getTransformedBitmap(mContext,
					R.drawable.hot);

			break;
		case 2:
			// 专栏
			bitmap = ThemeManager.getTransformedBitmap(mContext,
					R.drawable.albums);
			break;
		case 3:
			// 专题
			bitmap = ThemeManager.getTransformedBitmap(mContext,
					R.drawable.topic);
			break;
		case 4:
			// 独家
			bitmap = ThemeManager.getTransformedBitmap(mContext,
					R.drawable.exclusive);

			break;
		case 5:
			// 视频
			bitmap = ThemeManager.getTransformedBitmap(mContext,
					R.drawable.icon_video);

			break;

		}
		// The leading spaces shift the title text to the right while the badge is showing. The
		// else branch sets the title without them, so a recycled row drops the padding.
		if (bitmap != null) {
			holder.tvTitle.setText("           " + entity.getTitle());
			holder.ivHot.setVisibility(View.VISIBLE);
			holder.ivHot.setImageBitmap(bitmap);
		} else {
			holder.ivHot.setVisibility(View.GONE);
			holder.tvTitle.setText(entity.getTitle());
		}

		try {
			// The interval unit "d" asks DateUtil for whole days between createTime and today. For
			// example, 3 gives "3天前", while 0 or a negative count hides the label.
			int day = DateUtil.calInterval(sdf.parse(entity.getCreateTime()),
					today, "d");
			if (day > 0) {
				holder.tvCreateTime.setVisibility(View.VISIBLE);
				holder.tvCreateTime.setText(new StringBuilder(String
						.valueOf(day)).append("天前").toString());
			} else {
				holder.tvCreateTime.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable time hides the label instead of leaving the text of the previously
			// bound item.
			holder.tvCreateTime.setVisibility(View.GONE);
		}

		// 关联股票为空时隐藏
		if (entity.getStocks() == null || entity.getStocks().length() == 0) {
			// The securities line is hidden for both a null and an empty string.
			holder.tvStocks.setVisibility(View.GONE);
		} else {
			holder.tvStocks.setText("相关证券:" + entity.getStocks());
			holder.tvStocks.setVisibility(View.VISIBLE);
		}

		// 如果图像地址有效且图片加载器可用时下载图片
		if (entity.getPicUrl() != null && entity.getPicUrl().length() != 0) {
			if (imageLoaderReady) {
				imageLoader
						.displayImage(entity.getPicUrl(), holder.ivPic, options);
			}
			holder.ivPic.setVisibility(View.VISIBLE);
		} else {
			holder.ivPic.setVisibility(View.GONE);
		}

		// 摘要数据
		if (entity.getSummary() == null || entity.getSummary().length() == 0) {
			holder.tvSummary.setVisibility(View.GONE);
		} else {

			int summarycolor = ThemeManager.getColor(mContext,
					R.color.general_text_digest);
			holder.tvSummary.setTextColor(summarycolor);
			holder.tvSummary.setText(entity.getSummary());
			holder.tvSummary.setVisibility(View.VISIBLE);
		}

		// 装载评论的数据
		if (entity.getComment() == null || entity.getComment().length() == 0) {
			// Both the comment text container and the layout holding the comment icon are hidden
			// or shown together.
			holder.linearLayout2.setVisibility(View.GONE);
			holder.relativeLayout2.setVisibility(View.GONE);
		} else {
			int commentcolor = ThemeManager.getColor(mContext,
					R.color.general_text_digest);
			holder.tvComment.setTextColor(commentcolor);
			// The tabs and spaces in front of the comment indent its first line.
			holder.tvComment.setText("\t\t   " + entity.getComment());
			holder.ivCom.setImageBitmap(ThemeManager.getTransformedBitmap(
					mContext, R.drawable.comment));
			holder.linearLayout2.setVisibility(View.VISIBLE);
			holder.relativeLayout2.setVisibility(View.VISIBLE);
		}

		// The title colour is set last, after every title text branch, so the read state overrides
		// nothing else.
		if (entity.isRead()) {
			holder.tvTitle.setTextColor(ThemeManager.getColor(mContext,
					R.color.general_text_read));
		} else {
			holder.tvTitle.setTextColor(ThemeManager.getColor(mContext,
					R.color.general_text_title));
		}

		return convertView;
	}

	/**
	 * 向列表中追加数据
	 * 
	 * @param newList
	 *            抓取的新数据
	 */
	public void add(List<HotNews> newList) {
		// A null batch is ignored. The items are appended to the existing list, which therefore
		// must not be null, and the caller must call notifyDataSetChanged.
		if (newList != null) {
			mList.addAll(newList);
		}
	}

	class ViewHolder {
		View bg;
		ImageView comment_head;
		ImageView comment_tail;
		TextView tvTitle;
		TextView tvCreateTime;
		ImageView ivPic;
		TextView tvSummary;
		ImageView ivHot;
		TextView tvStocks;
		TextView tvComment;
		LinearLayout linearLayout2;
		ImageView ivCom;
		RelativeLayout relativeLayout2;

	}

	/**
	 * 设置数据
	 */
	public void setNewsData(List<HotNews> newDatas) {
		// Replaces the list reference without notifying the view, and null is accepted because
		// getCount treats it as empty.
		mList = newDatas;
	}

}
