/*
 * Checks in the background whether the server's API data is newer than the stored version, or was
 * fetched for a different device language. If either is true, it refreshes the language list and
 * clears the stored access numbers. doInBackground touches the language table, fetches and parses
 * the server version, and requests registration details only when an update is due. It then writes
 * the languages, version and locale into LanguageHandler and GlobalData. onPostExecute passes the
 * parsed response to the callback.
 */
package com.albeto.lexifone.asyncTasks;

import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.classes.RegistrationData;
import com.albeto.lexifone.db.AccessNumberHandler;
import com.albeto.lexifone.db.LanguageHandler;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;
import com.albeto.lexifone.utils.ObjectParser;
import com.albeto.lexifone.utils.Soap;

import java.util.ArrayList;
import java.util.Locale;

public class ApiVersionAsyncTask extends AppAsyncTask {

	public static class ApiVersionResponse {
		public float version;
		public String status;
		public String err_lx;
		public String message;

		/**
		 * Becomes true only after a refresh stored a non-empty language list; stays false when no
		 * update was due or no languages came back.
		 */
		public boolean api_updated = false;
	}

	ObjectParser mObjectParser = ObjectParser.getInstance();
	ArrayList<LanguageWithFlag> mLanguages;
	Callback mCallback;
	GlobalData mGlobalData = GlobalData.getInstance();
	private ApiVersionResponse mApiVersionResponse;

	public ApiVersionAsyncTask(Callback callback) {
		mCallback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			initDataInDB();
			String resp = Soap.getApiDadaVersion();
			Log.d(TAG, resp);
			mApiVersionResponse = mObjectParser.parseGetApiVersionResponse(resp);
			// Refreshes when the stored version is lower, e.g. stored 1.0 against server 1.2. It
			// also refreshes when the stored locale differs from the current default language,
			// such as "en" against "de".
			if (GlobalData.getInstance().getApiVersion() < mApiVersionResponse.version 
					|| !mGlobalData.getApiLocale().equals(Locale.getDefault().getLanguage()) ) {
				// need to update version
				Log.d(TAG, "need to update version");
				resp = Soap.apiRegistrationDetail();
				RegistrationData regData = mObjectParser.parseRegistrationDataResponse(resp);
				// With an empty list, version and locale stay unchanged, so the next run checks
				// again.
				if (!regData.getLanguages().isEmpty()) {
					mLanguages = regData.getLanguages();
					LanguageHandler.getInstance().add(mLanguages);

					// store version in global config
					GlobalData.getInstance().setApiVersion(mApiVersionResponse.version);
					GlobalData.getInstance().setApiLocale(GlobalData.getDeviceLanguage());
					
					AccessNumberHandler accnum_handler = new AccessNumberHandler(mGlobalData.getContext());
					// Stored access numbers are removed together with the version change.
					accnum_handler.DeleteAll();

					mApiVersionResponse.api_updated = true;
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		// Any exception is only printed, so the callback may receive null, or a response with
		// api_updated still false.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mCallback != null) {
			// The second argument is always 0 from this task.
			mCallback.onComplete(mApiVersionResponse, 0);
		}
	}

	private void initDataInDB() {
		LanguageHandler.getInstance().getLanguages();
	}

}
