/*
 * Signs a user in or registers them quickly from one form that collects email, password, a country
 * dial code from a spinner and a phone number. On creation, a stored login flag sends the user
 * straight to the main screen. Otherwise the view is built, a background task fills the
 * country-code spinner, and an API version check can swap both buttons' listeners. Login or
 * registration checks the fields locally and validates the phone number with libphonenumber. It
 * then runs a background task that sends encoded JSON to the server and routes the result to SMS
 * confirmation, to stored preferences or to an error dialog.
 */
package com.albeto.lexifone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.albeto.lexifone.adapters.Login_CountrySpinnerAdapter;
import com.albeto.lexifone.asyncTasks.ApiVersionAsyncTask;
import com.albeto.lexifone.asyncTasks.AppAsyncTask;
import com.albeto.lexifone.classes.Login;
import com.albeto.lexifone.classes.Registration_Quick;
import com.albeto.lexifone.utils.CountryCodes;
import com.albeto.lexifone.utils.ElementToValidate;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;
import com.albeto.lexifone.utils.FormValidate;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;
import com.albeto.lexifone.utils.Soap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends Base_Activity {

	/**
	 * Last number parsed by login or registration; each submission overwrites it.
	 */
	Phonenumber.PhoneNumber phone_number;
	PhoneNumberUtil phoneUtil ;
	/**
	 * Assigned in onCreate only when the form is shown, so it stays empty if the activity forwards
	 * straight to the main screen.
	 */
	private static String TAG = "";
	/**
	 * The static email, password and telephone are shared by every instance; login and
	 * registration write telephone just before starting a task, and the tasks read all three.
	 */
	private static String email;
	private static String password;
	private static String telephone;
	/**
	 * Dial code string taken from c_code at the spinner's selected position; set before any task
	 * starts, and the tasks read it.
	 */
	String CountryCode;
	/**
	 * Digits of the parsed national number, offered to the user when they differ from what was
	 * typed.
	 */
	private String validphoneNumber;
	/**
	 * Filled from the login response; lg_lx picks the branch in LoginTask.onPostExecute, and its
	 * empty start value matches no branch.
	 */
	private String lg_lx = "", user = "";
	/**
	 * Raw country-code JSON from the server, or the bundled fallback string; stored in preferences
	 * after a successful login.
	 */
	private String GetCountryCode_resp = "";
	private String resp = "";
	TelephonyManager tm;
	/**
	 * c_code and c_name are parallel lists whose index 0 is a placeholder; the spinner position
	 * indexes both.
	 */
	private ArrayList<String> c_code;
	private ArrayList<String> c_name;
	private Login_CountrySpinnerAdapter countrycodeAdapter;
	private Spinner sp_cCode;
	private EditText et_email, et_password, et_telephone;
	private Button mRegistrationBtn;
	private View.OnClickListener mRegistrationOnClickListener;
	private View mLoginBtn;
	private View.OnClickListener mLoginOnClickListener;
	private EditText mCuponEditText;
	private TextView mCuponLable;
	private TextView mTopImageLable;
	/**
	 * deviceMan and deviceModel make up the coupon sent with a quick registration.
	 */
	String deviceMan = android.os.Build.MANUFACTURER;
	String deviceModel = android.os.Build.MODEL;

	/**
	 * The mode is never stored; getMode reads it back from the login button's visibility.
	 */
	private static enum Mode {
		Login, Register,
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("Preference Value for Login", prefs.getBoolean(GlobalData.PREFS_login, false) + "");

		// prefs comes from the base activity; a true login flag means a successful login was
		// stored earlier, so the form is skipped and this activity closes.
		if (prefs.getBoolean(GlobalData.PREFS_login, false)) {
			Intent intent = new Intent(Login_Activity.this, Main_Activity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.login_screen);
			TAG = Login_Activity.class.getName();
			phoneUtil = PhoneNumberUtil.getInstance(); 
			setUpView();
			// setUpView must come first, because setMode uses the buttons and labels it looks up.
			setMode(Mode.Login);
			checkForDataUpdates();
		}
	}

	private void showPhoneModelToast() {
		String devicemodel = android.os.Build.MODEL;
		String devicemanufacture = android.os.Build.MANUFACTURER;
		Toast.makeText(this, devicemanufacture + " " + devicemodel,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs the version check in the background and reacts only when the response carries a
	 * non-empty message.
	 */
	private void checkForDataUpdates() {

		ApiVersionAsyncTask apiVersionAsyncTask = new ApiVersionAsyncTask(new AppAsyncTask.Callback() {

			@Override
			public void onComplete(Object result, int error) {
				if (result != null && result instanceof ApiVersionAsyncTask.ApiVersionResponse) {
					
					final ApiVersionAsyncTask.ApiVersionResponse apiVersionResponse = (ApiVersionAsyncTask.ApiVersionResponse) result;
					
					if (apiVersionResponse.message != null && apiVersionResponse.message.length() > 0) {
						
						// Not cancelable, so the listener swap below happens only after the user
						// presses OK.
						new AlertDialog.Builder(Login_Activity.this)
						.setMessage(apiVersionResponse.message)
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString( R.string.btn_ok ),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();									
										// Status "1" gives both buttons a listener that only
										// re-shows the server message, so neither login nor
										// registration can start; any other status restores the
										// original listeners.
										if (apiVersionResponse.status != null && apiVersionResponse.status.equals("1")) {
											View.OnClickListener onClickListener = new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													
													new AlertDialog.Builder(Login_Activity.this)
													.setMessage(apiVersionResponse.message)
													.setCancelable(false)
													.setPositiveButton(
															getResources().getString( R.string.btn_ok ),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog,
																		int which) {
																	dialog.dismiss();																												
																}
															}).show();
													
												}
											};

											mLoginBtn.setOnClickListener(onClickListener);
											mRegistrationBtn.setOnClickListener(onClickListener);
										} else {
											mLoginBtn.setOnClickListener(mLoginOnClickListener);
											mRegistrationBtn.setOnClickListener(mRegistrationOnClickListener);
										}
										
									}
								}).show();
					}
					
				}				
			}
		});
		apiVersionAsyncTask.execute();
	}

	private void setUpView() {
		findViewById(R.id.iv_menu).setVisibility(View.GONE);
		findViewById(R.id.main_back).setVisibility(View.GONE);

		et_email = (EditText) findViewById(R.id.lg_email);
		// Prefills the email field with the value returned by getIdFromDevice.
		et_email.setText(getIdFromDevice());
		et_password = (EditText) findViewById(R.id.lg_password);
		et_telephone = (EditText) findViewById(R.id.lg_telephone);
		sp_cCode = (Spinner) findViewById(R.id.lg_sp_contry);

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		mRegistrationBtn = (Button) findViewById(R.id.registration_btn);
		mRegistrationOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// In Login mode the first press only reveals Register mode; a second press submits
				// the registration.
				if (getMode() == Mode.Login) {
					setMode(Mode.Register);
				} else {
					registration(null);
				}
			}
		};
		mRegistrationBtn.setOnClickListener(mRegistrationOnClickListener);

		mLoginBtn = findViewById(R.id.login_btn);
		mLoginOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login(null);
			}
		};
		mLoginBtn.setOnClickListener(mLoginOnClickListener);

		mTopImageLable = (TextView) findViewById(R.id.txtTitle);
		mCuponEditText = (EditText) findViewById(R.id.cupon_edittext);
		mCuponLable = (TextView) findViewById(R.id.cupon_lable);

		// load the country codes from the server into the spinner
		new getCountryCodeTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Login with server
	public void login(View v) {
		// Flow: online check, required-field check, country-code check, phone parse and
		// validation, an optional confirmation of the normalized number, then LoginTask.
		if (GlobalData.isOnline(Login_Activity.this)) {

			ArrayList<ElementToValidate> arrElemToValidate = new ArrayList<ElementToValidate>();

			ElementToValidate<EditText> elem = new ElementToValidate<EditText>(
					et_email, EditText.class, getResources().getString(
							R.string.err_enter_email));
			arrElemToValidate.add(elem);

			ElementToValidate<EditText> elem1 = new ElementToValidate<EditText>(
					et_password, EditText.class, getResources().getString(
							R.string.err_re_enter_password));
			arrElemToValidate.add(elem1);

			ElementToValidate<EditText> elem2 = new ElementToValidate<EditText>(
					et_telephone, EditText.class, getResources().getString(
							R.string.err_enter_telephone));
			arrElemToValidate.add(elem2);

			FormValidate formValidate = new FormValidate(arrElemToValidate);

			// A true result from validate() leads to the error dialog, so true means some field
			// failed and getMessage() explains which.
			if (formValidate.validate()) {
				
				new AlertDialog.Builder(Login_Activity.this)
				.setMessage(
						formValidate.getMessage() )
				.setPositiveButton(
						getResources().getString( R.string.btn_ok ), null ).show();
				
			} else {

				// Position 0 holds the placeholder code_text, which the next check rejects.
				int code_id = sp_cCode.getSelectedItemPosition();
				CountryCode = c_code.get(code_id).toString();
				
				if(!CountryCode.equals(getString(R.string.code_text))){

					// Maps the dial code to a region, for example 44 to "GB", so parsing can
					// handle numbers typed in national form.
					String LocaleCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(CountryCode)).toString(); // return ISO country code

					String enterednumber = et_telephone.getText().toString();
					
					try {
						handlePhone(enterednumber, LocaleCode);
						phone_number = phoneUtil.parse(enterednumber, ""+LocaleCode);
						Log.d("Phone Number", "tele_no - " + phone_number);
						// Numbers that fail strict validation are still accepted if their length
						// is possible for the region and the typed text has more than nine
						// characters; for example, a possible 10-character entry passes.
						boolean isValid = phoneUtil.isValidNumber(phone_number);
						if(!isValid){
							boolean isPossible = phoneUtil.isPossibleNumber(phone_number);					
							if(isPossible && enterednumber.length() > 9){
								isValid = true;
							} else {
								isValid = false;
							}					
						}
						Log.d("Phone Number", "Format Validation- " + isValid);	
						if(isValid){
							
							// The national number drops any trunk prefix and spacing; for example,
							// "07911 123456" with GB gives 7911123456.
							validphoneNumber = phone_number.getNationalNumber()+"";

							// When the typed text differs from the national digits, the user must
							// confirm the change; "No" closes the dialog and nothing is sent.
							if(! enterednumber.equals(validphoneNumber)){
								new AlertDialog.Builder(Login_Activity.this)
								.setMessage( 
										getResources().getString(R.string.req_change_no_1) + CountryCode + enterednumber + getResources().getString(R.string.req_change_no_2) +
										CountryCode + validphoneNumber + getResources().getString(R.string.req_change_no_3) )
										.setPositiveButton(
												getResources().getString( R.string.btn_ok ),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														// Accepting sends the normalized digits rather than
														// the typed text.
														telephone = validphoneNumber;
														new LoginTask().execute();
													}
												}).setNegativeButton(
														getResources().getString( R.string.btn_no ), null ).show();
							}else{
								telephone = enterednumber;
								new LoginTask().execute();
							}
						
						} else {
							new AlertDialog.Builder(Login_Activity.this)
							.setMessage(
									getResources().getString( R.string.err_re_enter_telephone ) )
									.setPositiveButton(
											getResources().getString( R.string.btn_ok ), null ).show();
						}
						
					} catch (NumberParseException e) {
						e.printStackTrace();
						new AlertDialog.Builder(Login_Activity.this)
						.setMessage(
								getResources().getString( R.string.err_re_enter_telephone ) )
								.setPositiveButton(
										getResources().getString( R.string.btn_ok ), null ).show();
					}
					
				} else {
					new AlertDialog.Builder(Login_Activity.this)
					.setMessage(
							getResources().getString( R.string.req_choose_countrycode ) )
							.setPositiveButton(
									getResources().getString( R.string.btn_ok ), null ).show();
				}							
			}

		} else {
			new AlertDialog.Builder(Login_Activity.this)
			.setMessage( getResources().getString( R.string.err_internet ) )
			.setPositiveButton( getResources().getString( R.string.btn_ok ), null ).show();
		}
	}

	// registration with server
	public void registration(View v) {
		// Repeats login's checks step for step; only the confirmed number goes to
		// QuickRegistrationTask instead of LoginTask.
		if (GlobalData.isOnline(Login_Activity.this)) {

			ArrayList<ElementToValidate> arrElemToValidate = new ArrayList<ElementToValidate>();

			ElementToValidate<EditText> elem = new ElementToValidate<EditText>(
					et_email, EditText.class, getResources().getString(
							R.string.err_enter_email));
			arrElemToValidate.add(elem);

			ElementToValidate<EditText> elem1 = new ElementToValidate<EditText>(
					et_password, EditText.class, getResources().getString(
							R.string.err_re_enter_password));
			arrElemToValidate.add(elem1);

			ElementToValidate<EditText> elem2 = new ElementToValidate<EditText>(
					et_telephone, EditText.class, getResources().getString(
							R.string.err_enter_telephone));
			arrElemToValidate.add(elem2);

			FormValidate formValidate = new FormValidate(arrElemToValidate);

			if (formValidate.validate()) {
				new AlertDialog.Builder(Login_Activity.this)
				.setMessage(formValidate.getMessage() )
				.setPositiveButton( getResources().getString( R.string.btn_ok ), null ).show();
			} else {
				
				int code_id = sp_cCode.getSelectedItemPosition();
				CountryCode = c_code.get(code_id).toString();
				
				if(!CountryCode.equals(getString(R.string.code_text))){
					
					String LocaleCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(CountryCode)).toString(); // return ISO country code
					String enterednumber = et_telephone.getText().toString();
					
					try {
						handlePhone(enterednumber, LocaleCode);
						phone_number = phoneUtil.parse(enterednumber, ""+LocaleCode);
						Log.d("Phone Number", "tele_no - " + phone_number);
						boolean isValid = phoneUtil.isValidNumber(phone_number);
						if(!isValid){
							boolean isPossible = phoneUtil.isPossibleNumber(phone_number);					
							if(isPossible && enterednumber.length() > 9){
								isValid = true;
							} else {
								isValid = false;
							}					
						}
						
						Log.d("Phone Number", "Format Validation- " + isValid);
						
						if(isValid){
							
							validphoneNumber = phone_number.getNationalNumber()+"";

							if(! enterednumber.equals(validphoneNumber)){
								new AlertDialog.Builder(Login_Activity.this)
								.setMessage( 
										getResources().getString(R.string.req_change_no_1) + CountryCode + enterednumber + getResources().getString(R.string.req_change_no_2) +
										CountryCode + validphoneNumber + getResources().getString(R.string.req_change_no_3) )
										.setPositiveButton(
												getResources().getString( R.string.btn_ok ),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														telephone = validphoneNumber;
														new QuickRegistrationTask().execute();
													}
												}).setNegativeButton(
														getResources().getString( R.string.btn_no ), null ).show();
							}else{
								telephone = enterednumber;
								new QuickRegistrationTask().execute();
							}

						} else {
							new AlertDialog.Builder(Login_Activity.this)
							.setMessage(
									getResources().getString( R.string.err_re_enter_telephone ) )
									.setPositiveButton(
											getResources().getString( R.string.btn_ok ), null ).show();
						}
						
					} catch (NumberParseException e) {
						e.printStackTrace();
						new AlertDialog.Builder(Login_Activity.this)
						.setMessage(
								getResources().getString( R.string.err_re_enter_telephone ) )
								.setPositiveButton(
										getResources().getString( R.string.btn_ok ), null ).show();
					}
					
				}else{

					new AlertDialog.Builder(Login_Activity.this)
					.setMessage(
							getResources().getString( R.string.req_choose_countrycode ) )
							.setPositiveButton(
									getResources().getString( R.string.btn_ok ), null ).show();
				}								
			}

		} else {
			new AlertDialog.Builder(Login_Activity.this)
			.setMessage(
					getResources().getString( R.string.err_internet ) )
					.setPositiveButton(
							getResources().getString( R.string.btn_ok ), null ).show();
		}

	}

	// get country code from server
	private class getCountryCodeTask extends
			AsyncTask<Void, Void, Void> {
		
		/**
		 * Stays -1 unless the device's country is found in the server list, and then no
		 * preselection is made.
		 */
		int selectedCountryPosition = -1;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				    // Both lists are recreated on each run, and the placeholder is added first so
				    // that index 0 is never a real code.
				    c_name = new ArrayList<String>();
					c_code = new ArrayList<String>();
	
					GetCountryCode_resp = EncodeDecodeApi
							.simpleApiSentStr("{\"rtts_lx\":\"3rtts7code\"}");					
					c_name.add(getResources().getString(R.string.telephone_code));
					c_code.add(getResources().getString(R.string.code_text));
					
					try {

						JSONArray aryJSONStrings = new JSONArray(GetCountryCode_resp);

						if (aryJSONStrings.length() > 0) {
							Log.d(TAG, "Length : " + aryJSONStrings.length());

							for (int i = 0; i < aryJSONStrings.length(); i++) 
							{
								JSONObject jObject = aryJSONStrings
										.getJSONObject(i);

								// Entries missing either field are skipped, so the two lists stay
								// the same length.
								if (!jObject.isNull("tel_cod_name")
										&& !jObject.isNull("tel_code_value")) 
								{									

									// Label format is "(code) name", for example "(44) United
									// Kingdom", while c_code gets just "44".
									c_name.add("("
											+ jObject.getString("tel_code_value")
													.toString() + ") "
											+ jObject.getString("tel_cod_name")
													.toString());
									c_code.add(jObject.getString(
											"tel_code_value").toString());
								}
							}
						}
						
						// preselect the country the device is in
						CountryCodes ccodes = new CountryCodes();
						// Loads the country table from CSV and asks it for the device's current
						// country, then takes the first matching index in c_code.
						ccodes.readCountryCodesFromCSV(getApplicationContext());
						CountryCodes.Country currentCountry = ccodes.getCurrentCountry(getApplicationContext());
						
						if(currentCountry != null){
							
							int i = 0;
							for (String code : c_code) {
								if(code.equals(currentCountry.Code)){
									selectedCountryPosition = i;
									break;
								}
								i++;
							}
						}
						
					} catch (JSONException e) {
						Log.e("json", e.toString());
					} 

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skips view work if the activity is closing; a dismiss failure is ignored so the
			// spinner still gets filled.
			if (!Login_Activity.this.isFinishing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception ee) {
				}
				// A size below 2 means the server supplied nothing beyond the placeholder, so the
				// bundled json_countrycode string is parsed instead.
				if (c_name.size() < 2 || c_code.size() < 2) {
					try {
						GetCountryCode_resp = getResources()
								.getString(R.string.json_countrycode);
						JSONArray aryJSONStrings = new JSONArray(
								GetCountryCode_resp);
						for (int i = 0; i < aryJSONStrings.length(); i++) {
							JSONObject jObject = aryJSONStrings
									.getJSONObject(i);
							if (!jObject.isNull("tel_cod_name")
									&& !jObject.isNull("tel_code_value")) {
								c_name.add("("
										+ jObject.getString("tel_code_value")
												.toString() + ") "
										+ jObject.getString("tel_cod_name")
												.toString());
							}

							if (!jObject.isNull("tel_code_value")) {
								c_code.add(jObject.getString(
										"tel_code_value").toString());
							}
						}
					} catch (Exception exe) {
					}
				}
				countrycodeAdapter = new Login_CountrySpinnerAdapter(
						Login_Activity.this, c_name, c_code);
				sp_cCode.setAdapter(countrycodeAdapter);
				
				// The preselection index was computed against the server list only, so a
				// fallback-filled spinner keeps the placeholder selected.
				if(selectedCountryPosition >= 0){
					sp_cCode.setSelection(selectedCountryPosition);
				}
				
			}
		}
	}

	// Quick registration of a new user
	private class QuickRegistrationTask extends
			AsyncTask<Void, Void, Void> {
		private Boolean error = false;
		private String message;
		ErrorMgmt errMgmt = new ErrorMgmt();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		/**
		 * The email must pass isEmailValid and the password must have 6 to 20 characters; only
		 * then is the phone and email pair checked with the server.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {

			email = et_email.getText().toString();

			if (!GlobalData.isEmailValid(email)) {
				error = true;
				message = getResources()
						.getString(R.string.err_re_enter_email);
			} else {

				password = et_password.getText().toString();

				if (password.length() < 6 || password.length() > 20) {
					error = true;
					message = getResources().getString(
							R.string.err_re_enter_password);
				} else {

					String postfixonurl = "code="+ CountryCode + "&phone=" + telephone + "&email=" + email;					
					String validate = Soap.getSoapResponseOfLexifoneVarifiction(postfixonurl);

					// A null reply and any unknown code give a communication error; "1" rejects
					// the phone and "0" rejects the email, and only "2" goes on to registration.
					if (validate == null) {
						Log.e(TAG, "server response == null");
						error = true;

						message = getString(R.string.server_comunication_error);

					} else if (validate.equals("2")) {

						
						// The coupon always starts with "OEM" followed by the manufacturer and
						// model, for example "OEMAcme X1".
						String coupon = "OEM" + deviceMan +" " + deviceModel;
						
						if(coupon != null && coupon.length() == 0){
							coupon = null;
						}
						
						Registration_Quick qr = new Registration_Quick(
								email, password, CountryCode, telephone, coupon);

						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();
						// The request is serialized with Gson, encoded field by field, then
						// encoded and sent; a null reply from sending counts as a communication
						// error.
						String data = gson.toJson(qr, Registration_Quick.class);
						Log.i(TAG, "data length- " + data.length());

						String crypted = EncodeDecodeApi.encodeApiFieldStr(data);
						Log.i(TAG, "crypted- " + crypted);
						String resp = null;
						try {
							resp = EncodeDecodeApi.encodeApiSentStr(crypted);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (resp == null) {

							Log.e(TAG,
									"EncodeDecodeApi.encodeApiFieldStr(data)  resulted  an error");
							error = true;

							message = getString(R.string.server_comunication_error);

						} else {
							Log.d(TAG, "Response = " + resp);

							// ErrorMgmt decides from the raw reply whether it is an error and
							// supplies the message to show.
							error = errMgmt.isError(resp);
							message = errMgmt.getMessage();

						}
					} else if (validate.equals("1")) {
						error = true;
						message = getResources().getString(
								R.string.err_phone_number);
					} else if (validate.equals("0")) {
						error = true;
						message = getResources().getString(
								R.string.err_email);
					} else {
						error = true;
						message = getString(R.string.server_comunication_error);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On success the user confirms and goes to SMS confirmation with the dial code joined
			// to the number; this activity stays open.
			if (!error) {
				new AlertDialog.Builder(Login_Activity.this)
				.setMessage(
						getResources()
								.getString(R.string.succ_quick_reg) )
								.setPositiveButton(
										getResources().getString( R.string.btn_ok ),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Log.d("Quick Registration",
														"Successfull");
												Intent i = new Intent(
														Login_Activity.this,
														SmsConfimationCode_Activity.class);
												i.putExtra("lg_email",
														email);
												i.putExtra("lg_password",
														password);
												i.putExtra("lg_phone",
														(CountryCode + telephone));
												startActivity(i);
											}
										}).show();
			} else

				new AlertDialog.Builder(Login_Activity.this)
				.setMessage( message )
				.setPositiveButton( getResources().getString( R.string.btn_ok ), null )
				.show();
		}
	}

	// Logs the user in with the server
	private class LoginTask extends
			AsyncTask<Void, Void, Void> {
		private Boolean error = false;
		private String message;
		ErrorMgmt errMgmt = new ErrorMgmt();
		/**
		 * The encoded login payload is kept so the SMS confirmation screen can receive it.
		 */
		String cryptStr = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				email = et_email.getText().toString();
				try {

					if (GlobalData.isEmailValid(email)) {

						Log.d(TAG, "mEmail - " + email);

						password = et_password.getText().toString();

						if (password.length() < 6
								|| password.length() > 20) {
							error = true;
							message = getResources().getString(
									R.string.err_re_enter_password);
						} else {
							Log.d(TAG, "mPassword length - " + password.length());

							// Prefixes the dial code onto the shared telephone, for example "44"
							// plus "7911123456" gives "447911123456"; that combined value is what
							// gets sent, stored and passed on.
							telephone = CountryCode + telephone;

							Log.d(TAG, "mTelephone - " + telephone);

							Login lg = new Login("3rtts7lg", email, password,
									telephone);

							GsonBuilder gbuiled = new GsonBuilder();
							Gson g = gbuiled.create();
							String dataInJson = g
									.toJson(lg, Login.class);
							cryptStr = EncodeDecodeApi
									.encodeApiFieldStr(dataInJson);
							Log.d(TAG, "cryptStr- " + cryptStr);

							resp = EncodeDecodeApi
									.encodeApiSentStr(cryptStr);
							Log.d(TAG, "Response = " + resp);
							error = errMgmt.isError(resp);
							message = errMgmt.getMessage();

							// Reads lg_lx and user from the reply only when ErrorMgmt reports no
							// error; a reply that is not a JSON object turns into an error using
							// the parser's message.
							if (!error) {
								try {
									JSONObject jobject = new JSONObject(resp);
									if (!jobject.isNull("lg_lx"))
										lg_lx = jobject.getString("lg_lx");
									if (!jobject.isNull("user"))
										user = jobject.getString("user");
									error = false;
								} catch (JSONException e) {
									error = true;
									message = e.getMessage();
								}
							}

						}

					} else {
						error = true;
						message = getResources().getString(
								R.string.err_re_enter_email);
					}
				} catch (Exception e) {
					error = true;
					message = e.getMessage();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (!error) {

				// "2" leads to SMS confirmation and closes this activity, "1" stores the login and
				// starts ProfileDetailTask, and "0" shows ErrorMgmt's message; any other value
				// just dismisses the progress dialog.
				if (lg_lx.equals("2")) {
					Log.d("Successfull Login", "" + user);
					Intent i = new Intent(Login_Activity.this,
							SmsConfimationCode_Activity.class);
					i.putExtra("encrypted_login_data", cryptStr);
					i.putExtra("lg_email", email);
					i.putExtra("lg_password", password);
					i.putExtra("lg_phone", telephone);
					startActivity(i);
					finish();

				} else if (lg_lx.equals("1")) {

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(GlobalData.PREFS_login, true);
					editor.putString(GlobalData.PREFS_email, email);
					editor.putString(GlobalData.PREFS_password,
							password);
					editor.putString(GlobalData.PREFS_phone_number,
							telephone);
					editor.putString(GlobalData.PREFS_username, user);
					editor.putString(GlobalData.PREFS_GetCountryCode_resp, GetCountryCode_resp);
					// commit() writes synchronously, so the flag logged below is already true and
					// the next onCreate skips this form.
					editor.commit();

					Log.d("Preference Value for Login",
							prefs.getBoolean(GlobalData.PREFS_login, false) + "");
					Log.d("Successfull Login", "" + user);

					new ProfileDetailTask().execute();

				} else if (lg_lx.equals("0")) {

					message = errMgmt.getMessage();
					new AlertDialog.Builder(Login_Activity.this)
					.setMessage( message )
					.setPositiveButton(
							getResources().getString( R.string.btn_ok ), null )
					.show();

				}

			} else {

				new AlertDialog.Builder(Login_Activity.this)
				.setMessage( message )
				.setPositiveButton( getResources().getString( R.string.btn_ok ), null )
				.show();
			}
		}
	}

	/**
	 * Left empty; the back arrow that would call it is hidden in setUpView.
	 */
	@Override
	public void backscreen(View v) {
	}
	
	@Override
	public void onBackPressed() {
		// Back from Register mode returns to Login mode instead of leaving the activity.
		if (getMode() == Mode.Register) {
			setMode(Mode.Login);
		} else {
			super.onBackPressed();
		}
	};

	public void open_forgotpassword(View view) {
		Intent i = new Intent(Login_Activity.this,
				ForgotPassword_Activity.class);
		startActivity(i);
	}

	/**
	 * Opens a chooser for a plain-text mail to the support address.
	 */
	public void sendMail(View view) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@parlance.example" });
		startActivity(Intent.createChooser(emailIntent, "Send mail to Parlance..."));
	}

	/**
	 * Opens the website in any app that handles web links.
	 */
	public void openLexifoneWebsite(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.parlance.example"));
		startActivity(browserIntent);
	}
	
	/**
	 * Any code that hides or shows the login button also changes the mode this returns.
	 */
	private Mode getMode() {
		return (mLoginBtn.getVisibility() == View.VISIBLE) ? Mode.Login : Mode.Register;
	}
	
	/**
	 * Only Login mode hides the coupon field and its label; Register mode leaves their visibility
	 * as it is.
	 */
	private void setMode(Mode mode) {
		switch (mode) {
		case Login:
			mLoginBtn.setVisibility(View.VISIBLE);
			mRegistrationBtn.setBackgroundResource(R.drawable.selector_gray_btn_bg);
			mTopImageLable.setText(R.string.login);
			mCuponEditText.setVisibility(View.GONE);
			mCuponLable.setVisibility(View.GONE);
			break;
		case Register:
			mLoginBtn.setVisibility(View.GONE);
			mRegistrationBtn.setBackgroundResource(R.drawable.selector_orange_btn_bg);
			mTopImageLable.setText(R.string.register);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Parses the number and logs it in E.164 form without the leading "+", for example
	 * "447911123456"; it returns nothing, so the caller's own parse decides validity.
	 */
	private void handlePhone(String number, String isoCode){
		Phonenumber.PhoneNumber phoneNumber = null;

		try
		{
		    phoneNumber = phoneUtil.parse(number, isoCode);
		}
		catch (NumberParseException e)
		{
		    e.printStackTrace();
		}

		// unparsable input is reported by the caller's own parse
		if (phoneNumber == null) {
			return;
		}

		String formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
		Log.i("formattedNumber", formattedNumber);
	}
}
