/*
 * Rolling-news item. ctime, title, url and seq go to the NewsMode fields, and of the fields kept
 * here, only digest has a getter.
 */
package com.evtanix.stocknews.entity;

/**
 * 滚动新闻
 */
public class RollNews extends NewsMode {

	private String source;
	private int hot;
	private String digest;

	public RollNews(String ctime, String source, String title, int hot, String url, String digest, String seq) {
		this.cTime = ctime;
		this.source = source;
		this.title = title;
		this.hot = hot;
		this.url = url;
		this.digest = digest;
		this.seq = seq;
	}

	public String getDigest() {
		return digest;
	}
}
