// Stand-in for the Weibo SDK: a signed-in Weibo account's token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String uid = "", token = "", refreshToken = "";
	/** When the token ends, in ms since the epoch. */
	private long expiresTime;

	/** The token in a sign-in's answer. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.setUid(values.getString("uid", ""));
		t.setToken(values.getString("access_token", ""));
		t.setRefreshToken(values.getString("refresh_token", ""));
		t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in", "0")) * 1000L);
		return t;
	}

	public boolean isSessionValid() {
		return token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
