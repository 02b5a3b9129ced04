/*
 * Parses server response strings into app objects. API-version JSON goes through a shared Gson
 * instance. The registration array is walked by hand into a RegistrationData of LanguageWithFlag
 * entries. Both methods catch parse failures and still return an object.
 */
package com.albeto.lexifone.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albeto.lexifone.asyncTasks.ApiVersionAsyncTask;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.classes.RegistrationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectParser {

	/**
	 * The one shared parser, built on the first getInstance call and reused after that.
	 */
	private static ObjectParser mInstance ;
	
	private Gson mGson;

	private ObjectParser() {
		GsonBuilder gsonb = new GsonBuilder();
		mGson = gsonb.create();
	}
	
	public static ObjectParser getInstance() {
		if (mInstance == null) {
			mInstance = new ObjectParser();
		}
		return mInstance;
	}

	public ApiVersionAsyncTask.ApiVersionResponse parseGetApiVersionResponse(String json) {

		ApiVersionAsyncTask.ApiVersionResponse res;
		try {
			res = mGson.fromJson(json, ApiVersionAsyncTask.ApiVersionResponse.class);
		} catch (Exception e) {
			// On any parse failure the caller gets a default-constructed response instead of an
			// exception.
			res = new ApiVersionAsyncTask.ApiVersionResponse();
		}
		return res;
	}

	public RegistrationData parseRegistrationDataResponse(String resp) {
		RegistrationData registrationData = new RegistrationData();
		ArrayList<LanguageWithFlag> languagesArr = registrationData
				.getLanguages();
		try {
			JSONArray aryJSONStrings;

			aryJSONStrings = new JSONArray(resp);
			for (int i = 0; i < aryJSONStrings.length(); i++) {
				JSONObject jObject = aryJSONStrings.getJSONObject(i);

				// isNull is true for a missing key as well as an explicit JSON null, so such
				// entries are skipped.
				if (jObject.isNull("language")) {
					continue;
				}
				LanguageWithFlag lang = new LanguageWithFlag();
				JSONObject jLangObject = jObject.getJSONObject("language");
				lang.id = jLangObject.getInt("language_id");
				lang.name = jLangObject.getString("language_name");
				lang.code = jLangObject.getString("language_code");
				lang.check_status = jLangObject.getInt("check_status");
				lang.status = jLangObject.getInt("status");
				// Lower-cased because the spinner row builds a drawable name from it, so "FR"
				// becomes "drawable/fr".
				lang.flag_iso = jLangObject.getString("ISO").toLowerCase();

				languagesArr.add(lang);

			}
		} catch (JSONException e) {
			// A bad entry stops the loop, but languages added before it stay in the returned
			// object.
			e.printStackTrace();
		}
		return registrationData;
	}

}
