// Stand-in for the Umeng share SDK: one post as the stand-in made it.
package com.umeng.socialize.bean;

import com.umeng.socialize.media.BaseShareContent;

public class SocializeEntity {
	public final SHARE_MEDIA platform;
	/** The text posted: the platform's own content text, else the service's share text. */
	public final String text;
	/** The content set for the platform, or null. */
	public final BaseShareContent content;

	public SocializeEntity(SHARE_MEDIA platform, String text, BaseShareContent content) {
		this.platform = platform;
		this.text = text;
		this.content = content;
	}
}
