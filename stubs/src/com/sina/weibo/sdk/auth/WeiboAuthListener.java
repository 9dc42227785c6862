// Stand-in for the Weibo SDK: how a sign-in answers. onComplete's values hold "uid", "access_token",
// "expires_in" (seconds, as text) and "refresh_token"; Oauth2AccessToken.parseAccessToken reads them.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
