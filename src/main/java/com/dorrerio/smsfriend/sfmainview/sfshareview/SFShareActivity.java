/*
 * Shows three language-specific buttons that open the recommendation, social-support and
 * app-rating screens inside the parent tab host. On every resume it sets the button images for the
 * current language and requests the user's info through the shared JSONHttpEngine, with a modal
 * progress dialog. onDone then reads the engine's JSON, writes several profile values into
 * Common's static fields and calls setUIAppearance. setUIAppearance sets the rating button's image
 * and enabled state from the ratingDone and ratingPossible flags. Button clicks go through
 * pushView, which starts the chosen child activity and swaps its window into this activity's
 * content view.
 */
package com.dorrerio.smsfriend.sfmainview.sfshareview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.JSONHttpEngine;
import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SFShareActivity extends Activity implements View.OnClickListener{

	Button recommendationButton, facebookButton, appratingButton;
	/**
	 * Flags from the server where 1 means true. Both start at 0, and a failed parse keeps the
	 * values from the last successful response.
	 */
	int ratingDone, ratingPossible;
	
	/**
	 * Created once in onCreate and reused for every request this screen makes.
	 */
	public JSONHttpEngine mEngine = null;
	public ProgressDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfshareview);
		
		recommendationButton	= (Button) findViewById(R.id.recommendation_button);
		// These tag strings must match the literals compared in onClick, or the click does
		// nothing.
		recommendationButton.setTag("Recommend");
		recommendationButton.setOnClickListener(this);
		
		facebookButton	= (Button) findViewById(R.id.facebook_button);
		facebookButton.setTag("Facebook");
		facebookButton.setOnClickListener(this);
		
		appratingButton	= (Button) findViewById(R.id.apprating_button);
		appratingButton.setTag("Rating");
		appratingButton.setOnClickListener(this);
		
		mEngine = new JSONHttpEngine();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Please wait...");
		// Not cancelable, so the screen stays blocked until onDone cancels the dialog on either
		// outcome.
		mDialog.setCancelable(false);
	}
	
	/**
	 * The dialog is shown before the request starts, and the engine gets this activity as its
	 * target before onStart.
	 */
	private void procGetUserInfo(){
		mDialog.show();
		mEngine.setUrl(Common.makeUrl(makeGetUserInfoUrlParam()));
		mEngine.setTargetActivity(this);
		mEngine.onStart();
	}
	
	/**
	 * LinkedHashMap keeps insertion order, so Common.makeUrl receives the parameters in exactly
	 * this order.
	 */
	private Map<String, String> makeGetUserInfoUrlParam(){
		Map<String, String> map = new LinkedHashMap<String, String>();
		
		map.put("site_url", Common.SITE_URL);
		map.put("show", "getUserInfo");
		map.put("username", Common.userName);
		map.put("password", Common.password);
		
		return map;
	}

	@Override
	protected void onResume() {
		// An index that matches no case leaves the button backgrounds as they were, either from
		// the layout or from the last resume.
		switch(Common.CURRENT_LANGUAGE_INDEX)
		{
			case Common.LANGUAGE_ENGLISH:
				recommendationButton.setBackgroundResource(R.drawable.recommendation_en_button);
				facebookButton.setBackgroundResource(R.drawable.share_facebook_en_button);
				appratingButton.setBackgroundResource(R.drawable.ratting_en_button);
				break;
			case Common.LANGUAGE_GERMAN:
				recommendationButton.setBackgroundResource(R.drawable.recommendation_de_button);
				facebookButton.setBackgroundResource(R.drawable.share_facebook_de_button);
				appratingButton.setBackgroundResource(R.drawable.ratting_de_button);
				break;
			case Common.LANGUAGE_FRENCH:
				recommendationButton.setBackgroundResource(R.drawable.recommendation_fr_button);
				facebookButton.setBackgroundResource(R.drawable.share_facebook_fr_button);
				appratingButton.setBackgroundResource(R.drawable.ratting_fr_button);
				break;
			case Common.LANGUAGE_SPANISH:
				recommendationButton.setBackgroundResource(R.drawable.recommendation_es_button);
				facebookButton.setBackgroundResource(R.drawable.share_facebook_es_button);
				appratingButton.setBackgroundResource(R.drawable.ratting_es_button);
				break;
			case Common.LANGUAGE_RUSSIAN:
				recommendationButton.setBackgroundResource(R.drawable.recommendation_ru_button);
				facebookButton.setBackgroundResource(R.drawable.share_facebook_ru_button);
				appratingButton.setBackgroundResource(R.drawable.ratting_ru_button);
				break;
		}
		
		// The request runs on each resume, so returning from a child screen refreshes the rating
		// button's state.
		procGetUserInfo();
		
		super.onResume();
	}
	
	public void onDone() {
		JSONObject obj = mEngine.getJson();
		
		// With no JSON, the user gets a toast and then an alert. The alert's only button sends the
		// task to the back and kills this process, so the app ends.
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
				// The token is read first. If that key is missing, the JSONException skips
				// setUIAppearance and the rating button stays as onResume left it.
				Common.apnDeviceToken = obj.getString("apnDeviceToken");
				
				setUIAppearance(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setUIAppearance(JSONObject detailProfile)
	{
		try{
			// The server sends these numbers as strings. For example, "1" parses to 1. If any key
			// is missing or not numeric, the remaining assignments in this block are skipped, but
			// the button update below still runs with the current field values.
			ratingDone = Integer.parseInt(detailProfile.getString("ratingDone"));
			ratingPossible = Integer.parseInt(detailProfile.getString("ratingPossible"));
			
			Common.ownadviseid = detailProfile.getString("ownadviseid");
			Common.activeAdviseIDs = Integer.parseInt(detailProfile.getString("activeAdviseIDs"));
			Common.freeNGSMSearned = Integer.parseInt(detailProfile.getString("freeNGSMSearned"));
			Common.rankingLevelName = detailProfile.getString("levelName");
			Common.rankingLevelNameNext = detailProfile.getString("levelNameNext");
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		
		// With ratingDone=1 the button shows the done image and is disabled. With ratingDone=0 and
		// ratingPossible=1 it shows the available image and is enabled. Any other pair shows the
		// not-available image and is disabled.
		if(ratingDone == 1){
			appratingButton.setBackgroundDrawable(getResources().getDrawable(getAppRatingDoneButtonResource()));
			appratingButton.setEnabled(false);
		}
		else{
			if(ratingPossible == 1){
				appratingButton.setBackgroundDrawable(getResources().getDrawable(getAppRatingAvailableButtonResource()));
				appratingButton.setEnabled(true);
			}
			else{
				appratingButton.setBackgroundDrawable(getResources().getDrawable(getAppNotRatingButtonResource()));
				appratingButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Each of these three getters falls back to the English drawable when the language index
	 * matches no case.
	 */
	public int getAppRatingDoneButtonResource(){
		int temp = R.drawable.apprating_done_button_en;
		switch(Common.CURRENT_LANGUAGE_INDEX)
		{
			case Common.LANGUAGE_ENGLISH:
				temp = R.drawable.apprating_done_button_en;
				break;
			case Common.LANGUAGE_GERMAN:
				temp = R.drawable.apprating_done_button_de;
				break;
			case Common.LANGUAGE_FRENCH:
				temp = R.drawable.apprating_done_button_fr;
				break;
			case Common.LANGUAGE_SPANISH:
				temp = R.drawable.apprating_done_button_es;
				break;
			case Common.LANGUAGE_RUSSIAN:
				temp = R.drawable.apprating_done_button_ru;
				break;
		}
		
		return temp;
	}
	
	public int getAppNotRatingButtonResource(){
		int temp = R.drawable.apprating_notavailable_button_en;
		switch(Common.CURRENT_LANGUAGE_INDEX)
		{
			case Common.LANGUAGE_ENGLISH:
				temp = R.drawable.apprating_notavailable_button_en;
				break;
			case Common.LANGUAGE_GERMAN:
				temp = R.drawable.apprating_notavailable_button_de;
				break;
			case Common.LANGUAGE_FRENCH:
				temp = R.drawable.apprating_notavailable_button_fr;
				break;
			case Common.LANGUAGE_SPANISH:
				temp = R.drawable.apprating_notavailable_button_es;
				break;
			case Common.LANGUAGE_RUSSIAN:
				temp = R.drawable.apprating_notavailable_button_ru;
				break;
		}
		
		return temp;
	}
	
	public int getAppRatingAvailableButtonResource(){
		int temp = R.drawable.apprating_button_en;
		switch(Common.CURRENT_LANGUAGE_INDEX)
		{
			case Common.LANGUAGE_ENGLISH:
				temp = R.drawable.apprating_button_en;
				break;
			case Common.LANGUAGE_GERMAN:
				temp = R.drawable.apprating_button_de;
				break;
			case Common.LANGUAGE_FRENCH:
				temp = R.drawable.apprating_button_fr;
				break;
			case Common.LANGUAGE_SPANISH:
				temp = R.drawable.apprating_button_es;
				break;
			case Common.LANGUAGE_RUSSIAN:
				temp = R.drawable.apprating_button_ru;
				break;
		}
		
		return temp;
	}

	@Override
	public void onClick(View v) {
		// The tag was set in onCreate and chooses which child activity to open.
		String tag = v.getTag().toString();
		if(tag.equals("Recommend")){
			Intent recomIntent = new Intent(this, SFRecomAActivity.class);
			// All three branches pass the same id from R.string.lang_02, so every child starts
			// under the same "tab" key.
			pushView(getResources().getString(R.string.lang_02), recomIntent);
		}
		else if(tag.equals("Facebook")){
			Intent facebookIntent = new Intent(this, SFSupportFacebookActivity.class);
			pushView(getResources().getString(R.string.lang_02), facebookIntent);
		}
		else if(tag.equals("Rating")){
			Intent ratingIntent = new Intent(this, SFRateActivity.class);
			
			pushView(getResources().getString(R.string.lang_02), ratingIntent);
		}
	}
	
	// Starts the activity inside the parent tab host and shows its window in place of this one
	public void pushView(String id , Intent newIntent)
	{
		// The cast requires this activity to be hosted inside SFMainAcitivity. Any other parent
		// throws ClassCastException.
		SFMainAcitivity parent = (SFMainAcitivity)getParent();
		// FLAG_ACTIVITY_CLEAR_TOP is added to the caller's intent before the local activity
		// manager starts it.
		Window window = parent.getLocalActivityManager().startActivity("tab" + id, newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// If no window is returned, this screen's content stays unchanged.
		if(window != null)
		{
			this.setContentView(window.getDecorView());
		}
	}
}
