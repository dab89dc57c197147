package com.dorrerio.smsfriend;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the push registration that MainActivity waits for, then lets MainActivity go on.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		MainActivity.reg_id = registrationId;
		final MainActivity activity = Common.mainActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.procAdvance();
				}
			});
		}
	}
}
