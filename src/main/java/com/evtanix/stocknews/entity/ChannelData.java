/*
 * Holds one channel's name, id, list position and data URL, plus a refresh flag and a follow-up
 * URL that are set after construction. The fields are package-private, so code in this package can
 * write them directly.
 */
package com.evtanix.stocknews.entity;

public class ChannelData {
	
	public static final String CHANNEL_ID = "channelId";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String POSITION = "position";
	
	boolean isNeedRefresh = false;//是否在频道页需要刷新数据
	String channelId;
	String url;
	/**
	 * The constructor does not set this, so it stays null until setNextUrl is called.
	 */
	String nextUrl;
	String name;
	int position;
	
	/**
	 * position arrives as text and is parsed here, so "3" becomes 3; a null or non-numeric value
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public ChannelData(String name, String channelId, String position, String url) {
		this.name = name;
		this.channelId = channelId;
		this.position = Integer.parseInt(position);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getName() {
		return name;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getPosition() {
		return position;
	}

	public boolean isNeedRefresh() {
		return isNeedRefresh;
	}

	public void setNeedRefresh(boolean isNeedRefresh) {
		this.isNeedRefresh = isNeedRefresh;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}
}
