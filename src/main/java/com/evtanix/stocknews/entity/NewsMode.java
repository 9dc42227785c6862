/*
 * Base class of the news items: seq, title, URL, time, an int tag and a read flag, with getters
 * and setters. Subclass constructors write these protected fields directly rather than calling the
 * setters.
 */
package com.evtanix.stocknews.entity;

public abstract class NewsMode {
	/**
	 * Key strings shared by the subclasses; nothing in this class reads them.
	 */
	public static final String SEQ = "seq";
	public static final String TITLE = "title";
	public static final String CTIME = "ctime";
	public static final String URL = "url";
	public static final String SOURCE = "source";
	public static final String TAG = "tag";
	public static final String STOCKS = "stocks";
	public static final String TYPE = "type";
	public static final String SHOW_TYPE = "showtype";
	public static final String PICS = "pics";
	public static final String IS_READ = "is_read";
	public static final String LIST_ID = "listid";
	public static final String COLUMN = "column";
	
	/**
	 * Fixed Chinese label texts; this class does not use them.
	 */
	public static final String TAG_JINGXUAN = "精选";
	public static final String TAG_DINGYUE = "订阅";
	public static final String TAG_HUATI = "话题";
	public static final String TAG_ZHUANTI = "专题";
	public static final String TAG_HOT = "热点";
	public static final String TAG_DUJIA = "独家";
	public static final String TAG_ZUIXIN = "最新";
	public static final String TAG_NO_TAG = "无标签";
	public static final String TAG_PHOTOS = "图集";
	public static final String TAG_VIDEO = "视频";
	
	protected String seq;
	protected String title;
	protected String url;
	protected String cTime;
	/**
	 * Defaults to 0, and no constructor shown here sets it; only setTag changes it.
	 */
	protected int tag;
	/**
	 * Defaults to false. FrameNews sets it in its constructor, while ColumnNews and JrtjNews keep
	 * a separate int read value.
	 */
	protected boolean isRead;
	
	public String getSeq() {
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * getCtime and setCtime map to the field cTime, and the time stays a raw string.
	 */
	public String getCtime() {
		return cTime;
	}
	public void setCtime(String cTime) {
		this.cTime = cTime;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public boolean isRead() {
		return this.isRead;
	}
	
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
}
