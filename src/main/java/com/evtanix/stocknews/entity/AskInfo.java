/*
 * Holds one entry of text content, an optional picture URL, a time string and an int type, all
 * changeable after construction through the snake_case accessors.
 */
package com.evtanix.stocknews.entity;

public class AskInfo {
	/**
	 * The type field is never checked against these three values; any int passed to a constructor
	 * or to setType is kept as it is.
	 */
	public static final int TYPE_NO_ASK_TIME = -1;
	
	public static final int TYPE_ANSWER = 0;
	public static final int TYPE_QUESTION = 1;
	
	/**
	 * Key strings; nothing in this class reads them.
	 */
	public static final String CONTENT = "askinfo_content";
	public static final String PIC = "askinfo_pic_url";
	
	private String mContent;
	private String mRecordTime;
	private int mType;
	
	private String mPicUrl;
	
	/**
	 * Delegates with an empty string for picUrl, so entries built here return "" rather than null
	 * from getPic_url.
	 */
	public AskInfo(String content, String time, int type) {
		this(content, "", time, type);
	}
	
	public AskInfo(String content, String picUrl, String time, int type) {
		mContent = content;
		mPicUrl = picUrl;
		mRecordTime = time;
		mType = type;
	}
	
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		this.mContent = content;
	}
	public String getRecord_time() {
		return mRecordTime;
	}
	public void setRecord_time(String record_time) {
		this.mRecordTime = record_time;
	}
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		this.mType = type;
	}

	public String getPic_url() {
		return mPicUrl;
	}

	public void setPic_url(String pic_url) {
		this.mPicUrl = pic_url;
	}
}
