/*
 * Robolectric tests of the share tab and the account tab against the gateway. Each test signs in,
 * then opens a tab through open, which builds the tab screen, waits for its first reply and taps
 * buttons in turn; top follows whichever activity the tab now shows. Checks compare view texts
 * joined by texts with figures the gateway reports through getUserInfo.
 * IabHelper.setNextPurchasePaid decides whether the next purchase succeeds.
 */
package com.dorrerio.smsfriend.sfmainview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.JobSupport;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.host.Host;
import com.dorrerio.smsfriend.sfmainview.sfchargeview.SFBuyItemActivity;
import com.dorrerio.smsfriend.sfmainview.sfchargeview.SFChargeActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFRateActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFRecomAActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFRecomBActivity;
import com.dorrerio.smsfriend.sfmainview.sfshareview.SFSupportFacebookActivity;
import com.example.android.trivialdrivesample.util.IabHelper;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareAccountJobsTest extends JobSupport {

	// getUserInfo sets the rating button and the figures, also when the screen pauses and resumes while it is asked; the three buttons open their screens
	@Test
	public void shareTab() throws Exception {
		signIn();
		// Tab 1 is the share tab. With no rating recorded yet, the rating button is enabled and
		// uses the English rating drawable.
		View rate = open(1).findViewById(R.id.apprating_button);
		assertTrue(rate.isEnabled());
		assertEquals(R.drawable.apprating_button_en, shadowOf(rate.getBackground()).getCreatedFromResId());
		// The code and rank name are copied into Common from the reply; a new account's rank name
		// is Starter.
		assertEquals(info().getString("ownadviseid") + " Starter", Common.ownadviseid + " " + Common.rankingLevelName);
		assertTrue(open(1, R.id.recommendation_button) instanceof SFRecomAActivity);
		assertTrue(open(1, R.id.facebook_button) instanceof SFSupportFacebookActivity);
		assertTrue(open(1, R.id.apprating_button) instanceof SFRateActivity);
		// Records a rating at the gateway without going through the app, so the next getUserInfo
		// reply must disable the button.
		gateway("show=updateUserInfo&username=" + Common.userName + "&password=" + Common.password + "&storeRatingID=max");
		// Occupies AsyncTask's serial executor until released, so any task queued on it during
		// setup, pause and resume has to wait. The test checks that the reply still updates the
		// screen afterwards.
		CountDownLatch slowNetwork = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slowNetwork.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		Robolectric.buildActivity(SFMainAcitivity.class, new Intent(app, SFMainAcitivity.class).putExtra("selectedTabIndex", 1))
				.setup().pause().resume();
		// Released only after pause and resume, so the reply arrives after the screen has come
		// back.
		slowNetwork.countDown();
		awaitReply();
		// top reads the tab screen through the static SFMainAcitivity.tabHost, so it finds the
		// screen built just above rather than the earlier ones.
		rate = top().findViewById(R.id.apprating_button);
		assertFalse(rate.isEnabled());
		assertEquals(R.drawable.apprating_done_button_en, shadowOf(rate.getBackground()).getCreatedFromResId());
	}

	// The recommendation figures of a user whose code made another account; Recommend now
	@Test
	public void recommend() throws Exception {
		signIn();
		String code = info().getString("ownadviseid");
		// Creating an account with this code as adviseID gives the signed-in user one active
		// recommendation.
		gateway("show=addNewUser&language=en&platform=android&adviseID=" + code);
		Activity recom = open(1, R.id.recommendation_button);
		// Six labels joined by spaces: the code, one active recommendation, the offer figures 3
		// and 3, then the current rank Friend and the next rank Ambassador.
		assertEquals(code + " 1 3 3 Friend Ambassador", texts(recom, R.id.ownadviseid, R.id.activeNumberLabel,
				R.id.offerCurrentLabel, R.id.offerTotalLabel, R.id.rankingLevelName, R.id.rankingLevelNameNext));
		click(recom, R.id.recommen_nowbutton);
		assertTrue(top() instanceof SFRecomBActivity);
	}

	// Recommendation texts in the spinner, the picked one shown, clipboard and share
	@Test
	public void recommendationTexts() throws Exception {
		signIn();
		String code = info().getString("ownadviseid");
		// Opens the recommendation screen, then taps Recommend now, waiting for a reply after each
		// tap.
		Activity texts = open(1, R.id.recommendation_button, R.id.recommen_nowbutton);
		Spinner spinner = texts.findViewById(R.id.spinner_category);
		assertEquals("Short Friendly Formal", spinner.getItemAtPosition(0) + " " + spinner.getItemAtPosition(1) + " " + spinner.getItemAtPosition(2));
		// Position 1 is Friendly. The description may change only after idling, so the test waits
		// until it starts with the expected text instead of reading it at once.
		spinner.setSelection(1);
		await(() -> texts(texts, R.id.description).startsWith("Hi! I send my SMS"));
		click(texts, R.id.clipboard_button);
		// The clipboard text is fixed and ends with the user's own code, not with the picked
		// description; the alert shows the same text.
		String clip = "Join me on SMS Friend! My recommendation code: " + code;
		assertEquals(clip, alertMessage());
		assertEquals(clip, String.valueOf(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText()));
		click(texts, R.id.share_button);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent whose EXTRA_TEXT equals the description now shown.
		assertEquals(texts(texts, R.id.description), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	// An empty Facebook name sends nothing; a name shows the like button, which opens the page
	@Test
	public void facebook() throws Exception {
		signIn();
		Activity fb = open(1, R.id.facebook_button);
		click(fb, R.id.allow_button);
		// An empty Facebook name starts no request, so no progress dialog shows.
		assertFalse(Host.waiting());
		((EditText) fb.findViewById(R.id.facebookname)).setText("max.muster");
		click(fb, R.id.allow_button);
		// The request goes out at once: the dialog shows, and the engine's URL carries the name as
		// facebookID.
		assertTrue(Host.waiting());
		assertTrue(((SFSupportFacebookActivity) fb).mEngine.getUrl().contains("&facebookID=max.muster"));
		awaitReply();
		assertEquals(View.VISIBLE, fb.findViewById(R.id.likebutton).getVisibility());
		click(fb, R.id.likebutton);
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW + " m.facebook.com", page.getAction() + " " + page.getData().getHost());
	}

	// An empty rating name sends nothing; a name shows Rate now, which opens the store page; rating done
	@Test
	public void rate() throws Exception {
		signIn();
		Activity rate = open(1, R.id.apprating_button);
		click(rate, R.id.arrowbutton);
		assertFalse(Host.waiting());
		// Rate now stays hidden until a rating name has been sent.
		assertEquals(View.GONE, rate.findViewById(R.id.ratenow).getVisibility());
		((EditText) rate.findViewById(R.id.ratingname)).setText("maxrates");
		click(rate, R.id.arrowbutton);
		awaitReply();
		click(rate, R.id.ratenow);
		Intent store = nextStarted();
		// The store address uses the market scheme with the app's package id, the same form
		// SFAppRater builds.
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.dorrerio.smsfriend", store.getAction() + " " + store.getData());
		// After the name was sent and Rate now was tapped, the gateway reports the rating as done.
		assertEquals("1", info().getString("ratingDone"));
	}

	// User name and balance, the password by e-mail, Credit opens the buy screen
	@Test
	public void accountTab() throws Exception {
		signIn();
		Activity account = open(2);
		// A new account's balance shows as 3 NG-SMS next to the user name.
		assertEquals(Common.userName + " 3 NG-SMS", texts(account, R.id.username, R.id.balanceview));
		click(account, R.id.requestpwd_button);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.emailaddress)).setText("max+sms@example.com");
		// The prompt's positive button shows lang_76, the same text SendSMSActivity puts on its
		// send button.
		assertEquals(app.getString(R.string.lang_76), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		confirm(prompt);
		assertEquals("Your password has been sent to max+sms@example.com.", alertMessage());
		click(account, R.id.creditbutton);
		assertTrue(top() instanceof SFBuyItemActivity);
	}

	// The trial offer, five packages priced in euros in German, the confirm dialog
	@Test
	public void buyPackages() throws Exception {
		signIn();
		// Language index 1 is set after sign-in and before the buy screen opens, and the prices
		// below are expected in euros.
		Common.CURRENT_LANGUAGE_INDEX = 1;
		Activity buy = open(2, R.id.creditbutton);
		// The buy screen opens with the trial offer alert, whose title and text come from
		// getUserInfo; it is dismissed before the list is read.
		assertEquals(info().getString("trypackageMessageTop"), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(info().getString("trypackageMessageBot"), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ListView list = buy.findViewById(R.id.buylist);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built straight from the adapter, one per position and with no convertView,
			// then read label by label.
			View row = list.getAdapter().getView(i, null, list);
			rows.append(texts(row, R.id.item_label, R.id.price_label)).append(';');
		}
		assertEquals("5 NG-SMS €2.69;12 NG-SMS €4.49;25 NG-SMS €8.99;55 NG-SMS €17.99;100 NG-SMS €30.99;", rows.toString());
		// Position 1 is the 12 NG-SMS package. The confirm alert joins lang_98, the package and
		// lang_99 with its price.
		list.performItemClick(null, 1, 1);
		assertEquals(app.getString(R.string.lang_97), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(app.getString(R.string.lang_98) + " 12 NG-SMS " + app.getString(R.string.lang_99) + " €4.49", alertMessage());
	}

	// Purchase paths: unpaid shows the billing error; paid by the test's own call is charged once
	@Test
	public void purchasePaths() throws Exception {
		signIn();
		Activity buy = open(2, R.id.creditbutton);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		buyFirst(buy);
		// With no paid purchase the billing helper reports an error, and the gateway balance stays
		// at 3.
		assertTrue(alertMessage().startsWith("Error: Error purchasing: "));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertEquals("3", info().getString("accountbalance"));
		// Marks the next purchase as paid. The 5-package purchase raises the balance from 3 to 8,
		// and the tab switches to the account screen.
		IabHelper.setNextPurchasePaid(true);
		buyFirst(buy);
		Activity account = top();
		assertTrue(account instanceof SFChargeActivity);
		awaitReply();
		assertEquals("8 NG-SMS", texts(account, R.id.balanceview));
		click(account, R.id.creditbutton);
		// Buying again errors and the balance stays at 8, so the paid purchase was charged only
		// once.
		buyFirst(top());
		assertTrue(alertMessage().startsWith("Error: Error purchasing: "));
		assertEquals("8", info().getString("accountbalance"));
	}

	private void buyFirst(Activity buy) {
		((ListView) buy.findViewById(R.id.buylist)).performItemClick(null, 0, 0);
		// Position 0 is the 5 NG-SMS package; in the default language its price reads $2.99.
		assertTrue(alertMessage().endsWith(" 5 NG-SMS " + app.getString(R.string.lang_99) + " $2.99"));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles once after the click, so work the click posted has run before awaitReply starts
		// checking the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		awaitReply();
	}

	private JSONObject info() throws Exception {
		return new JSONObject(gateway("show=getUserInfo&username=" + Common.userName + "&password=" + Common.password));
	}

	/** The given tab's screen after tapping the buttons in turn, each reply awaited. */
	private static Activity open(int index, int... buttons) {
		Activity screen = tab(index);
		awaitReply();
		// For each button id: tap it on the current screen, wait for the reply, and move on to the
		// tab's new current activity. For example, open(1, recommendation_button,
		// recommen_nowbutton) ends on the recommendation texts screen.
		for (int id : buttons) {
			click(screen, id);
			awaitReply();
			screen = top();
		}
		return screen;
	}

	private static Activity top() {
		// The activity shown in the current tab of the tab screen whose host was stored last in
		// the static tabHost.
		return ((SFMainAcitivity) SFMainAcitivity.tabHost.getContext()).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Joins the texts of the given ids with single spaces. It works on an activity or a row view,
	 * and each id must name a TextView.
	 */
	private static String texts(Object screen, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) view).getText());
		}
		return sb.toString();
	}
}
