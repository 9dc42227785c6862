/*
 * Describes one slide item: an icon URL with a derived cache name, a display name, a data URL, an
 * int view type and a statistics id.
 */
package com.evtanix.stocknews.entity;

import com.evtanix.stocknews.tools.CommonUtil;

public class SlideItemInfo {
	public static final String PAGE_ITEMS = "pageItems";
	public static final String ICON = "icon";
	public static final String NAME = "name";
	public static final String DATA_URL = "dataUrl";
	public static final String VIEW_TYPE = "viewType";
	public static final String STATID = "statId";
	
	private String iconUrl;
	private String imgCacheName;
	private String name;
	private String dataUrl;
	private int viewType;
	private String statId;
	
	/**
	 * Recomputes imgCacheName from the URL on each call, so the two stay paired only when the icon
	 * is set through this method.
	 */
	public void setIconUrl(String iconUrl){
		this.iconUrl = iconUrl;
		this.imgCacheName = CommonUtil.createBitmapName(iconUrl);
	}
	
	public String getCacheImgName(){
		return imgCacheName;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	/**
	 * A null name reads as ""; otherwise whitespace is trimmed, so "  Quotes " returns "Quotes".
	 * getDataUrl follows the same rule.
	 */
	public String getName() {
		return name == null ? "" : name.trim();
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDataUrl() {
		return dataUrl == null ? "" : dataUrl.trim();
	}
	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}
	public int getViewType() {
		return viewType;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	/**
	 * Unlike name and dataUrl, this is returned untrimmed and may be null.
	 */
	public String getStatId() {
		return statId;
	}
	public void setStatId(String statId) {
		this.statId = statId;
	}
}
