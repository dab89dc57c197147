/*
 * Shows the usage guidelines image and an agree button, both in the language chosen by
 * Common.CURRENT_LANGUAGE_INDEX. Agreeing opens RecommendedActivity and closes this screen, and
 * back presses are ignored, so agreeing is the only way on.
 */
package com.dorrerio.smsfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class GuideActivity extends Activity implements View.OnClickListener {
	ImageView guidelineView;
	Button agreeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideview);
		
		guidelineView = (ImageView) findViewById(R.id.guideview);
		agreeButton = (Button) findViewById(R.id.agreebutton);
		
		agreeButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Images are chosen in onResume rather than onCreate so that a language change made while
		// this screen was in the background shows on return; an index outside the five constants
		// keeps whatever the layout set.
		switch(Common.CURRENT_LANGUAGE_INDEX) {
		case Common.LANGUAGE_ENGLISH:
			guidelineView.setImageResource(R.drawable.guidelines_en);
			agreeButton.setBackgroundResource(R.drawable.agree_en_button);
			break;
		case Common.LANGUAGE_GERMAN:
			guidelineView.setImageResource(R.drawable.guidelines_de);
			agreeButton.setBackgroundResource(R.drawable.agree_de_button);
			break;
		case Common.LANGUAGE_FRENCH:
			guidelineView.setImageResource(R.drawable.guidelines_fr);
			agreeButton.setBackgroundResource(R.drawable.agree_fr_button);
			break;
		case Common.LANGUAGE_SPANISH:
			guidelineView.setImageResource(R.drawable.guidelines_es);
			agreeButton.setBackgroundResource(R.drawable.agree_es_button);
			break;
		case Common.LANGUAGE_RUSSIAN:
			guidelineView.setImageResource(R.drawable.guidelines_ru);
			agreeButton.setBackgroundResource(R.drawable.agree_ru_button);
			break;
		}
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, RecommendedActivity.class);
		startActivity(intent);
		// finish removes this screen from the back stack, so pressing back from
		// RecommendedActivity does not return here.
		finish();
	}

	// Back is disabled until the guidelines are accepted
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
