/*
 * Lets the user type a name and send it to the server with an updateUserInfo request. When the
 * server reports success, a hidden button appears that opens a fixed web page in the browser. The
 * background image and button art are picked for the current language on each resume. The soft
 * keyboard is hidden on submit and on touches that reach the activity. Requests follow the same
 * sequence as the other screens: show the modal dialog, start the engine, then read its JSON in
 * onDone.
 */
package com.dorrerio.smsfriend.sfmainview.sfshareview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.JSONHttpEngine;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SFSupportFacebookActivity extends Activity implements View.OnClickListener {

	Button allowButton, likeButton;
	EditText nameEditText;
	ImageView background;
	TextView titleView;
	
	String facebookname;
	
	public JSONHttpEngine mEngine = null;
	public ProgressDialog mDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfsupportfacebookview);
		
		background		= (ImageView) findViewById(R.id.background);
		titleView 		= (TextView) findViewById(R.id.title);
		allowButton		= (Button) findViewById(R.id.allow_button);
		likeButton		= (Button) findViewById(R.id.likebutton);
		// Stays hidden until onDone sees success equal to 1.
		likeButton.setVisibility(View.GONE);
		nameEditText	= (EditText) findViewById(R.id.facebookname);
		
		allowButton.setTag("allow");
		likeButton.setTag("like");
		
		allowButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		
		mEngine = new JSONHttpEngine();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Please wait...");
		mDialog.setCancelable(false);
	}

	/**
	 * The hide call only runs when the input method reports it is accepting text. It uses the name
	 * field's window token and HIDE_NOT_ALWAYS.
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
		    Log.i("info", "Software Keyboard was shown");

		    imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} else {
		     Log.i("info","Software Keyboard was not shown");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// An index that matches no case leaves the layout's default images in place.
		switch(Common.CURRENT_LANGUAGE_INDEX)
		{
			case Common.LANGUAGE_ENGLISH:
				likeButton.setBackgroundResource(R.drawable.support_facebook_button_en);
				background.setImageDrawable(getResources().getDrawable(R.drawable.support_on_facebook_en));
				break;
			case Common.LANGUAGE_GERMAN:
				likeButton.setBackgroundResource(R.drawable.support_facebook_button_de);
				background.setImageDrawable(getResources().getDrawable(R.drawable.support_on_facebook_de));
				break;
			case Common.LANGUAGE_FRENCH:
				likeButton.setBackgroundResource(R.drawable.support_facebook_button_fr);
				background.setImageDrawable(getResources().getDrawable(R.drawable.support_on_facebook_fr));
				break;
			case Common.LANGUAGE_SPANISH:
				likeButton.setBackgroundResource(R.drawable.support_facebook_button_es);
				background.setImageDrawable(getResources().getDrawable(R.drawable.support_on_facebook_es));
				break;
			case Common.LANGUAGE_RUSSIAN:
				likeButton.setBackgroundResource(R.drawable.support_facebook_button_ru);
				background.setImageDrawable(getResources().getDrawable(R.drawable.support_on_facebook_ru));
				break;
		}
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		
		if(tag.equals("allow")){
			hideKeyboard();
			facebookname = nameEditText.getText().toString();
			// Empty input returns before the dialog or the request, so nothing is sent.
			if(facebookname == null || facebookname.equals("")){
				return;
			}
			mDialog.show();
			mEngine.setUrl(Common.makeUrl(makeUpdateUserInfoUrlParam()));
			mEngine.setTargetActivity(this);
			mEngine.onStart();
		}
		else if(tag.equals("like")){
			// The fixed URL is opened through an ACTION_VIEW intent, which is handled by whatever
			// app resolves it.
			String url = "http://m.facebook.com/exampleapp";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}
	
	/**
	 * Sends the same credentials as the other requests, plus the language and the typed name.
	 * Uppercasing with Locale.ENGLISH keeps the result independent of the device locale, so "de"
	 * becomes "DE".
	 */
	private Map<String, String> makeUpdateUserInfoUrlParam() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		map.put("site_url", Common.SITE_URL);
		map.put("show", "updateUserInfo");
		map.put("username", Common.userName);
		map.put("password", Common.password);
		map.put("language", Common.language.toUpperCase(Locale.ENGLISH));
		map.put("facebookID", facebookname);
		
		return map;
	}
	
	public void onDone() {
		JSONObject obj = mEngine.getJson();
		
		if (obj == null) {
			Log.e(Common.TAG, "JSONObject is null.");
			mDialog.cancel();
			
			Toast.makeText(this, "JSONObject is null.", Toast.LENGTH_LONG).show();
			
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.error)).setMessage(getResources().getString(R.string.lang_105)).setPositiveButton(getResources().getString(R.string.lang_25), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					moveTaskToBack(true); 
	                android.os.Process.killProcess(android.os.Process.myPid());
	            }
	        }).show();
		}
		else {
			mDialog.cancel();
			
			try{
				// Only a success value of "1" reveals the button. Any other number leaves it
				// hidden, and a missing key is logged with the button still hidden.
				String success = obj.getString("success");
				
				if(Integer.parseInt(success) == 1){
					likeButton.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only touches that no child view consumed reach this method. A press hides the keyboard, and
	 * the return value still comes from the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			hideKeyboard();
		}
		return super.onTouchEvent(event);
	}
}
