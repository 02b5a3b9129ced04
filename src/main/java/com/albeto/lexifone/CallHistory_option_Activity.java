package com.albeto.lexifone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class CallHistory_option_Activity extends Base_Activity {

	private TextView fromDate, toDate;
	private LinearLayout layout_fromdate, layout_todate;
	private RadioButton last10calls, sortbyDate;
	/**
	 * These are the values openCallHistory sends as extras; datelast is "0" for the last-calls
	 * option and "1" for the date range.
	 */
	private String datelast = "", fromedate = "", dodate = "";
	Date date_From, date_To;
	/**
	 * These hold the last confirmed From parts as zero-padded strings, with the month 1-based.
	 * They stay empty until Set is pressed or the time picker changes.
	 */
	private String mFromYear = "", mFromMonth = "", mFromDay = "",
			mFromHour = "", mFromMinite = "", mFromSecond = "";
	/**
	 * These are the To counterparts of the mFrom* fields, with the same padding and 1-based month.
	 */
	private String mToYear = "", mToMonth = "", mToDay = "", mToHour = "",
			mToMinite = "", mToSecond = "";
	static Boolean click = false;

	DatePicker date_picker;
	TimePicker time_picker;
	private RadioGroup rg;
	Calendar c;
	/**
	 * These are the bounds for the date pickers' clamp listeners and are shared by both dialogs;
	 * the max* values are reset to today each time a dialog opens.
	 */
	int minDay = 0, maxDay = 0;
	int minMonth = 0, maxMonth = 0;
	int minYear = 0, maxYear = 0;
	/**
	 * These are the values loaded into the pickers when a dialog opens; months here are 0-based,
	 * as DatePicker expects.
	 */
	int setFromDay = 0, setFromMonth = 0, setFromYear = 0, setFromHour = 0,
			setFromMinite = 0;
	int setToDay = 0, setToMonth = 0, setToYear = 0, setToHour = 0,
			setToMinite = 0;

	static final int DATE_DIALOG_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_history_option_screen);

		setUpView();

		// The from/to rows appear only for the range option; INVISIBLE keeps their space in the
		// layout so the rest of the screen does not shift.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

				case R.id.rd_sortbydate:
					layout_fromdate.setVisibility(View.VISIBLE);
					layout_todate.setVisibility(View.VISIBLE);
					click = true;
					break;
				case R.id.rd_last10call:
					layout_fromdate.setVisibility(View.INVISIBLE);
					layout_todate.setVisibility(View.INVISIBLE);
					click = false;
					break;
				}
			}
		});
	}

	private void setUpView() {

		rg = (RadioGroup) findViewById(R.id.rg_callhistory);
		last10calls = (RadioButton) findViewById(R.id.rd_last10call);
		sortbyDate = (RadioButton) findViewById(R.id.rd_sortbydate);
		layout_fromdate = (LinearLayout) findViewById(R.id.ll_fromdate);
		layout_todate = (LinearLayout) findViewById(R.id.ll_todate);
		fromDate = (TextView) findViewById(R.id.ed_fromDate);
		toDate = (TextView) findViewById(R.id.ed_toDate);
		// The To end defaults to the current timestamp, so a range search where only From is set
		// runs up to now.
		toDate.setText(GlobalData.getCurrentTimeStamp());
	}

	public void setFromDateTime(View v) {
		final Dialog dialog = new Dialog(CallHistory_option_Activity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_datetime);
		// Today is read on every open, so the upper bound follows the clock rather than the moment
		// the screen was created.
		c = Calendar.getInstance();
		maxYear = c.get(Calendar.YEAR);
		maxMonth = c.get(Calendar.MONTH);
		maxDay = c.get(Calendar.DAY_OF_MONTH);
		// On first open, with no From date yet, the dialog starts at the current date and time.
		// After that the stored strings are parsed back, subtracting one from the month, e.g. "03"
		// becomes 2 for March.
		if (mFromYear.equals("") || mFromMonth.equals("")
				|| mFromDay.equals("")) {
			setFromYear = maxYear;
			setFromMonth = maxMonth;
			setFromDay = maxDay;
			setFromHour = new Date().getHours();
			setFromMinite = new Date().getMinutes();
		} else {
			setFromYear = Integer.parseInt(mFromYear);
			setFromMonth = Integer.parseInt(mFromMonth) - 1;
			setFromDay = Integer.parseInt(mFromDay);
			setFromHour = Integer.parseInt(mFromHour);
			setFromMinite = Integer.parseInt(mFromMinite);
		}
		// The earliest selectable date is January 1 of this fixed minimum year.
		minYear = 2001;
		minMonth = 0;
		minDay = 1;
		// date_picker and time_picker are fields shared with setToDateTime. The Set handler reads
		// the field, which every dialog open reassigns.
		date_picker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		date_picker.init(setFromYear, setFromMonth, setFromDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// Keep the picked date between the minimum date and today
						if (year < minYear){
							view.updateDate(minYear, minMonth, minDay);
						}
						// Month and day are checked only when the higher fields equal the bound.
						// For example, with today being the 15th of the current month, picking the
						// 20th snaps back to today, while the 20th of an earlier month is kept.
						if (monthOfYear < minMonth && year == minYear){
							view.updateDate(minYear, minMonth, minDay);
						}
						if (dayOfMonth < minDay && year == minYear
								&& monthOfYear == minMonth){
							view.updateDate(minYear, minMonth, minDay);
						}
						if (year > maxYear){
							view.updateDate(maxYear, maxMonth, maxDay);
						}
						if (monthOfYear > maxMonth && year == maxYear){
							view.updateDate(maxYear, maxMonth, maxDay);
						}
						if (dayOfMonth > maxDay && year == maxYear
								&& monthOfYear == maxMonth){
							view.updateDate(maxYear, maxMonth, maxDay);
						}
					}
				});
		time_picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		time_picker.setIs24HourView(true);
		time_picker.setCurrentHour(setFromHour);
		time_picker.setCurrentMinute(setFromMinite);
		time_picker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minutes) {

						// A time change goes straight into the From fields even if the dialog is
						// later cancelled, and is zero-padded, e.g. hour 7 becomes "07".
						if (hourOfDay < 10)
							mFromHour = "0" + hourOfDay;
						else
							mFromHour = "" + hourOfDay;
						if (minutes < 10)
							mFromMinite = "0" + minutes;
						else
							mFromMinite = "" + minutes;
					}
				});
		Button btnSet = (Button) dialog.findViewById(R.id.btn_set);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				mFromYear = "" + date_picker.getYear();
				// DatePicker months are 0-based, so one is added before padding; e.g. getMonth() 8
				// gives "09".
				int month = date_picker.getMonth() + 1;
				if (month < 10)
					mFromMonth = "0" + month;
				else
					mFromMonth = "" + month;
				if (date_picker.getDayOfMonth() < 10)
					mFromDay = "0" + date_picker.getDayOfMonth();
				else
					mFromDay = "" + date_picker.getDayOfMonth();
				// Seconds cannot be picked, so they come from the clock at the moment Set is
				// pressed.
				if (new Date().getSeconds() < 10)
					mFromSecond = "0" + new Date().getSeconds();
				else
					mFromSecond = "" + new Date().getSeconds();
				// If the time picker was never touched, the hour and minute fall back to the
				// current time.
				if (mFromMinite.equals("") || mFromHour.equals("")) {
					if (new Date().getHours() < 10)
						mFromHour = "0" + new Date().getHours();
					else
						mFromHour = "" + new Date().getHours();
					if (new Date().getMinutes() < 10)
						mFromMinite = "0" + new Date().getMinutes();
					else
						mFromMinite = "" + new Date().getMinutes();
				}
				// The parts are joined in the order year-month-day hour:minute:second, the form
				// openCallHistory later parses with GlobalData.sdfDate.
				String dateTime = mFromYear + "-" + mFromMonth + "-"
						+ mFromDay + " " + mFromHour + ":" + mFromMinite + ":"
						+ mFromSecond;
				fromDate.setText(dateTime);
				dialog.cancel();
			}
		});
		ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * This mirrors setFromDateTime for the To end. Unlike it, the first-open check also treats an
	 * empty hour or minute as unset.
	 */
	public void setToDateTime(View v) {
		final Dialog dialog = new Dialog(CallHistory_option_Activity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_datetime);
		c = Calendar.getInstance();
		maxYear = c.get(Calendar.YEAR);
		maxMonth = c.get(Calendar.MONTH);
		maxDay = c.get(Calendar.DAY_OF_MONTH);
		if (mToYear.equals("") || mToMonth.equals("") || mToDay.equals("")
				|| mToHour.equals("") || mToMinite.equals("")) {
			setToYear = maxYear;
			setToMonth = maxMonth;
			setToDay = maxDay;
			setToHour = new Date().getHours();
			setToMinite = new Date().getMinutes();
		} else {
			setToYear = Integer.parseInt(mToYear);
			setToMonth = Integer.parseInt(mToMonth) - 1;
			setToDay = Integer.parseInt(mToDay);
			setToHour = Integer.parseInt(mToHour);
			setToMinite = Integer.parseInt(mToMinite);
		}
		minYear = 2001;
		minMonth = 0;
		minDay = 1;
		date_picker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		date_picker.init(setToYear, setToMonth, setToDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// Keep the picked date between the minimum date and today
						if (year < minYear)
							view.updateDate(minYear, minMonth, minDay);
						if (monthOfYear < minMonth && year == minYear)
							view.updateDate(minYear, minMonth, minDay);
						if (dayOfMonth < minDay && year == minYear
								&& monthOfYear == minMonth)
							view.updateDate(minYear, minMonth, minDay);
						if (year > maxYear)
							view.updateDate(maxYear, maxMonth, maxDay);
						if (monthOfYear > maxMonth && year == maxYear)
							view.updateDate(maxYear, maxMonth, maxDay);
						if (dayOfMonth > maxDay && year == maxYear
								&& monthOfYear == maxMonth)
							view.updateDate(maxYear, maxMonth, maxDay);
					}
				});
		time_picker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		time_picker.setIs24HourView(true);
		time_picker.setCurrentHour(setToHour);
		time_picker.setCurrentMinute(setToMinite);
		time_picker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minutes) {

						if (hourOfDay < 10)
							mToHour = "0" + hourOfDay;
						else
							mToHour = "" + hourOfDay;
						if (minutes < 10)
							mToMinite = "0" + minutes;
						else
							mToMinite = "" + minutes;
					}
				});
		Button btnSet = (Button) dialog.findViewById(R.id.btn_set);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				mToYear = "" + date_picker.getYear();
				// One is added to the 0-based picker month here too, so December (11) is stored as
				// "12".
				int month = date_picker.getMonth() + 1;
				if (month < 10)
					mToMonth = "0" + month;
				else
					mToMonth = "" + month;
				if (date_picker.getDayOfMonth() < 10)
					mToDay = "0" + date_picker.getDayOfMonth();
				else
					mToDay = "" + date_picker.getDayOfMonth();
				if (new Date().getSeconds() < 10)
					mToSecond = "0" + new Date().getSeconds();
				else
					mToSecond = "" + new Date().getSeconds();
				if (mToMinite.equals("") || mToHour.equals("")) {
					if (new Date().getHours() < 10)
						mToHour = "0" + new Date().getHours();
					else
						mToHour = "" + new Date().getHours();
					if (new Date().getMinutes() < 10)
						mToMinite = "0" + new Date().getMinutes();
					else
						mToMinite = "" + new Date().getMinutes();
				}
				String dateTime = mToYear + "-" + mToMonth + "-" + mToDay + " "
						+ mToHour + ":" + mToMinite + ":" + mToSecond;
				toDate.setText(dateTime);
				dialog.cancel();
			}
		});
		ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	public void openCallHistory(View view) throws ParseException {

		// -1 means no option is checked, and then only a toast is shown.
		int id = rg.getCheckedRadioButtonId();
		if (id == -1) {

			Toast.makeText(this,
					getResources().getString(R.string.err_call_hist_option),
					Toast.LENGTH_SHORT).show();

		} else if (id == R.id.rd_last10call) {

			// The last-calls option sends empty dates, so CallHistory_Activity receives all three
			// extras in both branches.
			datelast = "0";
			Log.d("Date Last", datelast + "");
			fromedate = "";
			Log.d("From Date", fromedate + "");
			dodate = "";
			Log.d("To Date", dodate + "");
			Intent i = new Intent(this, CallHistory_Activity.class);
			i.putExtra("date_last", datelast);
			i.putExtra("from_date", fromedate);
			i.putExtra("to_date", dodate);
			startActivity(i);
			// finish removes this options screen from the back stack, so Back from the list does
			// not return here.
			finish();
		} else if (id == R.id.rd_sortbydate) {

			datelast = "1";
			Log.d("Date Last", datelast + "");
			fromedate = fromDate.getText().toString();
			Log.d("From Date", fromedate + "");
			dodate = toDate.getText().toString();
			Log.d("To Date", dodate + "");
			// An empty From falls back to a fixed default timestamp so that the range still
			// parses.
			if (fromedate.equals("")) {
				fromedate = "2013-01-08 00:00:00";
			}
			// parse throws ParseException, which this method declares and passes out, when a text
			// view does not match GlobalData.sdfDate.
			date_From = GlobalData.sdfDate.parse(fromedate);
			date_To = GlobalData.sdfDate.parse(dodate);

			// after is strict, so equal From and To times show the error dialog instead of opening
			// the list.
			if (date_To.after(date_From)) {
				Intent i = new Intent(this, CallHistory_Activity.class);
				i.putExtra("date_last", datelast);
				i.putExtra("from_date", fromedate);
				i.putExtra("to_date", dodate);
				startActivity(i);
				finish();
			} else {
				new AlertDialog.Builder(this)
						.setMessage(
								getResources()
										.getString(R.string.err_choose_date))
						.setPositiveButton(
								getResources().getString(R.string.btn_ok), null)
						.show();
			}

		}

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
}
