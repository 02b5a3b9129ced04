/*
 * Stores and reads access-number rows in the AccessNumber table that DatabaseHandler creates. Each
 * method opens the database, runs one insert, query or delete, and closes it again, so no
 * connection is held between calls and they can come in any order. Rows come back in id order,
 * which is the order they were inserted.
 */
package com.albeto.lexifone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albeto.lexifone.classes.AccessNumber;

import java.util.ArrayList;
import java.util.List;

public class AccessNumberHandler extends DatabaseHandler {

	public static final String TABLE_ACCESS_NUMBER = "AccessNumber";

	public static final String key_id = "id";
	public static final String key_city_code = "city_code";
	public static final String key_number = "number";
	public static final String key_type = "type";
	public static final String key_locale = "locale";
	public static final String key_language = "language";
	public static final String key_iso = "iso";

	public AccessNumberHandler(Context context) {
		super(context);
	}

	/**
	 * Synchronized, so two threads adding at once do not interleave on this handler. Any error,
	 * such as the database failing to open, is printed and dropped, so the caller gets no sign
	 * that the row was not stored.
	 */
	public synchronized void addAccessNumber(AccessNumber accNumber) {

		try {

			SQLiteDatabase db = this.getWritableDatabase();

			// id is left out, so SQLite's INTEGER PRIMARY KEY assigns the next row id and whatever
			// accNumber.id holds is ignored.
			ContentValues values = new ContentValues();
			values.put(key_city_code, accNumber.city_code);
			values.put(key_number, accNumber.number);
			values.put(key_type, accNumber.type);
			values.put(key_locale, accNumber.locale);
			values.put(key_language, accNumber.language);
			values.put(key_iso, accNumber.iso);

			// Inserting Row
			db.insert(TABLE_ACCESS_NUMBER, null, values);
			db.close(); // Closing database connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<AccessNumber> getAllAccessNumber() {
		List<AccessNumber> NumberList = new ArrayList<AccessNumber>();
		String selectQuery = "SELECT  * FROM " + TABLE_ACCESS_NUMBER + " ORDER BY "
				+ key_id;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {

			do {
				AccessNumber accNumber = new AccessNumber();
				// The integer id is read as text, so a row id of 7 comes back as "7", the form
				// DeleteByID takes.
				accNumber.id = cursor
						.getString(cursor.getColumnIndex(key_id));
				accNumber.city_code = cursor.getString(cursor
						.getColumnIndex(key_city_code));
				accNumber.number = cursor.getString(cursor
						.getColumnIndex(key_number));
				accNumber.type = cursor.getString(cursor
						.getColumnIndex(key_type));
				accNumber.locale = cursor.getString(cursor
						.getColumnIndex(key_locale));
				accNumber.language = cursor.getString(cursor
						.getColumnIndex(key_language));
				accNumber.iso = cursor.getString(cursor
						.getColumnIndex(key_iso));
				NumberList.add(accNumber);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return NumberList;
	}

	public void DeleteByID(String id) {
		SQLiteDatabase db = this.getWritableDatabase();

		// "" + id turns a null id into the text "null", which matches no row.
		db.delete(TABLE_ACCESS_NUMBER, key_id + " = ?", new String[] { "" + id });
		db.close();
	}

	public void DeleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();

		// A null where clause deletes every row but keeps the table itself.
		db.delete(TABLE_ACCESS_NUMBER, null, null);
		db.close();
	}

}
