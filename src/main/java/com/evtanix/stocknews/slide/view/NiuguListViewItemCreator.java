/*
 * Builds rows for the NGZZ list type from NGZZNews items. It uses the same holder-in-tag recycling
 * as the GSPT creator: item_listview_niugu is inflated once per recycled view, and later binds
 * reuse the cached TextViews. Each bind re-applies theme colours, then shows the stock name, code,
 * title and a shortened time. The read flag changes only the title colour.
 */
package com.evtanix.stocknews.slide.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.NGZZNews;
import com.evtanix.stocknews.entity.NewsMode;
import com.evtanix.stocknews.slide.ViewCreator;

import java.util.List;

public class NiuguListViewItemCreator implements ViewCreator {

    class ViewHolder {
        TextView tvStockName;
        TextView tvStockCode;
        TextView tvTitle;
        TextView tvTime;
    }

    @Override
    public View createView(Context context, int position, View convertView,
            ViewGroup parent, List<NewsMode> listData) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_listview_niugu, null);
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

        // Items handed to this creator must be NGZZNews, or the cast throws.
        final NGZZNews data = (NGZZNews) listData.get(position);
        setResource(context, convertView, data.isRead());
        // Each item needs a non-null stock info, because its name and code are read without a
        // check.
        NGZZNews.StockInfo stockInfo = data.getStockInfo();
        holder.tvStockName.setText(stockInfo.name);
        holder.tvStockCode.setText(stockInfo.code);
        holder.tvTitle.setText(data.getTitle());
        // Example: a ctime of yyyy-MM-dd HH:mm:ss is cut to MM-dd HH:mm. Anything shorter than 16
        // characters shows an empty time.
        if (data.getCtime().length() >= 16) {
            holder.tvTime.setText(data.getCtime().substring(5, 16));
        } else {
            holder.tvTime.setText("");
        }

        return convertView;
    }

    /**
     * The stock name and code always use the title colour. The title switches between the read
     * colour and the digest colour, so unread titles here take the digest colour rather than the
     * title colour.
     */
    private void setResource(Context context, View convertView, boolean isRead) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        int textColor = ThemeManager.getColor(context,
                R.color.general_text_title);

        holder.tvStockName.setTextColor(textColor);
        holder.tvStockCode.setTextColor(textColor);

        if (isRead) {
            int summarycolor = ThemeManager.getColor(context,
                    R.color.general_text_read);
            holder.tvTitle.setTextColor(summarycolor);
        } else {
            int summarycolor = ThemeManager.getColor(context,
                    R.color.general_text_digest);
            holder.tvTitle.setTextColor(summarycolor);
        }

        int timeColor = ThemeManager.getColor(context,
                R.color.general_text_default);
        holder.tvTime.setTextColor(timeColor);
    }

}
