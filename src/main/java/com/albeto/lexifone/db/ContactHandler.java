/*
 * Keeps saved contacts, each with a name, number, native language and foreign language, in the
 * Contact table. Rows are added, read back sorted by name as a list or as a map keyed by number,
 * updated by id, or deleted. Every method opens its own connection and closes it before returning,
 * so calls share no state.
 */
package com.albeto.lexifone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albeto.lexifone.classes.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactHandler extends DatabaseHandler {

	public static final String TABLE_CONTECT = "Contact";

	public static final String key_id = "id";
	public static final String key_name = "name";
	public static final String key_number = "number";
	public static final String key_native_lang = "native_lang";
	public static final String key_foreign_lang = "foreign_lang";

	public ContactHandler(Context context) {
		super(context);
	}

	/**
	 * The id column is filled by SQLite. Unlike AccessNumberHandler, errors here are not caught
	 * and reach the caller.
	 */
	public void addContact(Contact contact) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(key_name, contact.name);
		values.put(key_number, contact.number);
		values.put(key_native_lang, contact.native_lang);
		values.put(key_foreign_lang, contact.foreign_lang);
		// Inserting Row
		db.insert(TABLE_CONTECT, null, values);
		  db.close(); // Closing database connection
	}

	public List<Contact> getAllContact() {
		List<Contact> DataList = new ArrayList<Contact>();
		// Sorting by name uses SQLite's default binary collation, so upper-case names come first:
		// "Zoe" sorts before "adam".
		String selectQuery = "SELECT  * FROM " + TABLE_CONTECT + " ORDER BY "
				+ key_name;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Contact contact = new Contact();
				contact.id = cursor.getString(cursor.getColumnIndex(key_id));
				contact.name = cursor.getString(cursor.getColumnIndex(key_name));
				contact.number = cursor.getString(cursor
						.getColumnIndex(key_number));
				contact.native_lang = cursor.getString(cursor
						.getColumnIndex(key_native_lang));
				contact.foreign_lang = cursor.getString(cursor
						.getColumnIndex(key_foreign_lang));
				DataList.add(contact);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return DataList;
	}
	
	/**
	 * Reads the same rows as getAllContact but keys them by number. Rows arrive in name order, so
	 * when two contacts share a number, the one whose name sorts later overwrites the earlier. For
	 * example, "Ann" and "Bob" on the same number leave only Bob in the map. A null number is a
	 * valid HashMap key.
	 */
	public HashMap<String,Contact> getAllContactInHashMap() {
		HashMap<String, Contact> hMapcontactslist = new HashMap<String, Contact>();
		String selectQuery = "SELECT  * FROM " + TABLE_CONTECT + " ORDER BY "
				+ key_name;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Contact contact = new Contact();
				contact.id = cursor.getString(cursor.getColumnIndex(key_id));
				contact.name = cursor.getString(cursor.getColumnIndex(key_name));
				contact.number = cursor.getString(cursor
						.getColumnIndex(key_number));
				contact.native_lang = cursor.getString(cursor
						.getColumnIndex(key_native_lang));
				contact.foreign_lang = cursor.getString(cursor
						.getColumnIndex(key_foreign_lang));
				hMapcontactslist.put(contact.number,contact);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return hMapcontactslist;
	}

	public void DeleteByID(String id) {
		SQLiteDatabase db = this.getWritableDatabase();

		// "" + id turns a null id into the text "null", which matches no row.
		db.delete(TABLE_CONTECT, key_id + " = ?", new String[] { "" + id });
		db.close();
	}

	public void DeleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_CONTECT, null, null);
		db.close();
	}

	/**
	 * The id picks the row, so a null or empty id throws before the database is opened. Every
	 * column except id is overwritten, so null fields in con clear the stored values.
	 */
	public void UpdateByID(Contact con) throws Exception {
		
		if (con.id == null || con.id.length() == 0) {
			throw new Exception("Error saving contact - incomplete details:\n" + con.toString());
		}else{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(key_name, con.name);
			cv.put(key_number, con.number);
			cv.put(key_native_lang, con.native_lang);
			cv.put(key_foreign_lang, con.foreign_lang);
			// The count of updated rows is not checked, so an id with no matching row changes
			// nothing and raises nothing.
			db.update(TABLE_CONTECT, cv, key_id + " = ?", new String[] { con.id });
			db.close(); // Closing database connection
		}
	}
}
