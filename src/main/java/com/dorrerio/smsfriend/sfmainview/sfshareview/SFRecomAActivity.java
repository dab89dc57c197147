/*
 * Shows the user's recommendation statistics, read from static fields in Common, and opens the
 * sharing screen SFRecomBActivity inside the parent tab host when the recommend button is pressed.
 * onCreate fills and styles the labels once. onResume swaps the button and background images for
 * the current language each time the screen returns. pushView embeds the next activity's window in
 * place of this one's content.
 */
package com.dorrerio.smsfriend.sfmainview.sfshareview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;

public class SFRecomAActivity extends Activity implements View.OnClickListener
{
    ImageView background;
	
	TextView activeNumberLabel;
	TextView offerCurrentLabel;
	TextView offerTotalLabel;
	TextView ownadviseid;
	TextView rankingLevelName;
	TextView rankingLevelNameNext;
	
	Button recomButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfrecom_a_view);
        
        // One typeface loaded from assets is applied to all six labels.
        Typeface tf = Typeface.createFromAsset(getAssets(),Common.segoe_fontPath);
        
        background = (ImageView)findViewById(R.id.background);
        
        activeNumberLabel = (TextView)findViewById(R.id.activeNumberLabel);
        // Concatenating with "" turns the number into text; passing an int to setText directly
        // would be read as a string resource id.
        activeNumberLabel.setText("" + Common.activeAdviseIDs);
        
        offerCurrentLabel = (TextView)findViewById(R.id.offerCurrentLabel);
        offerCurrentLabel.setText("" + Common.freeNGSMSearned);
        
        offerTotalLabel = (TextView)findViewById(R.id.offerTotalLabel);
        // The total offer is three per active advise ID, so 4 active IDs show 12.
        offerTotalLabel.setText("" + Common.activeAdviseIDs * 3);
        
        ownadviseid = (TextView)findViewById(R.id.ownadviseid);
        ownadviseid.setText(Common.ownadviseid);
        
        recomButton = (Button)findViewById(R.id.recommen_nowbutton);
        recomButton.setOnClickListener(this);
        
        activeNumberLabel.setTypeface(tf);
        offerCurrentLabel.setTypeface(tf);
        offerTotalLabel.setTypeface(tf);
        ownadviseid.setTypeface(tf);
        
        rankingLevelName = (TextView)findViewById(R.id.rankingLevelName);
        rankingLevelNameNext = (TextView)findViewById(R.id.rankingLevelNameNext);
        
        rankingLevelName.setTypeface(tf);
        rankingLevelNameNext.setTypeface(tf);
        
        if(rankingLevelName != null)
        	rankingLevelName.setText(Common.rankingLevelName);
        if(rankingLevelNameNext != null)
        	rankingLevelNameNext.setText(Common.rankingLevelNameNext);
    }
    
    @Override
    protected void onResume() 
    {
    	// An index outside the five language cases leaves the layout's own images.
    	switch(Common.CURRENT_LANGUAGE_INDEX)
        {
	        case Common.LANGUAGE_ENGLISH:
	        {
	        	recomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_recom_en_button));
	        	background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_ranking_3sms_en)); 
	        } break;
	        case Common.LANGUAGE_GERMAN:
	        {
	        	recomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_recom_de_button));
	        	background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_ranking_3sms_de)); 
	        } break;
	        case Common.LANGUAGE_FRENCH:
	        {
	        	recomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_recom_fr_button));
	        	background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_ranking_3sms_fr)); 
	        } break;
	        case Common.LANGUAGE_SPANISH:
	        {
	        	recomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_recom_es_button));
	        	background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_ranking_3sms_es)); 
	        } break;
	        case Common.LANGUAGE_RUSSIAN:
	        {
	        	recomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_recom_ru_button));
	        	background.setImageDrawable(getResources().getDrawable(R.drawable.recommendation_ranking_3sms_ru)); 
	        } break;
        }
    	
        super.onResume();
    }

	@Override
	public void onClick(View v)
	{
		// Only the recommend button has this listener, so any click opens the sharing screen. The
		// lang_02 string becomes part of the embedded activity's id.
		Intent recomIntent = new Intent(this, SFRecomBActivity.class);
		pushView(getResources().getString(R.string.lang_02), recomIntent);
	}
	
	public void pushView(String identifier, Intent intent)
    {
		// Requires this activity to run embedded in an SFMainAcitivity, since getParent is cast to
		// it.
		SFMainAcitivity parentActivity;
		parentActivity = (SFMainAcitivity) this.getParent();
		// The id is "tab" plus the identifier, and CLEAR_TOP is added to the intent. The returned
		// window's decor view then replaces this activity's content, so the next screen shows
		// inside the same tab.
		Window window = parentActivity.getLocalActivityManager().startActivity("tab" + identifier, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    // If the manager returns no window, the current content stays as it is.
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
