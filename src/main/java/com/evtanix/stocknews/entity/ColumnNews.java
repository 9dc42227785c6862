/*
 * A NewsMode item with stock codes, a text tag, a list id, one picture URL, a source, and int
 * show-type and read values. The constructor writes the inherited cTime, title, url and seq
 * directly, and sets every field of its own except type.
 */
package com.evtanix.stocknews.entity;

public class ColumnNews extends NewsMode{
	
	private int showType;
	private String stocks;
	/**
	 * Separate from the inherited int tag; setsTag changes only this string.
	 */
	private String sTag;
	private String listid;
	private String picurl;
	/**
	 * The constructor does not set this, so it is null until setType is called.
	 */
	private String type;
	private String source;
	private int read;
	
	/**
	 * The picurls argument is a single string and is stored as it is in picurl.
	 */
	public ColumnNews(String ctime, String title, String url, String stocks, String tag,
			String listid, String seq, String picurls, String source, int showType, int read) {
		this.cTime = ctime;
		this.title = title;
		this.url = url;
		this.stocks = stocks;
		this.showType = showType;
		this.sTag = tag;
		this.listid = listid;
		this.seq = seq;
		this.picurl = picurls;
		this.source = source;
		this.read = read;
	}
	
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getStocks() {
		return stocks;
	}
	public void setStocks(String stocks) {
		this.stocks = stocks;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getRead() {
		return read;
	}
	/**
	 * Overloads NewsMode.setRead(boolean): an int argument updates this read field, a boolean
	 * updates the inherited isRead, and the two are never kept in step.
	 */
	public void setRead(int read) {
		this.read = read;
	}
	public int getShowType() {
		return showType;
	}
	public void setShowType(int showType) {
		this.showType = showType;
	}
	
	public String getsTag() {
		return sTag;
	}

	public void setsTag(String sTag) {
		this.sTag = sTag;
	}

	public String getListid() {
		return listid;
	}
	public void setListid(String listid) {
		this.listid = listid;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
}
