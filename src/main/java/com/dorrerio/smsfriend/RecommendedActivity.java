/*
 * Screen where a user enters a recommendation code and can check it, create a new account, or
 * restore an existing account by username and password. Each action sets runMode, shows the shared
 * progress dialog, and points the single JSONHttpEngine at a URL built by Common.makeUrl from an
 * ordered parameter map, then starts it with this activity as the target. onDone reads the
 * engine's JSON and branches on runMode. When an account or restore reply carries credentials,
 * they are stored in Common and SharedPreferences, and an updateUserInfo request follows in the
 * same mode; a reply with success "1" to that request opens SFMainAcitivity. onResume picks
 * localized images from Common.CURRENT_LANGUAGE_INDEX.
 */
package com.dorrerio.smsfriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrerio.smsfriend.net.JSONHttpEngine;
import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedActivity extends Activity implements View.OnClickListener
{
	ImageView recommendationView;
	EditText recommendcodeEditText;
	Button restoreButton;
	Button newAccountButton;
	Button confirmRecommendCodeButton;
	
	EditText userNameEditText;
	EditText userPasswordEditText; 
	
	/**
	 * The three runMode values. onClick sets runMode before each request, and onDone reads it to
	 * decide how to parse the reply.
	 */
	public static final int VALIDATE_RECOMMENDEDCODE  =  0;
	public static final int RESTORE_MODE = 1;
	public static final int NEWACCOUNT_MODE = 2;
	public int runMode;
	
	/**
	 * A single engine is reused for every request, so setUrl and setTargetActivity are called
	 * again before each onStart.
	 */
	public JSONHttpEngine mEngine = null;
	/**
	 * The dialog is non-cancelable, so the user cannot dismiss it while a request is running;
	 * onDone cancels it once a reply is read.
	 */
	public ProgressDialog mDialog = null;

	
    @Override
 	protected void onCreate(Bundle savedInstanceState)
 	{
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.recommendedview);
 		/*
 		 * load resources.for background and button image
 		 */
 		recommendationView = (ImageView)findViewById(R.id.recomview);
 		recommendcodeEditText = (EditText)findViewById(R.id.recommendcode);

 		
 		restoreButton = (Button)findViewById(R.id.restore_button);
 		// onClick dispatches on these String tags rather than on view ids.
 		restoreButton.setTag("restore");
 		restoreButton.setOnClickListener(this);
 		
 		newAccountButton = (Button)findViewById(R.id.newaccount_button);
 		newAccountButton.setTag("new_account");
 		newAccountButton.setOnClickListener(this);
 		
 		confirmRecommendCodeButton = (Button)findViewById(R.id.confirm_recommend);
 		confirmRecommendCodeButton.setTag("confirm");
 		confirmRecommendCodeButton.setOnClickListener(this);
 		
 		mEngine = new JSONHttpEngine();
 		mDialog = new ProgressDialog(this);
 		mDialog.setMessage("Please wait...");
 		mDialog.setCancelable(false);
 	}
    
    
	@Override
	protected void onResume()
	{
		// The hint and the localized images are set here rather than in onCreate, so they reflect
		// the language index each time the screen comes back.
		recommendcodeEditText.setHint(getResources().getString(R.string.lang_64));
		// There is no default case, so an index matching none of the five constants leaves
		// whatever images the layout declares.
		switch(Common.CURRENT_LANGUAGE_INDEX)
		{
			case Common.LANGUAGE_ENGLISH:
			{
				/*
				 * for view image
				 */
				recommendationView.setImageResource(R.drawable.recommendation_new_en);
				/*
				 * for buttons image 
				 */
				newAccountButton.setBackgroundResource(R.drawable.new_account_en_button);
				restoreButton.setBackgroundResource(R.drawable.restore_en_button);
				
				
				
				break;
			}
			case Common.LANGUAGE_GERMAN:
			{
				/*
				 * for view image
				 */
				recommendationView.setImageResource(R.drawable.recommendation_new_de);
				/*
				 * for buttons image 
				 */
				newAccountButton.setBackgroundResource(R.drawable.new_account_de_button);
				restoreButton.setBackgroundResource(R.drawable.restore_de_button);
				
				break;
			}
			case Common.LANGUAGE_FRENCH:
			{
				/*
				 * for view image
				 */
				recommendationView.setImageResource(R.drawable.recommendation_new_fr);
				/*
				 * for buttons image 
				 */
				newAccountButton.setBackgroundResource(R.drawable.new_account_fr_button);
				restoreButton.setBackgroundResource(R.drawable.restore_fr_button);
				
				break;
			}
			case Common.LANGUAGE_SPANISH:
			{
				/*
				 * for view image
				 */
				recommendationView.setImageResource(R.drawable.recommendation_new_es);
				/*
				 * for buttons image 
				 */
				newAccountButton.setBackgroundResource(R.drawable.new_account_es_button);
				restoreButton.setBackgroundResource(R.drawable.restore_es_button);
				
				break;
				
			}
			case Common.LANGUAGE_RUSSIAN :
			{
				/*
				 * for view image
				 */
				recommendationView.setImageResource(R.drawable.recommendation_new_ru);
				/*
				 * for buttons image 
				 */
				newAccountButton.setBackgroundResource(R.drawable.new_account_ru_button);
				restoreButton.setBackgroundResource(R.drawable.restore_ru_button);
				break;
			}
		
		}
		super.onResume();
	}



	/**
	 * The empty body swallows the Back key, so this screen cannot be left that way; only finish()
	 * after a successful login closes it.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View v)
	{
		// Only views with String tags are registered here. Any other tag would throw
		// ClassCastException here.
		String tag = (String)v.getTag();
		
		// These are separate ifs rather than else-if, but each button has a distinct tag, so
		// exactly one branch runs per click.
		if(tag.equals("restore"))
		{
			runMode = RESTORE_MODE;
			procRestore();
		}
		if(tag.equals("new_account"))
		{
			runMode = NEWACCOUNT_MODE;
			procNewAccount();
		}
		if(tag.equals("confirm"))
		{
			runMode = VALIDATE_RECOMMENDEDCODE;
			// The keyboard is hidden before the modal progress dialog appears over the code field.
			hideKeyboard(recommendcodeEditText);
			mDialog.show();
        	// The entered code is sent as-is; an empty field is still submitted and left for the
        	// server to judge.
        	mEngine.setUrl(Common.makeUrl(makeCheckAdviseIDUrlParams()));
        	mEngine.setTargetActivity(this);
        	mEngine.onStart();
		}
	}

	/**
	 * Hides the keyboard using the decor view's window token rather than the passed field, so
	 * whichever view holds focus loses the keyboard.
	 */
	private void hideKeyboard(EditText obj) {
	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	   if(imm.isAcceptingText())
	   { 
		   Log.i("info", "Software Keyboard was shown");
	       imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	   } 
	   else
	   {
	       Log.i("info", "Software Keyboard was not shown");
	   }
	}
	
	
	/**
	 * The new-account request sends no user input other than the recommendation code, which
	 * makeNewAccountUrlParam reads from the field.
	 */
	private void procNewAccount() 
	{
		mDialog.show();
    	mEngine.setUrl(Common.makeUrl(makeNewAccountUrlParam()));
    	mEngine.setTargetActivity(this);
    	mEngine.onStart();
	}



	/**
	 * The prompt's fields are kept in members because makeRestoreUrlParam reads them when OK is
	 * pressed. Cancel sends nothing.
	 */
	private void procRestore() 
	{
		LayoutInflater li = LayoutInflater.from(this);
		// A fresh prompt is inflated on every restore click, so the fields always point at the
		// dialog that is currently open.
		View promptView = li.inflate(R.layout.prompt_1, null);
		userNameEditText = (EditText)promptView.findViewById(R.id.username);
		userPasswordEditText = (EditText)promptView.findViewById(R.id.password);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);
		
		
		alertDialogBuilder.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.lang_25), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						/*
						 * RESTORE is processed.
						 */
						mDialog.show();
						// The restore parameters are read at OK-press time, so they contain
						// whatever the user typed into this prompt.
						mEngine.setUrl(Common.makeUrl(makeRestoreUrlParam()));
						mEngine.setTargetActivity(RecommendedActivity.this);
						mEngine.onStart();
						hideKeyboard(recommendcodeEditText);
						dialog.dismiss();
					}
				})
		.setNegativeButton(getResources().getString(R.string.lang_26),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}



	/**
     * make URL for checking advise id. when user input it at advise id textbox.
     */
    
    public Map<String, String> makeCheckAdviseIDUrlParams() 
    {
		
		// LinkedHashMap keeps insertion order, so iterating it yields site_url, show, language,
		// adviseID in that order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("site_url",Common.SITE_URL);
		params.put("show","checkAdviseID");
		params.put("language", Common.language);
		String code =recommendcodeEditText.getText().toString();
		params.put("adviseID",code);
		return params;
    }
    
  
    public Map<String, String> makeRestoreUrlParam() 
    {
    	Map<String, String> params = new LinkedHashMap<String,String>();
    	params.put("site_url",Common.SITE_URL);
    	// Restore uses the same show value as a new account; the restoreUser fields are what set
    	// it apart.
    	params.put("show", "addNewUser");
    	params.put("language", Common.language);
    	params.put("restoreUserUsername",userNameEditText.getText().toString());
    	params.put("restoreUserPassword",userPasswordEditText.getText().toString());
    	params.put("platform", "android");
    	/*
    	 *we need send adviceID to server 
    	 */
    	String code = recommendcodeEditText.getText().toString();
		params.put("adviseID",code);
		
     	return params;
	}
    
    public Map<String, String> makeNewAccountUrlParam()
    {
    	Map<String, String> params = new LinkedHashMap<String,String>();
    	params.put("site_url",Common.SITE_URL);
    	params.put("show", "addNewUser");
    	params.put("language", Common.language);

    	/*
    	 *we need send adviceID to server 
    	 */
    	String code = recommendcodeEditText.getText().toString();
		params.put("adviseID",code);
		params.put("platform", "android");
		
     	return params;
    }
    
    
 public void onDone()
 {
     // A null object means no usable reply was parsed. The error dialog's only button moves the
     // task back and kills the process, so the app cannot continue from here.
     JSONObject obj = mEngine.getJson();
     if(obj == null)
     {	
    	 Log.e(Common.TAG,"JSONObject is null.");

    	 mDialog.cancel();
    	 new AlertDialog.Builder(RecommendedActivity.this)
         .setTitle(getResources().getString(R.string.error))
         .setMessage(getResources().getString(R.string.lang_105))
     .setPositiveButton(getResources().getString(R.string.lang_25), new DialogInterface.OnClickListener() {
     	public void onClick(DialogInterface dialog, int which)
     	{
     		RecommendedActivity.this.moveTaskToBack(true);
     		android.os.Process.killProcess(android.os.Process.myPid());
     	}
     })
     .show();
     	 
     	 return;
     }
     
     // The progress dialog is cancelled on every non-null reply before parsing, so it is never
     // left open after an error dialog.
     mDialog.cancel();
     
     String validCode = null;
     String success = null;
     String userName = null;
     String userPassword = null;
     String error = null;
     String errorMessage = null;
     
     AlertDialog.Builder alertDialogBuilder;
     AlertDialog alertDialog;
     
     switch(runMode)
     {
     	case NEWACCOUNT_MODE:
     	case RESTORE_MODE:
     	{
     		try
     		{
     			// getString throws when a key is absent. If the reply has no "error", error stays
     			// null. If "error" is present but "errorMessage" is missing, the dialog is shown
     			// with a null message.
     			error = obj.getString("error");
     			errorMessage = obj.getString("errorMessage");
     			
     		} catch (JSONException e) {
    			e.printStackTrace();
    		}
     		
     		if(error != null)
     		{
     			alertDialogBuilder = new AlertDialog.Builder(this);
     			alertDialogBuilder.setTitle(error);
     			alertDialogBuilder
                 .setMessage(errorMessage)
                 .setCancelable(false)
 				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog,int id) 
 					{
 					}
 				});

 				alertDialog = alertDialogBuilder.create();
 			
 				alertDialog.show();
 				
     		}
     		else
     		{
     			try {
         			// Credentials go to Common and to preferences before the follow-up request,
         			// which sends them. runMode is unchanged, so the updateUserInfo reply comes
         			// back through this same branch, and its success opens the main screen.
         			userName = obj.getString("username");
         			userPassword = obj.getString("password");
         			Common.userName = userName;
         			Common.password = userPassword;
         			
        			SharedPreferences prefs = getSharedPreferences(Common.PREFS_NAME, MODE_PRIVATE);
        			SharedPreferences.Editor editor = prefs.edit();
        			editor.putString(Common.SETTING_USERNAME,Common.userName);
        			editor.putString(Common.SETTING_USERPASS, Common.password);
        			editor.commit();
     			
     				mDialog.show();
     				mEngine.setUrl(Common.makeUrl(makeUpdateUserInfoUrlParams()));
     				mEngine.setTargetActivity(this);
     				mEngine.onStart();
     				// Returning here skips the success check, which only applies to the later
     				// updateUserInfo reply.
     				return;
     				
         		} catch (JSONException e) {
        			e.printStackTrace();
        		}
     			
     			// Reached only when reading "username" or "password" threw. Any success value
     			// other than "1" leaves the user on this screen with no message.
     			try {
        			success = obj.getString("success");
        			if(success != null && success.equals("1"))
        			{
        				Intent intent = new Intent(this,SFMainAcitivity.class);
        				startActivity(intent);
        				finish();
        			}
        			
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}

     		}
     		break;
     	}
     	case VALIDATE_RECOMMENDEDCODE:
     	{
     		try
     		{
     			// Only "0" and "1" produce a dialog. A missing "valid" key or any other value
     			// shows nothing, and the progress dialog has already been cancelled.
     			validCode = obj.getString("valid");
     			
     		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
     		
     		alertDialogBuilder = new AlertDialog.Builder(this);
     		alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
     		if(validCode != null)
     		{
     			if(validCode.equals("0"))
     			{
     				alertDialogBuilder
                     .setMessage(getResources().getString(R.string.lang_67))
                     .setCancelable(false)
     				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
     					public void onClick(DialogInterface dialog,int id) 
     					{
     					}
     				});

     				alertDialog = alertDialogBuilder.create();
     			
     				alertDialog.show();
     			}
     			else if(validCode.equals("1"))
     			{
     				alertDialogBuilder
                     .setMessage(getResources().getString(R.string.lang_71))
                     .setCancelable(false)
     				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
     					public void onClick(DialogInterface dialog,int id) 
     					{
     					}
     				});

     				alertDialog = alertDialogBuilder.create();
     			
     				alertDialog.show();
     			}
     				
     		}
     		
     		
     		
     		break;
     	}
     }
     
     
 }

/**
 * Sends the credentials just stored in Common, so it must run after onDone has set Common.userName
 * and Common.password.
 */
private Map<String, String> makeUpdateUserInfoUrlParams() 
{
	Map<String, String> params = new LinkedHashMap<String,String>();
	params.put("site_url",Common.SITE_URL);
	params.put("show", "updateUserInfo");
	params.put("username",Common.userName);
	params.put("password",Common.password);
	// The language is uppercased with Locale.ENGLISH so the result does not depend on the device
	// locale, for example the Turkish dotless i. The other requests send Common.language
	// unchanged.
	params.put("language", Common.language.toUpperCase(Locale.ENGLISH));
	// The device token is added only when MainActivity.reg_id is set, so the request still goes
	// out before push registration finishes.
	if(MainActivity.reg_id != null)
		params.put("apnDeviceToken", MainActivity.reg_id);
	
	return params;
}

@Override
protected void onPause() {
	super.onPause();
}

}
