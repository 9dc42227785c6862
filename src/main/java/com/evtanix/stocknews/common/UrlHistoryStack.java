package com.evtanix.stocknews.common;

/**
 * URL history.
 * The stack is used to keep track of history URLs.
 * The top element of the stack is the last wap page that Browser loaded.
 * Call push() to put the new event into the stack and adjust the stack top index.
 */
public class UrlHistoryStack {
	/**
	 * Capacity is fixed at 100 entries; a push onto a full stack drops the oldest entry.
	 */
	private int mStackSize = 100;
	private int mTop = -1;
	private String[] mUrls = new String[mStackSize];
	private String mOriginalUrl = null; 
	
	/**
	 * Removes two entries, the current page and the one beneath it, and returns the latter.
	 * Example: [a, b, c] returns b and leaves [a]. With one entry it returns "" and empties the
	 * stack.
	 */
	public String popHistory(){
		String url = "";
		if (!isEmpty()) {
			--mTop;
			url = pop();
		}
		return url;
	}

	/* Call push() to put the new url into the stack. */
	public void push(String url) {
		push(url, "");
	}
	
	public void push(String url, String originalUrl) {
		if (!isInStackTop(url) && !isFileInStackTop()) {
			if (mTop == mStackSize - 1) {
				System.arraycopy(mUrls, 1, mUrls, 0, mTop--);
			}
			mUrls[++mTop] = url;
			// An empty originalUrl keeps the previous mOriginalUrl.
			if(!"".equals(originalUrl)){
				mOriginalUrl = originalUrl;
			}
		}
	}
	
	public String getOriginalUrl(){
		return mOriginalUrl;
	}
	
	private String pop() {
		String url = "";
		if (!isEmpty()) {
			url = mUrls[mTop--];
		}
		return url;
	}
	
	/**
	 * 判断当前传入的url在堆栈的顶端
	 */
	private boolean isInStackTop(String url) {
		return !isEmpty() && mUrls[mTop].equals(url);
	}
	
	private boolean isEmpty() {
		return mTop <= -1;
	}
	
	private boolean isFile(String url) {
		return url.startsWith("file://");
	}
	
	/**
	 * 堆栈的顶端是否加载的是本地文件
	 */
	private boolean isFileInStackTop() {
		return !isEmpty() && isFile(mUrls[mTop]);
	}
}
