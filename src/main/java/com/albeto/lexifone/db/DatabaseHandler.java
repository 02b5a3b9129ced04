/*
 * Owns the SQLite file and the schema for all four tables. Each table handler subclasses it and
 * reuses its open, create and upgrade logic. Because every subclass uses the same name and
 * version, whichever handler opens the file first triggers onCreate or onUpgrade for all the
 * tables. Column names here are literals and must match the key constants in the subclasses.
 */
package com.albeto.lexifone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This is a main class for providing SqilLite database class. Different classes
 * are managed for separate table
 * 
 */

public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Lexifone_Database";
	private static final int DATABASE_VERSION = 3;

	/**
	 * getClass() returns the runtime class, so a LanguageHandler logs under its own full class
	 * name.
	 */
	protected String TAG = this.getClass().getName();

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String CREATE_CONTECT_TABLE = "CREATE TABLE "
				+ "Contact"
				+ "("
				+ "id"
				+ " INTEGER PRIMARY KEY,"
				+ "name" + " TEXT," + "number" + " TEXT," + "native_lang" + " TEXT," + "foreign_lang" + " TEXT" + ")";
		db.execSQL(CREATE_CONTECT_TABLE);
		
		String CREATE_AccessNumber_TABLE = "CREATE TABLE "
				+ "AccessNumber"
				+ "("
				+ "id"
				+ " INTEGER PRIMARY KEY,"
				+ "city_code" + " TEXT," + "number" + " TEXT," + "type" + " TEXT," + "locale" + " TEXT," + "language" + " TEXT," + "iso" + " TEXT" + ")";
		db.execSQL(CREATE_AccessNumber_TABLE);
		
		// These are separate methods so that onUpgrade and LanguageHandler can build these tables
		// on their own.
		createRecentsCallTable(db);
		
		createLanguagesTable(db);
		
		
	}
	
	protected void createLanguagesTable(SQLiteDatabase db){
		String CREATE_LANGUAGES_TABLE = "CREATE TABLE "
				+ "Languages"
				+ "("
				+ "key_id"
				+ " INTEGER PRIMARY KEY,"
				+ "name" + " TEXT,"
				+ "code"+" TEXT,"
				+ "check_status"+" INTEGER," 
				+ "status" + " INTEGER," + "flag_iso" + " TEXT" + ")";
		db.execSQL(CREATE_LANGUAGES_TABLE);
	}
	
	protected void createRecentsCallTable(SQLiteDatabase db){
		String CREATE_RECENTCALL_TABLE = "CREATE TABLE "
				+ "RecentCalls"
				+ "("
				+ "rc_id"
				+ " INTEGER PRIMARY KEY,"
				+ "callvia" + " TEXT,"
				+ "contact_number" + " TEXT,"
				+ "call_date" + " TEXT," 
				+ "call_type" + " TEXT," 
				+ "nativeLanguage" + " TEXT," 
				+ "foreignLanguage" + " TEXT," 
				+ "calling_number" + " TEXT" 
				+ ")";
		db.execSQL(CREATE_RECENTCALL_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// On the way to version 3 only RecentCalls is dropped and rebuilt, so its rows are
			// lost while contacts, access numbers and languages stay. Any other target version
			// drops all four tables and rebuilds them empty.
			if (newVersion == 3){
				String DROP_TABLE = "DROP TABLE RecentCalls";
				db.execSQL(DROP_TABLE);
				createRecentsCallTable(db);
			} else {
			String DROP_TABLE = "DROP TABLE Contact";
			db.execSQL(DROP_TABLE);
			DROP_TABLE = "DROP TABLE AccessNumber";
			db.execSQL(DROP_TABLE);
			DROP_TABLE = "DROP TABLE RecentCalls";
			db.execSQL(DROP_TABLE);
			DROP_TABLE = "DROP TABLE Languages";
			db.execSQL(DROP_TABLE);
			onCreate(db);
			}
		} catch (Exception e) {
			// An error stops the branch at the failing statement and is only printed; it does not
			// reach the caller.
			e.printStackTrace();
		}
	}
}
