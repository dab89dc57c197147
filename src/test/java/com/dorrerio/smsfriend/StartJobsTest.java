/*
 * Robolectric tests of the app's start paths against the gateway server: the first start, a
 * returning sign-in, and the recommendation screen's code check, new account and restore actions.
 * Each test starts from JobSupport's reset state and drives the app by clicks and activity builds.
 * It waits while the progress dialog shows, then checks both what the app stored or started and
 * what the gateway reports through direct getUserInfo queries.
 */
package com.dorrerio.smsfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;
import com.dorrerio.smsfriend.sfmainview.sflanguage.SFLanguageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartJobsTest extends JobSupport {
	/**
	 * Key of the first-start flag in the app's preferences. The first test expects it to be false
	 * after a first start, and the returning test sets it to false itself.
	 */
	private static final String FIRST = Common.PREFS_NAME + "_first_time";

	/**
	 * A gateway account made directly rather than through the app, so the app's stored credentials
	 * stay unset.
	 */
	private JSONObject account() throws Exception {
		return new JSONObject(gateway("show=addNewUser&language=en&adviseID=&platform=android"));
	}

	/**
	 * The gateway's own view of an account, used to check what the app sent, such as
	 * apnDeviceToken, ownadviseid or activeAdviseIDs.
	 */
	private JSONObject info(String user, String pass) throws Exception {
		return new JSONObject(gateway("show=getUserInfo&username=" + user + "&password=" + pass));
	}

	/**
	 * Takes the next started activity off the queue and checks that it is the tab screen, so a
	 * later nextStarted sees only what came after it.
	 */
	private static void assertTabScreen() {
		Intent intent = nextStarted();
		assertEquals(SFMainAcitivity.class.getName(), intent.getComponent().getClassName());
	}

	/**
	 * The restore click must show an alert holding the username and password fields; its positive
	 * button sends the request, and the helper waits for the reply.
	 */
	private static void restore(RecommendedActivity screen, String user, String pass) {
		click(screen, R.id.restore_button);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.username)).setText(user);
		((EditText) prompt.findViewById(R.id.password)).setText(pass);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitReply();
	}

	/**
	 * A started recommendation screen with the code field filled in; an empty string stands for
	 * entering no code.
	 */
	private static RecommendedActivity recommended(String code) {
		RecommendedActivity screen = start(RecommendedActivity.class);
		((EditText) screen.findViewById(R.id.recommendcode)).setText(code);
		return screen;
	}

	// First start registers for push and keeps it, then language (kept), guidelines, recommendation screen; again until an account exists.
	@Test
	public void firstStartRegistersThenLeadsToRecommendation() throws Exception {
		// setup runs create, start and resume. No activity is started yet, because the first step
		// is the push registration service.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(nextStarted());
		// Building the started service completes registration: afterwards the gcm preferences and
		// MainActivity.reg_id hold the same id, and the language screen is the next start.
		assertTrue(next() instanceof GCMIntentService);
		String id = app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", "");
		assertFalse(id.isEmpty());
		assertEquals(id, MainActivity.reg_id);
		SFLanguageActivity language = next();
		// Destroying MainActivity must leave the stored registration id in place.
		main.pause().stop().destroy();
		assertEquals(id, app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getString("regId", ""));
		assertEquals("firsttime", language.getIntent().getStringExtra("firsttime"));
		assertFalse(prefs().getBoolean(FIRST, true));
		// The German flag sets Common.language to "de" and stores LANGUAGE_GERMAN as the language
		// setting before the guidelines open.
		click(language, R.id.german_flag_button);
		assertEquals("de", Common.language);
		assertEquals(Common.LANGUAGE_GERMAN, prefs().getInt(Common.SETTING_LANGUAGE, -1));
		GuideActivity guide = next();
		click(guide, R.id.agreebutton);
		assertTrue(next() instanceof RecommendedActivity);
		// The first-start flag is already false, but no account is stored, so a new start still
		// begins at the language screen.
		start(MainActivity.class);
		assertEquals(SFLanguageActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	// A returning start signs in with the stored account and opens the tab screen; an error is shown instead.
	@Test
	public void returningStartSignsInOrShowsError() throws Exception {
		// Stored credentials, a stored push id "token7" and a stored French setting together make
		// this a returning start.
		signIn();
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "token7").commit();
		prefs().edit().putBoolean(FIRST, false).putInt(Common.SETTING_LANGUAGE, Common.LANGUAGE_FRENCH).commit();
		start(MainActivity.class);
		awaitReply();
		assertTabScreen();
		assertEquals("fr", Common.language);
		// The sign-in passes the stored push id on, so the gateway now holds token7 as the device
		// token.
		assertEquals("token7", info(Common.userName, Common.password).getString("apnDeviceToken"));
		// A wrong stored password makes the same start show the gateway's error text, and no tab
		// screen is started.
		prefs().edit().putString(Common.SETTING_USERPASS, "wrong").commit();
		start(MainActivity.class);
		awaitReply();
		assertEquals("Wrong user name or password.", alertMessage());
		assertNull(nextStarted());
	}

	// A recommendation code is checked: another account's code is valid, an unknown one is not.
	@Test
	public void recommendationCodeIsChecked() throws Exception {
		JSONObject owner = account();
		String code = info(owner.getString("username"), owner.getString("password")).getString("ownadviseid");
		RecommendedActivity screen = recommended(code);
		click(screen, R.id.confirm_recommend);
		awaitReply();
		// Another account's own code is accepted with lang_71; "000000" is expected to match no
		// account and gets lang_67.
		assertEquals(app.getString(R.string.lang_71), alertMessage());
		((EditText) screen.findViewById(R.id.recommendcode)).setText("000000");
		click(screen, R.id.confirm_recommend);
		awaitReply();
		assertEquals(app.getString(R.string.lang_67), alertMessage());
	}

	// A new account is stored, signed in with updateUserInfo, and the tab screen opens once.
	@Test
	public void newAccountIsStoredAndOpensTabs() throws Exception {
		// Set directly because no push registration runs here; the new account must carry this
		// token to the gateway.
		MainActivity.reg_id = "token4";
		click(recommended(""), R.id.newaccount_button);
		awaitReply();
		String user = prefs().getString(Common.SETTING_USERNAME, null);
		String pass = prefs().getString(Common.SETTING_USERPASS, null);
		assertEquals(user, Common.userName);
		assertEquals("token4", info(user, pass).getString("apnDeviceToken"));
		assertTabScreen();
		// No second start follows, so the tab screen opens exactly once.
		assertNull(nextStarted());
	}

	// Restore shows the reply's error for wrong credentials and signs in with right ones.
	@Test
	public void restoreSignsInOrShowsError() throws Exception {
		JSONObject old = account();
		RecommendedActivity screen = recommended("");
		// A wrong password shows the reply's error under a "Restore failed" title and leaves the
		// preferences without a user name.
		restore(screen, old.getString("username"), "wrong");
		assertEquals("No account matches this user name and password.", alertMessage());
		assertEquals("Restore failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(prefs().getString(Common.SETTING_USERNAME, null));
		restore(screen, old.getString("username"), old.getString("password"));
		assertEquals(old.getString("username"), prefs().getString(Common.SETTING_USERNAME, null));
		assertEquals(old.getString("password"), prefs().getString(Common.SETTING_USERPASS, null));
		assertTabScreen();
		// After a successful restore the recommendation screen finishes as the tab screen starts.
		assertTrue(screen.isFinishing());
	}

	// An unknown code with a new account answers an error; a known one creates the account and counts for its owner.
	@Test
	public void newAccountCodeErrorsOrCountsForOwner() throws Exception {
		// The owner is made at the gateway so that its code and its activeAdviseIDs count can be
		// read back.
		JSONObject owner = account();
		String user = owner.getString("username"), pass = owner.getString("password");
		RecommendedActivity screen = recommended("000000");
		click(screen, R.id.newaccount_button);
		awaitReply();
		assertEquals("The recommendation code 000000 does not exist.", alertMessage());
		assertEquals("Invalid recommendation code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(prefs().getString(Common.SETTING_USERNAME, null));
		assertNull(nextStarted());
		((EditText) screen.findViewById(R.id.recommendcode)).setText(info(user, pass).getString("ownadviseid"));
		click(screen, R.id.newaccount_button);
		awaitReply();
		assertTabScreen();
		// The stored user differs from the owner, so a new account was made, and the owner's count
		// rose from none to "1".
		assertNotEquals(user, prefs().getString(Common.SETTING_USERNAME, null));
		assertEquals("1", info(user, pass).getString("activeAdviseIDs"));
	}
}
