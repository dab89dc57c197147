// Stand-in for the GCM client library's base push service: reads the registration id that
// GCMRegistrar hands on and calls onRegistered.
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GCMBaseIntentService extends Service {

	protected abstract void onRegistered(Context context, String registrationId);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String id = intent == null ? null : intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		if (id != null) {
			onRegistered(getApplicationContext(), id);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
