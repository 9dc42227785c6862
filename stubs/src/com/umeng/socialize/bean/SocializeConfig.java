// Stand-in for the Umeng share SDK: its settings. The stand-in starts no sign-in screen, so no
// request code belongs to one of its handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private static final SocializeConfig config = new SocializeConfig();

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public void closeToast() {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
