/*
 * Contract for building or recycling one list row from the NewsMode at a given position of the
 * supplied list.
 */
package com.evtanix.stocknews.slide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.stocknews.entity.NewsMode;

import java.util.List;

public interface ViewCreator {
    public View createView(Context context, int position, View convertView, ViewGroup parent, List<NewsMode> listData);
}
