/*
 * Builds or refills one row of the stock news list from a FrameNews item. The row shows stock
 * name, stock code, title and a shortened time. createView reuses a recycled row and its tagged
 * ViewHolder, or inflates a new one and stores the holder. setResource then colors the texts
 * through ThemeManager. Unlike the plain news list, unread titles here use the digest color.
 */
package com.evtanix.stocknews.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.FrameNews;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class StockListViewCreator implements ViewCreator {

	/**
	 * Parsing reads a full timestamp with seconds, and display keeps only month, day, hours and
	 * minutes.
	 */
	private DateFormat showDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private DateFormat parseDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public View createView(Context context, int position, View convertView,
			ViewGroup parent, List<FrameNews> dataSet) {
		ViewHolder holder;

		// The holder is only created for a newly inflated row; later calls take it from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_stock, null);

			holder = new ViewHolder();

			holder.tvStockName = (TextView) convertView
					.findViewById(R.id.tvStockName);
			holder.tvStockCode = (TextView) convertView
					.findViewById(R.id.tvStockCode);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FrameNews data = dataSet.get(position);

		// Colors are applied before the texts, and setResource needs the holder already in the
		// tag.
		setResource(context,convertView,data.isRead());
		holder.tvStockName.setText(data.getName());
		holder.tvStockCode.setText(data.getCode());
		holder.tvTitle.setText(data.getTitle());

		// A ctime that fails to parse clears tvTime, so a reused row does not show the previous
		// item's time.
		try {
			holder.tvTime.setText(showDateFormat.format(parseDateFormat
					.parse(data.getCtime())));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tvTime.setText("");
		}

		return convertView;
	}

	private void setResource(Context context,View convertView,boolean isRead){
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// Name and code take the title color whatever the read state; only the title changes with
		// it.
		int textColor = ThemeManager.getColor(context, R.color.general_text_title);
		holder.tvStockName.setTextColor(textColor);
		holder.tvStockCode.setTextColor(textColor);
		
		if(isRead){
			int summarycolor = ThemeManager.getColor(context, R.color.general_text_read);
			holder.tvTitle.setTextColor(summarycolor);
		}else{
			int summarycolor = ThemeManager.getColor(context, R.color.general_text_digest);
			holder.tvTitle.setTextColor(summarycolor);
		}
		
		int timeColor = ThemeManager.getColor(context, R.color.general_text_default);
		holder.tvTime.setTextColor(timeColor);
	}
	class ViewHolder {
		TextView tvStockName;
		TextView tvStockCode;

		TextView tvTitle;
		TextView tvTime;
	}
}
