/*
 * Base_Activity sets up, in onCreate, the state its subclasses read: default preferences, one
 * non-cancelable progress dialog, the contact table's handler with two contact lists and an
 * adapter over the first, and the parallel language lists. Subclasses must load their layouts
 * through setContentView(int), which wires the header's iv_menu to a dialog that opens one of four
 * screens with request 100. Both inner tasks share the progress dialog and prefs.
 * ProfileDetailTask turns the stored credentials into a profile request, saves what it needs and
 * opens Main_Activity. getAllContactTask copies in the device contacts that the table lacks and
 * then refreshes the adapter on the main thread.
 */
package com.albeto.lexifone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.GsonBuilder;
import com.albeto.lexifone.adapters.ContactAdapter;
import com.albeto.lexifone.classes.Contact;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.classes.Profile_View;
import com.albeto.lexifone.db.ContactHandler;
import com.albeto.lexifone.db.LanguageHandler;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;
import com.albeto.lexifone.utils.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every screen shares: the preferences, the progress dialog, the header's back and menu
 * controls, the contacts of the contact dialog and the tasks that end a login.
 */
public class Base_Activity extends Activity {

	/**
	 * Holds the runtime class name, so each subclass logs under its own name.
	 */
	protected String TAG = getClass().getName();
	/**
	 * Assigned in onCreate. moveToLogin clears every key in it.
	 */
	protected SharedPreferences prefs;
	/**
	 * Shared by both tasks: each shows it in onPreExecute and dismisses it in onPostExecute.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * srch_contacts is replaced by a fresh copy of contacts after each import, so later changes to
	 * one list leave the other as it is.
	 */
	protected ArrayList<Contact> contacts, srch_contacts;
	/**
	 * The adapter is bound to this contacts list object. The list must be refilled in place, never
	 * reassigned, or the adapter keeps showing the old one.
	 */
	protected ContactAdapter contactAdapter;
	protected ContactHandler contact_handler;

	// parallel lists: the spinners' prompt row, then every language
	protected ArrayList<String> Language_name, Language_code;

	/**
	 * Returns true for every touch, so a view given this listener consumes its touches and nothing
	 * further handles them.
	 */
	protected View.OnTouchListener mDoNothingOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every screen's create, so GlobalData's context-based methods work whichever
		// screen starts first.
		GlobalData.getInstance().setContext(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.txt_please_wait));
		// Back cannot close the dialog; it stays up until a task dismisses it.
		progressDialog.setCancelable(false);

		contact_handler = new ContactHandler(this);
		contacts = new ArrayList<Contact>();
		srch_contacts = new ArrayList<Contact>();
		contactAdapter = new ContactAdapter(this, contacts);

		Language_name = new ArrayList<String>();
		Language_code = new ArrayList<String>();
		// Index 0 is an empty row in both lists, so spinner position i maps to
		// Language_code.get(i). With two languages A and B, the codes are "", codeA, codeB, and
		// position 2 gives codeB.
		Language_name.add("");
		Language_code.add("");
		for (LanguageWithFlag lang : LanguageHandler.getInstance().getLanguages()) {
			Language_name.add(lang.name);
			Language_code.add(lang.code);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Any layout passed here must contain iv_menu, or the lookup returns null and this call
		// throws.
		findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
	}

	private void showMenu() {
		// Row which of R.array.menu_items opens screens[which], so the array and this list must
		// keep the same order and length.
		final Class<?>[] screens = { Profile_Activity.class, Settings_Activity.class,
				BuyCredit_Activity.class, CallHistory_option_Activity.class };
		new AlertDialog.Builder(this).setItems(R.array.menu_items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// request 100: on return the main screen rereads the languages and refreshes the balance
				startActivityForResult(new Intent(Base_Activity.this, screens[which]), 100);
			}
		}).show();
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Has the one-View signature of a click handler; it only closes the screen.
	 */
	public void backscreen(View v) {
		finish();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so it hides the keyboard whichever view has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput toggles, so calling it while the keyboard is already up hides it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/** Forgets the login, as a logout does, and opens the login screen. */
	public void moveToLogin() {
		// Removes every default preference, credentials and languages included. GlobalData's own
		// store loses only the two custom access numbers.
		prefs.edit().clear().commit();
		GlobalData.getInstance().clearUserData();
		Intent intent = new Intent(this, Login_Activity.class);
		// With CLEAR_TOP, screens above an existing login screen are finished. finish() then ends
		// this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/** The e-mail of the device's account, or "" when it has none. */
	public String getIdFromDevice() {
		// Returns the first account name that Patterns.EMAIL_ADDRESS accepts, in the order
		// AccountManager lists the accounts.
		for (Account account : AccountManager.get(this).getAccounts()) {
			if (GlobalData.isEmailValid(account.name)) {
				return account.name;
			}
		}
		return "";
	}

	private void showMessage(String message, DialogInterface.OnClickListener onOk) {
		// With a null onOk, OK only closes the dialog.
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(getResources().getString(R.string.btn_ok), onOk).show();
	}

	/**
	 * Ends a login: reads the profile, keeps the user name and the languages of the phone logged
	 * in with, then opens the main screen.
	 */
	public class ProfileDetailTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute, which runs after it on the main
		 * thread.
		 */
		private Boolean error = false;
		private String message;
		/**
		 * Each task has its own instance. getMessage and islogout report on the last isError call.
		 */
		ErrorMgmt errMgmt = new ErrorMgmt();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A missing e-mail or password is sent as "".
				Profile_View pv = new Profile_View(prefs.getString(GlobalData.PREFS_email, ""),
						prefs.getString(GlobalData.PREFS_password, ""));
				String data = new GsonBuilder().create().toJson(pv, Profile_View.class);
				// The result is handled as the reply: either plain JSON, or an encoded body that
				// decodeApiResStr turns into JSON.
				String crypt_resp = EncodeDecodeApi.encodeApiSentStr(EncodeDecodeApi.encodeApiFieldStr(data));
				try {
					// plain JSON is an error reply
					new JSONObject(crypt_resp);
					// A reply that parses as plain JSON is only checked for errors; no profile is
					// stored on this path.
					error = errMgmt.isError(crypt_resp);
				} catch (JSONException e) {
					String resp = EncodeDecodeApi.decodeApiResStr(crypt_resp);
					error = errMgmt.isError(resp);
					if (!error) {
						storeProfile(new JSONObject(resp));
					}
				}
				message = errMgmt.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
				error = true;
				message = getString(R.string.server_comunication_error);
			}
			return null;
		}

		private void storeProfile(JSONObject profile) throws JSONException {
			SharedPreferences.Editor editor = prefs.edit();
			// getString throws when "user" is absent, which lands in the outer catch.
			editor.putString(GlobalData.PREFS_username, profile.getString("user"));

			LanguageHandler languages = LanguageHandler.getInstance();
			languages.getLanguages();
			// Each entry's "telephone" is compared as an exact string. With no match the language
			// preferences stay unchanged; with several matches the last one wins.
			String phone_number = prefs.getString(GlobalData.PREFS_phone_number, "");
			JSONArray telephones = profile.getJSONArray("telephone");
			for (int i = 0; i < telephones.length(); i++) {
				JSONObject telephone = telephones.getJSONObject(i);
				if (telephone.getString("telephone").equals(phone_number)) {
					LanguageWithFlag nativeLang = languages.getByCode(telephone.getString("native_language"));
					LanguageWithFlag foreignLang = languages.getByCode(telephone.getString("foreign_language"));
					editor.putString(GlobalData.PREFS_MyLanguage, nativeLang.name);
					// The ID is the language's position in the native list, or -1 if it is not
					// there. A language third in that list stores 2.
					editor.putInt(GlobalData.PREFS_MyLanguageID, languages.getNativeLanguages().indexOf(nativeLang));
					editor.putString(GlobalData.PREFS_SndLanguage, foreignLang.name);
					editor.putInt(GlobalData.PREFS_SndLanguageID, languages.getForeignLanguages().indexOf(foreignLang));
				}
			}
			// Written only when the key is absent, so an existing value, true or false, is kept.
			if (!prefs.contains(GlobalData.PREFS_FirstLaunch)) {
				editor.putBoolean(GlobalData.PREFS_FirstLaunch, true);
			}
			// One commit writes the user name, languages and first-launch flag together.
			editor.commit();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On success the main screen replaces this one. A logout error sends the user to login
			// after OK; any other error only shows its message.
			if (!error) {
				startActivity(new Intent(Base_Activity.this, Main_Activity.class));
				finish();
			} else if (errMgmt.islogout()) {
				showMessage(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						moveToLogin();
					}
				});
			} else {
				showMessage(message, null);
			}
		}
	}

	/**
	 * Imports the phone's contacts that the contact table lacks, each with the user's two
	 * languages, then reloads the contact lists.
	 */
	public class getAllContactTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Keyed by phone number, as the lookups below use it.
			HashMap<String, Contact> known = contact_handler.getAllContactInHashMap();
			// A contact with several numbers gives one row per number.
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			// With a null cursor nothing is imported, but onPostExecute still reloads the lists.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Contact contact = new Contact();
					contact.name = cursor.getString(0);
					contact.number = cursor.getString(1);
					// Numbers match only as identical strings, so a number written differently
					// counts as new. The put below keeps a number repeated in this query from
					// being added twice.
					if (!known.containsKey(contact.number)) {
						// When no language is saved, "" is stored.
						contact.native_lang = prefs.getString(GlobalData.PREFS_MyLanguage, "");
						contact.foreign_lang = prefs.getString(GlobalData.PREFS_SndLanguage, "");
						contact_handler.addContact(contact);
						known.put(contact.number, contact);
					}
				}
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Refilled in place and notified on the main thread, so the adapter shows the table's
			// current contents.
			contacts.clear();
			contacts.addAll(contact_handler.getAllContact());
			srch_contacts = new ArrayList<Contact>(contacts);
			contactAdapter.notifyDataSetChanged();
		}
	}
}
