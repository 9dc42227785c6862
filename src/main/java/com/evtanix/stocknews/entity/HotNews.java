/*
 * Hot-news list item. The constructor puts hot into the inherited tag field, and createTime,
 * title, url and seq into the NewsMode fields; the remaining values are kept here and exposed only
 * through getters.
 */
package com.evtanix.stocknews.entity;

/**
 * 热点新闻，hot 存为标签
 */
public class HotNews extends NewsMode {

	private String summary;
	private String comment;
	private String picUrl;
	private String stocks;
	private int read;
	private String type;

	public HotNews(int hot, String title, String summary, String comment, String picUrl,
			String createTime, String stocks, String url, String seq, int read, String type) {
		this.tag = hot;
		this.title = title;
		this.summary = summary;
		this.comment = comment;
		this.picUrl = picUrl;
		this.cTime = createTime;
		this.stocks = stocks;
		this.url = url;
		this.seq = seq;
		this.read = read;
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public String getComment() {
		return comment;
	}

	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * Returns the inherited cTime, which the constructor filled from createTime.
	 */
	public String getCreateTime() {
		return cTime;
	}

	public String getStocks() {
		return stocks;
	}

	public int getRead() {
		return read;
	}

	public String getType() {
		return type;
	}
}
