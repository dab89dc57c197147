/*
 * Start-up screen: opens the local database and obtains a GCM registration id. A first-time or
 * logged-out user is then sent to language selection; otherwise the stored user is logged in with
 * an updateUserInfo request. onDone reads that request's JSON from mEngine. On success it saves
 * the language, applies the locale and opens SFMainAcitivity; a missing response or an "error"
 * field shows a dialog whose button ends the process.
 */
package com.dorrerio.smsfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dorrerio.smsfriend.net.JSONHttpEngine;
import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;
import com.dorrerio.smsfriend.sfmainview.sflanguage.SFLanguageActivity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	static public ToDoSQLiteAdapter todoLiteAdapter;
	/**
	 * Null when the GCM checks threw, "" while a new registration has just been requested,
	 * otherwise the stored id.
	 */
	public static String reg_id = null;

	public JSONHttpEngine mEngine = null;
	public ProgressDialog mDialog = null;
	private String TAG = "** pushAndroidActivity **";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		todoLiteAdapter = new ToDoSQLiteAdapter(this);
		todoLiteAdapter.openDatabase();
		Common.mainActivity = this;

		reg_id = GCMRegistration_id();
		// Only "" stops start-up here; "".equals(null) is false, so a failed GCM check still
		// proceeds, just without a device token.
		if (!"".equals(reg_id)) {
			procAdvance();
		}
	}

	public void procAdvance() {
		SharedPreferences settings = getSharedPreferences(Common.PREFS_NAME, MODE_PRIVATE);

		// The first-run flag defaults to true, so a missing key counts as a first run, and an
		// empty stored username also leads to language selection. The flag is written as false
		// after this activity has started finishing.
		if (settings.getBoolean(Common.PREFS_NAME + "_first_time", true) || settings.getString(Common.SETTING_USERNAME, "").equals("")) {
			Intent intent = new Intent(this, SFLanguageActivity.class);
			intent.putExtra("firsttime", "firsttime");
			startActivity(intent);
			finish();

			settings.edit().putBoolean(Common.PREFS_NAME + "_first_time", false)
					.commit();
		} else {
			// An index outside the five constants gets the English code, but
			// CURRENT_LANGUAGE_INDEX keeps the unexpected value.
			Common.CURRENT_LANGUAGE_INDEX = settings.getInt(
					Common.SETTING_LANGUAGE, Common.LANGUAGE_ENGLISH);
			switch (Common.CURRENT_LANGUAGE_INDEX) {
			case Common.LANGUAGE_ENGLISH:
				Common.language = Common.LANGUAGE_ENGLISH_VALUE;
				break;
			case Common.LANGUAGE_GERMAN:
				Common.language = Common.LANGUAGE_GERMAN_VALUE;
				break;
			case Common.LANGUAGE_FRENCH:
				Common.language = Common.LANGUAGE_FRENCH_VALUE;
				break;
			case Common.LANGUAGE_SPANISH:
				Common.language = Common.LANGUAGE_SPANISH_VALUE;
				break;
			case Common.LANGUAGE_RUSSIAN:
				Common.language = Common.LANGUAGE_RUSSIAN_VALUE;
				break;
			default:
				Common.language = Common.LANGUAGE_ENGLISH_VALUE;
				break;
			}

			Common.userName = settings.getString(Common.SETTING_USERNAME, "");
			Common.password = settings.getString(Common.SETTING_USERPASS, "");

			mEngine = new JSONHttpEngine();
			// A non-cancelable dialog blocks the screen until onDone cancels it.
			mDialog = new ProgressDialog(this);
			mDialog.setMessage("Please wait...");
			mDialog.setCancelable(false);
			mDialog.show();

			mEngine.setUrl(Common.makeUrl(makeUpdateUserInfoUrlParams()));
			mEngine.setTargetActivity(MainActivity.this);
			mEngine.onStart();
		}
	}

	/**
	 * A LinkedHashMap keeps insertion order, which makeUrl needs so that site_url comes first. The
	 * language is sent upper-case, e.g. "de" becomes "DE", and the token is added only when reg_id
	 * is non-null.
	 */
	private Map<String, String> makeUpdateUserInfoUrlParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("site_url", Common.SITE_URL);
		params.put("show", "updateUserInfo");
		params.put("username", Common.userName);
		params.put("password", Common.password);
		params.put("language", Common.language.toUpperCase(Locale.ENGLISH));

		if (reg_id != null) {
			params.put("apnDeviceToken", reg_id);
		}

		return params;
	}

	public void onDone() {
		JSONObject obj = mEngine.getJson();

		if (obj == null) {
			Log.e(Common.TAG, "JSONObject is null.");
			mDialog.cancel();
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error))
					.setMessage(getResources().getString(R.string.lang_105))
					.setPositiveButton(getResources().getString(R.string.lang_25),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MainActivity.this.moveTaskToBack(true);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
		} else {
			mDialog.cancel();
			try {
				// org.json's getString throws JSONException when "error" is absent, so the catch
				// lets processing fall through to the success check; any error value that is
				// present ends start-up and shows its text.
				String res = obj.getString("error");
				if (res != null) {
					new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name)).setMessage(res)
					.setPositiveButton(
							getResources().getString(R.string.lang_25),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MainActivity.this.moveTaskToBack(true);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String status = obj.getString("success");
				// Only a success value of "1" moves on; any other value, or a missing key, leaves
				// this screen showing with the progress dialog closed.
				if (status != null && status.equals("1")) {
					SharedPreferences settings = getSharedPreferences(
							Common.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt(Common.SETTING_LANGUAGE,
							Common.CURRENT_LANGUAGE_INDEX);
					editor.commit();
					
					// The locale is applied before refreshTabTitle, which only redraws icons if
					// the tab host already exists.
					Common.setLocale(Common.language, getBaseContext());
					Common.refreshTabTitle(this);
					
					Intent intent = new Intent(this, SFMainAcitivity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * checkDevice and checkManifest throw when the device or manifest cannot use GCM, which gives
	 * null. An empty stored id starts registration with SENDER_ID and returns "".
	 */
	public String GCMRegistration_id() {
		String registrationId = null;

		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			registrationId = GCMRegistrar.getRegistrationId(this);

			Log.i(TAG, "registration id =====&nbsp; " + registrationId);
			if ("".equals(registrationId)) {
				GCMRegistrar.register(this, Common.SENDER_ID);
				registrationId = "";
			} else {
				Log.v(TAG, "Already registered");
			}
		} catch (Exception e) {
			registrationId = null;
		}

		return registrationId;
	}

	@Override
	protected void onDestroy() {
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}
}
