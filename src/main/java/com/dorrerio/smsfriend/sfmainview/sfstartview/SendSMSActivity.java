/*
 * Sends one SMS through the gateway and keeps it in the local history. onCreate fills the from, to
 * and message fields from the starting intent's extras and wires three tagged buttons to onClick.
 * Send builds a query from the fields and the stored account, shows a non-cancelable progress
 * dialog and starts the JSON engine. onDone then reads the engine's reply, closes the dialog, and
 * either shows an error or saves a five-field history record and confirms. Validate opens phone
 * validation and Back finishes the screen.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.MainActivity;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.JSONHttpEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one SMS through the gateway and keeps it in the local history.
 */
public class SendSMSActivity extends Activity implements View.OnClickListener {

	/**
	 * Created once in onCreate and reused for every send; onDone reads getJson from this same
	 * engine, so the reply it handles belongs to the request last started from onClick.
	 */
	public JSONHttpEngine	mEngine = null;
	/**
	 * Non-cancelable, so the user cannot dismiss it while a request is out; onDone cancels it on
	 * both the null and the non-null path. The host counts a showing ProgressDialog as a request
	 * still waiting for its reply.
	 */
	public ProgressDialog	mDialog = null;

	EditText	fromAddress;
	EditText	toAddress;
	EditText	message;

	Button		sendButton;
	Button		validateButton;
	Button		backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsmsview);

		Intent prevIntent = getIntent();
		fromAddress = (EditText) findViewById(R.id.from_address);
		// A missing extra gives null, which setText shows as an empty field;
		// TemplateDetailArrayAdapter fills from_address or message this way.
		fromAddress.setText(prevIntent.getStringExtra("from_address"));
		toAddress = (EditText) findViewById(R.id.to_address);
		toAddress.setText(prevIntent.getStringExtra("to_address"));
		message = (EditText) findViewById(R.id.message);
		message.setText(prevIntent.getStringExtra("message"));

		sendButton = (Button) findViewById(R.id.send_button);
		sendButton.setText(getResources().getString(R.string.lang_76));
		// onClick dispatches on these tag strings, so every view that gets this listener needs one
		// of them as its tag.
		sendButton.setTag("send");
		sendButton.setOnClickListener(this);

		validateButton = (Button) findViewById(R.id.validate_number_button);
		validateButton.setText(getResources().getString(R.string.validate_number));
		validateButton.setTag("validate");
		validateButton.setOnClickListener(this);

		// ------------ title layout --------------
		View titleView = findViewById(R.id.titlelayout);
		backButton = (Button) titleView.findViewById(R.id.nav_backbutton);
		backButton.setText(getResources().getString(R.string.lang_85));
		backButton.setTag("back");
		backButton.setOnClickListener(this);

		mEngine = new JSONHttpEngine();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Please wait...");
		mDialog.setCancelable(false);
	}

	public void onClick(View v) {
		String tag = (String) v.getTag();

		if (tag.equals("send")) {
			// An SMS needs a receiver and a text.
			if (toAddress.getText().toString().trim().equals("") || message.getText().toString().trim().equals("")) {
				// A text that is blank after trimming, such as "  ", counts as empty: no dialog
				// shows and no request goes out. The from field is not checked and may be empty.
				return;
			}
			// Shown before the request starts, so it is up for the whole wait until onDone cancels
			// it.
			mDialog.show();
			mEngine.setUrl(Common.makeUrl(makeSendSMSUrlParams()));
			mEngine.setTargetActivity(this);
			mEngine.onStart();
		}
		else if (tag.equals("validate")) {
			startActivity(new Intent(this, PhoneValidationActivity.class));
		}
		else if (tag.equals("back")) {
			finish();
		}
	}

	/**
	 * LinkedHashMap keeps the seven keys in insertion order for Common.makeUrl, from site_url
	 * through message. Field texts go in untrimmed, exactly as typed.
	 */
	private Map<String, String> makeSendSMSUrlParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("site_url", Common.SITE_URL);
		params.put("show", "sendSMS");
		params.put("username", Common.userName);
		params.put("password", Common.password);
		params.put("from", fromAddress.getText().toString());
		params.put("to", toAddress.getText().toString());
		params.put("message", message.getText().toString());

		return params;
	}

	/**
	 * A null reply means no usable JSON and ends in a dialog that closes the app. A reply with an
	 * error key shows that text and saves nothing. Otherwise NGSMSID is stored with the current
	 * field texts and the current time.
	 */
	public void onDone() {
		JSONObject obj = mEngine.getJson();
		if (obj == null) {
			Log.e(Common.TAG, "JSONObject is null.");
			mDialog.cancel();

			// Its only button moves the task back and kills this process, so the app does not
			// continue after a missing reply.
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(getResources().getString(R.string.lang_105))
			.setPositiveButton(getResources().getString(R.string.lang_25), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).show();
			return;
		}

		mDialog.cancel();

		if (obj.has("error")) {
			Common.createAlertDialog(this, getResources().getString(R.string.app_name), obj.optString("error"), getResources().getString(R.string.lang_25));
			return;
		}

		try {
			// A reply without NGSMSID throws here, before the record is built, so nothing is saved
			// and no confirmation shows; only the stack trace is printed.
			String smsId = obj.getString("NGSMSID");

			// The values go in the column order of the smshistory insert: id, from, to, message,
			// sent date. The fields are read again at reply time rather than at send time.
			ArrayList<String> record = new ArrayList<String>();
			record.add(smsId);
			record.add(fromAddress.getText().toString());
			record.add(toAddress.getText().toString());
			record.add(message.getText().toString());
			// Local time to the minute on a 24-hour clock; Locale.ENGLISH keeps the digits ASCII
			// whatever the device language.
			record.add(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()));
			MainActivity.todoLiteAdapter.saveSMSHistory(record);

			Common.createAlertDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.sms_sent), getResources().getString(R.string.lang_25));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
