/*
 * Logs calls in the RecentCalls table, one row per call, holding how it was placed, both numbers,
 * the date, the type and the two languages. Rows are read back newest first. Each method opens and
 * closes its own connection, so the methods can be called in any order.
 */
package com.albeto.lexifone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albeto.lexifone.classes.RecentCall;

import java.util.ArrayList;
import java.util.List;

public class RecentCallHandler extends DatabaseHandler {

	public static final String TABLE_RECENTCALL = "RecentCalls";

	public static final String key_id = "rc_id";
	public static final String key_callvia = "callvia";
	public static final String key_contact_number = "contact_number";
	public static final String key_call_date = "call_date";
	public static final String key_call_type = "call_type";
	public static final String key_calling_number = "calling_number";
	public static final String key_native_language = "nativeLanguage";
	public static final String key_foreign_Language = "foreignLanguage";

	public RecentCallHandler(Context context) {
		super(context);
	}

	/**
	 * rc_id is left out, so SQLite gives the new row the next id after the current largest;
	 * getAllRecentCall relies on this for its ordering.
	 */
	public void addRecentCall(RecentCall recentcall) {
		

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(key_callvia, recentcall.callvia);
		values.put(key_contact_number, recentcall.contactNumber);
		values.put(key_call_date, recentcall.callDate);
		values.put(key_call_type, recentcall.callType);
		values.put(key_calling_number, recentcall.callingNumber);
		values.put(key_native_language, recentcall.nativeLanguage);
		values.put(key_foreign_Language, recentcall.foreignLanguage);

		// Inserting Row
		db.insert(TABLE_RECENTCALL, null, values);
		db.close(); // Closing database connection
		
	}

	public List<RecentCall> getAllRecentCall() {
		List<RecentCall> RecentCallList = new ArrayList<RecentCall>();
		try {
			// Sorting by rc_id DESC lists the most recently inserted row first. call_date is text
			// and plays no part in the order.
			String selectQuery = "SELECT  * FROM " + TABLE_RECENTCALL
					+ " ORDER BY " + key_id + " DESC";

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					RecentCall recentcall = new RecentCall();
					recentcall.id = cursor.getString(cursor
							.getColumnIndex(key_id));
					recentcall.callvia = cursor.getString(cursor
							.getColumnIndex(key_callvia));
					recentcall.contactNumber = cursor.getString(cursor
							.getColumnIndex(key_contact_number));
					recentcall.callDate = cursor.getString(cursor
							.getColumnIndex(key_call_date));
					recentcall.callType = cursor.getString(cursor
							.getColumnIndex(key_call_type));
					recentcall.callingNumber = cursor.getString(cursor
							.getColumnIndex(key_calling_number));
					recentcall.nativeLanguage = cursor.getString(cursor
							.getColumnIndex(key_native_language));
					recentcall.foreignLanguage = cursor.getString(cursor
							.getColumnIndex(key_foreign_Language));
					RecentCallList.add(recentcall);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();

		} catch (Exception e) {
			// Any error is printed and the rows read so far are returned, so a failure yields a
			// partial or empty list rather than an exception.
			e.printStackTrace();
		}
		return RecentCallList;
	}

	public void DeleteByID(String id) {
		SQLiteDatabase db = this.getWritableDatabase();

		// "" + id turns a null id into the text "null", which matches no row.
		db.delete(TABLE_RECENTCALL, key_id + " = ?", new String[] { "" + id });
		db.close();
	}

	public void DeleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();

		// A null where clause clears the whole call history but keeps the table.
		db.delete(TABLE_RECENTCALL, null, null);
		db.close();
	}

}
