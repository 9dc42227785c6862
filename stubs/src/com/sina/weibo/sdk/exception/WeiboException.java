// Stand-in for the Weibo SDK: a failed sign-in (the stand-in reports none).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
