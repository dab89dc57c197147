package com.dorrerio.smsfriend;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.dorrerio.smsfriend.host.Host;
import com.dorrerio.smsfriend.sfmainview.SFMainAcitivity;
import com.dorrerio.smsfriend.sfmainview.sfstartview.SMSHistoryActivity;

import gateway.GatewayServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the job tests share: a gateway, a signed-in user, and the host's moves. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {
	protected GatewayServer server;
	protected Context app;

	@Before
	public void prepare() {
		server = Host.prepare();
		app = RuntimeEnvironment.getApplication();
		Common.CURRENT_LANGUAGE_INDEX = Common.LANGUAGE_ENGLISH;
		Common.language = Common.LANGUAGE_ENGLISH_VALUE;
		Common.userName = null;
		Common.password = null;
		Common.mainActivity = null;
		Common.trypackagePossible = 0;
		MainActivity.reg_id = null;
		SFMainAcitivity.tabHost = null;
		SMSHistoryActivity.isEdit = false;
		MainActivity.todoLiteAdapter = new ToDoSQLiteAdapter(app);
		MainActivity.todoLiteAdapter.openDatabase();
	}

	@After
	public void closeHistory() {
		MainActivity.todoLiteAdapter.closeDatabase();
	}

	/** A GET on the gateway, for what a job needs before the app takes over; the reply's text. */
	protected String gateway(String query) throws Exception {
		try (InputStream in = new URL(server.url() + "?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Makes an account on the gateway and stores it as the app does after addNewUser. */
	protected void signIn() throws Exception {
		JSONObject account = new JSONObject(gateway("show=addNewUser&language=en&adviseID=&platform=android"));
		Common.userName = account.getString("username");
		Common.password = account.getString("password");
		prefs().edit().putString(Common.SETTING_USERNAME, Common.userName)
				.putString(Common.SETTING_USERPASS, Common.password).commit();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(Common.PREFS_NAME, 0);
	}

	protected static void await(BooleanSupplier condition) {
		assertTrue("the app did not get there in time", Host.idleUntil(condition));
	}

	/** Waits for the reply to the request the app has out. */
	protected static void awaitReply() {
		await(() -> !Host.waiting());
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Builds what the app started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T> T next() throws Exception {
		return (T) Host.startNext();
	}

	protected static Intent nextStarted() {
		return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** The message of the alert shown last, once it shows. */
	protected static String alertMessage() {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
	}

	/** The tab screen on the given tab, and that tab's activity. */
	protected static Activity tab(int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SFMainAcitivity.class).putExtra("selectedTabIndex", index);
		SFMainAcitivity tabs = Robolectric.buildActivity(SFMainAcitivity.class, intent).setup().get();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}
}
