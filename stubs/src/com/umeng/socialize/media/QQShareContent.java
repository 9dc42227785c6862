// Stand-in for the Umeng share SDK: a post's content for QQ.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {
	public QQShareContent() {
		super(SHARE_MEDIA.QQ);
	}
}
