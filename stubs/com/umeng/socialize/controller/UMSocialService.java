// Stand-in for the Umeng share SDK: keeps the content set for each platform and hands its image to that platform's app (ACTION_SEND).
package com.umeng.socialize.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	private static final int SUCCESS = 200;
	private static final int FAILURE = 40000;

	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	UMSocialService() {
	}

	/** Sets the content for the content's platform. */
	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	/**
	 * Sends the platform's image to the platform's app. Fails when the platform was not added
	 * (addToSocialSDK), has no image, or its app is not installed.
	 */
	public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		int code = FAILURE;
		BaseShareContent content = contents.get(platform);
		if (UMSsoHandler.isAdded(platform) && content != null && content.getShareImage() != null
				&& content.getShareImage().getUri() != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/png");
			intent.setPackage(platform.getAppPackage());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, content.getShareImage().getUri());
			String targetUrl = UMSsoHandler.getTargetUrl(platform);
			if (targetUrl != null) {
				intent.putExtra(Intent.EXTRA_TEXT, targetUrl);
			}
			try {
				context.startActivity(intent);
				code = SUCCESS;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		listener.onComplete(platform, code, new SocializeEntity());
	}
}
