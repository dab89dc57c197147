package com.dorrerio.smsfriend.sfmainview.sfstartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.JobSupport;
import com.dorrerio.smsfriend.MainActivity;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.host.Host;
import com.dorrerio.smsfriend.net.TemplateData;
import com.dorrerio.smsfriend.net.XMLHttpEngine;
import com.dorrerio.smsfriend.net.XMLManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;

public class SendJobsTest extends JobSupport {
	/**
	 * Receiver used across tests; its tracked status is expected to be delivered, while "nobody"
	 * is expected to fail.
	 */
	private static final String NUMBER = "+491701234567";

	// The start tab's four buttons open send, history, best senders, best templates
	@Test
	public void startTabOpensItsFourScreens() {
		Activity start = tab(0);
		int[] buttons = {R.id.start_sms_send_button, R.id.view_sent_sms_button, R.id.best_sms_sender_button, R.id.best_sms_template_button};
		// Best senders and best templates open the same activity and differ only in the mode
		// extra.
		Class<?>[] screens = {SendSMSActivity.class, SMSHistoryActivity.class, BestTemplateActivity.class, BestTemplateActivity.class};
		// -9 is also the default given to getIntExtra, so send and history must carry no mode
		// extra.
		int[] modes = {-9, -9, Common.MODE_GETSENDER, Common.MODE_GETTEMPLATE};
		for (int i = 0; i < 4; i++) {
			click(start, buttons[i]);
			Intent intent = nextStarted();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(modes[i], intent.getIntExtra("mode", -9));
		}
	}

	// The SMS goes out URL-encoded, its NGSMSID is kept in the history; validate opens the check, back closes
	@Test
	public void sendSmsKeepsItInTheHistory() throws Exception {
		signIn();
		SendSMSActivity s = start(SendSMSActivity.class);
		// Ampersand, colon, hash, percent, euro sign and umlauts would break or change in a query
		// string unless URL-encoded, so getting the text back unchanged proves the encoding.
		String msg = "Hi Bob & Eve: 5€ für Straße? #1 100%";
		fill(s, "Anna", NUMBER, msg);
		click(s, R.id.send_button);
		awaitReply();
		assertEquals(s.getString(R.string.sms_sent), alertMessage());
		Cursor c = history();
		assertTrue(c.moveToFirst());
		assertEquals(Arrays.asList("Anna", NUMBER, msg), Arrays.asList(c.getString(1), c.getString(2), c.getString(3)));
		// Reads the test server's private sms map by reflection; it is keyed by NGSMSID, which the
		// history keeps in column 0.
		Object sent = ((Map<?, ?>) ReflectionHelpers.getField(server, "sms")).get(c.getString(0));
		assertEquals("Sms[owner=" + Common.userName + ", from=Anna, to=" + NUMBER + ", message=" + msg + "]", String.valueOf(sent));
		click(s, R.id.validate_number_button);
		assertEquals(PhoneValidationActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(s, R.id.nav_backbutton);
		assertTrue(s.isFinishing());
	}

	// An empty receiver or an empty message sends nothing and saves nothing
	@Test
	public void sendNeedsReceiverAndMessage() throws Exception {
		signIn();
		SendSMSActivity s = start(SendSMSActivity.class);
		// A single space stands for an empty field, so blanks must count as empty; first the
		// receiver is blank, then the message.
		for (String[] f : new String[][] {{" ", "Hi"}, {NUMBER, " "}}) {
			fill(s, "Anna", f[0], f[1]);
			click(s, R.id.send_button);
			// No request may be pending after each rejected send.
			assertFalse(Host.waiting());
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, history().getCount());
	}

	// Rows show From and To as sent, each its own tracked status and colour; refresh, view, edit and delete, cancel; edit mode kept on reopening
	@Test
	public void historyTracksViewsAndDeletes() throws Exception {
		signIn();
		// %2B is the URL encoding of +, so the first SMS is sent to NUMBER and the second to a
		// receiver expected to fail.
		String good = sent("%2B491701234567"), bad = sent("nobody");
		save(good, "Anna", NUMBER, "Hi", "2024-01-02 10:00");
		save(bad, "Ben", "nobody", "Yo", "2024-01-03 11:00");
		SMSHistoryActivity h = start(SMSHistoryActivity.class);
		await(() -> h.data.size() == 2);
		// Lets the per-row tracking requests finish before the rows are read.
		settle();
		ListView list = h.getListView();
		await(() -> list.getChildCount() == 2);
		View r = list.getChildAt(0), r1 = list.getChildAt(1);
		assertEquals(Arrays.asList("From: Anna", "To: " + NUMBER, "Hi", "2024-01-02 10:00"),
				Arrays.asList(text(r, R.id.fromAddress), text(r, R.id.to_address), text(r, R.id.message), text(r, R.id.sentdate)));
		status(r, "delivered", Color.GREEN);
		status(r1, "failed", Color.RED);
		((TextView) r.findViewById(R.id.status_value)).setText("");
		assertTrue(r.findViewById(R.id.refresh_button).performClick());
		status(r, "delivered", Color.GREEN);
		// Refreshing row 0 leaves row 1 alone.
		assertEquals("failed", text(r1, R.id.status_value));
		assertTrue(r1.findViewById(R.id.viewsent_button).performClick());
		Intent view = nextStarted();
		assertEquals(SendSMSActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(Arrays.asList("Ben", "nobody", "Yo"), Arrays.asList(view.getStringExtra("from_address"),
				view.getStringExtra("to_address"), view.getStringExtra("message")));
		// Opening a sent SMS for viewing closes the history screen.
		assertTrue(h.isFinishing());
		SMSHistoryActivity e = start(SMSHistoryActivity.class);
		await(() -> e.data.size() == 2);
		settle();
		click(e, R.id.nav_editbutton);
		// In edit mode the edit button shows lang_70 instead.
		assertEquals(e.getString(R.string.lang_70), text(e.getWindow().getDecorView(), R.id.nav_editbutton));
		View marker = row(e, 0).findViewById(R.id.marker);
		assertEquals(View.VISIBLE, marker.getVisibility());
		// In edit mode the marker deletes its row from the list and the database, leaving only the
		// bad SMS.
		assertTrue(marker.performClick());
		await(() -> e.data.size() == 1);
		assertEquals(bad, e.data.get(0).sms_id);
		assertEquals(1, history().getCount());
		click(e, R.id.nav_cancelbutton);
		assertTrue(e.isFinishing());
		SMSHistoryActivity again = start(SMSHistoryActivity.class);
		// A new history screen opens still in edit mode.
		assertEquals(e.getString(R.string.lang_70), text(again.getWindow().getDecorView(), R.id.nav_editbutton));
	}

	// Tracking colours, #FF0000 red, #00CC33 green, #FFFFFF white, any other yellow
	@Test
	public void trackingColours() throws Exception {
		// No signIn: tracking answers are injected below instead of fetched.
		save("1", "Anna", "Bob", "Hi", "2024-01-02 10:00");
		SMSHistoryActivity h = start(SMSHistoryActivity.class);
		await(() -> h.data.size() == 1);
		settle();
		TextView cell = new TextView(h);
		String[] hex = {"#FF0000", "#00CC33", "#FFFFFF", "#123456"};
		int[] colours = {Color.RED, Color.GREEN, Color.WHITE, Color.YELLOW};
		for (int i = 0; i < 4; i++) {
			// setJson replaces the engine's answer so onDone can be fed each colour without the
			// gateway; onDone(cell, 0) writes text and colour to the cell and to row 0's data.
			h.mEngine.setJson(new JSONObject().put("statusMessageShort", "s" + i).put("statusMessageShortColor", hex[i]));
			h.onDone(cell, 0);
			assertEquals("s" + i, cell.getText().toString());
			assertEquals(colours[i], cell.getCurrentTextColor());
			assertEquals(colours[i], h.data.get(0).sms_state_color);
		}
	}

	// The local history saves, reads in the order id, from, to, message, date, and deletes by id
	@Test
	public void historyDatabaseSavesReadsDeletes() {
		save("7", "Anna", "Bob", "Hi", "2024-01-02 10:00");
		save("8", "Cleo", "Dan", "Yo", "2024-01-03 11:00");
		Cursor c = history();
		assertEquals(2, c.getCount());
		assertTrue(c.moveToFirst());
		List<String> first = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			first.add(c.getString(i));
		}
		assertEquals(Arrays.asList("7", "Anna", "Bob", "Hi", "2024-01-02 10:00"), first);
		// Deleting returns true once; the second call finds no row with id 7 and returns false.
		assertTrue(MainActivity.todoLiteAdapter.deleteRecord("7"));
		assertFalse(MainActivity.todoLiteAdapter.deleteRecord("7"));
		c = history();
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		assertEquals("8", c.getString(0));
	}

	// Template categories with images, their texts, the picked text becomes the message
	@Test
	public void bestTemplateFillsTheMessage() throws Exception {
		// Opens best templates, checks both categories, picks Birthday and then the second of its
		// three texts.
		SendSMSActivity s = pick(R.id.best_sms_template_button, new String[] {"Birthday", "Love"}, 0, new String[] {
				"Happy birthday! All the best for your new year.", "Another year older & wiser - have a great day!",
				"Cake, candles, friends: enjoy your birthday!"}, 1);
		assertEquals("Another year older & wiser - have a great day!", text(s.getWindow().getDecorView(), R.id.message));
		// Picking a template fills only the message.
		assertEquals("", text(s.getWindow().getDecorView(), R.id.from_address));
	}

	// Sender categories with images, their names, the picked name becomes the sender
	@Test
	public void bestSenderFillsTheSender() throws Exception {
		SendSMSActivity s = pick(R.id.best_sms_sender_button, new String[] {"Funny", "Official"}, 1,
				new String[] {"Reception", "Team Office"}, 1);
		assertEquals("Team Office", text(s.getWindow().getDecorView(), R.id.from_address));
		assertEquals("", text(s.getWindow().getDecorView(), R.id.message));
	}

	// The code sent to the number validates it and is handed back, a wrong code shows MessageLong; back and cancel close
	@Test
	public void phoneValidation() throws Exception {
		signIn();
		PhoneValidationActivity p = start(PhoneValidationActivity.class);
		((TextView) p.findViewById(R.id.phone_number)).setText(NUMBER);
		click(p, R.id.validate_button);
		awaitReply();
		// Once a code is requested, the validate button is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.validate_button).getVisibility());
		// The test server returns the code it issued for NUMBER.
		String code = server.sentCode(NUMBER);
		((TextView) p.findViewById(R.id.validationcode)).setText("x" + code);
		click(p, R.id.submit_button);
		awaitReply();
		assertTrue(alertMessage().startsWith("The validation code is wrong"));
		assertFalse(p.isFinishing());
		((TextView) p.findViewById(R.id.validationcode)).setText(code);
		click(p, R.id.submit_button);
		awaitReply();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(code, shadowOf(p).getResultIntent().getStringExtra("validate_code"));
		for (int id : new int[] {R.id.nav_backbutton, R.id.nav_cancelbutton}) {
			PhoneValidationActivity q = start(PhoneValidationActivity.class);
			click(q, id);
			assertTrue(q.isFinishing());
		}
	}

	// XMLManager reads each template's category, image and texts; XMLHttpEngine decodes RU as UTF-8, others as ISO-8859-1
	@Test
	public void templateXmlParsingAndCharsets() throws Exception {
		// Image paths point at the test server so the parser can fetch them.
		String img = server.url() + "img/";
		List<TemplateData> t = XMLManager.getTemplateDatas(new InputSource(new StringReader("<templates><template category=\"A\" image=\""
				+ img + "a.png\"><text>one</text><text>two &amp; three</text></template><template category=\"B\" image=\""
				+ img + "b.png\"><text>four</text></template></templates>")));
		assertEquals(2, t.size());
		assertEquals(Arrays.asList("A", img + "a.png", Arrays.asList("one", "two & three")),
				Arrays.asList(t.get(0).category, t.get(0).imagePath, t.get(0).textSets));
		assertEquals(Arrays.asList("B", img + "b.png", Arrays.asList("four")),
				Arrays.asList(t.get(1).category, t.get(1).imagePath, t.get(1).textSets));
		// Parsing also loads the image into currentBitmap.
		assertNotNull(t.get(1).currentBitmap);
		for (String[] l : new String[][] {{"4", "RU", "День рождения"}, {"3", "ES", "Cumpleaños"}}) {
			// Language index and language code are set together; decoding with the wrong charset
			// would garble the Cyrillic or ñ category checked below.
			Common.CURRENT_LANGUAGE_INDEX = Integer.parseInt(l[0]);
			XMLHttpEngine x = new XMLHttpEngine();
			x.setUrl(server.url() + "?show=getTemplates&language=" + l[1]);
			x.setTargetActivity(new Activity());
			x.onStart();
			// Waits for the parsed list, which onStart fetches asynchronously.
			await(() -> x.getXML() != null);
			assertEquals(l[2], x.getXML().get(0).category);
		}
	}

	/**
	 * Walks one picker from the start tab: open it with button, check each category's text and
	 * image, pick row category, check each detail text, pick row text and return the
	 * SendSMSActivity started with the choice; each list screen must finish after its pick.
	 */
	private SendSMSActivity pick(int button, String[] categories, int category, String[] texts, int text) throws Exception {
		click(start(SFStartActivity.class), button);
		BestTemplateActivity b = next();
		awaitReply();
		assertEquals(categories.length, b.getListView().getAdapter().getCount());
		for (int i = 0; i < categories.length; i++) {
			View r = row(b, i);
			assertEquals(categories[i], text(r, R.id.template_category));
			// Each category row must hold a loaded bitmap.
			assertNotNull(((BitmapDrawable) ((ImageView) r.findViewById(R.id.template_image)).getDrawable()).getBitmap());
		}
		assertTrue(row(b, category).performClick());
		assertTrue(b.isFinishing());
		BestTemplateDetailActivity d = next();
		// The detail rows fill in later, so wait for the expected count.
		await(() -> d.data.size() == texts.length);
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], text(row(d, i), R.id.template_text));
		}
		assertTrue(row(d, text).performClick());
		assertTrue(d.isFinishing());
		return next();
	}

	/**
	 * Sends one SMS through the gateway, bypassing the screens, and returns its NGSMSID; to goes
	 * into the query as given, so callers pass it URL-encoded.
	 */
	private String sent(String to) throws Exception {
		return new JSONObject(gateway("show=sendSMS&username=" + Common.userName + "&password=" + Common.password
				+ "&from=x&to=" + to + "&message=Hi")).getString("NGSMSID");
	}

	/** Waits until the tracking requests out are answered: the rows share one engine. */
	private static void settle() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it; idling the main looper then delivers their results to the UI.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		await(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void status(View row, String text, int colour) {
		TextView status = row.findViewById(R.id.status_value);
		// Waits for the text because tracking answers arrive asynchronously, then checks the
		// colour that came with it.
		await(() -> text.equals(status.getText().toString()));
		assertEquals(colour, status.getCurrentTextColor());
	}

	private static void fill(Activity a, String from, String to, String msg) {
		((TextView) a.findViewById(R.id.from_address)).setText(from);
		((TextView) a.findViewById(R.id.to_address)).setText(to);
		((TextView) a.findViewById(R.id.message)).setText(msg);
	}

	/**
	 * Fields in the order id, from, to, message, date, the same order the history cursor returns.
	 */
	private static void save(String... record) {
		MainActivity.todoLiteAdapter.saveSMSHistory(new ArrayList<>(Arrays.asList(record)));
	}

	private static Cursor history() {
		return MainActivity.todoLiteAdapter.getSMSHistoryInfo();
	}

	private static View row(ListActivity a, int i) {
		ListView list = a.getListView();
		// Builds the row from the adapter with no recycled view, so it works even before the list
		// lays out its children.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
