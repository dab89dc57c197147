/*
 * Shows the signed-in user's name and account balance, lets the user open a purchase screen, and
 * lets them ask for their password to be sent to an email address. Both server requests share one
 * JSONHttpEngine and one progress dialog. curStatus records which request was started (0 for user
 * info, 1 for the password mail), so that onDone, which reads mEngine.getJson(), parses the reply
 * the right way. Purchase screens run as child activities in the parent SFMainAcitivity's
 * LocalActivityManager: pushView shows a child's window in place of this layout and records its id
 * on a stack, and popView unwinds that stack. onResume swaps in the image set for
 * Common.CURRENT_LANGUAGE_INDEX.
 */
package com.dorrerio.smsfriend.sfmainview.sfchargeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.JSONHttpEngine;
import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class SFChargeActivity extends Activity implements
		View.OnClickListener {

	public JSONHttpEngine mEngine = null ;
	public ProgressDialog mDialog = null ;
	
	ImageView youraccountIDImageView ;
	ImageView yourbalanceImageView ;
	Button creditButton ;
	
	TextView usernameTextview ;
	Button requestpwdButton ;
  	TextView balanceTextView ;
	
	EditText emailField ;
	
	/**
	 * Selects the reply parser in onDone: 0 is set by procGetUserInfo, 1 by the password dialog's
	 * confirm button; any other value makes onDone only dismiss the progress dialog.
	 */
	public int curStatus ;		

	/**
	 * Ids passed to pushView, most recent on top; popView destroys the top one and restarts the
	 * one below it.
	 */
	private Stack<String> stack ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfchargeview);
		
		stack = new Stack<String>() ;
		
		Typeface tf = Typeface.createFromAsset(getAssets(),
				Common.segoe_fontPath);
		
		youraccountIDImageView = (ImageView) findViewById(R.id.youraccountid_imageview);
		yourbalanceImageView = (ImageView) findViewById(R.id.yourbalance_imageview) ;
		creditButton = (Button) findViewById(R.id.creditbutton) ;
		// onClick dispatches on these tag strings, so each tag must match the literal compared
		// there.
		creditButton.setTag("credit") ;
		creditButton.setOnClickListener(this) ;
		
		usernameTextview =  (TextView) findViewById(R.id.username) ;
		usernameTextview.setText(Common.userName) ;
		usernameTextview.setTypeface(tf) ;
		
		requestpwdButton = (Button) findViewById(R.id.requestpwd_button) ;
		requestpwdButton.setTag("request") ;
		requestpwdButton.setOnClickListener(this) ;
		requestpwdButton.setTypeface(tf) ;
		
		balanceTextView = (TextView) findViewById(R.id.balanceview) ;
		balanceTextView.setTypeface(tf) ;
		
		// The engine and dialog must exist before procGetUserInfo runs below, because it shows the
		// dialog and starts the engine.
		mEngine = new JSONHttpEngine() ;
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Please wait...");
		mDialog.setCancelable(false);
		
		procGetUserInfo() ;
	}

	private void procGetUserInfo() {
		// Set before the request starts, so the reply is parsed as user info.
		curStatus = 0 ;
		mDialog.show() ;
		mEngine.setUrl(Common.makeUrl(makeGetUserInfoUrlParam())) ;
		mEngine.setTargetActivity(SFChargeActivity.this) ;
		mEngine.onStart() ;
	}

	private Map<String, String> makeGetUserInfoUrlParam() {
		// A LinkedHashMap hands the parameters to Common.makeUrl in insertion order.
		Map<String,String> map = new LinkedHashMap<String, String>() ;
		map.put("site_url", Common.SITE_URL) ;
		map.put("show", "getUserInfo") ;
		map.put("username", Common.userName) ;
		map.put("password", Common.password) ;
		return map ;
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so a language chosen elsewhere (SFLanguageActivity writes
		// Common.CURRENT_LANGUAGE_INDEX) shows when the user returns; an unmatched index keeps the
		// images already set.
		requestpwdButton.setText(getResources().getString(R.string.lang_83)) ;
		
		switch(Common.CURRENT_LANGUAGE_INDEX) {
		case Common.LANGUAGE_ENGLISH:
			youraccountIDImageView.setImageResource(R.drawable.account_id_new_en) ;
			yourbalanceImageView.setImageResource(R.drawable.your_balance_en) ;
			creditButton.setBackgroundResource(R.drawable.credit_en_button) ;	
			break ;
		case Common.LANGUAGE_GERMAN:
			youraccountIDImageView.setImageResource(R.drawable.account_id_new_de) ;
			yourbalanceImageView.setImageResource(R.drawable.your_balance_de) ;
			creditButton.setBackgroundResource(R.drawable.credit_de_button) ;		
			break ;
		case Common.LANGUAGE_FRENCH:
			youraccountIDImageView.setImageResource(R.drawable.account_id_new_fr) ;
			yourbalanceImageView.setImageResource(R.drawable.your_balance_fr) ;
			creditButton.setBackgroundResource(R.drawable.credit_fr_button) ;	
			break ;	
		case Common.LANGUAGE_SPANISH:
			youraccountIDImageView.setImageResource(R.drawable.account_id_new_es) ;
			yourbalanceImageView.setImageResource(R.drawable.your_balance_es) ;
			creditButton.setBackgroundResource(R.drawable.credit_es_button) ;
			break ;
		case Common.LANGUAGE_RUSSIAN:
			youraccountIDImageView.setImageResource(R.drawable.account_id_new_ru) ;
			yourbalanceImageView.setImageResource(R.drawable.your_balance_ru) ;
			creditButton.setBackgroundResource(R.drawable.credit_ru_button) ;
			break ;
		default:
			break ;
	}
		
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons tagged in onCreate use this listener, so the tag is never null
		// here.
		String tag = (String) v.getTag() ;
		
		if(tag.equals("credit")) {
			// go to SFBuyItemActivity.
			Intent intent = new Intent(SFChargeActivity.this, SFBuyItemActivity.class) ;
			pushView(getResources().getString(R.string.lang_03), intent) ;
		} else if(tag.equals("request")) {
			// send a password to registered email address.
			procRequestPassword() ;			
		}
	}
	
	public void pushView(String id, Intent newIntent) {
		// The parent must be an SFMainAcitivity, or this cast throws ClassCastException.
		SFMainAcitivity parentActivity = (SFMainAcitivity) this.getParent();
		Window w = parentActivity.getLocalActivityManager().startActivity("tab" + id,
				newIntent);
		// When startActivity returns no window, neither the stack nor the screen changes.
		if (w != null) {
			stack.push(id);

			View wd = w.getDecorView();
			setContentView(wd);
		}
	}	
	
	public void popView() {
		// With a single entry the activity is told to finish, but the pop below still runs.
		if (stack.size() == 1)
			this.finish();
		
		SFMainAcitivity parentActivity = (SFMainAcitivity) this.getParent();
		LocalActivityManager mgr = parentActivity.getLocalActivityManager();

		mgr.destroyActivity(stack.pop(), true);

		if (stack.size() > 0) {
			// The child below is restarted from its own stored intent, and its window replaces the
			// current content.
			Intent lastIntent = mgr.getActivity(stack.peek())
					.getIntent();
			Window newWindow = mgr.startActivity(stack.peek(),
					lastIntent);
			setContentView(newWindow.getDecorView());
		}
	}

	/**
	 * The empty body disables the back key on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void procRequestPassword() {
    	LayoutInflater li = LayoutInflater.from(this);
    	View promptsView = li.inflate(R.layout.prompt_2, null);
    	 
		// Kept in a field because makeSendUserPasswordUrlParam reads it later, when the confirm
		// button is pressed.
		emailField = (EditText)promptsView.findViewById(R.id.emailaddress);
	 
		// build alert dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);	 
		// set prompt view to alert dialog builder
		alertDialogBuilder.setView(promptsView);	 
		// set dialog message
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.lang_76),
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	// Marks the reply as a password request before the engine starts.
			    	curStatus = 1 ;
			    	dialog.dismiss() ;
			    	mDialog.show() ;
					mEngine.setUrl(Common.makeUrl(makeSendUserPasswordUrlParam())) ;
					mEngine.setTargetActivity(SFChargeActivity.this) ;
					mEngine.onStart() ;
			    }
			  })
			.setNegativeButton(getResources().getString(R.string.lang_26),
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			    }
			  });
	 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
	 
			// show it
			alertDialog.show();	
	}	
	
	private Map<String, String> makeSendUserPasswordUrlParam() {
		Map<String,String> map = new LinkedHashMap<String, String>() ;
		map.put("site_url", Common.SITE_URL) ;
		map.put("show", "sendUserPassword") ;
		map.put("username", Common.userName) ;
		map.put("password", Common.password) ;
		
		String s_email = emailField.getText().toString().trim() ;
		map.put("emailadress", s_email) ;

		return map ;
	}	

	public void onDone() {
		JSONObject obj = mEngine.getJson() ;
		// With no parsed reply, the only choice the user gets is a button that moves the task to
		// the back and kills the process.
		if(obj == null) {
			Log.e(Common.TAG, "JSONObject is null.") ;
			mDialog.cancel() ;
			Toast.makeText(this, "JSONObject is null.", Toast.LENGTH_LONG).show() ;
			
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
			
			switch(curStatus) {
			case 0: {
				try {
					// The whole reply is kept in Common.detailInfo before any field is read, so it
					// is stored even when a later key is missing.
					Common.detailInfo = obj ;
					String accountBalance = obj.getString("accountbalance") ;
					// The balance is shown with a unit suffix; for example "12" becomes "12
					// NG-SMS".
					String s_balance = accountBalance + " NG-SMS" ;
					Common.trypackagePossible = Integer.parseInt(obj.getString("trypackagePossible")) ;
					
					balanceTextView.setText(s_balance) ;
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				} break ;
				
			case 1: {
				try {
					// A reply without an "error" key throws here and is only logged, so no dialog
					// appears; any error text present is shown in an alert.
					String error = obj.getString("error") ;
					if(error != null) {
						Common.createAlertDialog(SFChargeActivity.this, getResources().getString(R.string.app_name), error, getResources().getString(R.string.lang_25)) ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				} break ;
			}
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen can report a new balance in the "new_balance" extra; when that extra is
		// absent the shown balance stays as it is.
		String accountBalance = data.getStringExtra("new_balance") ;
		if(accountBalance != null) {
			String s_balance = accountBalance + " NG-SMS" ;
			balanceTextView.setText(s_balance) ;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
