// Stand-in for the Umeng share SDK: a post's content for SINA.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {
	public SinaShareContent() {
		super(SHARE_MEDIA.SINA);
	}
}
