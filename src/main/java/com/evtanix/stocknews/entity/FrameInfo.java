/*
 * Holds one frame's id, fid, name, data URL, view-type code and statistics id, all as strings
 * given at construction and changeable by setters. The key constants are plain strings that
 * nothing in this class reads.
 */
package com.evtanix.stocknews.entity;

public class FrameInfo {
	/**
	 * View types are strings, so compare them with equals. NEWS is "4" and TIME_LINE is "3", so
	 * the declaration order does not follow the values.
	 */
	public static final String VIEW_TYPE_WEBVIEW = "0";
	public static final String VIEW_TYPE_STOCK = "1";
	public static final String VIEW_TYPE_SUMMARY = "2";
	public static final String VIEW_TYPE_NEWS = "4";
	public static final String VIEW_TYPE_TIME_LINE = "3";
	
	public static final String ID_JINRITUIJIAN = "017b3e563e5f491e9de95eb5f5daf87a";
	public static final String ID_REDIANJUEJING = "93d5f69b2d811f7289f4581246cd407c";
	
	public static final String ID = "uid";
	public static final String FID = "fid";
	public static final String NAME = "name";
	public static final String URL = "dataUrl";
	public static final String VIEW_TYPE = "viewType";
	public static final String STATISTICS_ID = "statId";
	
	private String id;
	private String name;
	private String url;
	private String viewType;
	private String statisticsId;
	private String fid;
	
	/**
	 * statId is stored in statisticsId, and fid comes last here, unlike the order of the key
	 * constants.
	 */
	public FrameInfo(String id, String name, String url, String viewType, String statId, String fid){
		this.id = id;
		this.name = name;
		this.url = url;
		this.viewType = viewType;
		this.statisticsId = statId;
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Returned as stored, with no check that it matches a VIEW_TYPE_ value.
	 */
	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getStatisticsId() {
		return statisticsId;
	}

	public void setStatisticsId(String statisticsId) {
		this.statisticsId = statisticsId;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}
}
