/*
 * Shows the strings of one chosen entry, passed in as the "object" string-list extra, in the same
 * layout and with the same title text as BestTemplateActivity. onCreate reads the extras and picks
 * the title from the mode. onResume then shows a progress dialog and posts a task that copies the
 * entry's strings into the adapter's list and refreshes it.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;

import java.util.ArrayList;

public class BestTemplateDetailActivity extends ListActivity implements View.OnClickListener {

	Button backButton;

	TemplateDetailArrayAdapter	adapter;
	ArrayList<String> data;
	/**
	 * Filled from the "object" extra; onResume reads its size, so the launching intent must supply
	 * it.
	 */
	ArrayList<String> curTemplate = null;

	/**
	 * Used here only to choose the title; MODE_GETSENDER gives the sender title, any other value
	 * the template title.
	 */
	int	mode;
	
	TextView				navtitleview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.besttemplate);

		Typeface tf = Typeface.createFromAsset(getAssets(), Common.segoe_fontPath);

		Intent prevIntent = getIntent();
		if (prevIntent != null) {
			curTemplate = prevIntent.getStringArrayListExtra("object");
			mode = prevIntent.getIntExtra("mode", Common.MODE_NONE);
		}
		
		data = new ArrayList<String>();
		adapter = new TemplateDetailArrayAdapter(this, android.R.layout.simple_list_item_1, data, prevIntent);
		setListAdapter(adapter);

		// ------------ title layout --------------
		View view = findViewById(R.id.titlelayout);
		backButton = (Button) view.findViewById(R.id.nav_backbutton);
		backButton.setText(getResources().getString(R.string.lang_85));
		backButton.setTypeface(tf);
		backButton.setOnClickListener(this);
		
		navtitleview = (TextView) view.findViewById(R.id.nav_title);
		navtitleview.setTypeface(tf);
		if (mode == Common.MODE_GETSENDER) {
			navtitleview.setText(getResources().getString(R.string.lang_16));
		}
		else {
			navtitleview.setText(getResources().getString(R.string.lang_86));
		}
	}

	/**
	 * The back button only closes this screen.
	 */
	public void onClick(View v) {

		finish();
	}

	@Override
	protected void onResume() {
		// Created on the main thread, so posted work runs there too, after the current message has
		// finished.
		final Handler handler = new Handler();
		// runOnUiThread runs at once when called from the main thread; the copy is posted
		// separately so the dialog appears before the list is filled.
		runOnUiThread(new Runnable() {
			public void run() {
				final ProgressDialog dialog = ProgressDialog.show(BestTemplateDetailActivity.this, "Loading...","Please wait a monents");
	
				handler.post(new Runnable() {
	
					public void run() {
						// Cleared first so that each resume rebuilds the rows instead of adding
						// the entry's strings again.
						data.clear();
		
						int count = curTemplate.size();				
						for (int i = 0; i < count; i++) {
							
							String itemInfo = curTemplate.get(i);
							data.add(itemInfo);
						}
						
						dialog.dismiss();
						adapter.notifyDataSetChanged();
					}
				});			
			}
				
		});
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
