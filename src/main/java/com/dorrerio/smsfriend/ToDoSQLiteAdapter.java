package com.dorrerio.smsfriend;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public class ToDoSQLiteAdapter {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "data.sqlite";
	
	private SQLiteDatabase db;
	private ToDoSQLiteOpenHelper dbHelper;
	private final Context context;
	
	public ToDoSQLiteAdapter(Context _context)
	{
		context = _context;
		dbHelper = new ToDoSQLiteOpenHelper(context,DATABASE_NAME, null,DATABASE_VERSION);
	}
	
	public void openDatabase()
	{
		try
		{
			db = dbHelper.getWritableDatabase();
		}catch(SQLiteException ex)
		{
			// If a writable handle cannot be opened, a readable one is requested instead, so
			// queries can still run.
			db = dbHelper.getReadableDatabase();
		}
	}
	
	public void closeDatabase()
	{
		db.close();
	}
	
	public void saveSMSHistory(ArrayList<String> smsRecord)
	{
		dbHelper.insertSMSRecord(db,smsRecord);
	}
	
	public Cursor getSMSHistoryInfo()
	{
		String sqlquery = "SELECT sms_id,sms_from,sms_to,sms_msg,sms_sent_date from smshistory";
		// The caller receives an open cursor over every row and is responsible for closing it.
		Cursor cursor = db.rawQuery(sqlquery, null);
		return cursor;
	}
	
	
	public boolean deleteRecord(String sms_id)
	{
		// Returns true only if at least one matching row was removed; an unknown id returns false.
		int result = db.delete("smshistory", "sms_id=?", new String[]{String.valueOf(sms_id)}); 
		if(result > 0)
			return true;
		
		return false;
		
	}

}
