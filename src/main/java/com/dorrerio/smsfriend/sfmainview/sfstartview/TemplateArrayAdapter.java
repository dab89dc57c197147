/*
 * Shows one row per parsed template, with its category and the bitmap fetched while parsing.
 * Tapping a row hands that template's texts, together with the intent this list was opened with,
 * to the hosting screen's startDetailActivity. The context must therefore be a
 * BestTemplateActivity, or the tap fails at the cast.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.net.TemplateData;

import java.util.ArrayList;

class TemplateArrayAdapter extends ArrayAdapter<TemplateData> {

	private final Context context;
	private final ArrayList<TemplateData> values;
	private final Intent prevIntent;

	public TemplateArrayAdapter(Context context, int textViewResourceId, ArrayList<TemplateData> _values, Intent _prevIntent) {
		super(context, textViewResourceId, _values);

		this.context = context;
		this.values = _values;
		this.prevIntent = _prevIntent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is never reused, so each row's
		// listener holds its own item.
		View rowView = inflater.inflate(R.layout.template_row, parent, false);

		final TemplateData item = values.get(position);
		TextView category = (TextView) rowView.findViewById(R.id.template_category);
		category.setText(item.category);
		ImageView image = (ImageView) rowView.findViewById(R.id.template_image);
		image.setImageBitmap(item.currentBitmap);

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BestTemplateActivity) context).startDetailActivity(item.textSets, prevIntent);
			}
		});

		return rowView;
	}
}
