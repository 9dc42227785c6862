/*
 * Base layout for a news page that listens for theme changes, holds an isNeedRefresh flag starting
 * true, and requires subclasses to implement onResume and onDestory.
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.evtanix.stocknews.common.theme.OnThemeChangeListener;

public abstract class NewsView extends RelativeLayout implements OnThemeChangeListener{
	
	protected boolean isNeedRefresh = true;//判断是否需要刷新
	
	public abstract void onResume();
	
	public abstract void onDestory();

	public NewsView(Context context) {
		super(context);
	}
	
	public boolean isNeedRefresh() {
		return isNeedRefresh;
	}

	public void setNeedRefresh(boolean isNeedRefresh) {
		this.isNeedRefresh = isNeedRefresh;
	}
}
