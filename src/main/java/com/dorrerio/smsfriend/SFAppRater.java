package com.dorrerio.smsfriend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store, where the user rates it.
 */
public class SFAppRater {

	public static void init(Context ctx) {
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
	}
}
