/*
 * SQLite store with one table of (uid, infoId) pairs plus an auto-increment key. select returns
 * every row as a cursor, which the caller must close. insert adds one row and returns its row id,
 * or -1 on failure as SQLiteDatabase.insert does. Nothing prevents the same pair from being stored
 * twice.
 */
package com.obnovan.wzt.patient.main.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Ids of the consultation messages already seen on this device: table "unread" with the sender
 * (uid) and the message id (infoId).
 */
public class MsgDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "consultation_msg.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "unread";

	public MsgDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, infoId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored ids are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.query(TABLE_NAME, null, null, null, null, null, null);
	}

	public long insert(String uid, String infoId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("infoId", infoId);
		return db.insert(TABLE_NAME, null, cv);
	}
}
