/*
 * Shows a list of templates or of best senders fetched from the server, the choice made by the
 * integer "mode" extra of the launching intent. onCreate builds the request parameters and passes
 * the URL to an XMLHttpEngine with this activity as its target. It then shows a progress dialog
 * that cannot be cancelled and starts the request. onDone receives the reply and copies the parsed
 * TemplateData items into the list behind the adapter. startDetailActivity opens
 * BestTemplateDetailActivity with a string list, the same mode and the original extras, and closes
 * this screen.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.TemplateData;
import com.dorrerio.smsfriend.net.XMLHttpEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class BestTemplateActivity extends ListActivity implements View.OnClickListener {

	Button backButton;

	TemplateArrayAdapter	adapter;
	ArrayList<TemplateData> data;
	/**
	 * Read from the "mode" extra, defaulting to Common.MODE_NONE; MODE_GETSENDER selects the
	 * sender request and title, any other value selects templates, and the value is forwarded to
	 * the detail screen.
	 */
	int mode;

	/**
	 * Public because the engine reports back to this activity; onDone reads the parsed result from
	 * it with getXML.
	 */
	public XMLHttpEngine	mEngine = null;
	public ProgressDialog	mDialog = null;
	
	TextView				navtitleview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.besttemplate);

		Typeface tf = Typeface.createFromAsset(getAssets(), Common.segoe_fontPath);

		Intent prevIntent = getIntent();
		mode = prevIntent.getIntExtra("mode", Common.MODE_NONE);
		
		data = new ArrayList<TemplateData>();
		// The adapter wraps this same list object, so onDone fills it in place and calls
		// notifyDataSetChanged instead of swapping in a new list.
		adapter = new TemplateArrayAdapter(this, android.R.layout.simple_list_item_1, data, prevIntent);
		setListAdapter(adapter);

		// ------------ title layout --------------
		View view = findViewById(R.id.titlelayout);
		backButton = (Button) view.findViewById(R.id.nav_backbutton);
		backButton.setText(getResources().getString(R.string.lang_85));
		backButton.setTypeface(tf);
		backButton.setOnClickListener(this);
		
		navtitleview = (TextView) view.findViewById(R.id.nav_title);
		navtitleview.setTypeface(tf);

		mEngine = new XMLHttpEngine();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Please wait...");
		// Not cancellable, so the dialog stays up until onDone cancels it on either the success or
		// the failure path.
		mDialog.setCancelable(false);
		
		Log.i("locale", Locale.getAvailableLocales().toString());
		if (mode == Common.MODE_GETSENDER) {
			mEngine.setUrl(Common.makeUrl(makeGetSenderUrlParams()));
			String title = getResources().getString(R.string.lang_16);
			navtitleview.setText(title);
		}
		else {
			mEngine.setUrl(Common.makeUrl(makeGetTemplateUrlParams()));
			String title = getResources().getString(R.string.lang_86);
			navtitleview.setText(title);
		}
		
		
		mDialog.show();
		// The target is set before onStart so the engine has this activity to report to when the
		// request ends.
		mEngine.setTargetActivity(this);
		mEngine.onStart();
	}

	private Map<String, String> makeGetTemplateUrlParams() {
		// LinkedHashMap keeps insertion order, so anything iterating it sees site_url, show,
		// language in that order.
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("site_url", Common.SITE_URL);
		params.put("show", "getTemplates");
		params.put("language", getLocaleUpperString());
		
		return params;
	}
	
	/**
	 * Maps the app's language index to a two-letter code; for example LANGUAGE_FRENCH gives "FR",
	 * and an index matching none of the five cases leaves the result null.
	 */
	public String getLocaleUpperString(){
		String temp_value = null;
		switch(Common.CURRENT_LANGUAGE_INDEX)
		{
		case Common.LANGUAGE_GERMAN:
			temp_value = "DE"; 
			break;
		case Common.LANGUAGE_ENGLISH:
			temp_value = "EN"; 
			break;
		case Common.LANGUAGE_FRENCH:
			temp_value = "FR"; 
			break;
		case Common.LANGUAGE_SPANISH:
			temp_value = "ES"; 
			break;
		case Common.LANGUAGE_RUSSIAN:
			temp_value = "RU"; 
			break;	
		}
		
		return temp_value;
	}

	private Map<String, String> makeGetSenderUrlParams() {
		// Same keys as the template request; only the "show" value differs.
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("site_url", Common.SITE_URL);
		params.put("show", "getBestSender");
		params.put("language", getLocaleUpperString());

		return params;
	}

	public void onDone() {
		
		// Cleared first so that a repeated callback replaces the rows rather than appending
		// duplicates.
		data.clear();		
		
		ArrayList<TemplateData> obj = mEngine.getXML();

		// A null result from the engine means the server reply could not be obtained; a toast and
		// an error dialog follow.
		if (obj != null) {
			int count = obj.size();
			for (int i = 0; i < count; i++) {
				TemplateData item = obj.get(i);
				data.add(item);
			}  	
			
			if (data == null) {
				Log.e(Common.TAG, "XMLObject is null.");
				mDialog.cancel();
				return;
			}
			mDialog.cancel();
			adapter.notifyDataSetChanged();
		}
		else {
			Toast.makeText(this, "Can't get information from server.", Toast.LENGTH_LONG).show();
			mDialog.cancel();
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(getResources().getString(R.string.lang_105))
			.setPositiveButton(getResources().getString(R.string.lang_25), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends the task to the background before killing this process, so the only
					// button on the error dialog ends the app.
					moveTaskToBack(true);                                                                                   
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			alertDialog.show();

		}
	}
	
	public void onClick(View v) {

		// The on-screen back button just closes this screen.
		finish();
	}
	
	 @Override
	 public void onBackPressed() {
	}
	 
	public void startDetailActivity(ArrayList<String> set, Intent prevIntent) {
		
		Intent intent = new Intent(this, BestTemplateDetailActivity.class);
		intent.putStringArrayListExtra("object", set);
		intent.putExtra("mode", mode);
		if (prevIntent != null) {
			// putExtras runs after "object" and "mode" are set, so a launching intent that carries
			// either key overwrites the value just put.
			intent.putExtras(prevIntent);
		}
		startActivityForResult(intent, 1);
		// Finishing right after the launch makes the detail screen take this one's place in the
		// back stack.
		finish();
	}

	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any result, whatever its code, closes this screen.
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
