/*
 * Shows the start screen with four image buttons and routes each one to another screen: sending,
 * history, and two launches of BestTemplateActivity that differ only in the "mode" extra. Button
 * backgrounds are chosen in onResume from the global language index in Common, so a language
 * change made elsewhere shows up whenever this screen returns to the foreground. onCreate fills
 * the button fields, and onResume relies on them already being set.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;

public class SFStartActivity extends Activity
{
	/**
	 * All four buttons are looked up once in onCreate and reused by onResume to swap their
	 * localized backgrounds.
	 */
	Button 	sendButton;
	Button 	viewButton;
	Button 	senderButton;
	Button 	templateButton;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
 	   super.onCreate(savedInstanceState);
 	   
 	   // The layout must be set before the findViewById calls, otherwise they return null and the
 	   // listener setup below fails.
 	   setContentView(R.layout.sfstartview);
 	   
 	   sendButton	  = (Button)findViewById(R.id.start_sms_send_button) ;
 	   viewButton	  = (Button)findViewById(R.id.view_sent_sms_button) ;
 	   senderButton   = (Button)findViewById(R.id.best_sms_sender_button) ;
 	   templateButton = (Button)findViewById(R.id.best_sms_template_button) ;
 	   
 	   sendButton.setOnClickListener(new View.OnClickListener() 
 	   {
			public void onClick(View v) 
			{
				 Intent intent = new Intent(SFStartActivity.this, SendSMSActivity.class);  
				 startActivity(intent);
			}
	   });
 	   
 	   viewButton.setOnClickListener(new View.OnClickListener() 
 	   {
			public void onClick(View v) 
			{
				 Intent intent = new Intent(SFStartActivity.this, SMSHistoryActivity.class);  
				 startActivity(intent);
			}
	   });
 	 
 	  senderButton.setOnClickListener(new View.OnClickListener() 
 	  {
		public void onClick(View v) 
		{
			 Intent intent = new Intent(SFStartActivity.this, BestTemplateActivity.class); 
			 // The sender and template buttons open the same activity; this extra is the only
			 // thing telling it which of the two behaviours to use.
			 intent.putExtra("mode", Common.MODE_GETSENDER);
			 startActivity(intent);
		}
 	  });
 	   
 	  templateButton.setOnClickListener(new View.OnClickListener() 
	  {
		public void onClick(View v) 
		{
			 Intent intent = new Intent(SFStartActivity.this, BestTemplateActivity.class);  
			 intent.putExtra("mode", Common.MODE_GETTEMPLATE);
			 startActivity(intent);
		}
	  });
 	   
 		   
    }
    
    @Override
	protected void onResume() 
	{
    	// Each language case picks the matching suffixed drawables for all four buttons. An index
    	// that matches no case leaves the backgrounds the buttons already have, which on first
    	// display are the ones from the layout.
    	switch(Common.CURRENT_LANGUAGE_INDEX)
    	{
    		case Common.LANGUAGE_ENGLISH : 
    		{
    			sendButton.setBackgroundResource(R.drawable.sms_send_button_en);
    			viewButton.setBackgroundResource(R.drawable.sms_view_button_en);
    			senderButton.setBackgroundResource(R.drawable.sms_best_button_en);
    			templateButton.setBackgroundResource(R.drawable.sms_template_button_en);
    			break;
    		}
    		case Common.LANGUAGE_GERMAN : 
    		{
    			sendButton.setBackgroundResource(R.drawable.sms_send_button_de);
    			viewButton.setBackgroundResource(R.drawable.sms_view_button_de);
    			senderButton.setBackgroundResource(R.drawable.sms_best_button_de);
    			templateButton.setBackgroundResource(R.drawable.sms_template_button_de);
    			break;
    		}
    		
    		case Common.LANGUAGE_FRENCH : 
    		{
    			sendButton.setBackgroundResource(R.drawable.sms_send_button_fr);
    			viewButton.setBackgroundResource(R.drawable.sms_view_button_fr);
    			senderButton.setBackgroundResource(R.drawable.sms_best_button_fr);
    			templateButton.setBackgroundResource(R.drawable.sms_template_button_fr);
    			break;
    		}
    		
    		case Common.LANGUAGE_SPANISH : 
    		{
    			sendButton.setBackgroundResource(R.drawable.sms_send_button_es);
    			viewButton.setBackgroundResource(R.drawable.sms_view_button_es);
    			senderButton.setBackgroundResource(R.drawable.sms_best_button_es);
    			templateButton.setBackgroundResource(R.drawable.sms_template_button_es);
    			break;
    		}
    		
    		case Common.LANGUAGE_RUSSIAN : 
    		{
    			sendButton.setBackgroundResource(R.drawable.sms_send_button_ru);
    			viewButton.setBackgroundResource(R.drawable.sms_view_button_ru);
    			senderButton.setBackgroundResource(R.drawable.sms_best_button_ru);
    			templateButton.setBackgroundResource(R.drawable.sms_template_button_ru);
    			break;
    		}
    		
    		default:break;
    	}
		
		
		super.onResume();
	}

	@Override
    protected void onPause() 
    {
    	super.onPause();
    }
}
