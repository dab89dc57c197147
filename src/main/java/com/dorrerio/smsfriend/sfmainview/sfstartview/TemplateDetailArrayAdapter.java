/*
 * Lists the texts of one template, one row each. Tapping a row opens SendSMSActivity with the
 * extras of the intent this list came from plus the picked text, then finishes the list screen.
 * The mode extra chooses the field: MODE_GETSENDER puts the text in from_address, and any other or
 * missing mode puts it in message. The context must be an Activity for the finish cast.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;

import java.util.ArrayList;

class TemplateDetailArrayAdapter extends ArrayAdapter<String> {

	private final Context context;
	private final ArrayList<String> values;
	private final Intent prevIntent;

	public TemplateDetailArrayAdapter(Context context, int textViewResourceId, ArrayList<String> _values, Intent _prevIntent) {
		super(context, textViewResourceId, _values);

		this.context = context;
		this.values = _values;
		this.prevIntent = _prevIntent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.template_detail_row, parent, false);

		TextView text = (TextView) rowView.findViewById(R.id.template_text);
		text.setText(values.get(position));

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A picked sender fills the from field, a picked template the message.
				Intent intent = new Intent(context, SendSMSActivity.class);
				if (prevIntent != null) {
					// Copying first carries the other field and the mode forward, so the picked
					// text replaces only one extra; for example, a chosen sender keeps a message
					// that was already there.
					intent.putExtras(prevIntent);
				}
				// Read from the new intent after the copy; with no prevIntent the default
				// MODE_NONE sends the text to message.
				if (intent.getIntExtra("mode", Common.MODE_NONE) == Common.MODE_GETSENDER) {
					intent.putExtra("from_address", values.get(position));
				}
				else {
					intent.putExtra("message", values.get(position));
				}
				context.startActivity(intent);
				((Activity) context).finish();
			}
		});

		return rowView;
	}
}
