/*
 * Lets the user submit a rating name to the server and reveals the rate button only after the
 * reply reports success. An arrow click hides the keyboard, builds the updateUserInfo parameters
 * and starts the shared JSONHttpEngine with this activity as its target. onDone reads the engine's
 * JSON and acts on it only when currentState is 1. The rate button hands control to SFAppRater.
 */
package com.dorrerio.smsfriend.sfmainview.sfshareview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.SFAppRater;
import com.dorrerio.smsfriend.net.JSONHttpEngine;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SFRateActivity extends Activity implements View.OnClickListener
{
	ImageView background;
	Button rateButton;
	Button arrowButton;
	EditText rateName;
	/**
	 * Rating name captured at the last arrow click and sent as storeRatingID.
	 */
	String s_ratename;
	/**
	 * Set to 1 after the arrow click sends a request and to 2 after the rate button is pressed;
	 * onDone only checks for 1.
	 */
	int currentState;
	public JSONHttpEngine mEngine = null;
	public ProgressDialog mDialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfrateview);
        
        background = (ImageView)findViewById(R.id.background);
        
        rateButton = (Button)findViewById(R.id.ratenow);
        // onClick compares these tags to tell the buttons apart, so they must match the strings
        // there.
        rateButton.setTag("Rate");
        rateButton.setVisibility(View.GONE);
        rateButton.setOnClickListener(this);
        arrowButton = (Button)findViewById(R.id.arrowbutton);
		arrowButton.setTag("Arrow");
		arrowButton.setOnClickListener(this);
        
        rateName = (EditText)findViewById(R.id.ratingname);
        
        mEngine = new JSONHttpEngine();
        mDialog = new ProgressDialog(this);
	    mDialog.setMessage("Please wait...");
	    // Not cancelable, so it stays up until onDone closes it.
	    mDialog.setCancelable(false);
    }
    
    private void hideKeyboard()
    {
    	final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	
    	// Only asks to hide the keyboard when the input method is accepting text; otherwise it
    	// just logs.
    	if(imm.isAcceptingText())
    	{
    		Log.i("info", "Software Keyboard was shown");
    		imm.hideSoftInputFromWindow(rateName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    	else
    	{
    		Log.i("info", "Software Keyboard was not shown");
    	}
    }
    
     @Override
    protected void onResume() 
    {
         // An index matching none of the five languages leaves the images the layout already set.
         switch(Common.CURRENT_LANGUAGE_INDEX)
         {
	         case Common.LANGUAGE_ENGLISH:
	         {
	        	 rateButton.setBackgroundResource(R.drawable.rate_en);
	     	 	 background.setImageDrawable(getResources().getDrawable(R.drawable.rate_the_app_en));
	         } break;
	         case Common.LANGUAGE_GERMAN:
	         {
	        	 rateButton.setBackgroundResource(R.drawable.rate_de);
	        	 background.setImageDrawable(getResources().getDrawable(R.drawable.rate_the_app_de));
	         } break;
	         case Common.LANGUAGE_FRENCH:
	         {
	        	 rateButton.setBackgroundResource(R.drawable.rate_fr);
	        	 background.setImageDrawable(getResources().getDrawable(R.drawable.rate_the_app_fr));
	         } break;
	         case Common.LANGUAGE_SPANISH:
	         {
	        	 rateButton.setBackgroundResource(R.drawable.rate_es);
	        	 background.setImageDrawable(getResources().getDrawable(R.drawable.rate_the_app_es));
	         } break;
	         case Common.LANGUAGE_RUSSIAN:
	         {
	        	 rateButton.setBackgroundResource(R.drawable.rate_ru);
	        	 background.setImageDrawable(getResources().getDrawable(R.drawable.rate_the_app_ru));
	         } break;
         }
         
         super.onResume();
    }

	@Override
	public void onClick(View v)
	{
		String type = (String)v.getTag();
		
		if(type.equals("Arrow"))
		{
			hideKeyboard();
			
			s_ratename = rateName.getText().toString();
			
			// An empty name sends nothing and leaves the state unchanged.
			if(s_ratename != null && !s_ratename.equals(""))
			{
				currentState = 1;
				mDialog.show();
				
				mEngine.setUrl(Common.makeUrl(makeUpdateUserInfoUrlParam()));
				mEngine.setTargetActivity(this);
				mEngine.onStart();
			}
		}
		else if(type.equals("Rate"))
		{
			// With state 2, onDone only closes the progress dialog and ignores the reply.
			currentState = 2;
			SFAppRater.init(this);
		}
	}
	
	private Map<String, String> makeUpdateUserInfoUrlParam()
    {
    	Map<String, String> paramap = new LinkedHashMap<String, String>();
    	
		paramap.put("site_url", Common.SITE_URL);
		paramap.put("show", "updateUserInfo");
		paramap.put("username", Common.userName);
		paramap.put("password", Common.password);
		// Locale.ENGLISH makes the upper-casing independent of the device locale, so "de" always
		// becomes "DE".
		paramap.put("language", Common.language.toUpperCase(Locale.ENGLISH));
		paramap.put("storeRatingID", s_ratename);
		
		return paramap;
    }
	
	public void onDone()
    {
    	JSONObject json = mEngine.getJson();
    	
    	// Without a JSON reply the user gets a toast and an error dialog whose only button moves
    	// the task to the background and kills the process.
    	if(json == null)
    	{
    		Log.e(Common.TAG, "JSONObject is null.");
    		mDialog.cancel();
    		
    		Toast.makeText(this, "JSONObject is null.", Toast.LENGTH_LONG).show();
    		
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        	
    		// set title
    		alertDialogBuilder.setTitle(getResources().getString(R.string.error));
 
    		// set dialog message
    		alertDialogBuilder
    			.setMessage(getResources().getString(R.string.lang_105))
    			.setPositiveButton(getResources().getString(R.string.lang_25), new DialogInterface.OnClickListener() 
    			{
    				public void onClick(DialogInterface dialog, int id) 
    				{
    					SFRateActivity.this.moveTaskToBack(true);
				    	android.os.Process.killProcess(android.os.Process.myPid());
    				}
    			});
 
    			// create alert dialog
    			AlertDialog alertDialog = alertDialogBuilder.create();
 
    			// show it
    			alertDialog.show();
    	}
    	else
    	{
    		mDialog.cancel();
    		
    		if(currentState == 1)
    		{
    			try
        		{
        			// The success value is read as a string and then parsed. A reply of "1" or 1
        			// reveals the rate button and "0" keeps it hidden. A missing key throws a
        			// JSONException that is only logged, which also keeps the button hidden.
        			String success = json.getString("success");
        			int s = Integer.parseInt(success);
        			
        			if(s == 1)
        			{
        				rateButton.setVisibility(View.VISIBLE);
        			}
        		}
        		catch (JSONException e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }
     
	@Override
    protected void onPause() 
	{
		super.onPause();
    }
}
