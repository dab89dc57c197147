/*
 * Lets the user pick one of five interface languages from flag buttons. Each tap saves the current
 * language index and code, then writes the chosen ones into Common. On a first-run launch (intent
 * extra "firsttime") the choice is saved, applied and followed by GuideActivity, with no network
 * call. Otherwise an updateUserInfo request is sent through JSONHttpEngine behind a progress
 * dialog. onDone then either saves and applies the new language or puts the saved previous values
 * back into Common.
 */
package com.dorrerio.smsfriend.sfmainview.sflanguage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.GuideActivity;
import com.dorrerio.smsfriend.MainActivity;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.JSONHttpEngine;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SFLanguageActivity extends Activity implements View.OnClickListener {

	public JSONHttpEngine mEngine = null ;
	public ProgressDialog mDialog = null ;	
	
	Button englishFlagButton ;
	Button germanFlagButton ;
	Button frenchFlagButton ;
	Button spanishFlagButton ;
	Button russianFlagButton ;
	
	/**
	 * A snapshot taken in onClick so that onDone can restore Common when the server does not
	 * report success.
	 */
	int previousLanguageIndex ;
	String previousLanguage ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sflanguageview);
		
		englishFlagButton = (Button) findViewById(R.id.english_flag_button) ;
		// onClick compares against these exact tag strings.
		englishFlagButton.setTag("English") ;
		
		germanFlagButton = (Button) findViewById(R.id.german_flag_button) ;
		germanFlagButton.setTag("German") ;
		
		frenchFlagButton = (Button) findViewById(R.id.french_flag_button) ;
		frenchFlagButton.setTag("French") ;
		
		spanishFlagButton = (Button) findViewById(R.id.spanish_flag_button) ;
		spanishFlagButton.setTag("Spanish") ;
		
		russianFlagButton = (Button) findViewById(R.id.russian_flag_button) ;
		russianFlagButton.setTag("Russian") ;
		
		englishFlagButton.setOnClickListener(this) ;
		germanFlagButton.setOnClickListener(this) ;
		frenchFlagButton.setOnClickListener(this) ;
		spanishFlagButton.setOnClickListener(this) ;
		russianFlagButton.setOnClickListener(this) ;
		
		// Created here because every tap outside first run shows the dialog and starts the engine.
		mEngine = new JSONHttpEngine() ;
		mDialog = new ProgressDialog(this);    
		mDialog.setMessage("Please wait...");    
		mDialog.setCancelable(false);                                  
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag() ;
		// The snapshot comes before any change, so it holds the language in effect before this
		// tap.
		previousLanguageIndex = Common.CURRENT_LANGUAGE_INDEX ;
		previousLanguage = Common.language ;
		if(tag.equals("English")) {
			Common.CURRENT_LANGUAGE_INDEX = Common.LANGUAGE_ENGLISH ;
			Common.language = Common.LANGUAGE_ENGLISH_VALUE ;
		} else if(tag.equals("German")) {
			Common.CURRENT_LANGUAGE_INDEX = Common.LANGUAGE_GERMAN ;
			Common.language = Common.LANGUAGE_GERMAN_VALUE ;
		} else if(tag.equals("French")) {
			Common.CURRENT_LANGUAGE_INDEX = Common.LANGUAGE_FRENCH ;
			Common.language = Common.LANGUAGE_FRENCH_VALUE ;
		} else if(tag.equals("Spanish")) {
			Common.CURRENT_LANGUAGE_INDEX = Common.LANGUAGE_SPANISH ;
			Common.language = Common.LANGUAGE_SPANISH_VALUE ;
		} else if(tag.equals("Russian")) {
			Common.CURRENT_LANGUAGE_INDEX = Common.LANGUAGE_RUSSIAN ;
			Common.language = Common.LANGUAGE_RUSSIAN_VALUE ;
		}
		
		String firstTime = getIntent().getStringExtra("firsttime") ;
		// During first run the choice is saved and applied directly, and finish() keeps this
		// screen off the back stack once GuideActivity starts.
		if(firstTime != null && firstTime.equals("firsttime")) {
			getSharedPreferences(Common.PREFS_NAME, MODE_PRIVATE).edit().putInt(Common.SETTING_LANGUAGE, Common.CURRENT_LANGUAGE_INDEX).commit() ;
			Common.setLocale(Common.language, this.getBaseContext()) ;
			Common.refreshTabTitle(this) ;
			Intent toIntent = new Intent(SFLanguageActivity.this, GuideActivity.class) ;
			startActivity(toIntent) ;
			this.finish() ;
		} else {
			mDialog.show() ;
			mEngine.setUrl(Common.makeUrl(makeUpdateUserInfoUrlParams())) ;
			mEngine.setTargetActivity(SFLanguageActivity.this) ;
			mEngine.onStart() ;
		}
	}

	private Map<String, String> makeUpdateUserInfoUrlParams() {
		Map<String,String> map = new LinkedHashMap<String,String>() ;
		
		map.put("site_url", Common.SITE_URL) ;
		map.put("show", "updateUserInfo") ;
		map.put("username", Common.userName) ;
		map.put("password", Common.password) ;
		// Locale.ENGLISH keeps upper-casing independent of the device locale; for example "fr"
		// always becomes "FR".
		map.put("language", Common.language.toUpperCase(Locale.ENGLISH)) ;
		// The device token is sent only when a registration id exists.
		if(MainActivity.reg_id != null) {
			map.put("apnDeviceToken", MainActivity.reg_id) ;	
		}		
		
		return map ;
	}

	public void onDone() {
		JSONObject obj = mEngine.getJson() ;
		// With no parsed reply, the only way out is a button that moves the task to the back and
		// kills the process.
		if(obj == null) {
			Log.e(Common.TAG, "JSONObject is null.") ;
			mDialog.cancel() ;
			
			new AlertDialog.Builder(this)
			  .setTitle(getResources().getString(R.string.error))
			  .setMessage(getResources().getString(R.string.lang_105))
			  .setPositiveButton(getResources().getString(R.string.lang_25), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			    	moveTaskToBack(true) ;
					android.os.Process.killProcess(android.os.Process.myPid());
			    }
			 })
			  .show();				
		} else {
			mDialog.cancel() ;
			
			// optString yields "" for a missing key, so a reply without "success" also counts as
			// failure.
			if(!"1".equals(obj.optString("success"))) {
				// the server kept the old language, so the app goes back to it
				Common.CURRENT_LANGUAGE_INDEX = previousLanguageIndex ;
				Common.language = previousLanguage ;
			}
			
			try {
				// A missing "success" key throws here and is only logged; the rollback above has
				// already run.
				String success = obj.getString("success") ;
				if(success != null && success.equals("1")) {
					// change language
					SharedPreferences sfdata = getSharedPreferences(Common.PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = sfdata.edit();
					// The chosen index is saved under SETTING_LANGUAGE, and the locale and tab
					// titles are updated to match.
					editor.putInt(Common.SETTING_LANGUAGE, Common.CURRENT_LANGUAGE_INDEX) ;
					editor.commit() ;
					
					Common.setLocale(Common.language, this.getBaseContext()) ;
					Common.refreshTabTitle(this) ;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * The empty body disables the back key on this screen.
	 */
	@Override
	public void onBackPressed() {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
