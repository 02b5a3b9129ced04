/*
 * GlobalData holds preference key names, a shared date format and static helpers, plus one lazily
 * made instance that keeps the application context. setContext must run before any instance
 * method, since the server URL, app version and store accessors all read mContext.
 * Base_Activity.onCreate calls it on every screen. The instance's getters and setters use a
 * private preferences file of their own, so clearing the default preferences keeps the API
 * version, locale and access number. clearUserData is the only method here that removes keys from
 * that file.
 */
package com.albeto.lexifone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.albeto.lexifone.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide data: the preference keys, the server's address and the values kept across starts.
 */
public class GlobalData {

	/**
	 * These are key names in the default preferences. Renaming one orphans the values saved under
	 * the old name.
	 */
	public static final String PREFS_login = "login";
	public static final String PREFS_email = "email";
	public static final String PREFS_password = "password";
	public static final String PREFS_phone_number = "phone_number";
	public static final String PREFS_username = "username";
	public static final String PREFS_GetCountryCode_resp = "GetCountryCode_resp";
	public static final String PREFS_FirstLaunch = "FirstLaunch";
	public static final String PREFS_FirstLogin = "FirstLogin";
	public static final String PREFS_MyLanguage = "MyLanguage";
	public static final String PREFS_MyLanguageID = "MyLanguageID";
	public static final String PREFS_SndLanguage = "SndLanguage";
	public static final String PREFS_SndLanguageID = "SndLanguageID";
	public static final String PREFS_TransAccessNumber = "TransAccessNumber";
	public static final String PREFS_NonTransAccessNumber = "NonTransAccessNumber";
	public static final String PREFS_ShowAgainInstruct = "ShowAgainInstruct";
	public static final String PREFS_SMS_Sent = "SMS_Sent";
	public static final String PREFS_ValidConfirmTime = "ValidConfirmTime";
	public static final String PREFS_ZoneName = "ZoneName";
	public static final String PREFS_ZoneId = "ZoneId";

	public static final String FONT_HINDI = "fonts/hindi.ttf";

	/**
	 * Gives 24-hour stamps such as "2020-03-04 15:30:00", with ASCII digits whatever the device
	 * locale.
	 */
	public static final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	// the app's own store, apart from the user's preferences that logout clears
	private static final String STORE = "global_data";
	private static final String KEY_API_VERSION = "api_version";
	private static final String KEY_API_LOCALE = "api_locale";
	private static final String KEY_ACCESS_NUMBER = "access_number";
	private static final String KEY_CUSTOM_TRANS = "custom_trans_access_number";
	private static final String KEY_CUSTOM_NON_TRANS = "custom_non_trans_access_number";

	private static GlobalData mInstance;

	private Context mContext;
	private Handler mHandler;

	private GlobalData() {
	}

	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized GlobalData getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalData();
		}
		return mInstance;
	}

	public void setContext(Context context) {
		// Keeps the application context, so the singleton holds no reference to a finished screen.
		mContext = context.getApplicationContext();
	}

	public Context getContext() {
		return mContext;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns false when no network is active, because then getActiveNetworkInfo returns null.
		return ni != null && ni.isConnected();
	}

	public static boolean isEmailValid(String email) {
		// A null address returns false instead of throwing.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getCurrentTimeStamp() {
		return sdfDate.format(new Date());
	}

	public static String getDeviceLanguage() {
		// Gives the locale's language code, such as "fr".
		return Locale.getDefault().getLanguage();
	}

	/** A call's duration as hours, minutes and seconds, e.g. 3725 gives "01:02:05". */
	public static String getFormattedTime(int seconds) {
		// Hours are not capped: 360000 seconds gives "100:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public String getHttpsURL() {
		return mContext.getString(R.string.server_url);
	}

	public String getAppVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure to read the package info yields "".
			return "";
		}
	}

	public Handler getHandler() {
		if (mHandler == null) {
			// Bound to the main looper, so work posted from any thread runs on the UI thread.
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	private SharedPreferences store() {
		return mContext.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	public float getApiVersion() {
		// Returns 0 until a version has been saved.
		return store().getFloat(KEY_API_VERSION, 0);
	}

	public void setApiVersion(float version) {
		store().edit().putFloat(KEY_API_VERSION, version).commit();
	}

	public String getApiLocale() {
		return store().getString(KEY_API_LOCALE, "");
	}

	public void setApiLocale(String locale) {
		// A null locale is stored as "", so the getter returns "" both when unset and after a
		// null.
		store().edit().putString(KEY_API_LOCALE, locale == null ? "" : locale).commit();
	}

	public String getAccessNumber() {
		return store().getString(KEY_ACCESS_NUMBER, "");
	}

	public void setAccessNumber(String accessNumber) {
		// A null number removes the key, so the getter then returns "".
		store().edit().putString(KEY_ACCESS_NUMBER, accessNumber).commit();
	}

	public String getCustomTransAccessNumber() {
		return store().getString(KEY_CUSTOM_TRANS, "");
	}

	public void setCustomTransAccessNumber(String number) {
		store().edit().putString(KEY_CUSTOM_TRANS, number).commit();
	}

	public String getCustomNonTransAccessNumber() {
		return store().getString(KEY_CUSTOM_NON_TRANS, "");
	}

	public void setCustomNonTransAccessNumber(String number) {
		store().edit().putString(KEY_CUSTOM_NON_TRANS, number).commit();
	}

	/** Forgets what belongs to the user who logs out: the custom access numbers. */
	public void clearUserData() {
		// Both removals go out in one commit; the API version, locale and main access number stay.
		store().edit().remove(KEY_CUSTOM_TRANS).remove(KEY_CUSTOM_NON_TRANS).commit();
	}
}
