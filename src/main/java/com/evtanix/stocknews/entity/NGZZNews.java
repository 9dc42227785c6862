/*
 * A NewsMode item that carries one StockInfo name/code pair along with time, title, URL and seq.
 */
package com.evtanix.stocknews.entity;

public class NGZZNews extends NewsMode{
	private StockInfo stockInfo;
	public static final String STOCKINFO = "firstStockInfo";
	public static final String NAME = "name";
	public static final String CODE = "code";
	
	public NGZZNews(StockInfo si, String ctime, String title, String url, String seq) {
		// Stores the reference, so later writes to its public fields show through getStockInfo.
		this.stockInfo = si;
		this.cTime = ctime;
		this.title = title;
		this.url = url;
		this.seq = seq;
	}
	
	public StockInfo getStockInfo() {
		return stockInfo;
	}

	public void setStockInfo(StockInfo stockInfo) {
		this.stockInfo = stockInfo;
	}

	/**
	 * A plain holder whose two public fields are written without checks.
	 */
	public static class StockInfo {
		public String name;
		public String code;
	}
}
