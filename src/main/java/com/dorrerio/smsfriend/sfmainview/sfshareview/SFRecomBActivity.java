/*
 * Shows recommendation templates fetched from the server in a spinner and lets the user copy a
 * server-provided text to the clipboard or share the description text through another app. Each
 * onResume shows the progress dialog and starts a getAdviseTemplates request on the shared
 * JSONHttpEngine. onDone rebuilds jsonSet and the spinner items from the reply, or ends the
 * process after an error dialog when there is no reply. clipboardText and jsonSet are filled by
 * onDone and read by later clicks, and onClick tells the two buttons apart by their tags.
 */
package com.dorrerio.smsfriend.sfmainview.sfshareview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.JSONHttpEngine;
import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SFRecomBActivity extends Activity implements View.OnClickListener
{
	public ImageView background;
	
	TextView description;
	Button shareButton;
	Button clipboardButton;
	
	SpinnerArrayAdapter adapter;
	/**
	 * Backs the spinner adapter. onDone changes this same list in place and then notifies the
	 * adapter, so it must not be replaced by a new list.
	 */
	ArrayList<String> dataset;
	/**
	 * Template objects in key order "0", "1", ...; rebuilt on every reply.
	 */
	public ArrayList<JSONObject> jsonSet;
	Spinner category;
	/**
	 * Null until a reply carrying clipboardText arrives; the clipboard button does nothing while
	 * it is null.
	 */
	String clipboardText;
	
	public JSONHttpEngine mEngine = null;
    public ProgressDialog mDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfrecom_b_view);
        
        background = (ImageView)findViewById(R.id.background);
        
        Typeface tf = Typeface.createFromAsset(getAssets(),Common.segoe_fontPath);
        
        description = (TextView)findViewById(R.id.description);
        description.setTypeface(tf);
    	
    	shareButton = (Button)findViewById(R.id.share_button);
    	shareButton.setTag("Share");
        shareButton.setOnClickListener(this);
        
        clipboardButton = (Button)findViewById(R.id.clipboard_button);
    	clipboardButton.setTag("Clipboard");
        clipboardButton.setOnClickListener(this);
        
        dataset = new ArrayList<String>();
        adapter = new SpinnerArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, dataset);
        
        category = (Spinner)findViewById(R.id.spinner_category);
    	category.setAdapter(adapter);
    	
    	mEngine = new JSONHttpEngine();
        mDialog = new ProgressDialog(this);
    	mDialog.setMessage("Please wait...");
    	// Not cancelable; only onDone closes it.
    	mDialog.setCancelable(false);
    }
    
    @Override
    protected void onResume() 
    {
    	switch(Common.CURRENT_LANGUAGE_INDEX)
        {
	        case Common.LANGUAGE_ENGLISH:
	        {
	        	shareButton.setBackgroundResource(R.drawable.share_en);
	    		clipboardButton.setBackgroundResource(R.drawable.clipboard_en);
	    		background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_clipboard_share_en)); 
	        } break;
	        case Common.LANGUAGE_GERMAN:
	        {
	        	shareButton.setBackgroundResource(R.drawable.share_de);
	    		clipboardButton.setBackgroundResource(R.drawable.clipboard_de);
	    		background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_clipboard_share_de)); 
	        } break;
	        case Common.LANGUAGE_FRENCH:
	        {
	        	shareButton.setBackgroundResource(R.drawable.share_fr);
	    		clipboardButton.setBackgroundResource(R.drawable.clipboard_fr);
	    		background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_clipboard_share_fr)); 
	        } break;
	        case Common.LANGUAGE_SPANISH:
	        {
	        	shareButton.setBackgroundResource(R.drawable.share_es);
	    		clipboardButton.setBackgroundResource(R.drawable.clipboard_es);
	    		background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_clipboard_share_es)); 
	        } break;
	        case Common.LANGUAGE_RUSSIAN:
	        {
	        	shareButton.setBackgroundResource(R.drawable.share_ru);
	    		clipboardButton.setBackgroundResource(R.drawable.clipboard_ru);
	    		background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_clipboard_share_ru)); 
	        } break;
        }
    	
    	// The request runs on every resume, not only the first, so returning to this screen
    	// fetches the templates again.
    	mDialog.show();
		
		mEngine.setUrl(Common.makeUrl(makeGetAdviseTemplateUrlParam()));
		mEngine.setTargetActivity(this);
		mEngine.onStart();
        
        super.onResume();
    }
    
    /**
     * Unlike the rating update, no language parameter is sent. LinkedHashMap keeps the parameters
     * in insertion order.
     */
    private Map<String, String> makeGetAdviseTemplateUrlParam()
	{
		Map<String, String> paramap = new LinkedHashMap<String, String>();
		
		paramap.put("site_url", Common.SITE_URL);
		paramap.put("show", "getAdviseTemplates");
		paramap.put("username", Common.userName);
		paramap.put("password", Common.password);
		
		return paramap;
	}
    
    public void onDone()
    {
    	JSONObject json = mEngine.getJson();
    	
    	if(json != null)
    	{
    		mDialog.cancel();
    		
    		// Cleared before parsing, so templates from an earlier reply never mix with the new
    		// ones.
    		dataset.clear();
    		
    		try
    		{
    			// If the key is missing, the exception is only logged and clipboardText keeps its
    			// previous value.
    			clipboardText = json.getString("clipboardText");
    		}
    		catch (JSONException e)
			{
				e.printStackTrace();
			}
    		
			jsonSet = new ArrayList<JSONObject>();
			
			// Templates are stored under the keys "0", "1", ...; the loop ends at the first missing key
			try
			{
				int index = 0; 
				
				while(true)
				{
					// A reply with keys "0", "1" and "2" adds three objects and stops when "3"
					// throws. A key whose value is not an object also ends the loop at that point.
					JSONObject jsonObj = json.getJSONObject("" + index);
					
					jsonSet.add(jsonObj);
					
					index++;
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			int count = jsonSet.size();
			
			for(int i = 0; i < count; ++i)
			{
				JSONObject jsonObj = jsonSet.get(i);
				
				try {
					// A template without a header is skipped, so spinner positions line up with
					// jsonSet only when every template has a header.
					String header = jsonObj.getString("header");
					dataset.add(header);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
    		// Called once after all items are added, so the spinner redraws with the new list.
    		adapter.notifyDataSetChanged();
    	}
    	else
    	{
    		// With no reply the user sees a toast and a dialog whose only button sends the task to
    		// the background and ends the process.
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
    					SFRecomBActivity.this.moveTaskToBack(true);
				    	android.os.Process.killProcess(android.os.Process.myPid());
    				}
    			});
 
    			// create alert dialog
    			AlertDialog alertDialog = alertDialogBuilder.create();
 
    			// show it
    			alertDialog.show();
    	}
    }

    @Override
	public void onClick(View v)
	{
		String type = (String)v.getTag();
		
		if(type.equals("Clipboard"))
		{	
			ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			
			if(clipboardText != null)
			{
				// Copies the whole text and then shows it in a dialog so the user sees what was
				// copied.
				clipboard.setText(clipboardText);
				
				Common.createAlertDialog(this, getResources().getString(R.string.app_name), 
						clipboardText, getResources().getString(R.string.lang_25));
			}
		}
		else if(type.equals("Share"))
		{
			// Shares the description view's text, not the selected spinner item; an empty text
			// sends nothing.
			String str = description.getText().toString();
			
			if(str != null && !str.equals(""))
			{
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// CLEAR_WHEN_TASK_RESET clears the activity started from the chooser when this
				// task is reset, so relaunching the app returns here rather than to the sharing
				// app.
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, description.getText().toString());
				
				startActivity(Intent.createChooser(sendIntent, "How do you want to share?"));
			}
		}
	}
    
    /**
     * Uses the same embedding as SFRecomAActivity: this activity must run inside an
     * SFMainAcitivity, and the started window's decor view replaces this content when one is
     * returned.
     */
    public void pushView(String identifier, Intent intent)
    {
		SFMainAcitivity parentActivity;
		parentActivity = (SFMainAcitivity) this.getParent();
		Window window = parentActivity.getLocalActivityManager().startActivity("tab" + identifier, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    if (window != null) 
	    {
	    	setContentView(window.getDecorView());	
	    }
    }
    
	@Override
    protected void onPause() 
	{
		super.onPause();
    }
}
