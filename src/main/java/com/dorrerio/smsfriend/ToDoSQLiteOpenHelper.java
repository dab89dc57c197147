package com.dorrerio.smsfriend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Creates the smshistory table and inserts its records. A record holds, in this order, the sms id,
 * from, to, message and sent date.
 */
public class ToDoSQLiteOpenHelper extends SQLiteOpenHelper {

	public ToDoSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE smshistory (sms_id TEXT, sms_from TEXT, sms_to TEXT, sms_msg TEXT, sms_sent_date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insertSMSRecord(SQLiteDatabase db, ArrayList<String> smsRecord) {
		db.execSQL("INSERT INTO smshistory (sms_id, sms_from, sms_to, sms_msg, sms_sent_date) VALUES (?, ?, ?, ?, ?)",
				smsRecord.toArray());
	}
}
