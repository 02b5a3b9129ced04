/*
 * Screen for buying call credit. On creation it loads the list of zones into sp_zone through
 * ZoneValueTask. Picking a zone saves it to prefs, fetches that zone's price list with
 * BuyCreditGetPriceTast into sp_credit, and reveals the credit spinner and the PayPal view.
 * Tapping that view runs CreditByPaypalTask, which builds the purchase request from prefs and the
 * chosen price and opens the returned payment link in WebViewActivity. The tasks share the
 * activity's lists, zoneID, prefs and progressDialog; each task shows the dialog before it starts
 * and dismisses it when it finishes.
 */
package com.albeto.lexifone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albeto.lexifone.adapters.LanguageSpinnerAdapter;
import com.albeto.lexifone.classes.BuyCredit;
import com.albeto.lexifone.classes.GetPriceList;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;
import com.albeto.lexifone.utils.Soap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCredit_Activity extends Base_Activity implements
		AdapterView.OnItemSelectedListener {
	public static Context c;
	private Spinner sp_credit;
	/**
	 * Parallel lists for sp_credit: the entry at index n in price_product_id is the id sent for
	 * the label at index n in price_value. BuyCreditGetPriceTast replaces both lists at once.
	 */
	private ArrayList<String> price_product_id;
	private ArrayList<String> price_value;
	private TextView credit_title;
	private Spinner sp_zone;
	private static final int request = 1;
	public static String resultInfo;
	public static String resultTitle;
	public static String resultExtra;

	/**
	 * Empty until a real zone is picked; BuyCreditGetPriceTast sends this value as the zone of its
	 * price request.
	 */
	private String zoneID = "";
	/**
	 * Parallel to zone_id, index for index. Index 0 is the placeholder "choose country" row with
	 * an empty id, so real zones start at index 1.
	 */
	private ArrayList<LanguageWithFlag> zone_name;
	private ArrayList<String> zone_id;

	private TextView zone_title;

	private View abs_paypal;

	private String TAG = BuyCredit_Activity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_credit_screen);
		// This only warns; setup below still runs.
		if (!GlobalData.isOnline(this)) {
			new AlertDialog.Builder(this)
					.setMessage(
							getResources()
									.getString(R.string.err_internet))
					.setPositiveButton(
							getResources().getString(R.string.btn_ok), null)
					.show();
		}
		setUpView();
		updatePaymentsDialogs();
	}

	private void setUpView() {
		sp_credit = (Spinner) findViewById(R.id.abs_sp_buy_credit);
		// The credit spinner, its title and the PayPal view stay hidden until a zone is chosen in
		// onItemSelected.
		sp_credit.setVisibility(View.GONE);
		credit_title = (TextView) findViewById(R.id.buy_credit_title);
		credit_title.setVisibility(View.GONE);

		price_product_id = new ArrayList<String>();
		price_value = new ArrayList<String>();

		sp_zone = (Spinner) findViewById(R.id.abs_sp_zone);
		zone_title = (TextView) findViewById(R.id.zone_title);
		sp_zone.setOnItemSelectedListener(this);
		sp_credit.setOnItemSelectedListener(this);
		zone_name = new ArrayList<LanguageWithFlag>();

		zone_id = new ArrayList<String>();

		abs_paypal = findViewById(R.id.abs_paypal);
		abs_paypal.setVisibility(View.GONE);
		// A tap starts a new CreditByPaypalTask; it reads whatever price is selected in sp_credit
		// at that moment.
		abs_paypal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreditByPaypalTask task = new CreditByPaypalTask();
				task.execute();
			}
		});
	}

	/**
	 * Both spinners report here and are told apart by view id. Only a zone change does any work; a
	 * price choice does nothing now, and its position is read later by CreditByPaypalTask.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long id) {
		Spinner selectedSpinner = (Spinner) adapter;
		if (selectedSpinner.getId() == R.id.abs_sp_zone) {
			TextView txtSpinnerItem = (TextView) findViewById(R.id.txtSpinnerItem);

			// Position 0 is the placeholder row, so choosing it changes nothing and leaves the
			// later controls as they are.
			if (position > 0) {
				zoneID = zone_id.get(position).toString();

				if (GlobalData.isOnline(this)) {
					BuyCreditGetPriceTast task = new BuyCreditGetPriceTast();
					task.execute();
				} else {
					new AlertDialog.Builder(this)
							.setMessage(
									getResources().getString(
											R.string.err_internet))
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									null).show();
				}
				// The saved zone name comes from the view with id txtSpinnerItem found in the
				// activity's layout, not from the selected zone_name entry.
				String Zone_name = txtSpinnerItem.getText().toString();

				// commit() writes synchronously. CreditByPaypalTask reads the zone id from these
				// prefs, not from zoneID.
				SharedPreferences.Editor e = prefs.edit();
				e.putString(GlobalData.PREFS_ZoneName, Zone_name);
				e.putString(GlobalData.PREFS_ZoneId, zoneID);
				e.commit();

				sp_credit.setVisibility(View.VISIBLE);
				credit_title.setVisibility(View.VISIBLE);
				abs_paypal.setVisibility(View.VISIBLE);
			}
		} else if (selectedSpinner.getId() == R.id.abs_sp_buy_credit) {

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the zone list when online; when offline it only shows the connection warning and
	 * sp_zone gets no adapter.
	 */
	public void updatePaymentsDialogs() {
		if (GlobalData.isOnline(this)) {
			new ZoneValueTask().execute();
		} else {

			new AlertDialog.Builder(this)
					.setMessage(
							getResources()
									.getString(R.string.err_internet))
					.setPositiveButton(
							getResources().getString(R.string.btn_ok), null)
					.show();
		}
	}

	/**
	 * Maps the first two letters of the default locale's language code to an upper-case language
	 * name, falling back to ENGLISH. For example "de" gives "GERMAN", and any code not listed,
	 * such as "fi", keeps "ENGLISH".
	 */
	private String getUrlLanguage() {

		String appLanguage = "ENGLISH";
		String phoneLanguage = Locale.getDefault().getLanguage();
		// Codes shorter than two characters skip the lookup, which avoids a substring out of
		// range.
		if (phoneLanguage != null && phoneLanguage.length() > 1) {
			phoneLanguage = phoneLanguage.toLowerCase().substring(0, 2);
			if (phoneLanguage.equals("bg")) {
				appLanguage = "BULGARIAN";
			} else if (phoneLanguage.equals("da")) {
				appLanguage = "DANISH";
			} else if (phoneLanguage.equals("cs")) {
				appLanguage = "CZECH";
			} else if (phoneLanguage.equals("de")) {
				appLanguage = "GERMAN";
			} else if (phoneLanguage.equals("es")) {
				appLanguage = "SPANISH";
			} else if (phoneLanguage.equals("fr")) {
				appLanguage = "FRENCH";
			} else if (phoneLanguage.equals("it")) {
				appLanguage = "ITALIAN";
			} else if (phoneLanguage.equals("lt")) {
				appLanguage = "LITHUANIAN";
			} else if (phoneLanguage.equals("hu")) {
				appLanguage = "HUNGARIAN";
			} else if (phoneLanguage.equals("nl")) {
				appLanguage = "DUTCH";
			} else if (phoneLanguage.equals("nb")) {
				appLanguage = "NORWEGIAN";
			} else if (phoneLanguage.equals("pt")) {
				appLanguage = "PORTUGUESE";
			} else if (phoneLanguage.equals("pt")) {
				appLanguage = "BRAZILIAN";
			} else if (phoneLanguage.equals("ru")) {
				appLanguage = "RUSSIAN";
			} else if (phoneLanguage.equals("sl")) {
				appLanguage = "SLOVENIEN";
			} else if (phoneLanguage.equals("sk")) {
				appLanguage = "SLOVAK";
			} else if (phoneLanguage.equals("sv")) {
				appLanguage = "SWEDISH";
			} else if (phoneLanguage.equals("tr")) {
				appLanguage = "TURKISH";
			} else if (phoneLanguage.equals("ja")) {
				appLanguage = "JAPANESE";
			} else if (phoneLanguage.equals("zh")) {
				appLanguage = "CHINESE_SIMP";
			} else if (phoneLanguage.equals("sr")) {
				appLanguage = "SERBIAN";
			} else if (phoneLanguage.equals("ko")) {
				appLanguage = "KOREAN";
			} else if (phoneLanguage.equals("he")) {
				appLanguage = "HEBREW";
			} else if (phoneLanguage.equals("iw")) {
				appLanguage = "HEBREW";
			} else if (phoneLanguage.equals("ar")) {
				appLanguage = "ARABIC";
			}
		}
		return appLanguage;

	}

	/**
	 * Sends the credit purchase request and, when the reply carries a payment link, opens it in
	 * WebViewActivity. error and message record the outcome in the background; onPostExecute acts
	 * on them on the UI thread.
	 */
	private class CreditByPaypalTask extends
			AsyncTask<Void, Void, Void> {
		private Boolean error = false;
		private String message;
		ErrorMgmt errMgmt = new ErrorMgmt();
		private String resp;

		/**
		 * Filled by Gson, which matches JSON keys to these field names. Only link is read here.
		 */
		private class PaymentResponse {
			String link;
			double price_value;
			int tax;
			int total_price;
			int minute;
			
			String bluesnap_url;
			String contractid;
			String err_lx;
			String cart_id;
			String opp;
			String paypalemail;
			String currency;
			
		}

		private PaymentResponse paymentResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {

				// Credentials come from prefs and default to empty strings when missing.
				String mEmail = prefs.getString(GlobalData.PREFS_email, "");
				Log.d(TAG, "mEmail - " + mEmail);
				String mPassword = prefs.getString(GlobalData.PREFS_password, "");
				String mZoneID = prefs.getString(GlobalData.PREFS_ZoneId, "");
				Log.d(TAG, "mTelephone Country - " + mZoneID);
				// Relies on sp_credit already holding the price list. If the price list has not
				// loaded, the lookup below throws, and the catch turns that into a communication
				// error.
				int pid = sp_credit.getSelectedItemPosition();
				// The spinner position indexes price_product_id directly, so both lists must stay
				// in step: only entries with both a price_product_id and a price_value are listed.
				String mPriceId = price_product_id.get(pid).toString();
				Log.d(TAG, "mPrice Id  - " + mPriceId);
				
				String mPaymentGateway = "paypal";
				String mRtts = "3rtts3bcredlx";

				BuyCredit bc = new BuyCredit(mEmail, mPassword,
						mZoneID, mPriceId,
						mPaymentGateway, mRtts);

				GsonBuilder gbuiled = new GsonBuilder();
				Gson gson = gbuiled.create();

				String data = gson.toJson(bc, BuyCredit.class);
				String cryptStr = EncodeDecodeApi.encodeApiFieldStr(data);
				Log.d(TAG, "cryptStr- " + cryptStr);
				resp = EncodeDecodeApi.encodeApiSentStr(cryptStr);
				Log.d(TAG, "Encrypted Response = " + resp);

				// Check error in resp
				try {
					// A reply that parses as a plain JSON object is checked as is and never
					// becomes a PaymentResponse. Any other reply is taken to be encoded, so it is
					// decoded before the error check.
					new JSONObject(resp);
					error = errMgmt.isError(resp);
					message = errMgmt.getMessage();
				} catch (JSONException e) {
					resp = EncodeDecodeApi.decodeApiResStr(resp);

					Log.d(TAG, "Decrypted Response = " + resp);

					error = errMgmt.isError(resp);
					message = errMgmt.getMessage();
					// Only a decoded reply with no error is parsed into paymentResponse.
					if (!error) {
						// store data
						paymentResponse = gson.fromJson(resp, PaymentResponse.class);
						error = false;
					}

				}

			} catch (Exception eX) {
				// Any failure in building, sending or decoding reports the generic communication
				// error.
				eX.printStackTrace();
				error = true;
				message = getResources().getString(R.string.server_comunication_error);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A payment link is needed to continue; a response without one falls through to the
			// error dialog even when error is false.
			if (!error && paymentResponse != null && paymentResponse.link != null) {
				if (GlobalData.isOnline(BuyCredit_Activity.this)) {
		          
					// Request code 0; onActivityResult only hands the result on to the superclass.
					Intent intent = new Intent(BuyCredit_Activity.this, WebViewActivity.class);
					
					intent.putExtra("url", paymentResponse.link);
					
					startActivityForResult(intent, 0);
				} else {

					new AlertDialog.Builder(BuyCredit_Activity.this)
							.setMessage(
									getResources().getString(
											R.string.err_internet))
							.setPositiveButton(
									getResources().getString(
											R.string.btn_ok), null).show();
				}
			} else {
				// A logout error makes the OK button go to the login screen; other errors only
				// close the dialog.
				if (errMgmt.islogout()) {
					new AlertDialog.Builder(BuyCredit_Activity.this)
							.setMessage(message)
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											moveToLogin();
										}

									}).show();
				} else {
					new AlertDialog.Builder(BuyCredit_Activity.this)
							.setMessage(message)
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									null).show();
				}
			}
			// The dialogs above are already shown when the progress dialog is dismissed.
			progressDialog.dismiss();
		}
	}

	/**
	 * Fetches the price list for zoneID and fills sp_credit with labels built from each entry.
	 */
	private class BuyCreditGetPriceTast extends
			AsyncTask<Void, Void, Void> {
		private Boolean error = false;
		private String message;
		ErrorMgmt errMgmt = new ErrorMgmt();
		private String resp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				String mRtts = "3rtts8prdat";

				// Unlike the payment reply, this reply is not decoded; it is parsed as JSON
				// directly below.
				GetPriceList gpList = new GetPriceList(zoneID,
						mRtts);

				GsonBuilder gbuiled = new GsonBuilder();
				Gson g = gbuiled.create();

				String data = g.toJson(gpList, GetPriceList.class);
				Log.d(TAG, "Data - " + data);

				String cryptStr = EncodeDecodeApi.encodeApiFieldStr(data);
				Log.d(TAG, "cryptStr- " + cryptStr);

				resp = EncodeDecodeApi.encodeApiSentStr(cryptStr);
				Log.d(TAG, "Encrypted Response = " + resp);

				// Any exception in this block is an error, shown in onPostExecute.
				error = errMgmt.isError(resp);
				message = errMgmt.getMessage();

				// On error the old price lists stay in place.
				if (!error) {
					// store data in new lists, kept once the whole reply is read: the adapter on
					// screen keeps its own lists until onPostExecute
					ArrayList<String> new_price_product_id = new ArrayList<String>();
					ArrayList<String> new_price_value = new ArrayList<String>();
					// If any key "0" to "length-2" is missing, getJSONObject throws and the whole
					// fetch counts as an error.
					JSONObject json = new JSONObject(resp);
					int i = json.length();

					// Price entries are keyed "0", "1", ...; one key of the object is not a price entry
					for (int j = 0; j < i - 1; j++) {
						JSONObject object = json.getJSONObject("" + j);

						// Entries missing a product id or a price are skipped, so the two lists
						// stay index-aligned.
						if (!object.isNull("price_product_id") && !object.isNull("price_value")) {
							new_price_product_id.add(object
									.getString("price_product_id"));
							// With "###.00" the integer part has no minimum, so 4.5 gives "4.50"
							// and 0.5 gives ".50". The separator follows the default locale, so a
							// German locale gives "4,50".
							DecimalFormat myFormatter = new DecimalFormat(
									"###.00");
							double value = Double.parseDouble(object
									.getString("price_value"));
							String output = myFormatter.format(value);

							// An entry with minute "60" and price 4.5 becomes "60 " plus the
							// minutes string plus " - $4.50"; without minute it is just "$4.50".
							String minutes = "";
							if (!object.isNull("minute")) {
								minutes = object.getString("minute") + " "
										+ getString(R.string.minutes) + " - ";
							}
							new_price_value.add(minutes + "$"
									+ output);
						}
					}
					// The tax rate is only logged; it does not change any label.
					if (!json.isNull("tax_rate")) {
						Log.d(TAG, "Tax Rate : " + json.getString("tax_rate"));
					}
					// Both fields are swapped only after the whole reply has been read, so an
					// error part way leaves the previous lists intact.
					price_product_id = new_price_product_id;
					price_value = new_price_value;
				}

			} catch (Exception eX) {
				eX.printStackTrace();
				error = true;
				message = getResources().getString(R.string.server_comunication_error);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A new adapter resets sp_credit to its first item, so that price is preselected.
			if (!error) {
				ArrayAdapter<String> credit_adapter = new ArrayAdapter<String>(
						BuyCredit_Activity.this,
						R.layout.spinner_item_with_flag, price_value);
				sp_credit.setAdapter(credit_adapter);
			} else {
				if (errMgmt.islogout()) {
					new AlertDialog.Builder(BuyCredit_Activity.this)
							.setMessage(message)
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											moveToLogin();
										}

									}).show();
				} else {
					new AlertDialog.Builder(BuyCredit_Activity.this)
							.setMessage(message)
							.setPositiveButton(
									getResources().getString(R.string.btn_ok),
									null).show();
				}
			}

		}
	}

	/**
	 * Loads the zone list from Soap.apiRegistrationDetail into zone_name and zone_id, then always
	 * gives sp_zone a new adapter, even when loading failed.
	 */
	private class ZoneValueTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {

				// Both lists are replaced before the request, so a failed load leaves sp_zone with
				// an empty list or a partly filled one.
				zone_name = new ArrayList<LanguageWithFlag>();
				zone_id = new ArrayList<String>();

				String resp = Soap.apiRegistrationDetail();

				try {
					JSONArray aryJSONStrings = new JSONArray(resp);
					// An empty array adds no placeholder row and shows a "try again" dialog
					// instead.
					if (aryJSONStrings.length() > 0) {
						LanguageWithFlag l = new LanguageWithFlag();

						l.name = getResources().getString(
								R.string.txt_choose_country);

						zone_name.add(l);
						zone_id.add("");
						Log.d(TAG, "Length : " + aryJSONStrings.length());
						for (int i = 0; i < aryJSONStrings.length(); i++) {
							JSONObject jObject = aryJSONStrings.getJSONObject(i);
							// Array elements without a "zone" object are skipped, so each id added
							// has a matching name.
							if (!jObject.isNull("zone")) {
								l = new LanguageWithFlag();
								zone_id.add(jObject.getJSONObject("zone")
										.getString("zone_id"));

								Log.d("Zone value :", jObject
										.getJSONObject("zone").getString(
												"zone_name"));
								l.name = jObject.getJSONObject("zone")
										.getString("zone_name");

								Log.d("zone_code_2 :", jObject.getJSONObject(
										"zone").getString("zone_code_2"));

								// The flag key is the two-letter code lower-cased with '-' turned
								// into '_'; for example "AB-C" becomes "ab_c".
								l.flag_iso = jObject.getJSONObject("zone")
										.getString("zone_code_2").toLowerCase()
										.replace("-", "_");
								// Only zones are listed, so zone_name and zone_id stay aligned.
								zone_name.add(l);
							}
						}
						Log.d(TAG, "Zone Name Length : " + zone_name.size());
						Log.d(TAG, "Zone value Length : " + zone_id.size());
					} else {

						// Dialogs must be shown on the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(BuyCredit_Activity.this)
										.setMessage(
												getResources().getString(
														R.string.err_try_again))
										.setPositiveButton(
												getResources().getString(R.string.btn_ok),
												null).show();
							}
						});
					}
				} catch (JSONException e1) {
					// A malformed reply is only logged; the user sees no dialog, and the spinner
					// shows whatever rows were added before the failure.
					Log.e("json", e1.toString());
				}
			} catch (Exception eX) {
				eX.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Runs on the UI thread after the background work, so the adapter sees the finished
			// zone_name list.
			LanguageSpinnerAdapter flag_adapter = new LanguageSpinnerAdapter(
					getBaseContext(), zone_name);
			sp_zone.setAdapter(flag_adapter);
		}
	}

}
