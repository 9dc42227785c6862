/*
 * Plain holder for a WeChat login result: server user id, access and refresh tokens, open id,
 * expiry and state, each with a getter and setter.
 */
package com.evtanix.stocknews.loginmanager;

/**
 * 微信登录信息
 */
public class WXLoginInfo {

	private String userId;
	private String token;
	private String refreshToken;
	private String openId;
	private long expires;
	private String state;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Leaves out token, refreshToken and state, so logging the object does not print the
		// tokens.
		return "WXLoginInfo [userId=" + userId + ", openId=" + openId + ", expires=" + expires + "]";
	}
}
