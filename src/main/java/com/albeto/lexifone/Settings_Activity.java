/*
 * Lets the user choose a native language, a foreign language, a translate access number and a
 * non-translate access number, saving each choice to shared preferences as soon as it is picked.
 * Row 0 of every spinner is a prompt row, so picks at position 0 are ignored and language
 * positions are stored shifted down by one. When online, getAccessNumberTask reads access numbers
 * from AccessNumberHandler into display lists and parallel number lists, and its onPostExecute
 * fills all four spinners and restores saved choices; offline only the language spinners are
 * filled. Leaving through back or backscreen is allowed only when setCallFlag accepts the language
 * pair and both access numbers are saved.
 */
package com.albeto.lexifone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.albeto.lexifone.adapters.LanguageSpinnerAdapter;
import com.albeto.lexifone.classes.AccessNumber;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.db.AccessNumberHandler;
import com.albeto.lexifone.db.LanguageHandler;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;

import java.util.ArrayList;

public class Settings_Activity extends Base_Activity implements
		AdapterView.OnItemSelectedListener {
	private Spinner sp_my_lang, sp_snd_lang, sp_TransDialCountry,
			sp_NonTransDialCountry;

	/**
	 * Each screen's own lists, replaced in setUpView and in the task's onPreExecute.
	 */
	private ArrayList<LanguageWithFlag> country_name,
			Ncountry_name,
			nativeLanguage, foreignLanguage;
	
	/**
	 * translatedialnumber and nontranslatedialnumber run parallel to country_name and
	 * Ncountry_name: index i holds the number shown at row i of the matching spinner.
	 */
	ArrayList<String> translatedialnumber,nontranslatedialnumber,
			TransDialCountry, NonTransDialCountry,
			lang_name, lang_value;
	private AccessNumberHandler accnum_handler;
	LanguageSpinnerAdapter adapter;
	private ArrayList<AccessNumber> all_accessnumber;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen);
		
				
		setUpView();

		// Online, setLanguageflag runs from the task's onPostExecute; offline it is called here so
		// the language spinners still get filled.
		if (GlobalData.isOnline(this)) {
			new getAccessNumberTask().execute();
		} else {
			new AlertDialog.Builder(Settings_Activity.this)
					.setMessage(getResources().getString(R.string.err_internet))
					.setPositiveButton(getResources()
							.getString(R.string.btn_ok), null).show();
			setLanguageflag();
		}
		
		sp_NonTransDialCountry.setOnItemSelectedListener(this);
		sp_TransDialCountry.setOnItemSelectedListener(this);

		sp_my_lang.setOnItemSelectedListener(this);
		sp_snd_lang.setOnItemSelectedListener(this);
	
		
	}

	private void setUpView() {

		
		accnum_handler = new AccessNumberHandler(this);
		lang_name = new ArrayList<String>();
		lang_value = new ArrayList<String>();
		
		translatedialnumber = new ArrayList<String>();
		// The leading blank lines up with the prompt row at index 0, and it is also what indexOf
		// finds for an unset preference, which selects the prompt.
		translatedialnumber.add("");
		nontranslatedialnumber = new ArrayList<String>();
		nontranslatedialnumber.add("");
				

		sp_my_lang = (Spinner) findViewById(R.id.stng_sp_myLang);
		sp_snd_lang = (Spinner) findViewById(R.id.stng_sp_sndLang);
		nativeLanguage = new ArrayList<LanguageWithFlag>();
		foreignLanguage = new ArrayList<LanguageWithFlag>();
		country_name = new ArrayList<LanguageWithFlag>();
		Ncountry_name = new ArrayList<LanguageWithFlag>();
		lang_name.add("");
		lang_name.add("English-US");
		lang_name.add("English-UK");
		lang_name.add("English-Aus");
		lang_name.add("Spanish-Spain");
		lang_name.add("Spanish-Mexico");
		lang_name.add("German");
		lang_name.add("Italian");
		lang_name.add("French-EU");
		lang_name.add("French-Can");
		lang_name.add("Portuguese-EU");
		lang_name.add("Portuguese-Br");
		lang_name.add("Chinese(Mandarin)");
		lang_name.add("Russian");

		sp_TransDialCountry = (Spinner) findViewById(R.id.stng_sp_trans_access_num);
		sp_NonTransDialCountry = (Spinner) findViewById(R.id.stng_sp_non_trans_access_num);

	}

	

	/**
	 * Builds each language list as a prompt row followed by the LanguageHandler languages,
	 * attaches the adapters, and restores the saved choices.
	 */
	public void setLanguageflag() {

		LanguageWithFlag l = new LanguageWithFlag();
		l.name = "Choose Native Language";
		nativeLanguage.add(l);
		l = new LanguageWithFlag();
		l.name = "Choose Foreign Language";
		foreignLanguage.add(l);

		ArrayList<LanguageWithFlag> foreign_langs = LanguageHandler.getInstance().getForeignLanguages();
		ArrayList<LanguageWithFlag> native_langs = LanguageHandler.getInstance().getNativeLanguages();
		
		
		nativeLanguage.addAll(native_langs);
		foreignLanguage.addAll(foreign_langs);

		LanguageSpinnerAdapter nativeLanguage_adapter = new LanguageSpinnerAdapter(
				getBaseContext(), nativeLanguage);
		sp_my_lang.setAdapter(nativeLanguage_adapter);

		LanguageSpinnerAdapter foreignLanguage_adapter = new LanguageSpinnerAdapter(
				getBaseContext(), foreignLanguage);
		sp_snd_lang.setAdapter(foreignLanguage_adapter);

		// Saved IDs are row positions minus one, so adding one restores the row: ID 3 selects row
		// 4, and the unset default -1 selects the prompt row 0.
		int fstLangid = prefs.getInt(GlobalData.PREFS_MyLanguageID, -1);
		sp_my_lang.setSelection(fstLangid + 1);
		if (fstLangid == -1) {
			sp_my_lang.setSelection(0);

		}
		int sndLangid = prefs.getInt(GlobalData.PREFS_SndLanguageID, -1);
		sp_snd_lang.setSelection(sndLangid + 1);
		if (sndLangid == -1) {
			sp_snd_lang.setSelection(0);

		}

	}

	@Override
	public void onBackPressed() {


		// Finishes only when setCallFlag accepts the languages and both access number preferences
		// are non-empty; otherwise the err_setting dialog appears and the screen stays open.
		if (setCallFlag() == true
				&& (!prefs.getString(GlobalData.PREFS_TransAccessNumber, "").toString().equals("")&&
						!prefs.getString(GlobalData.PREFS_NonTransAccessNumber, "").toString().equals(""))
				) {
			finish();

		} else {

			new AlertDialog.Builder(Settings_Activity.this)
					.setMessage(
							getResources().getString(R.string.err_setting))
					.setPositiveButton(
							getResources().getString(R.string.btn_ok), null)
					.show();

		}

	}

	@Override
	public void backscreen(View v) {
		String transaccessnumber= prefs.getString(GlobalData.PREFS_TransAccessNumber, "") ;
		Log.d("transaccessnumber", ""+transaccessnumber);
		String nontransaccessnumber = prefs.getString(GlobalData.PREFS_NonTransAccessNumber, "");
		Log.d("nontransaccessnumber", ""+nontransaccessnumber);
		
		// Unlike onBackPressed, a rejected language pair gets its own req_choose_diff_language
		// message, while missing access numbers get err_setting.
		if (setCallFlag() == true) {
			if(!prefs.getString(GlobalData.PREFS_TransAccessNumber, "").equals("")&&
					!prefs.getString(GlobalData.PREFS_NonTransAccessNumber, "").equals(""))
			finish();
			else 
			{
				new AlertDialog.Builder(Settings_Activity.this)
				.setMessage(
						getResources().getString(R.string.err_setting))
				.setPositiveButton(
						getResources().getString(R.string.btn_ok), null)
				.show();
			}

		} else {
			new AlertDialog.Builder(Settings_Activity.this)
					.setMessage(
							getResources().getString(
									R.string.req_choose_diff_language))
					.setPositiveButton(
							getResources().getString(R.string.btn_ok), null)
					.show();

		}

	}

	/**
	 * One listener serves all four spinners and tells them apart by the parent view's id; position
	 * 0 is the prompt row and is ignored, so choosing it keeps the previously saved value.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		SharedPreferences.Editor e = prefs.edit();
		String myLanguage = "";
		String sndLanguage = "";
		
		
		switch (parent.getId()) {
		
		case R.id.stng_sp_non_trans_access_num:
			if (position > 0) {
				// Saves the number at the same index in the parallel number list, not the row's
				// display label.
				e.putString(
						GlobalData.PREFS_NonTransAccessNumber,
						nontranslatedialnumber.get(position).toString());
				e.commit();
			}
			break;
		case R.id.stng_sp_trans_access_num:
			if (position > 0) {
				e.putString(
						GlobalData.PREFS_TransAccessNumber,
						translatedialnumber.get(position).toString());
				e.commit();
			}
			break;
		case R.id.stng_sp_myLang:
			if (position > 0) {
				// The saved language name is the name of the chosen row's language.
				myLanguage = ((LanguageWithFlag) parent.getItemAtPosition(position)).name;

				e.putString(GlobalData.PREFS_MyLanguage, myLanguage);
				// Stores the row position minus one, e.g. row 4 is saved as ID 3, which
				// setLanguageflag turns back into row 4.
				e.putInt(GlobalData.PREFS_MyLanguageID,
						sp_my_lang.getSelectedItemPosition() - 1);
				e.commit();
			}
			break;
		case R.id.stng_sp_sndLang:
			if (position > 0) {
				sndLanguage = ((LanguageWithFlag) parent.getItemAtPosition(position)).name;
				e.putString(GlobalData.PREFS_SndLanguage, sndLanguage);
				e.putInt(GlobalData.PREFS_SndLanguageID,
						sp_snd_lang.getSelectedItemPosition() - 1);
				e.commit();
			}
			break;

		}
		

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Loads access numbers and fills the two access number spinners, then the language spinners
	 * through setLanguageflag.
	 */
	private class getAccessNumberTask extends AsyncTask<Void, Void, Void> {
		LanguageWithFlag l;
		AccessNumber accnumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			// Display lists are replaced here so the prompt row added in doInBackground starts
			// each new list.
			country_name = new ArrayList<LanguageWithFlag>();
			Ncountry_name = new ArrayList<LanguageWithFlag>();
			accnumber = new AccessNumber();
		}

		@SuppressWarnings("static-access")
		@Override
		protected Void doInBackground(Void... params) {

			l = new LanguageWithFlag();
			l.name = "Translate Access Number";
			country_name.add(l);

			l = new LanguageWithFlag();
			l.name = "Non Translate Access Number";
			Ncountry_name.add(l);

			// The handler's result is copied into a new list that is also kept in
			// all_accessnumber.
			all_accessnumber = new ArrayList<AccessNumber>(accnum_handler
					.getAllAccessNumber());

			if (all_accessnumber.size() > 0) {
				Log.d(TAG, "Length : " + all_accessnumber.size());
				for (int i = 0; i < all_accessnumber.size(); i++) {
					accnumber = all_accessnumber.get(i);

					String numberType = accnumber.type;
					

					// Type "TRANSLATE" goes to the translate spinner and "DIRECT" to the
					// non-translate one; any other type is skipped. The label is city_code
					// followed by the number in brackets, e.g. city code "X" and number "123" give
					// "X (123)", and the flag code is the lowercased iso.
					if (numberType.equals("TRANSLATE")) {
						l = new LanguageWithFlag();
						l.name = accnumber.city_code + " (" + accnumber.number
								+ ")";
						l.flag_iso = accnumber.iso.toString().toLowerCase();
						
						
						country_name.add(l);
						translatedialnumber.add(accnumber.number);
					}

					else if (numberType.equals("DIRECT")) {
						l = new LanguageWithFlag();
						l.name = accnumber.city_code + " (" + accnumber.number
								+ ")";
						l.flag_iso = accnumber.iso.toString().toLowerCase();
						Ncountry_name.add(l);
						nontranslatedialnumber.add(accnumber.number);
					}

				}
			} else {

				// Dialogs must be shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(Settings_Activity.this)
						.setMessage(getResources().getString(R.string.err_try_again))
						.setPositiveButton("OK", null).show();
					}
				});
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setLanguageflag runs here, after loading, so online the language spinners are filled
			// only when this task completes.
			setLanguageflag();
			adapter = new LanguageSpinnerAdapter(Settings_Activity.this,
					country_name);
			sp_TransDialCountry.setAdapter(adapter);

			adapter = new LanguageSpinnerAdapter(Settings_Activity.this,
					Ncountry_name);
			sp_NonTransDialCountry.setAdapter(adapter);

			// The saved number is looked up in the parallel list to find its row; an unset
			// preference matches the leading blank and selects the prompt.
			sp_TransDialCountry.setSelection(translatedialnumber.indexOf(prefs
					.getString(GlobalData.PREFS_TransAccessNumber, "")));
			sp_NonTransDialCountry.setSelection(nontranslatedialnumber.indexOf(prefs
					.getString(GlobalData.PREFS_NonTransAccessNumber, "")));

			progressDialog.dismiss();
		}

	}

	// Rejects a missing choice and pairs of the same or closely related language variants
	public Boolean setCallFlag() {
		boolean setCall = true;

		// i and j are spinner rows, so row 0 is the prompt and rows 1 to 14 are languages; pairs
		// are rejected in both orders, for example i=2, j=3 gives false while i=2, j=6 gives true.
		// The same-row checks run first, then the cross pairs among rows 1 to 3, rows 4 and 5, 8
		// and 9, and 10 and 11.
		int i = sp_my_lang.getSelectedItemPosition();
		int j = sp_snd_lang.getSelectedItemPosition();

		if (i == 0) {
			setCall = false;
		} else if (j == 0) {
			setCall = false;
		} else if (i == 1 && j == 1) {
			setCall = false;
		} else if (i == 2 && j == 2) {
			setCall = false;
		} else if (i == 3 && j == 3) {
			setCall = false;
		} else if (i == 4 && j == 4) {
			setCall = false;
		} else if (i == 5 && j == 5) {
			setCall = false;
		} else if (i == 6 && j == 6) {
			setCall = false;
		} else if (i == 7 && j == 7) {
			setCall = false;
		} else if (i == 8 && j == 8) {
			setCall = false;
		} else if (i == 9 && j == 9) {
			setCall = false;
		} else if (i == 10 && j == 10) {
			setCall = false;
		} else if (i == 11 && j == 11) {
			setCall = false;
		} else if (i == 12 && j == 12) {
			setCall = false;
		} else if (i == 13 && j == 13) {
			setCall = false;
		} else if (i == 14 && j == 14) {
			setCall = false;
		} else if (i == 1 && j == 2) {
			setCall = false;
		} else if (i == 1 && j == 3) {
			setCall = false;
		} else if (i == 2 && j == 1) {
			setCall = false;
		} else if (i == 2 && j == 3) {
			setCall = false;
		} else if (i == 3 && j == 1) {
			setCall = false;
		} else if (i == 3 && j == 2) {
			setCall = false;
		} else if (i == 1 && j == 3) {
			setCall = false;
		} else if (i == 8 && j == 9) {
			setCall = false;
		} else if (i == 9 && j == 8) {
			setCall = false;
		} else if (i == 10 && j == 11) {
			setCall = false;
		} else if (i == 11 && j == 10) {
			setCall = false;
		} else if (i == 4 && j == 5) {
			setCall = false;
		} else if (i == 5 && j == 4) {
			setCall = false;
		}

		return setCall;
	}
	
	/**
	 * Asks for confirmation first; choosing no only closes the dialog.
	 */
	public void logout(View v)
	{
		new AlertDialog.Builder(Settings_Activity.this)
		.setMessage(
				getResources().getString(R.string.txt_logout))
		.setPositiveButton(
				getResources().getString(R.string.btn_yes),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears every saved preference and the in-memory user data, then opens
						// Login_Activity with CLEAR_TOP and NEW_TASK and finishes this screen.
						prefs.edit().clear().commit();
						GlobalData.getInstance().clearUserData();
						Intent intent = new Intent(Settings_Activity.this,Login_Activity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						finish();
					}
				})
		.setNegativeButton(
				getResources().getString(R.string.btn_no), null)
		.show();
	}
}
