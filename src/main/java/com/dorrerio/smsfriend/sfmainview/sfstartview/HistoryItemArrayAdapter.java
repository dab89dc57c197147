/*
 * Builds one row per SMSInfo in the sent-message history shown by SMSHistoryActivity; the context
 * must be that activity, since it is cast to it throughout. Each row shows the sender, receiver,
 * date and text. Its buttons re-query delivery status, reopen the message in SendSMSActivity or
 * delete the entry. Status lookups reuse the activity's single mEngine, pointing it at a
 * getTracking URL together with the row's status view and position before starting it. The static
 * SMSHistoryActivity.isEdit flag decides whether delete markers are shown and switches the
 * activity's cancel button the opposite way.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

class HistoryItemArrayAdapter extends ArrayAdapter<SMSInfo> {

	private final Context 	context;
	private final ArrayList<SMSInfo> values;
	
	/**
	 * These view fields are reassigned on every getView call, so after binding they refer to the
	 * most recently built row.
	 */
	Button deletemarker;
	Button deleteButton;	
	TextView fromAddress;
	TextView toAddress;	
	Button viewSMS;
	TextView message;
	TextView sentdate;
	TextView status;
	Button refresh;
	
	boolean delete_marker_state = true;
	public HistoryItemArrayAdapter(
			Context context, int textViewResourceId, ArrayList<SMSInfo> _values) {
		super(context, textViewResourceId, _values);
		
		this.context = context;
		this.values = _values;	

	}
	
	/**
	 * The request carries the stored account credentials from Common and the message id under the
	 * key "NGSMSID".
	 */
	private Map<String, String> makeGetTrackingUrlParams(String sms_id) {
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("site_url", Common.SITE_URL);
		params.put("show", "getTracking");
		params.put("username", Common.userName);
		params.put("password", Common.password);
		params.put("NGSMSID", sms_id);
		
		return params;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.sentview_row, parent, false);

		deletemarker = (Button)rowView.findViewById(R.id.marker);
		deleteButton = (Button)rowView.findViewById(R.id.delete_row);
		fromAddress = (TextView)rowView.findViewById(R.id.fromAddress);
		toAddress = (TextView)rowView.findViewById(R.id.to_address);
		message = (TextView)rowView.findViewById(R.id.message);
		sentdate = (TextView)rowView.findViewById(R.id.sentdate);
		status = (TextView)rowView.findViewById(R.id.status_value);
		

		refresh = (Button)rowView.findViewById(R.id.refresh_button);
		// Refresh looks up this row's status view and hands it and the position to the shared
		// engine, so the tracking reply is written into this row.
		refresh.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((SMSHistoryActivity)context).mEngine.setUrl(Common.makeUrl(makeGetTrackingUrlParams(values.get(position).sms_id)));	
				((SMSHistoryActivity)context).mEngine.setTargetActivity((SMSHistoryActivity)context);	
				((SMSHistoryActivity)context).mEngine.smsHistoryCellState = (TextView)rowView.findViewById(R.id.status_value);
				Log.i("position", ""+position);
				((SMSHistoryActivity)context).mEngine.smsHistoryCellIndex = position;
				((SMSHistoryActivity)context).mEngine.onStart();				
			}
			
		});
		
		viewSMS = (Button)rowView.findViewById(R.id.viewsent_button);
		// Opens the compose screen prefilled with this message's sender, receiver and text, then
		// finishes the history screen.
		viewSMS.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SendSMSActivity.class);
				SMSInfo temp = values.get(position);
				intent.putExtra("from_address", temp.sms_from);
				intent.putExtra("to_address", temp.sms_to);
				intent.putExtra("message", temp.sms_msg);

		
				context.startActivity(intent);
				((SMSHistoryActivity)context).finish();
			}
			
		});
				
		// The per-row delete button stays hidden; deletion goes through the marker instead.
		deleteButton.setVisibility(View.GONE);
		
		SMSInfo smsInfo = values.get(position);

		// Checked on each row bind; the activity's cancel button is shown only outside edit mode,
		// opposite to the markers.
		if(SMSHistoryActivity.isEdit == true){
			deletemarker.setVisibility(View.VISIBLE);	
			((SMSHistoryActivity)context).cancelButton.setVisibility(View.GONE);
		}
		else{
			deletemarker.setVisibility(View.GONE);	
			((SMSHistoryActivity)context).cancelButton.setVisibility(View.VISIBLE);
		}
		
		
		// Deletes by the message's sms_id, not by its list position.
		deletemarker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					((SMSHistoryActivity)context).deleteOneSMSHistory(values.get(position).sms_id);
				
			}
		});
		
		fromAddress.setText("From: "+ smsInfo.sms_from);
		toAddress.setText("To: "+ smsInfo.sms_to);
		sentdate.setText(smsInfo.sms_sent_date);
		message.setText(smsInfo.sms_msg);
		
		// A row with no stored state starts a tracking request at bind time; each such row
		// re-points the shared engine's status view and index to itself just before onStart.
		if(smsInfo.sms_state == null){
			((SMSHistoryActivity)context).mEngine.setUrl(Common.makeUrl(makeGetTrackingUrlParams(smsInfo.sms_id)));	
			((SMSHistoryActivity)context).mEngine.setTargetActivity((SMSHistoryActivity)context);		
			((SMSHistoryActivity)context).mEngine.smsHistoryCellState = status;
			((SMSHistoryActivity)context).mEngine.smsHistoryCellIndex = position;
			((SMSHistoryActivity)context).mEngine.onStart();
		}else{
			// Otherwise the cached state text and colour are shown without a request.
			status.setText(smsInfo.sms_state);
			status.setTextColor(smsInfo.sms_state_color);
		}
		
		return rowView;
	}
}
