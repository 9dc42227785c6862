// Stand-in for the Umeng share SDK: there is no share service; each post is kept in POSTS and
// reported to the caller's listener as done (code 200).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	/** Every post made, oldest first. */
	public static final List<SocializeEntity> POSTS = Collections.synchronizedList(new ArrayList<SocializeEntity>());

	private String shareText;
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String text) {
		shareText = text;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.platform, content);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		BaseShareContent content = contents.get(platform);
		SocializeEntity entity = new SocializeEntity(platform,
				content != null && content.text != null ? content.text : shareText, content);
		POSTS.add(entity);
		listener.onComplete(platform, 200, entity);
	}
}
