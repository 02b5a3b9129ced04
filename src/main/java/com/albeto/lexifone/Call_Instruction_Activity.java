/*
 * Shows the call-translation instructions, choosing the title and text by the call_type extra, and
 * lets the user decide whether to keep seeing them. Tapping Next stores the show-again checkbox
 * state in the inherited prefs under GlobalData.PREFS_ShowAgainInstruct and then closes the
 * screen. The other extras read in setUpView are only kept in fields.
 */
package com.albeto.lexifone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albeto.lexifone.classes.RecentCall;
import com.albeto.lexifone.db.RecentCallHandler;
import com.albeto.lexifone.utils.GlobalData;

public class Call_Instruction_Activity extends Base_Activity {

	TextView et_instruction;
	CheckBox cb_showAgain;

	TextView tv_showAgain, tv_CallIntructionTitle, pageNum;
	public int i = 1;
	Button btn_Next, btn_Previous;

	String CallNumber, access_number, user_phone, phone_call, callType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_instruction_screen);

		setUpView();
		btn_Next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the stored choice is in place before performCall
				// finishes the activity.
				if (cb_showAgain.isChecked()) {
					SharedPreferences.Editor e = prefs.edit();
					e.putBoolean(GlobalData.PREFS_ShowAgainInstruct, true);
					e.commit();
				} else {
					SharedPreferences.Editor e = prefs.edit();
					e.putBoolean(GlobalData.PREFS_ShowAgainInstruct, false);
					e.commit();
				}

				performCall();
			}
		});

	}

	private void performCall() {
		finish();
	}

	private void setUpView() {

		tv_CallIntructionTitle = (TextView) findViewById(R.id.txt_ci_title);
		et_instruction = (TextView) findViewById(R.id.ci_et_instrn);
		et_instruction.setClickable(false);
		tv_showAgain = (TextView) findViewById(R.id.tv_showInst);
		cb_showAgain = (CheckBox) findViewById(R.id.cb_showAgainInst);
		// The checkbox starts checked, so pressing Next without touching it stores true.
		cb_showAgain.setChecked(true);
		btn_Next = (Button) findViewById(R.id.ci_btn_next);

		Intent i = getIntent();
		callType = i.getStringExtra("call_type");
		user_phone = i.getStringExtra("user_phone");
		phone_call = i.getStringExtra("phone_call");
		access_number = i.getStringExtra("access_no");
		CallNumber = i.getStringExtra("call_number");
		
		// Putting the literal first means a missing call_type (null) takes the else branch and
		// shows the call-translation text.
		if ("F2F".equals(callType)) {
			tv_CallIntructionTitle.setText(getResources().getString(
					R.string.txt_new_title_Traslate));
			et_instruction.setText(getResources().getString(R.string.txt_new_tips_Traslate));
		} else {
			tv_CallIntructionTitle.setText(getResources().getString(
					R.string.txt_new_title_callTraslate));

			et_instruction.setText(getResources().getString(R.string.txt_new_tips_callTraslate));
		}

		// Tapping the label toggles the checkbox, so the text acts as part of its touch target.
		tv_showAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_showAgain.isChecked()) {
					cb_showAgain.setChecked(false);

				} else {
					cb_showAgain.setChecked(true);

				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void backscreen(View v) {
		finish();
	}

	private void saveRecentCall() {
		RecentCallHandler recentcall_handler = new RecentCallHandler(this);
		RecentCall recent_call = new RecentCall();
		Intent i = getIntent();

		callType = i.getExtras().getString("call_type");
		recent_call.callvia = i.getExtras().getString("access_no");
		recent_call.contactNumber = i.getExtras().getString("phone_call");

		// The call is stamped with the current time from GlobalData.getCurrentTimeStamp.
		recent_call.callDate = GlobalData.getCurrentTimeStamp();
		// The call type is mapped to a stored code: F2F becomes "1" and CALL_RATE_1 becomes "2".
		// Any other type leaves recent_call.callType as RecentCall initialises it.
		if (callType.equals("F2F")) {
			recent_call.callType = "1";
		} else if (callType.equals("CALL_RATE_1")) {
			recent_call.callType = "2";
		}
		recent_call.callingNumber = i.getExtras().getString("call_number");
		recentcall_handler.addRecentCall(recent_call);
	}

}
