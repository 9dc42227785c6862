/*
 * A mutable record with only the default constructor: every field starts null, or false for
 * isChecked, and is filled one setter at a time. Besides title, URL and time, it keeps a separate
 * title and URL for each of three share targets, plus column, class-id, first-image and tag
 * strings.
 */
package com.evtanix.stocknews.entity;

public class CollectionInfo {
	
	/**
	 * listId and seq are kept as strings with no parsing, so any numeric ordering is left to the
	 * caller.
	 */
	private String listId;
	private String seq;
	/**
	 * Starts false and changes only through setChecked, independent of every other field.
	 */
	private boolean isChecked;
	
	private String title;
	private String url;
	private String time;
	/**
	 * Each share target has its own title/URL pair, so setting one pair leaves the other two
	 * untouched, and unset pairs read back as null.
	 */
	private String share_weixin_title;
	private String share_weixin_url;
	private String share_qq_title;
	private String share_qq_url;
	private String share_sina_title;
	private String share_sina_url;
	
	/**
	 * Kept as one string; nothing here splits it.
	 */
	private String classids;
	private String columnName;
	private String firstImgUrl;
	private String newsTag;
	
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getListId() {
		return listId;
	}
	public void setListId(String listId) {
		this.listId = listId;
	}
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
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getShare_weixin_title() {
		return share_weixin_title;
	}
	public void setShare_weixin_title(String share_weixin_title) {
		this.share_weixin_title = share_weixin_title;
	}
	public String getShare_weixin_url() {
		return share_weixin_url;
	}
	public void setShare_weixin_url(String share_weixin_url) {
		this.share_weixin_url = share_weixin_url;
	}
	public String getShare_qq_title() {
		return share_qq_title;
	}
	public void setShare_qq_title(String share_qq_title) {
		this.share_qq_title = share_qq_title;
	}
	public String getShare_qq_url() {
		return share_qq_url;
	}
	public void setShare_qq_url(String share_qq_url) {
		this.share_qq_url = share_qq_url;
	}
	public String getShare_sina_title() {
		return share_sina_title;
	}
	public void setShare_sina_title(String share_sina_title) {
		this.share_sina_title = share_sina_title;
	}
	public String getShare_sina_url() {
		return share_sina_url;
	}
	public void setShare_sina_url(String share_sina_url) {
		this.share_sina_url = share_sina_url;
	}
	public String getClassids() {
		return classids;
	}
	public void setClassids(String classids) {
		this.classids = classids;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getFirstImgUrl() {
		return firstImgUrl;
	}
	public void setFirstImgUrl(String firstImgUrl) {
		this.firstImgUrl = firstImgUrl;
	}
	public String getNewsTag() {
		return newsTag;
	}
	public void setNewsTag(String newsTag) {
		this.newsTag = newsTag;
	}
}
