// Stand-in for the Umeng share SDK: the QQ platform handler (the app id and key are not used here).
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Context context, String appId, String appKey) {
		super(SHARE_MEDIA.QQ);
	}
}
