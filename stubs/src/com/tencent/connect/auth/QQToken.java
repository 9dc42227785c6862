// Stand-in for the QQ sign-in SDK: a signed-in QQ account's token.
package com.tencent.connect.auth;

public class QQToken {
	private String openId, accessToken;
	private long expiresAt;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	/** Seconds the token has left. */
	public long getExpireTimeInSecond() {
		return Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000L);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
