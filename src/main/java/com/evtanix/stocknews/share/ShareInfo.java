/*
 * Holds the text, picture link and per-platform target links that ShareDialog copies into each
 * platform's share content; it is a plain mutable holder with no checks, so any field may be null.
 */
package com.evtanix.stocknews.share;

/** 
 * 分享所需要的信息
 */
public class ShareInfo {
	
	private String title;
	/**
	 * Used as both body and title on every platform; the Sina and Tencent weibo links are appended
	 * straight onto it.
	 */
	private String content;
	private String weixinUrl;
	private String qqUrl;
	private String sinaUrl;
	private String txUrl;
	/**
	 * Wrapped into the single image attached to the WeChat, circle, QZone and QQ content.
	 */
	private String picUrl;
	
	public ShareInfo(String title, String content, String weixinUrl,
			String qqUrl, String sinaUrl, String txUrl, String picUrl) {
		this.title = title;
		this.content = content;
		this.weixinUrl = weixinUrl;
		this.qqUrl = qqUrl;
		this.sinaUrl = sinaUrl;
		this.txUrl = txUrl;
		this.picUrl = picUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getWeixinUrl() {
		return weixinUrl;
	}
	public void setWeixinUrl(String weixinUrl) {
		this.weixinUrl = weixinUrl;
	}
	public String getQQUrl() {
		return qqUrl;
	}
	public void setQQUrl(String qqUrl) {
		this.qqUrl = qqUrl;
	}
	public String getSinaUrl() {
		return sinaUrl;
	}
	public void setSinaUrl(String sinaUrl) {
		this.sinaUrl = sinaUrl;
	}
	public String getTxUrl() {
		return txUrl;
	}
	public void setTxUrl(String txUrl) {
		this.txUrl = txUrl;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
