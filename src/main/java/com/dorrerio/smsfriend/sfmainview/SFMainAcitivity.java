/*
 * Runs the app's five screens as tabs, each one an activity started from an intent. onCreate loads
 * the layout and stores the TabHost in a static field. It then builds the tabs, refreshes their
 * titles through Common, and opens the tab named by the launching intent's "selectedTabIndex"
 * extra. Last, it puts a touch listener on every tab indicator. When the share or account tab is
 * pressed while that tab is already showing, the listener asks its activity to push a new instance
 * of itself.
 */
package com.dorrerio.smsfriend.sfmainview;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.sfmainview.sfaboutview.SFAboutActivity;
import com.dorrerio.smsfriend.sfmainview.sfchargeview.SFChargeActivity;
import com.dorrerio.smsfriend.sfmainview.sflanguage.SFLanguageActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFShareActivity;
import com.dorrerio.smsfriend.sfmainview.sfstartview.SFStartActivity;

@SuppressWarnings("deprecation")
public class SFMainAcitivity extends TabActivity {

	/**
	 * Static so the touch listener can reach it as SFMainAcitivity.tabHost; it stays null until
	 * onCreate assigns it.
	 */
	public static TabHost tabHost;

		@Override
		public void onCreate(Bundle savedInstanceState){
		 	super.onCreate(savedInstanceState);
			setContentView(R.layout.sfmainview);

            tabHost = (TabHost) findViewById(android.R.id.tabhost);

            // Tabs must exist before their titles are refreshed and before a current tab is
            // chosen.
            buildingTab();

            Common.refreshTabTitle(this);

            // tab index value
            Intent intent = this.getIntent();
            if(intent != null){
            	// A missing extra gives 0, the start tab; 2 opens the account tab. TabHost ignores
            	// an index outside 0 to 4.
            	int nTabIndex = intent.getIntExtra("selectedTabIndex", 0);
            	tabHost.setCurrentTab(nTabIndex);
            } else
            	tabHost.setCurrentTab(0); // call first Tab

            // touching the share or account tab pushes a fresh view onto its stack
            final TabWidget tabWidget = tabHost.getTabWidget();
            // Five children, one per addTab call in buildingTab.
            int nTabs = tabWidget.getChildCount();
            for(int t = 0; t < nTabs; t++){
            	View v = tabWidget.getChildAt(t);

                v.setOnTouchListener(new View.OnTouchListener() {
        			public boolean onTouch(View v, MotionEvent event) {
        				if(event.getAction() == MotionEvent.ACTION_DOWN )
        				{
        					// Indices 1 and 2 are the share and account tabs only because of the
        					// addTab order in buildingTab; reordering those calls breaks this
        					// check.
        					View vTab2 = tabWidget.getChildAt(1);
        					View vTab3 = tabWidget.getChildAt(2);
        					if(v.equals(vTab2)){
        						Log.i("selected", "2th tab");
        						// On ACTION_DOWN the tab has not switched yet, so this is the
        						// share activity only when its tab is already selected. The decor view's
        						// own context is no activity since Android 7; its content view's is.
        						Activity bActivity = (Activity) SFMainAcitivity.tabHost.getCurrentView().findViewById(android.R.id.content).getContext();
        						// If another tab is showing, for example the start tab, this check
        						// fails and the touch only switches tabs.
        						if(bActivity instanceof SFShareActivity) {
        							Intent nextIntent = new Intent(SFMainAcitivity.this, SFShareActivity.class);
        							((SFShareActivity) bActivity).pushView(getResources().getString(R.string.lang_02), nextIntent);
        						}
        					}
        					else if(v.equals(vTab3)){
        						Log.i("selected", "3th tab");
        						Activity bActivity = (Activity) SFMainAcitivity.tabHost.getCurrentView().findViewById(android.R.id.content).getContext();
        						if(bActivity instanceof SFChargeActivity) {
	        						Intent nextIntent = new Intent(SFMainAcitivity.this, SFChargeActivity.class);
	    							((SFChargeActivity) bActivity).pushView(getResources().getString(R.string.lang_03), nextIntent);
        						}
        					}
        				}
        				// Returning false leaves the touch unconsumed, so the tab widget still
        				// handles it and switches tabs.
        				return false;
        			}
                });
            } // end for
		} // end onCreate

		/**
		 * Clearing first keeps a repeated call from adding duplicates; the call order fixes the
		 * tab indices 0 to 4.
		 */
		public void buildingTab(){
            tabHost.clearAllTabs();
            addTab(getResources().getString(R.string.lang_01), R.drawable.tab_start_en, SFStartActivity.class); //start tab
            addTab(getResources().getString(R.string.lang_02), R.drawable.tab_share_en, SFShareActivity.class); //share tab
            addTab(getResources().getString(R.string.lang_03), R.drawable.tab_account_en, SFChargeActivity.class); //account tab
            addTab(getResources().getString(R.string.lang_04), R.drawable.tab_language_en, SFLanguageActivity.class); //language tab
            addTab(getResources().getString(R.string.lang_05), R.drawable.tab_about_en, SFAboutActivity.class); //about tab
		}

		private void addTab(String labelId, int drawableId, Class<?> c) {
	       	// The widget is passed so the indicator gets proper layout params, but it is not
	       	// attached because tabHost.addTab adds it.
	       	View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
	        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
	        icon.setImageResource(drawableId);

	        // The label appears only in the tab's tag; the indicator shows just the icon.
	        tabHost.addTab(tabHost.newTabSpec("tab" + labelId)
	        		.setIndicator(tabIndicator)
	        		.setContent(new Intent(this, c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		}


		@Override
		protected void onPause() {
		    super.onPause();
		}

} // end class
