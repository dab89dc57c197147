/*
 * Robolectric tests of the main tab host, driven through helpers inherited from JobSupport
 * (signIn, tab, click, awaitReply, prefs), with results read back from the static
 * SFMainAcitivity.tabHost. icon reports which drawable resource a tab's icon came from, and shown
 * finds the activity a tab currently hosts. Together they let each test check the tab icons per
 * language and the screen inside a tab.
 */
package com.dorrerio.smsfriend.sfmainview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.JobSupport;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.sfmainview.sfaboutview.SFAboutActivity;
import com.dorrerio.smsfriend.sfmainview.sflanguage.SFLanguageActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFRecomAActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFShareActivity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class TabJobsTest extends JobSupport {

	/**
	 * Returns the resource id the tab's icon drawable was created from, read through its
	 * Robolectric shadow; tab is the child index in the tab widget, 0 to 4 for the five tabs.
	 */
	private static int icon(int tab) {
		TabWidget widget = SFMainAcitivity.tabHost.getTabWidget();
		ImageView icon = (ImageView) widget.getChildAt(tab).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static Activity shown(String tabName) {
		// The tab host's context is cast to SFMainAcitivity, whose LocalActivityManager is asked
		// for the activity kept under the id "tab" plus the tab name.
		return ((SFMainAcitivity) SFMainAcitivity.tabHost.getContext()).getLocalActivityManager().getActivity("tab" + tabName);
	}

	// Five tabs with icons; touching Share again brings back its first screen.
	@Test
	public void tabScreen() throws Exception {
		signIn();
		Activity share = tab(1);
		assertTrue(share instanceof SFShareActivity);
		assertEquals(5, SFMainAcitivity.tabHost.getTabWidget().getTabCount());
		assertEquals(R.drawable.tab_start_en, icon(0));
		assertEquals(R.drawable.tab_about_en, icon(4));
		awaitReply();

		click(share, R.id.recommendation_button);
		String shareName = share.getString(R.string.lang_02);
		assertTrue(shown(shareName) instanceof SFRecomAActivity);
		long now = SystemClock.uptimeMillis();
		// A raw ACTION_DOWN at (1, 1) on the Share indicator acts as touching the already open tab
		// again.
		SFMainAcitivity.tabHost.getTabWidget().getChildAt(1)
				.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shown(shareName) instanceof SFShareActivity);
	}

	// A flag stores the language after the gateway agrees, sets the locale and redraws the icons.
	@Test
	public void languageTab() throws Exception {
		signIn();
		Activity language = tab(3);
		assertTrue(language instanceof SFLanguageActivity);
		click(language, R.id.german_flag_button);
		awaitReply();
		assertEquals(Common.LANGUAGE_GERMAN, prefs().getInt(Common.SETTING_LANGUAGE, -1));
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals(R.drawable.tab_start_de, icon(0));
		assertEquals(R.drawable.tab_language_de, icon(3));
	}

	// The about image follows the language.
	@Test
	public void aboutTab() {
		// Set directly, without signIn, so the about screen is built for Russian.
		Common.CURRENT_LANGUAGE_INDEX = Common.LANGUAGE_RUSSIAN;
		SFAboutActivity about = (SFAboutActivity) tab(4);
		ImageView image = about.findViewById(R.id.aboutview);
		assertEquals(R.drawable.about_new_ru, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	// makeUrl puts the site first, joins the rest in order and drops the last separator.
	@Test
	public void makeUrl() {
		// LinkedHashMap keeps insertion order, so site_url comes first and show precedes NGSMSID
		// in the expected URL.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("site_url", "http://host/");
		params.put("show", "getTracking");
		params.put("NGSMSID", "7");
		assertEquals("http://host/?show=getTracking&NGSMSID=7", Common.makeUrl(params));
	}
}
