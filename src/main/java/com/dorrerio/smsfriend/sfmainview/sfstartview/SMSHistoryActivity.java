/*
 * Lists the sent SMS records stored in the app's SQLite database and lets the user toggle an edit
 * mode or close the screen. onCreate binds an initially empty list to the adapter, then
 * getHistoryInfo refills that same list from getSMSHistory and notifies the adapter, so each
 * reload changes data in place rather than replacing it. deleteOneSMSHistory removes one row and
 * reloads. onDone reads the latest JSON response from mEngine and writes a status text and color
 * into one row's TextView and into the matching SMSInfo entry.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrerio.smsfriend.Common;
import com.dorrerio.smsfriend.MainActivity;
import com.dorrerio.smsfriend.R;
import com.dorrerio.smsfriend.ToDoSQLiteAdapter;
import com.dorrerio.smsfriend.net.JSONHttpEngine;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSHistoryActivity extends ListActivity implements View.OnClickListener
{
	/**
	 * Static, so the edit mode outlives this activity instance; onCreate reads it to pick the
	 * button label, with lang_70 shown while editing and lang_15 otherwise.
	 */
	public static boolean isEdit = false;
	
	Button 					editButton;
	Button 					cancelButton;
	HistoryItemArrayAdapter adapter;
	/**
	 * The adapter was given this exact instance, so it must be cleared and refilled, not
	 * reassigned, or the adapter would keep showing the old list.
	 */
	ArrayList<SMSInfo>		data;
	public JSONHttpEngine  	mEngine = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
 	   super.onCreate(savedInstanceState);
 	   
 	   setContentView(R.layout.smshistoryview);
 	   
 	   data 	= 	new ArrayList<SMSInfo>();
 	   adapter  = 	new HistoryItemArrayAdapter(this,android.R.layout.simple_list_item_1,data);
 	    
 	   setListAdapter(adapter);
 	   
 	   View menu_view =  findViewById(R.id.titlelayout);
 	   
 	   editButton = (Button)menu_view.findViewById(R.id.nav_editbutton) ;
	   editButton.setText(getResources().getString(isEdit ? R.string.lang_70 : R.string.lang_15));
	   // The tags let the single onClick tell the two buttons apart.
	   editButton.setTag("edit");
	   editButton.setOnClickListener(this);
	   
	   cancelButton = (Button)menu_view.findViewById(R.id.nav_cancelbutton) ;
	   cancelButton.setTag("cancel");
	   cancelButton.setOnClickListener(this);
	   
	   mEngine = new JSONHttpEngine();
		
	   // load the stored SMS history into the list
	   getHistoryInfo();
 		   
    }
    
	public void getHistoryInfo()
	{
		// Created on the calling thread, so its posts run on that thread's looper; when called
		// from onCreate, that is the main thread.
		final Handler handler = new Handler();
        
        runOnUiThread(new Runnable() 
        {	
			@Override
			public void run() 
			{	
				final ProgressDialog dialog = ProgressDialog.show(SMSHistoryActivity.this, "Loading...", "Please wait a monents");
				
				// The reload is posted as a separate message, so it runs after the current one
				// returns, once the progress dialog has been requested. The query, list refill and
				// dismiss all happen in that later message.
				handler.post(new Runnable() 
				{
					public void run() 
					{
						
						data.clear();
						
						ArrayList<SMSInfo>  history = getSMSHistory();
							
						for (int i = 0;i < history.size(); i++)
						{
							data.add(history.get(i));
						}
						
						dialog.dismiss();
						
						adapter.notifyDataSetChanged();	
					}
				});
                
			}
			
		});	
	}
    
    @Override
    public void onClick(View v) 
	{
		// Every view routed here must carry a String tag; the two set in onCreate are "cancel" and
		// "edit".
		String tag = (String)v.getTag() ;
		
		if (tag.equals("cancel"))
		{
			finish();
		}
		else
		if (tag.equals("edit"))
		{
			if (isEdit)
			{
				editButton.setText(getResources().getString(R.string.lang_15));
				isEdit = false;
				
			}
			else
			{
				editButton.setText(getResources().getString(R.string.lang_70));
				isEdit = true;
			}
			
			// Redraws the rows after the mode flips.
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Columns are read by position, in the order id, from, to, message, sent date, so they must
	 * match the cursor's column order. An empty cursor yields an empty list.
	 */
	public ArrayList<SMSInfo> getSMSHistory()
	{
		 // The database helper is a static field of MainActivity, shared across screens.
		 ToDoSQLiteAdapter myDbHelper = MainActivity.todoLiteAdapter;	
		 ArrayList<SMSInfo> smsarray = new ArrayList<SMSInfo>();
		 
		 Cursor all_data= myDbHelper.getSMSHistoryInfo();
		  
		 while (all_data.moveToNext())
		 {
			 SMSInfo smsInfo = new SMSInfo();
			 
			 smsInfo.sms_id = all_data.getString(0);
			 smsInfo.sms_from = all_data.getString(1);
			 smsInfo.sms_to = all_data.getString(2);
			 smsInfo.sms_msg = all_data.getString(3);
			 smsInfo.sms_sent_date = all_data.getString(4);
			 
			 smsarray.add(smsInfo);
		 }
		 // Closed after the last row has been read, since the list holds only the strings already
		 // taken out of the cursor.
		 all_data.close();
		 
		 return smsarray;
	}
	 
	public void deleteOneSMSHistory(String sms_id )
	{
		ToDoSQLiteAdapter myDbHelper = MainActivity.todoLiteAdapter;

		// Removes the row in the database, then reloads the whole list rather than removing the
		// one entry from data.
		myDbHelper.deleteRecord(sms_id);
		
		// reload the list
		getHistoryInfo();
	}
   
	public void onDone(TextView smsHistoryCellState,int smsHistoryCellIndex) 
    {
		int color;
		  
		JSONObject json = mEngine.getJson();
		
        if (json == null)
        {
        	// With no response, the dialog offers a single button, which moves the task to the
        	// back and kills the app's own process.
        	Log.e(Common.TAG, "JSONObject is null.");
    		new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.error))
			.setMessage(getResources().getString(R.string.lang_105)) 
			.setPositiveButton(getResources().getString(R.string.lang_25), 
				new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					SMSHistoryActivity.this.moveTaskToBack(true);  
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).
			show();
        }
        else
        {
        	
        	String statusMessageShort = null;
        	String statusMessageShortColor = null;
			try 
			{
				statusMessageShort = json.getString("statusMessageShort");
				if (statusMessageShort != null)
				{
					statusMessageShortColor = json.getString("statusMessageShortColor");
					smsHistoryCellState.setText(statusMessageShort);
					// Only three exact color strings are recognised, compared case-sensitively;
					// for example, "#00CC33" gives green, while "#00cc33" or any other value falls
					// back to yellow.
					if (statusMessageShortColor.equals("#FF0000"))
					{
						color = Color.RED; 
					}
					else 
					if (statusMessageShortColor.equals("#00CC33"))
					{
						color = Color.GREEN; 
					}
					else
					if (statusMessageShortColor.equals("#FFFFFF"))
					{
						color = Color.WHITE; 
					}
					else 
					{
						color = Color.YELLOW; 
					}
					
					smsHistoryCellState.setTextColor(color);
					// The state is also saved on the SMSInfo at that index, which must lie within
					// data or get throws.
					data.get(smsHistoryCellIndex).sms_state = statusMessageShort;
					data.get(smsHistoryCellIndex).sms_state_color = color;
				}
			} 
			catch (JSONException e) 
			{
				// A parse failure is only printed, so the cell keeps its previous text and color.
				e.printStackTrace();
			}
        }
           
        
    }	
	
    @Override
    protected void onPause() 
    {
    	super.onPause();
    }
    
}
