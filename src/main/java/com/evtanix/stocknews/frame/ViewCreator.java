/*
 * Contract for building or refilling one list row from the item at a position, reusing convertView
 * when given.
 */
package com.evtanix.stocknews.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.stocknews.entity.FrameNews;

import java.util.List;

public interface ViewCreator {
	/**
	 * 创建view
	 * @param context
	 * @param position
	 * @param convertView
	 * @return
	 */
	public View createView(Context context, int position, View convertView,
			ViewGroup parent, List<FrameNews> dataSet);
}
