// Stand-in for the QQ sign-in SDK: the signed-in account's profile (nickname, gender, figureurl_qq_2 ...)
// as set by Tencent.setTestAccount; cancel when there is none for the token.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		Object info = Tencent.testUserInfo(token);
		if (info == null) {
			listener.onCancel();
		} else {
			listener.onComplete(info);
		}
	}
}
