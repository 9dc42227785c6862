// Stand-in for the Weibo SDK: there is no Weibo app or page to ask; a sign-in answers at once with
// the account a test's or run's own call set with setTestAccount, else with cancel.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static Oauth2AccessToken testAccount;

	/** For tests and runs: the account the next sign-ins give (null: none, sign-in cancels). */
	public static void setTestAccount(Oauth2AccessToken account) {
		testAccount = account;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		if (testAccount == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", testAccount.getUid());
		values.putString("access_token", testAccount.getToken());
		values.putString("expires_in", String.valueOf((testAccount.getExpiresTime() - System.currentTimeMillis()) / 1000L));
		values.putString("refresh_token", testAccount.getRefreshToken());
		listener.onComplete(values);
	}

	/** The stand-in starts no screen, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
