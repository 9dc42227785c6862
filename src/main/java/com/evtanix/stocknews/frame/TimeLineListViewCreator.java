/*
 * Builds or refills one row of a timeline list from a FrameNews item. The stored time string is
 * parsed once and shown as a time, plus a date label when the item asks for it. The theme
 * backgrounds for the time tag and the two timeline images come from ThemeManager on every bind.
 * Title and digest are joined into one text whose bracketed title is given a BoldStyleSpan. Its
 * color follows the read state.
 */
package com.evtanix.stocknews.frame;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.FrameNews;
import com.evtanix.stocknews.tools.BoldStyleSpan;
import com.evtanix.stocknews.tools.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class TimeLineListViewCreator implements ViewCreator {

	@Override
	public View createView(Context context, int position, View convertView,
			ViewGroup parent, List<FrameNews> dataSet) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			// Passing parent with attachToRoot false lets the root's layout params resolve against
			// the list without adding the row to it.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_timeline_list, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.ivTimeLineExtra = (ImageView) convertView
					.findViewById(R.id.ivTimeLineExtra);
			viewHolder.ivTimeLine = (ImageView) convertView
					.findViewById(R.id.ivTimeLine);

			viewHolder.llBgTimeLime = convertView.findViewById(R.id.llBgTimeLime);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvTitleAndContent = (TextView) convertView
					.findViewById(R.id.tvTitleAndContent);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FrameNews frameNews = dataSet.get(position);
		String dateTime = frameNews.getCtime();

		viewHolder.tvDate.setTextColor(ThemeManager.getColor(context, R.color.general_text_default));

		try {
			// One parsed Date feeds both the date label and the time, each through its own
			// DateUtil format.
			Date date = DateUtil.getSimpleDateFormat(0).parse(dateTime);
			if (frameNews.isNeedShowDate()) {
				viewHolder.tvDate.setText(DateUtil.getSimpleDateFormat(2).format(
						date));
			} else {
				// The date is cleared rather than left alone, so a recycled row does not keep
				// another item's date.
				viewHolder.tvDate.setText("");
			}

			viewHolder.tvTime.setText(DateUtil.getSimpleDateFormat(1).format(
					date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Backgrounds are set on every bind, not just at inflate, so a reused row gets whatever
		// ThemeManager returns now.
		viewHolder.llBgTimeLime.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.bg_tag_time));
		viewHolder.ivTimeLineExtra.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.timeline_extra));
		viewHolder.ivTimeLine.setBackgroundResource(ThemeManager.getDrawableRes(context, R.drawable.timeline));
		
		String titleAndContent = String.format("[%s]    %s",
				frameNews.getTitle(), frameNews.getDigest());
		SpannableStringBuilder builder = new SpannableStringBuilder(titleAndContent);
		BoldStyleSpan bss = new BoldStyleSpan(0);
		// The span covers the brackets too: a title "AB" gives "[AB]", which is 2 + 2 = 4
		// characters from index 0.
		builder.setSpan(bss, 0, frameNews.getTitle().length() + 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.tvTitleAndContent.setText(builder);

		// Both branches set a color, since the row may be recycled from an item with the other
		// state.
		if(frameNews.isRead()){
			int textColor = ThemeManager.getColor(context, R.color.general_text_read);
			viewHolder.tvTitleAndContent.setTextColor(textColor);
		}else{
			int textColor = ThemeManager.getColor(context, R.color.jrtj_text_color_title);
			viewHolder.tvTitleAndContent.setTextColor(textColor);
		}
		
		return convertView;
	}

	class ViewHolder {
		View llBgTimeLime;

		TextView tvTime;
		TextView tvDate;

		TextView tvTitleAndContent;

		ImageView ivTimeLineExtra;
		ImageView ivTimeLine;
	}

}
