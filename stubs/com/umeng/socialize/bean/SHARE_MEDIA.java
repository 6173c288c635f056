// Stand-in for the Umeng share SDK: the platforms the app shares to, each with the package of the app that takes the share.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm"), QQ("com.tencent.mobileqq"), QZONE("com.tencent.mobileqq");

	private final String appPackage;

	SHARE_MEDIA(String appPackage) {
		this.appPackage = appPackage;
	}

	/** The package of the platform's app that the share goes to. */
	public String getAppPackage() {
		return appPackage;
	}
}
