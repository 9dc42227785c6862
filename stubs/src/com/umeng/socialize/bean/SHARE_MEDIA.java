// Stand-in for the Umeng share SDK: the platforms a post can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT, QZONE, QQ
}
