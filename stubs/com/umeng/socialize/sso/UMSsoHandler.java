// Stand-in for the Umeng share SDK: a platform handler; addToSocialSDK lets the share service send to its platform.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public abstract class UMSsoHandler {

	/** The added platforms, each with its target URL (null when none was set). */
	private static final Map<SHARE_MEDIA, String> added = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);

	protected SHARE_MEDIA platform;
	private String targetUrl;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	/** The link sent along with the share. */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		added.put(platform, targetUrl);
	}

	public static boolean isAdded(SHARE_MEDIA platform) {
		return added.containsKey(platform);
	}

	public static String getTargetUrl(SHARE_MEDIA platform) {
		return added.get(platform);
	}
}
