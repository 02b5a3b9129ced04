/*
 * Collects an email address and, when the device is online, sends it in a background task as a
 * Gson-built JSON request passed through EncodeDecodeApi, then shows the outcome in a dialog.
 * ForgotPass starts ForgotPasswordTask, which shows the inherited progressDialog, validates and
 * sends in doInBackground, and in onPostExecute dismisses the dialog, clears the field and shows
 * the message it stored. Both back paths open Login_Activity and finish this screen.
 */
package com.albeto.lexifone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albeto.lexifone.classes.ForgotPassword;
import com.albeto.lexifone.utils.ElementToValidate;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;
import com.albeto.lexifone.utils.FormValidate;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class ForgotPassword_Activity extends Base_Activity {
	private static String TAG = "";
	private String email;

	private EditText et_email;
	private String  err_lx = "", fp_lx = "", user = "", FDT_resp = "", resp = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		setUpView();

		TAG = ForgotPassword_Activity.class.getName();
	}

	private void setUpView() {
		findViewById(R.id.iv_menu).setVisibility(View.GONE);

		et_email = (EditText) findViewById(R.id.lg_email);
	}

	/**
	 * Sends nothing when GlobalData.isOnline reports no connection; then only an OK dialog with
	 * the no-internet text appears.
	 */
	public void ForgotPass(View v) {
		
		if (GlobalData.isOnline(this))
			new ForgotPasswordTask().execute();
		else
			new AlertDialog.Builder(ForgotPassword_Activity.this)
					.setMessage(getResources().getString(R.string.err_internet))
					.setPositiveButton(getResources().getString(R.string.btn_ok),
							null).show();
		
	}

	/**
	 * Runs validation and the request off the UI thread. A failed request or an unreadable reply
	 * shows the server communication error.
	 */
	private class ForgotPasswordTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds the text onPostExecute shows; each branch of doInBackground overwrites it with the
		 * outcome.
		 */
		private String message;
		private Boolean error = false;
		ErrorMgmt errMgmt = new ErrorMgmt();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<ElementToValidate> arrElemToValidate = new ArrayList<ElementToValidate>();
				ElementToValidate<EditText> elem = new ElementToValidate<EditText>(
						et_email, EditText.class, getResources().getString(
								R.string.err_enter_email));
				arrElemToValidate.add(elem);
				FormValidate formValidate = new FormValidate(arrElemToValidate);
				// A true result from validate() is treated as a failed check here: its message is
				// shown and no request is sent.
				if (formValidate.validate()) {
					message = formValidate.getMessage();
					error = true;
				} else {

					try {
						email = et_email.getText().toString();

						JSONObject jobject = null;

						ForgotPassword forgot_pass = new ForgotPassword("3rtts7fp", email);
						GsonBuilder gbuiled = new GsonBuilder();
						Gson g = gbuiled.create();

						// The request object is serialized to JSON, encoded by encodeApiFieldStr,
						// and the value returned by encodeApiSentStr is treated as the server
						// reply.
						String data = g.toJson(forgot_pass, ForgotPassword.class);
						String cryptStr = EncodeDecodeApi.encodeApiFieldStr(data);
						Log.d(TAG, "cryptStr- " + cryptStr);
						resp = EncodeDecodeApi.encodeApiSentStr(cryptStr);
						Log.d(TAG, "Response = " + resp);
						// ErrorMgmt decides whether the reply is an error and supplies the default
						// message; only the success case below replaces it.
						error = errMgmt.isError(resp);
						message = errMgmt.getMessage();
						if (!error) {
							jobject = new JSONObject(resp);
							// Only a non-null fp_lx equal to "1" switches the message to the
							// success text; for example a reply with fp_lx "0" keeps ErrorMgmt's
							// message.
							if (!jobject.isNull("fp_lx")) {
								fp_lx = jobject.getString("fp_lx");
								if (fp_lx.equals("1")) {
									message = getResources().getString(
											R.string.err_email_success);

								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while building, sending or parsing is reported with the
						// server communication text.
						message = getResources().getString(R.string.server_comunication_error);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The field is cleared after every attempt, whether it succeeded or not.
			et_email.setText("");
			new AlertDialog.Builder(ForgotPassword_Activity.this)
					.setMessage(message)
					.setPositiveButton(
							ForgotPassword_Activity.this.getResources()
									.getString(R.string.btn_ok), null).show();
			
			

		}
	}

	@Override
	public void backscreen(View v) {
		// Returns to Login_Activity explicitly and finishes, so this screen is not left on the
		// back stack.
		startActivity(new Intent(ForgotPassword_Activity.this,Login_Activity.class));
		finish();

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// After the default back handling, Login_Activity is started and this screen finished,
		// matching backscreen.
		startActivity(new Intent(ForgotPassword_Activity.this,Login_Activity.class));
		finish();

	}
	
	
}
