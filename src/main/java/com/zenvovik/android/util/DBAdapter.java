/*
 * Wraps one SQLite database that holds a messages table. The constructor opens a writable
 * connection at once. insertMessage adds a row stamped with the current time and marked unseen,
 * getMessages returns every row newest first, and deleteMessage removes one row by id. close
 * closes the helper and the connection it opened.
 */
package com.zenvovik.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	private static final String DATABASE_NAME = "zenvovik.db";
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DataBaseConstant.CREATE_TABLE_MESSAGES);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter(Context context) {
		dbHelper = new DatabaseHelper(context);
		// getWritableDatabase runs onCreate on first use, which creates the table, and it throws
		// if the database cannot be opened.
		db = dbHelper.getWritableDatabase();
	}

	public long insertMessage(String status, String title, String message, String link,
			String button1, String button2, int addParams) {
		ContentValues values = new ContentValues();
		values.put(DataBaseConstant.MESSAGE_TYPE, status);
		values.put(DataBaseConstant.MESSAGE_TITLE, title);
		values.put(DataBaseConstant.MESSAGE_MESSAGE, message);
		values.put(DataBaseConstant.MESSAGE_LINK, link);
		values.put(DataBaseConstant.MESSAGE_BUTTON1, button1);
		values.put(DataBaseConstant.MESSAGE_BUTTON2, button2);
		values.put(DataBaseConstant.MESSAGE_DATETIME, System.currentTimeMillis());
		values.put(DataBaseConstant.MESSAGE_SEEN, 0);
		values.put(DataBaseConstant.MESSAGE_ADD_PARAMS, addParams);
		return db.insert(DataBaseConstant.TABLE_MESSAGES, null, values);
	}

	public Cursor getMessages() {
		return db.query(DataBaseConstant.TABLE_MESSAGES, null, null, null, null, null,
				DataBaseConstant.MESSAGE_DATETIME + " DESC, " + DataBaseConstant.MESSAGE_ID + " DESC");
	}

	public int deleteMessage(int id) {
		return db.delete(DataBaseConstant.TABLE_MESSAGES, DataBaseConstant.MESSAGE_ID + "=?",
				new String[] { String.valueOf(id) });
	}

	public void close() {
		dbHelper.close();
	}
}
