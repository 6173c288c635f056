// Stand-in for the Umeng share SDK: the QZone platform handler (the app id and key are not used here).
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Context context, String appId, String appKey) {
		super(SHARE_MEDIA.QZONE);
	}
}
