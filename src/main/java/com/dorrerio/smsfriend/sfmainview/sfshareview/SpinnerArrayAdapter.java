/*
 * Renders each spinner row from the spinner_row layout, using the font whose asset path is in
 * Common. It also has a side effect: every getView call copies the "text" field of the JSON entry
 * at the same position into the description view of the hosting SFRecomBActivity. The context must
 * therefore be an SFRecomBActivity, and its jsonSet must line up index for index with the string
 * list.
 */
package com.dorrerio.smsfriend.sfmainview.sfshareview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.R;

import java.util.ArrayList;

import org.json.JSONException;

class SpinnerArrayAdapter extends ArrayAdapter<String>
{
	  private final Context context;
	  private final ArrayList<String> values;

	  public SpinnerArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
	    super(context, textViewResourceId, objects);
	    this.context = context;
	    this.values = objects;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) 
	  {
		  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    View rowView = inflater.inflate(R.layout.spinner_row, parent, false);
	    
	    // The font is loaded from the assets again for every row this method builds.
	    Typeface tf = Typeface.createFromAsset(context.getAssets(), Common.segoe_fontPath);
	    
	    TextView label = (TextView) rowView.findViewById(R.id.spinner_row_item);
	    label.setTypeface(tf);
	    
	    String str = values.get(position);

	    label.setText(str);
	    try {
			String detail = ((SFRecomBActivity)context).jsonSet.get(position).getString("text");
			
			// The description is updated only when both the detail text and the view exist. A
			// JSONException leaves it unchanged.
			if(detail != null && ((SFRecomBActivity)context).description != null)
				((SFRecomBActivity)context).description.setText(detail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    return rowView;
	  }
}
