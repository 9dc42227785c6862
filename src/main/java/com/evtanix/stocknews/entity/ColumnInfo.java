/*
 * Describes one column: ids, name, image link, summary, a float score, subscriber count,
 * subscription state and push setting. The ten-argument constructor turns the score text into a
 * float, and setters change single fields later. isColumnInfoEmpty reports whether any of three
 * identifying fields is missing.
 */
package com.evtanix.stocknews.entity;

public class ColumnInfo {
	/**
	 * Key strings; this class never reads them itself.
	 */
	public static final String CH_ID = "channelId";
	public static final String COL_NAME = "name";
	public static final String IMG_URL = "imagelink";
	public static final String SUMMARY = "summary";
	public static final String REL_ID = "relationid";
	public static final String E_NAME = "categoryEname";
	public static final String POINT = "point";
	public static final String SUB_NUM = "subnum";
	public static final String IS_SUB = "issub";
	public static final String IS_PUSH = "ispush";
	/**
	 * isPush keeps the raw string, and no method here compares it against these two values.
	 */
	public static final String PUSH_ON = "1";
	public static final String PUSH_OFF = "0";
	
	private String channelId = null;
	private String columnName = null;
	private String imgUrl = null;
	private String summary = null;
	private String relationId = null;
	private String categoryEname = null;
	private String isPush = null;
	/**
	 * Stays 0 when the constructor gets a null point string.
	 */
	private float point = 0;
	/**专栏订阅用户数量*/
	private int subnum = 0;
	
	/**
	 * The default isSubscribed of 0 matches neither value, so an object from the no-argument
	 * constructor is in neither state until setIsSubscribed runs.
	 */
	public static final int SUBSCIBED = 1;
	public static final int UNSUBSCIBED = 2;
	/**专栏是否被当前用户订阅的标志 1：已订阅  2：未订阅 */
	private int isSubscribed = 0;
	private String subTime = "2015-01-01";
	
	public ColumnInfo(){}
	
	public ColumnInfo(String channelId, String columnName, String imgUrl,
			String summary, String relationid, String catagoryEname,
			String point, int subnum, int isSubscribed,String isPush) {
		this.channelId = channelId;
		this.columnName = columnName;
		this.imgUrl = imgUrl;
		this.summary = summary;
		this.relationId = relationid;
		this.categoryEname = catagoryEname;
		// Only null is skipped: "4.5" parses to 4.5f, while a non-numeric string such as "n/a"
		// makes Float.parseFloat throw NumberFormatException.
		if(point != null){
			this.point = Float.parseFloat(point);
		}
		this.subnum = subnum;
		this.isSubscribed = isSubscribed;
		this.isPush = isPush;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getRelationId() {
		return relationId;
	}
	public void setRelationId(String relationid) {
		this.relationId = relationid;
	}
	public String getCategoryEname() {
		return categoryEname;
	}
	public void setCategoryEname(String categoryEname) {
		this.categoryEname = categoryEname;
	}
	
	public float getPoint() {
		return point;
	}
	/**
	 * Despite the is- prefix, this returns the int flag, not a boolean.
	 */
	public int isIsSubscribed() {
		return isSubscribed;
	}
	public void setIsSubscribed(int isSubscribed) {
		this.isSubscribed = isSubscribed;
	}
	public void setPoint(float point) {
		this.point = point;
	}
	public int getSubnum() {
		return subnum;
	}
	public void setSubnum(int subnum) {
		this.subnum = subnum;
	}
	public String getIsPush() {
		return isPush;
	}
	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}
	
	public String getSubTime() {
		return subTime;
	}
	public void setSubTime(String subTime) {
		this.subTime = subTime;
	}
	/**
	 * True when any one of categoryEname, relationId or columnName is null; channelId, imgUrl and
	 * summary are not checked, and a non-null string always counts as present.
	 */
	public boolean isColumnInfoEmpty(){
		return categoryEname==null || relationId==null || columnName==null;
	}
}
