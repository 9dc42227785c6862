// Stand-in for the QQ sign-in SDK: there is no QQ app to ask; sign-in answers cancel unless a test's
// or run's own call has set an account with setTestAccount.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static String testOpenId, testToken;
	private static long testExpiresIn;
	private static JSONObject testUserInfo;

	private final QQToken token = new QQToken();

	/**
	 * For tests and runs: the account the next sign-ins give, and the profile UserInfo answers for it
	 * (openId null: none, sign-in cancels).
	 */
	public static void setTestAccount(String openId, String accessToken, long expiresInSeconds, JSONObject userInfo) {
		testOpenId = openId;
		testToken = accessToken;
		testExpiresIn = expiresInSeconds;
		testUserInfo = userInfo;
	}

	/** Stand-in plumbing for UserInfo: the set account's user info when the token is that account's. */
	public static JSONObject testUserInfo(QQToken token) {
		return testOpenId != null && token != null && token.isSessionValid() && testOpenId.equals(token.getOpenId())
				? (testUserInfo != null ? testUserInfo : new JSONObject()) : null;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (testOpenId == null) {
			listener.onCancel();
			return 0;
		}
		token.setOpenId(testOpenId);
		token.setAccessToken(testToken, String.valueOf(testExpiresIn));
		JSONObject response = new JSONObject();
		try {
			response.put("openid", testOpenId).put("access_token", testToken).put("expires_in", testExpiresIn);
		} catch (JSONException e) {
		}
		listener.onComplete(response);
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null, "0");
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public String getAccessToken() {
		return token.getAccessToken();
	}

	/** Seconds the token has left. */
	public long getExpiresIn() {
		return token.getExpireTimeInSecond();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}
}
