// Stand-in for the Umeng share SDK: the listener of a share.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** eCode is 200 when the share went to the platform's app, 40000 when it could not. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
