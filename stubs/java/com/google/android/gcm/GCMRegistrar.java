// Stand-in for the GCM client library's registrar (not served by any registry): keeps the
// registration id in the app's preferences and hands a new one to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFS = "com.google.android.gcm";
	static final String KEY_ID = "regId";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";

	private GCMRegistrar() {
	}

	/** Every host this stand-in runs on can take pushes. */
	public static void checkDevice(Context context) {
	}

	/** Throws when the app declares no service to receive the registration. */
	public static void checkManifest(Context context) {
		Intent intent = serviceIntent(context);
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			throw new IllegalStateException("No GCMIntentService declared in the manifest");
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
	}

	/** Makes an id for the app, keeps it, and delivers it to the app's push service. */
	public static void register(Context context, String... senderIds) {
		String id = UUID.randomUUID().toString();
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ID, id).commit();
		context.startService(serviceIntent(context).putExtra(EXTRA_REGISTRATION_ID, id));
	}

	/** Releases what the registrar holds for a finishing activity: this stand-in holds nothing. */
	public static void onDestroy(Context context) {
	}

	static Intent serviceIntent(Context context) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}
}
