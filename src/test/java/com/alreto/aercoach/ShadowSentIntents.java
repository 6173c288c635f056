package com.alreto.aercoach;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android copies a broadcast's intent when it is sent, so the app may change and
 * send the same Intent again at once (MyBleService sends 40002, then 10000, on one intent).
 * Robolectric would deliver that one object, twice with the last extras; this hands it a copy.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowSentIntents extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(new Intent(intent));
	}
}
