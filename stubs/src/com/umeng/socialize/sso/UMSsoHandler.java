// Stand-in for the Umeng share SDK: a platform the share service can post to. The stand-in posts
// without signing in, so adding one changes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
