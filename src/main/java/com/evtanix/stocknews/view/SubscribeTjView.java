/*
 * Shows one recommended column as a small tile: its name from the item_dy_tj layout and its logo,
 * loaded with Universal Image Loader when both a loader and display options are supplied. The name
 * color comes from ThemeManager at construction and again on each theme change. The tile joins the
 * theme listeners only when onResume is called and leaves when onDestroy is called, so the owner
 * must call both.
 */
package com.evtanix.stocknews.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.stocknews.R;
import com.evtanix.stocknews.common.theme.OnThemeChangeListener;
import com.evtanix.stocknews.common.theme.ThemeManager;
import com.evtanix.stocknews.entity.ColumnInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/****
 * 推荐列表中每一个小标签
 */
public class SubscribeTjView extends LinearLayout implements OnThemeChangeListener {

	ImageView ivLogo;
	TextView tvName;

	/**
	 * Either this or options being null skips logo loading, leaving the layout's own image.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	Context mContext;
	ColumnInfo columnInfo;

	public SubscribeTjView(Context context, ColumnInfo columnInfo, ImageLoader imgLoader, DisplayImageOptions options) {
		super(context);
		this.mContext = context;
		this.columnInfo = columnInfo;
		imageLoader = imgLoader;
		this.options = options;
		// Views are found before initRes, which needs tvName.
		initWidgets();
		initRes();	
	}

	public void initWidgets() {
		LayoutInflater.from(mContext).inflate(R.layout.item_dy_tj, this);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(columnInfo.getColumnName());
		if (isImgLoaderReady()) {
			imageLoader.displayImage(columnInfo.getImgUrl(), ivLogo, options);
		}

	}
	
	/**
	 * Sets the name color for the current theme; the only theme-dependent style on the tile.
	 */
	public void initRes(){
		tvName.setTextColor(ThemeManager.getColor(mContext, R.color.dy_tuijian_column_name_color));
	}

	@Override
	public void notifyThemeChanged() {
		initRes();
	}
	
	
    public void onResume() {
    	// The constructor does not register, so theme changes reach the tile only after this call.
    	ThemeManager.addThemeChangeListener(this);		
	}

    public void onDestroy() {
    	ThemeManager.removeThemeChangeListener(this);
	}
	
	public boolean isImgLoaderReady() {
		return imageLoader != null && options != null;
	}

	public ColumnInfo getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(ColumnInfo columnInfo) {
		// Stores the new column only; the shown name and logo stay as they were.
		this.columnInfo = columnInfo;
	}
	
}
