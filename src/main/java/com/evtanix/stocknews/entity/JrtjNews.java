/*
 * A NewsMode item carrying a picture-URL array, stock codes, a text tag, a column, a list id, type
 * and user-type strings, an int show type and an int read value. The constructor stores all
 * thirteen arguments without checks, including the inherited seq, cTime, title and url.
 */
package com.evtanix.stocknews.entity;

public class JrtjNews extends NewsMode{
	
	/**
	 * showtype is not checked against these values 0, 1 and 2; any int is kept.
	 */
	public static final int VIEW_TYPE_1_BIG_IMG = 0;
	public static final int VIEW_TYPE_1_SMALL_IMG = 1;
	public static final int VIEW_TYPE_3_SMALL_IMG = 2;
	
	private int showtype;
	private String stocks;
	private String sTag;
	private String column;
	private String listid;
	private String[] picurls;
	private String type;
	private int read;
	private String userType;
	
	public JrtjNews(String seq, String ctime, String title, String column, String tag, String url, 
			String stocks, String[] pics, int showtype, String listid,
			int read, String type, String userType){
		this.seq = seq;
		this.cTime = ctime;
		this.title = title;
		this.column = column;
		this.sTag = tag;
		this.url = url;
		this.stocks = stocks;
		// The array reference is stored, not copied, so later changes to the caller's array show
		// through getPicUrls.
		this.picurls = pics;
		this.showtype = showtype;
		this.listid = listid;
		this.read = read;
		this.type = type;
		this.userType = userType;
	}
	
	/**
	 * Returns the same array object, so writes to it change this item.
	 */
	public String[] getPicUrls() {
		return picurls;
	}
	public void setPicUrls(String[] picUrls) {
		this.picurls = picUrls;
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
	 * Overloads the inherited setRead(boolean): setRead(1) changes this int, setRead(true) changes
	 * isRead, and neither updates the other.
	 */
	public void setRead(int read) {
		this.read = read;
	}
	public int getShowtype() {
		return showtype;
	}
	public void setShowtype(int viewType) {
		this.showtype = viewType;
	}
	/**
	 * getStag/setStag and getsTag/setsTag read and write the same sTag field.
	 */
	public String getStag() {
		return sTag;
	}
	public void setStag(String tag) {
		this.sTag = tag;
	}
	public String getColumn() {
		return column;
	}
	public void setColumn(String column) {
		this.column = column;
	}
	
	public String getListid() {
		return listid;
	}
	
	public void setListid(String listid) {
		this.listid = listid;
	}
	
	public String getsTag() {
		return sTag;
	}

	public void setsTag(String sTag) {
		this.sTag = sTag;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
