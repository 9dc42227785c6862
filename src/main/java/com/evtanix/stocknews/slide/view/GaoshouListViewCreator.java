/*
 * Builds rows for the GSPT list type from RollNews items. The first call for a row inflates
 * item_listview_gaoshou and keeps its child views in a ViewHolder stored as the view's tag;
 * recycled views reuse that holder. Each bind re-applies theme colours through setResource, then
 * fills title, digest and a shortened time, so a recycled row always reflects the current theme
 * and read state.
 */
package com.evtanix.stocknews.slide.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.NewsMode;
import com.evtanix.stocknews.entity.RollNews;
import com.evtanix.stocknews.slide.ViewCreator;

import java.util.List;

public class GaoshouListViewCreator implements ViewCreator {

    class ViewHolder{
        View bg;
        TextView tvTitle;
        TextView tvSummary;
        TextView tvTime;
    }
    @Override
    public View createView(Context context, int position, View convertView, ViewGroup parent, List<NewsMode> listData) {
        
        final ViewHolder holder;
        if(convertView == null){
            // With a null parent, the layout parameters on the row's root are not applied when
            // inflating.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_gaoshou, null);
            holder = new ViewHolder();
            holder.bg = convertView.findViewById(R.id.news_bg);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvSummary = (TextView) convertView.findViewById(R.id.tvSummary);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item handed to this creator must be a RollNews; any other NewsMode subtype throws
        // ClassCastException here.
        final RollNews news = (RollNews) listData.get(position);
        // Must come after setTag above, because setResource reads the holder back from the view's
        // tag.
        setResource(context,convertView,news.isRead());
        holder.tvTitle.setText(news.getTitle());
        holder.tvSummary.setText(news.getDigest());
        // Keeps characters 5 to 15: a ctime in the form yyyy-MM-dd HH:mm:ss shows as MM-dd HH:mm.
        // Shorter strings show no time, and a null ctime would throw.
        if(news.getCtime().length()>=16){
            holder.tvTime.setText(news.getCtime().substring(5, 16));
        }else{
            holder.tvTime.setText("");
        }
        
        return convertView;
    }
    private void setResource(Context context ,View convertView,boolean isRead){
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The background comes through ThemeManager on every bind, so a theme switch reaches rows
        // that are already on screen once the list redraws.
        int bgRes = ThemeManager.getDrawableRes(context, R.drawable.bg_hot);
        holder.bg.setBackgroundResource(bgRes);
        // Read state changes only the title colour; the summary and time colours stay the same for
        // read and unread items.
        if(isRead){
            int textColor = ThemeManager.getColor(context, R.color.general_text_read);
            holder.tvTitle.setTextColor(textColor);
        }else{
            int textColor = ThemeManager.getColor(context, R.color.general_text_title);
            holder.tvTitle.setTextColor(textColor);
        }
        
        int summarycolor = ThemeManager.getColor(context, R.color.general_text_digest);
        holder.tvSummary.setTextColor(summarycolor);
        
        int timeColor = ThemeManager.getColor(context, R.color.general_text_default);
        holder.tvTime.setTextColor(timeColor);

    }

}
