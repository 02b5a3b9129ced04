/*
 * Shows the signed-in user's call history as a paged list. onCreate reads the date filters from
 * the intent extras, binds an adapter to the shared callDetails list, adds a load-more footer only
 * when date_last is "1", and starts the first load. Each load runs CallHistoryTask: onPreExecute
 * advances page, doInBackground builds and sends a JSON request from the stored credentials and
 * filters and parses the reply, and onPostExecute appends the rows and decides whether load-more
 * stays visible.
 */
package com.albeto.lexifone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albeto.lexifone.adapters.CallHistoryAdapter;
import com.albeto.lexifone.classes.CallHistory_Req;
import com.albeto.lexifone.classes.CallHistory_Res;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallHistory_Activity extends Base_Activity {

	private ListView lvCallHistory;
	private CallHistoryAdapter callHistoryAdapter;

	private String email = "";
	private String password = "";
	private String phone_number = "";
	private String datelast = "";
	private String fromedate = "";
	private String dodate = "";
	/**
	 * Used only to guess whether more rows may exist; see the check in onPostExecute.
	 */
	private static final int NUM_OF_RESULTS_PER_PAGE = 20;
	/**
	 * Starts at 0 and is advanced in onPreExecute before each request, so the first request asks
	 * for page 1 and the second for page 2.
	 */
	private int page = 0;
	private String TAG;
	private String timezone = "";

	/**
	 * The adapter holds this same list, and each task appends to it, so the list accumulates
	 * across pages.
	 */
	private ArrayList<CallHistory_Res.CallHistory> callDetails = new ArrayList<CallHistory_Res.CallHistory>();
	Button btnLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_history_screen);

		Intent i = getIntent();

		datelast = i.getExtras().getString("date_last");
		fromedate = i.getExtras().getString("from_date");
		dodate = i.getExtras().getString("to_date");

		lvCallHistory = (ListView) findViewById(R.id.llcalls);

		Log.d("timezone", "" + timezone);

		// Built in code and starts GONE. It is attached only when date_last is "1", so for other
		// filters it never appears even though its visibility is still changed later.
		btnLoadMore = new Button(this);
		btnLoadMore.setText(getResources().getString(R.string.txt_loadmore));
		btnLoadMore.setBackgroundResource(R.drawable.selector_gray_btn_bg);
		btnLoadMore.setTextColor(getResources().getColor(R.color.white));
		btnLoadMore.setGravity(Gravity.CENTER);

		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				calloncreate();

			}
		});

		btnLoadMore.setVisibility(View.GONE);

		if (datelast.equals("1")) {
			lvCallHistory.addFooterView(btnLoadMore);
		}

		callHistoryAdapter = new CallHistoryAdapter(this, callDetails);
		lvCallHistory.setAdapter(callHistoryAdapter);
		TAG = CallHistory_Activity.class.getName();

		calloncreate();

	}

	/**
	 * When offline, only a dialog is shown and no task runs, so page is not advanced.
	 */
	private void calloncreate() {
		if (GlobalData.isOnline(CallHistory_Activity.this)) {
			new CallHistoryTask().execute();
		} else {
			new AlertDialog.Builder(CallHistory_Activity.this)
					.setMessage(getResources().getString(R.string.err_internet))
					.setPositiveButton(
							getResources().getString(R.string.btn_ok), null)
					.show();
		}
	}

	public class CallHistoryTask extends AsyncTask<Void, Void, Void> {
		CallHistory_Res callHistory_res;
		/**
		 * These start as failure and a generic message, so any exception in doInBackground leaves
		 * the task reporting that error.
		 */
		private Boolean error = true;
		private String message = getString(R.string.server_comunication_error);
		ErrorMgmt errMgmt = new ErrorMgmt();
		private String Decoded_Resp = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			// Done on the UI thread before doInBackground reads page; a failed load still uses up
			// its page number.
			page++;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				email = prefs.getString(GlobalData.PREFS_email, "");
				password = prefs.getString(GlobalData.PREFS_password, "");
				phone_number = prefs.getString(
						GlobalData.PREFS_phone_number, "");

				// Carries a fixed string, the stored credentials, the page number as text and the
				// three date filters.
				CallHistory_Req ch_req = new CallHistory_Req("3rtts3gchl",
						email, password, page + "", datelast, fromedate, dodate);

				GsonBuilder gb = new GsonBuilder();
				Gson gson = gb.create();

				String data = gson.toJson(ch_req, CallHistory_Req.class);
				Log.d(TAG, "Created JSON request for page " + page);

				String Encrypted_data = EncodeDecodeApi.encodeApiFieldStr(data);
				String response = EncodeDecodeApi
						.encodeApiSentStr(Encrypted_data);

				// Throws if the response is not valid JSON
				new JSONObject(response);

				// The JSONObject parse just above throws on malformed text, skipping these lines
				// and leaving error true.
				error = errMgmt.isError(response);
				message = errMgmt.getMessage();

				if (!error) {
					callHistory_res = gson.fromJson(response,
							CallHistory_Res.class);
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

			if (!error) {

				if (callHistory_res != null) {
					if (callHistory_res.data != null) {
						// Rows from each page are appended on the UI thread, never replaced, so the
						// list grows across loads.
						callDetails.addAll(callHistory_res.data);
					}
				}

				// Shown only when the row total is a nonzero multiple of 20: after two full pages
				// 40 rows show it, while 47 rows mean the last page was short, so it is hidden.
				if (callDetails.size() > 0
						&& callDetails.size() % NUM_OF_RESULTS_PER_PAGE == 0) {
					btnLoadMore.setVisibility(View.VISIBLE);
				} else {
					btnLoadMore.setVisibility(View.INVISIBLE);
				}

				callHistoryAdapter.notifyDataSetChanged();
			} else {
				if (errMgmt.islogout()) {
					// Logged out in backend server ask user to logout

					new AlertDialog.Builder(CallHistory_Activity.this)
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
					// A dialog appears only if nothing has loaded yet; when a later page fails,
					// the rows already shown stay and no message is shown.
					btnLoadMore.setVisibility(View.INVISIBLE);
					if (callDetails.size() == 0) {
						new AlertDialog.Builder(CallHistory_Activity.this)
								.setMessage(message)
								.setPositiveButton(
										getResources().getString(R.string.btn_ok),
										null).show();
					}
				}
			}
		}
	}

	/**
	 * finish() follows the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void backscreen(View v) {
		finish();
	}

}
