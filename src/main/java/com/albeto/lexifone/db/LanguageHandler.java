/*
 * Caches the supported languages in memory, backed by the Languages table, and splits them into
 * native and foreign lists by status. getLanguages loads the table once and, if it is empty, seeds
 * it from an asset file, or from a built-in list when the file yields nothing. add replaces the
 * table and the cache together and rebuilds the native and foreign lists from them. Public methods
 * are synchronized on the one shared instance, so cache reads and rebuilds do not overlap.
 */
package com.albeto.lexifone.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.albeto.lexifone.R;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.classes.RegistrationData;
import com.albeto.lexifone.utils.FileTools;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;
import com.albeto.lexifone.utils.ObjectParser;

import java.util.ArrayList;

public class LanguageHandler extends DatabaseHandler {
	
	/**
	 * Created lazily. The constructor is private, so getInstance is the only way to obtain a
	 * handler.
	 */
	private static LanguageHandler mInstance ;

	public static final String TABLE_LANGUAGES = "Languages";
	public static final String key_id = "key_id";
	public static final String name = "name";
	public static final String code = "code";
	public static final String check_status= "check_status";
	public static final String status= "status";
	public static final String flag_iso= "flag_iso";
	
	private ArrayList<LanguageWithFlag> mLanguages;
	private ArrayList<LanguageWithFlag> mNativeLanguages;
	private ArrayList<LanguageWithFlag> mForeignLanguages;

	private LanguageHandler(Context context) {
		super(context);
	}
	
	public static LanguageHandler getInstance(){
		if (mInstance == null){
			// Built once with the context GlobalData supplies; later calls return the same object.
			mInstance = new LanguageHandler(GlobalData.getInstance().getContext());
		}
		return mInstance;
	}
	
	public synchronized ArrayList<LanguageWithFlag> getLanguages(){
		// The table is read only on the first call. After that the cache is returned without
		// touching the database, so rows written by other means are not seen.
		if (mLanguages == null){
			mLanguages = getLanguagesFromDB();
			// An empty table means nothing has been seeded yet. createLanguages fills both the
			// table and the cache through add, so mLanguages then holds the seeded list.
			if (mLanguages.size() == 0){
				createLanguages();
			}
		}
		return mLanguages;
	}
	
	public synchronized ArrayList<LanguageWithFlag> getNativeLanguages(){
		if (mNativeLanguages == null){
			initNativeAndForeignLanguages();
		}
		return mNativeLanguages;
	}
	
	public synchronized ArrayList<LanguageWithFlag> getForeignLanguages(){
		if (mForeignLanguages == null){
			initNativeAndForeignLanguages();
		}
		return mForeignLanguages;
	}
	
	/**
	 * Status 1 puts a language in both lists, 2 in native only and 3 in foreign only; any other
	 * status leaves it out of both. Existing lists are cleared and reused, so callers holding them
	 * see the new contents.
	 */
	private synchronized void initNativeAndForeignLanguages(){
		// getLanguages is called rather than reading mLanguages directly, so the cache is loaded
		// first. The lock is reentrant, so calling it while already holding this lock does not
		// block.
		ArrayList<LanguageWithFlag> all = getLanguages();
		if (mNativeLanguages == null){
			mNativeLanguages = new ArrayList<LanguageWithFlag>(mLanguages.size());
		} else {
			mNativeLanguages.clear();
		}
		if (mForeignLanguages == null){
			mForeignLanguages = new ArrayList<LanguageWithFlag>(mLanguages.size());
		} else {
			mForeignLanguages.clear();
		}
		for (LanguageWithFlag lang : all){
			if (lang.status == 1){
				// native and foreign
				mNativeLanguages.add(lang);
				mForeignLanguages.add(lang);
			} else if (lang.status == 2 ){
				// native only
				mNativeLanguages.add(lang);
			} else if (lang.status == 3){
				// foreign only
				mForeignLanguages.add(lang);
			}
		}
	}
	
	
	private void createLanguages(){
		ArrayList<LanguageWithFlag> langs = null;
		try {
			String regDataStr =  FileTools.readFromAssets(GlobalData.getInstance().getContext(), "3rtts7rgdat.txt");
			RegistrationData regData = ObjectParser.getInstance().parseRegistrationDataResponse(regDataStr);
			// The asset is used only when it parses and yields at least one language. A parse
			// failure or an empty list leaves langs null.
			if (!regData.getLanguages().isEmpty()) {
				langs = regData.getLanguages();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// langs is also null here when the parsed list was empty.
		if (langs == null) { // fail to get from file
			langs = manuallyCreateData();
		}
		Log.i(TAG, "Initial DB created");
		add(langs);
	}
	
	
	private ArrayList<LanguageWithFlag> manuallyCreateData(){
		Log.e(TAG, "Languages faild to read, creating them manually");
		Resources res = GlobalData.getInstance().getContext().getResources();
		ArrayList<LanguageWithFlag> langs = new ArrayList<LanguageWithFlag>();

		// ids count up from 0 in list order, 0 for en-us up to 13 for he-il. They become key_id
		// and reads sort by key_id, so the list comes back in this order.
		int id = 0;
		LanguageWithFlag l = new LanguageWithFlag();
		l.name = res.getString(R.string.en_us);
		l.flag_iso = "us";
		l.code = "en-us";
		l.id = id++;
		langs.add(l);

		l = new LanguageWithFlag();
		l.name = res.getString(R.string.en_gb);
		l.flag_iso = "gb";
		l.code = "en-gb";
		l.id = id++;
		langs.add(l);

		l = new LanguageWithFlag();
		l.name = res.getString(R.string.en_au);
		l.flag_iso = "au";
		l.code = "en-au";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.es_es);
		l.flag_iso = "es";
		l.code = "es-es";
		l.id = id++;
		langs.add(l);

		l = new LanguageWithFlag();
		l.name = res.getString(R.string.es_mx);
		l.flag_iso = "mx";
		l.code = "es-mx";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.de_de);
		l.flag_iso = "de";
		l.code = "de-de";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.it_it);
		l.flag_iso = "it";
		l.code = "it-it";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.fr_fr);
		l.flag_iso = "fr";
		l.code = "fr-fr";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.fr_ca);
		l.flag_iso = "ca";
		l.code = "fr-ca";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.pt_pt);
		l.flag_iso = "pt";
		l.code = "pt-pt";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.pt_br);
		l.flag_iso = "br";
		l.code = "pt-br";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.zh_cn);
		l.flag_iso = "cn";
		l.code = "zh-cn";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.ru_ru);
		l.flag_iso = "ru";
		l.code = "ru-ru";
		l.id = id++;
		langs.add(l);


		l = new LanguageWithFlag();
		l.name = res.getString(R.string.he_il);
		l.flag_iso = "il";
		l.code = "he-il";
		l.id = id++;
		langs.add(l);

		return langs;
	
	}
	
	/**
	 * Add new list of languages to the DB
	 * @param languages
	 */
	public synchronized void add(final ArrayList<LanguageWithFlag> languages) {
		// A null or empty list returns before anything is deleted, so the stored languages stay as
		// they were.
		if (languages == null || languages.isEmpty()){
			return;
		}
		// This runs before getWritableDatabase because deleteTable opens and closes its own
		// connection.
		deleteTable();
		SQLiteDatabase db = this.getWritableDatabase();
		for (LanguageWithFlag lang : languages){
			ContentValues values = new ContentValues();
			values.put(name, lang.name);
			values.put(code, lang.code);
			// The caller's id becomes the primary key, so ids must be unique across the list.
			values.put(key_id, lang.id);
			values.put(check_status, lang.check_status);
			values.put(status, lang.status);
			values.put(flag_iso, lang.flag_iso);
			db.insert(TABLE_LANGUAGES, null, values);
		}
		db.close();
		// The caller's list object itself becomes the cache, so later changes to it show up in
		// getLanguages.
		mLanguages = languages;
		initNativeAndForeignLanguages();
	}

	private ArrayList<LanguageWithFlag> getLanguagesFromDB() {
		ArrayList<LanguageWithFlag> res = new ArrayList<LanguageWithFlag>();
		String selectQuery = "SELECT  * FROM " + TABLE_LANGUAGES + " ORDER BY " + key_id + " ASC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
		} catch (SQLiteException e) { // table do not exists. Create it!
			createLanguagesTable(db);
			cursor = db.rawQuery(selectQuery, null);
		}

		if (cursor.moveToFirst()) {
			do {
				LanguageWithFlag lang = new LanguageWithFlag();
				lang.id = (cursor.getInt(cursor.getColumnIndex(key_id)));
				lang.name = (cursor.getString(cursor.getColumnIndex(name)));
				lang.code = cursor.getString(cursor.getColumnIndex(code));
				lang.check_status  = cursor.getInt(cursor.getColumnIndex(check_status));
				lang.status = cursor.getInt(cursor.getColumnIndex(status));
				lang.flag_iso = cursor.getString(cursor.getColumnIndex(flag_iso));
				
				res.add(lang);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return res;
	}
	
	private void deleteTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_LANGUAGES, null, null);
		db.close();
	}

	/**
	 * Searches mLanguages, which only getLanguages or add sets, so one of them must have run
	 * first. Returns the first match, or null when none matches.
	 */
	public synchronized LanguageWithFlag getByName(String lang) {
		for (LanguageWithFlag l : mLanguages){
			if (l.name.equals(lang)){
				return l;
			}
		}
		return null;
	}
	public synchronized LanguageWithFlag getByCode(String lang) {
		for (LanguageWithFlag l : mLanguages){
			if (l.code.equals(lang)){
				return l;
			}
		}
		return null;
	}

	
	
}
