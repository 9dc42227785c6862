/*
 * Shows saved articles as rows with a title and a time. In edit mode each row also shows a check
 * icon that reflects its CollectionInfo's checked flag. The adapter keeps the caller's list by
 * reference, so changeCheckedState and setToUncheckedState write their flags onto those same
 * objects. getSeqs then collects the seq of the checked entries, or of every entry, for the
 * caller. Only changeCheckedState refreshes the view itself; after setInfos, setEditState or
 * setToUncheckedState the caller must call notifyDataSetChanged.
 */
package com.evtanix.stocknews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.CollectionInfo;

import java.util.ArrayList;
import java.util.List;

/** 收藏列表适配器 */
public class CollectionListAdapter extends BaseAdapter {

	private ArrayList<CollectionInfo> mInfos;

	private Context mContext;
	private boolean isEdit;

	public CollectionListAdapter(Context context,
			ArrayList<CollectionInfo> infos, boolean isEdit) {
		this.mContext = context;
		mInfos = infos;
		this.isEdit = isEdit;
	}

	/** 获取列表总数 */
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested until setInfos supplies data.
		return (mInfos == null ? 0 : mInfos.size());
	}

	@Override
	public CollectionInfo getItem(int position) {
		return (mInfos == null ? null : mInfos.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取listview各个条目的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_collection_list, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.ivDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionInfo info = mInfos.get(position);
		// Every bind sets the icon's visibility and drawable, because a recycled row may still
		// carry another entry's state.
		if (isEdit) {
			// 如果是编辑状态显示删除按钮
			holder.ivDelete.setVisibility(View.VISIBLE);

			if (info.isChecked()) {
				// 选中状态
				holder.ivDelete.setBackgroundResource(R.drawable.btn_hook_select);
			} else {
				// 非选中状态
				holder.ivDelete
						.setBackgroundResource(R.drawable.btn_hook_not_select);
			}

		} else {
			// 否则隐藏删除的图片
			holder.ivDelete.setVisibility(View.GONE);

		}
		int color = ThemeManager.getColor(mContext,
				R.color.general_text_title);
		holder.tvTitle.setTextColor(color);
		holder.tvTitle.setText(info.getTitle());
		color = ThemeManager.getColor(mContext,
				R.color.general_text_default);
		holder.tvTime.setTextColor(color);
		holder.tvTime.setText(info.getTime());

		return convertView;
	}

	/** 设置收藏列表中各个条目的状态为非选中状态 */
	public void setToUncheckedState() {
		// A null or empty list leaves nothing to reset, and the view is not refreshed here in
		// either case.
		if (mInfos != null && mInfos.size() > 0) {
			for (CollectionInfo info : mInfos) {
				info.setChecked(false);
			}
		} else {
			return;
		}
	}

	class ViewHolder {
		/** 文章标题 */
		TextView tvTitle;
		/** 文章时间 */
		TextView tvTime;
		/** 文章是否选中图标。 非编辑状态时隐藏 */
		ImageView ivDelete;
	}

	/** 设置收藏列表数据 */
	public void setInfos(ArrayList<CollectionInfo> infos) {
		this.mInfos = infos;
	}

	/** 设置收藏列表是否为编辑状态 */
	public void setEditState(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/** 返回选中条目(或全部条目)的seq信息 */
	public List<String> getSeqs(boolean getAll) {
		List<String> seqs = new ArrayList<String>();
		// Example: with three entries and only the second checked, the result is that entry's seq
		// when getAll is false and all three seqs when getAll is true; null entries are skipped.
		int size = getCount();
		for (int i = 0; i < size; i++) {
			CollectionInfo info = mInfos.get(i);
			if (info != null && (info.isChecked() || getAll))
				seqs.add(info.getSeq());
		}
		return seqs;
	}

	public ArrayList<CollectionInfo> getInfos() {
		return this.mInfos;
	}

	/** 改变某一条目的选中状态 */
	public void changeCheckedState(int position) {
		CollectionInfo info = getItem(position);
		if (info != null) {
			// Toggles the flag in place and redraws, so the icon in that row switches between the
			// two hook drawables.
			info.setChecked(!info.isChecked());
			notifyDataSetChanged();
		}
	}
}
