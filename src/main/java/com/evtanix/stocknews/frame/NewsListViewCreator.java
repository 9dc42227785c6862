/*
 * Builds or refills one row of the plain news list from a FrameNews item, showing its title and a
 * shortened time. createView reuses a recycled row and the ViewHolder kept in its tag, or inflates
 * a new one. setResource then colors the texts through ThemeManager by read state. The two formats
 * turn the stored time string into the display form.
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
public class NewsListViewCreator implements ViewCreator {

	/**
	 * The display form drops the year and the seconds that the parse pattern reads.
	 */
	private DateFormat showDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private DateFormat parseDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	public View createView(Context context, int position, View convertView,
			ViewGroup parent, List<FrameNews> dataSet) {

		ViewHolder holder;
		// Views are looked up once and kept in the tag, so a reused row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_news, null);

			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FrameNews data = dataSet.get(position);

		// setResource reads the holder back from the tag, so it relies on the tag set above.
		setResource(context,convertView,data.isRead());
		holder.tvTitle.setText(data.getTitle());

		// If ctime fails to parse, tvTime is cleared, so a recycled row shows no time rather than
		// the time of the item it showed before.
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
		
		// Both branches set a color, because a recycled row may still carry the other state's
		// color.
		if(isRead){
			int summarycolor = ThemeManager.getColor(context, R.color.general_text_read);
			holder.tvTitle.setTextColor(summarycolor);
		}else{
			int summarycolor = ThemeManager.getColor(context, R.color.general_text_title);
			holder.tvTitle.setTextColor(summarycolor);
		}
		
		int timeColor = ThemeManager.getColor(context, R.color.general_text_default);
		holder.tvTime.setTextColor(timeColor);
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
	}
}
