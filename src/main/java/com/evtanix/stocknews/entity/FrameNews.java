/*
 * A NewsMode item that adds a stock code, name, digest, a second URL and a date-display flag. The
 * constructor writes the inherited seq, url, title, cTime and isRead directly.
 */
package com.evtanix.stocknews.entity;

public class FrameNews extends NewsMode{
	public static final String CODE = "code";
	public static final String NAME = "name";
	public static final String DIGEST = "digest";
	
	private String code;
	private String name;
	private String digest;
	/**
	 * Stored apart from the inherited url; setUrl does not touch it.
	 */
	private String hotfinanceUrl;
	private boolean needShowDate;
	
	public FrameNews(String seq, String digest, String url, String title, String cTime,
			String code, String name, boolean isRead, String hotfinanceUrl){
		this.seq = seq;
		this.digest = digest;
		this.url = url;
		this.title = title;
		this.cTime = cTime;
		this.code = code;
		this.name = name;
		this.isRead = isRead;
		// Every new instance starts with this set to true; only setNeedShowDate can turn it off.
		this.needShowDate = true;
		this.hotfinanceUrl = hotfinanceUrl;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public boolean isNeedShowDate() {
		return needShowDate;
	}

	public void setNeedShowDate(boolean needShowDate) {
		this.needShowDate = needShowDate;
	}

	public String getHotfinanceUrl() {
		return hotfinanceUrl;
	}

	public void setHotfinanceUrl(String hotfinanceUrl) {
		this.hotfinanceUrl = hotfinanceUrl;
	}
}
