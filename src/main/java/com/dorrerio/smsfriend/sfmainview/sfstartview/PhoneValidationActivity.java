/*
 * Runs a two-step check of a receiver phone number. The validate button asks the server to send a
 * code to the entered number ("sendValidateReceiver"). Submit sends the number and the entered
 * code for checking ("checkValidateReceiver"). Both requests share one JSONHttpEngine and one
 * progress dialog, and currentStatus records which request is pending so that onDone knows how to
 * read the JSON reply. A successful check returns RESULT_OK with the code added to the launching
 * intent as "validate_code".
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.JSONHttpEngine;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneValidationActivity extends Activity implements View.OnClickListener{
	
	public JSONHttpEngine	mEngine = null;
	public ProgressDialog	mDialog = null;
	
	EditText				validateCode;
	EditText				phoneNumber;
	
	Button					validateButton;
	Button					submitButton;
	
	Button					backButton;
	Button					cancelButton;
	
	/**
	 * 0 while a send-code request is pending, 1 while a code check is pending; onDone branches on
	 * it.
	 */
	int						currentStatus;
	
	ImageView				background;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonevalidationview);
		
		background = (ImageView)findViewById(R.id.validate_background);
		
		validateCode = (EditText)findViewById(R.id.validationcode);
		
		phoneNumber = (EditText)findViewById(R.id.phone_number);
		
		validateButton = (Button)findViewById(R.id.validate_button);		
		// The string tags set here are what onClick dispatches on, so every view given this
		// listener needs one.
		validateButton.setTag("validate");
		validateButton.setOnClickListener(this);
		
		submitButton = (Button)findViewById(R.id.submit_button);
		submitButton.setTag("submit");
		submitButton.setOnClickListener(this);
		
		// ------------ title layout --------------
		View titleView = findViewById(R.id.titlelayout_2);
		
		backButton = (Button) titleView.findViewById(R.id.nav_backbutton);
		backButton.setText(getResources().getString(R.string.lang_85));
		backButton.setTag("back");
		backButton.setOnClickListener(this);	
		
		cancelButton = (Button) titleView.findViewById(R.id.nav_cancelbutton);
		cancelButton.setText(getResources().getString(R.string.lang_26));
		cancelButton.setTag("cancel");
		cancelButton.setOnClickListener(this);
		
		mEngine = new JSONHttpEngine();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Please wait...");
		mDialog.setCancelable(false);
		
	}
	
	@Override
	protected void onResume() {
		
	// Picks the localized background on each resume; an unmatched language index leaves the image
	// set by the layout.
	switch (Common.CURRENT_LANGUAGE_INDEX) {

		case Common.LANGUAGE_ENGLISH:
			background.setImageResource(R.drawable.validation_en);
			break;

		case Common.LANGUAGE_GERMAN:
			background.setImageResource(R.drawable.validation_de);
			break;

		case Common.LANGUAGE_FRENCH:
			background.setImageResource(R.drawable.validation_fr);
			break;

		case Common.LANGUAGE_SPANISH:
			background.setImageResource(R.drawable.validation_es);
			break;

		case Common.LANGUAGE_RUSSIAN:
			background.setImageResource(R.drawable.validation_ru);
			break;

		default:
			break;
		}
		
		super.onResume();
	}
	
	public void onClick(View v) {
		
		// The keyboard is dismissed before any button action, including back and cancel.
		hideKeyboard();
		
		String tag = (String)v.getTag();
		
		if(tag.equals("submit"))
		{	
			procSubmitCode();
			
		}
		else if(tag.equals("validate"))
		{
			
			procValidate();
			
		}
		else if(tag.equals("back"))
		{
			
			// Back and cancel both close the screen without setting a result.
			finish();
		}
		else if(tag.equals("cancel"))
		{
			
			finish();			
		}
	}
	
	@SuppressWarnings("deprecation")
	private void procSubmitCode(){
		
		// ------- send submit authcode --------		
		currentStatus = 1;
		
		// currentStatus is set before the request starts so that onDone reads the reply as a
		// code-check result.
		mDialog.show();
		mEngine.setUrl(Common.makeUrl(makeCheckValidateReceiverUrlParams()));
		mEngine.setTargetActivity(this);
		mEngine.onStart();
	}
	@SuppressWarnings("deprecation")
	private void procValidate(){
		
		// Marks the pending request as a send-code request for onDone.
		currentStatus = 0;
		
		mDialog.show();
		mEngine.setUrl(Common.makeUrl(makeValidateReceiverUrlParams()));
		mEngine.setTargetActivity(this);
		mEngine.onStart();
	}
	
	private Map<String, String> makeCheckValidateReceiverUrlParams() {
		// Sends the account credentials, the receiver number and the code as typed, with no
		// trimming or format check here.
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("site_url", Common.SITE_URL);
		params.put("show", "checkValidateReceiver");
		params.put("username", Common.userName);
		params.put("password", Common.password);
		params.put("receiver", phoneNumber.getText().toString());
		params.put("authcode", validateCode.getText().toString());

		return params;
	}
	
private Map<String, String> makeValidateReceiverUrlParams() {
		// Same as the code check but without the authcode.
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("site_url", Common.SITE_URL);
		params.put("show", "sendValidateReceiver");
		params.put("username", Common.userName);
		params.put("password", Common.password);
		params.put("receiver", phoneNumber.getText().toString());

		return params;
	}
	
	public void onDone() {
		
		JSONObject obj = mEngine.getJson();
		// A null JSON reply means the request failed; an error dialog is shown whose only button
		// ends the app, and currentStatus is not consulted.
		if (obj == null) {
			Log.e(Common.TAG, "JSONObject is null.");
			mDialog.cancel();
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(getResources().getString(R.string.lang_105))
			.setPositiveButton(getResources().getString(R.string.lang_25), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					moveTaskToBack(true);                                                                                   
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			alertDialog.show();
			
			return;
		}	
		
		mDialog.cancel();				
		
		if(currentStatus == 0)
		{
			try {
				// When "success" parses to 1, the validate button is hidden so that only the code
				// entry and submit remain; any other value leaves the screen unchanged.
				String msg = obj.getString("success");
				if(msg != null)
				{
					if(Integer.parseInt(msg) == 1)
					{
						validateButton.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		else if(currentStatus == 1)
		{
			try {
				String isSuccess = obj.getString("success");
				// Both keys are read before the check, so a reply lacking "MessageLong" goes to
				// the catch even when success is 1.
				String messageLong = obj.getString("MessageLong");
				
				if(isSuccess != null)
				{
					if(Integer.parseInt(isSuccess) == 1){
						// The launching intent itself is reused as the result data, with the code
						// added under "validate_code".
						Intent intent = getIntent();
						intent.putExtra("validate_code", validateCode.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
						
					}else{
						
						// A failed check shows the server's MessageLong text and the screen stays
						// open for another attempt.
						Common.createAlertDialog(this, getResources().getString(R.string.app_name), messageLong, getResources().getString(R.string.lang_25));
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}	
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method reports it is accepting text, using the
		// decor view's window token.
		if (imm.isAcceptingText()) {
			Log.i("info","Software Keyboard was shown");
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			
			Log.i("info","Software Keyboard was not shown");
		}	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
