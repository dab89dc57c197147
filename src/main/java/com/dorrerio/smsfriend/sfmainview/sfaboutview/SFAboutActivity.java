/*
 * Shows one full image whose drawable depends on the app's current language. onCreate keeps a
 * reference to the ImageView, and onResume sets its image from Common.CURRENT_LANGUAGE_INDEX.
 */
package com.dorrerio.smsfriend.sfmainview.sfaboutview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;

public class SFAboutActivity extends Activity{

	ImageView aboutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfaboutview);

		aboutView = (ImageView)findViewById(R.id.aboutview);

    }

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Setting the image here instead of in onCreate means a language change made on another
		// tab shows when this tab resumes. An index that matches no case leaves the previous image
		// in place.
		switch (Common.CURRENT_LANGUAGE_INDEX) {
		case Common.LANGUAGE_ENGLISH:
        	aboutView.setImageResource(R.drawable.about_new_en);
        	break;
        case Common.LANGUAGE_GERMAN:
        	aboutView.setImageResource(R.drawable.about_new_de);
        	break;
        case Common.LANGUAGE_FRENCH:
        	aboutView.setImageResource(R.drawable.about_new_fr);
        	break;
        case Common.LANGUAGE_SPANISH:
        	aboutView.setImageResource(R.drawable.about_new_es);
        	break;
        case Common.LANGUAGE_RUSSIAN:
        	aboutView.setImageResource(R.drawable.about_new_ru);
        	break;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


} // end class
