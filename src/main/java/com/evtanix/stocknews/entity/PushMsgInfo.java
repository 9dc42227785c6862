/*
 * One push-message row of show type, title, date, URL and id. There are only getters, but the
 * fields are package-private and can be written from this package.
 */
package com.evtanix.stocknews.entity;

public class PushMsgInfo {
	public static final int SHOWTYPE_TIME = 0;
	public static final int SHOWTYPE_ITEM = 1;
	
	int showType;
	String title;
	String date;
	String url;
	String id;
	
	/**
	 * showType is stored without being checked against SHOWTYPE_TIME or SHOWTYPE_ITEM.
	 */
	public PushMsgInfo(int showType, String title, String date, String url, String id) {
		this.showType = showType;
		this.title = title;
		this.date = date;
		this.url = url;
		this.id = id;
	}

	public int getShowType() {
		return showType;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public String getId() {
		return id;
	}
}
