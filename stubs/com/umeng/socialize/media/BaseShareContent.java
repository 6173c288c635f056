// Stand-in for the Umeng share SDK: content meant for one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private UMImage shareImage;

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	public abstract SHARE_MEDIA getTargetPlatform();
}
