/*
 * Runs the phone-number check by SMS code. onCreate reads the email, password and phone from the
 * intent and, when online, asks the server to send a code, or first asks the user if one is
 * already marked as sent. The resend button stays hidden for two minutes through a delayed post on
 * a shared handler. While the screen is resumed, a broadcast receiver reads incoming SMS and fills
 * in the code field. confirmMobileNumber starts confirmPhoneTask, which checks the field, sends
 * the code, saves the login data on success and starts ProfileDetailTask. Both tasks share
 * progressDialog, the static credential fields and the mDestroyed flag.
 */
package com.albeto.lexifone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albeto.lexifone.classes.PhoneRegistration;
import com.albeto.lexifone.classes.SmsConfirmation;
import com.albeto.lexifone.utils.ElementToValidate;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;
import com.albeto.lexifone.utils.FormValidate;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;

import java.util.ArrayList;

public class SmsConfimationCode_Activity extends Base_Activity {
    private static final long SEC_BEFORE_RESENT_VISIBLE = 2 * 60;    /// <-- 2 mins

    private EditText et_ConfirmCode;
    private static String TAG = "";
    /**
     * Static, so these values outlive one instance of the screen and are read and overwritten by
     * both background tasks.
     */
    private static String email, password, phoneWithCode, mCryptStr;
    private static Boolean smssent = false;
    /**
     * Created once, so the same Runnable instance is both posted and removed; removeCallbacks
     * matches by instance.
     */
    private ResendBtnVisibilityChanger mResendBtnVisibilityChanger;
    private View mResendBtn;
    /**
     * Non-null only between onResume and onPause.
     */
    private SmsReceiver mSmsReceiver;
    // set at destroy: a request that ends later shows no dialog and starts no task on this screen
    private boolean mDestroyed;

    public SmsConfimationCode_Activity() {
        mResendBtnVisibilityChanger = new ResendBtnVisibilityChanger();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation_screen);
        this.findViewById(R.id.iv_menu).setVisibility(View.GONE);
        mResendBtn = findViewById(R.id.btn_resend);
        // Resending clears the field so an older code is not submitted with the new request. The
        // button is not hidden again here; only scheduleResendBtnView hides it.
        mResendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_ConfirmCode.setText("");
                new getConfirmCodeTask().execute();
            }
        });
        // Uses only mResendBtn, so it can run before et_ConfirmCode is looked up.
        scheduleResendBtnView();
        et_ConfirmCode = (EditText) findViewById(R.id.txt_confirm);
        TAG = SmsConfimationCode_Activity.class.getName();
        // All three extras are required, or no request is made and the static fields keep earlier
        // values. encrypted_login_data is read when present but is not required.
        if (getIntent().hasExtra("lg_email") && getIntent().hasExtra("lg_password") && getIntent().hasExtra("lg_phone")) {
            email = getIntent().getStringExtra("lg_email");
            password = getIntent().getStringExtra("lg_password");
            phoneWithCode = getIntent().getStringExtra("lg_phone");
            mCryptStr = getIntent().getStringExtra("encrypted_login_data");
            Log.d(TAG, "Email - " + email);
            Log.d(TAG, "mTelephone - " + phoneWithCode);
            //// Checking Internet Connection //
            if (GlobalData.isOnline(SmsConfimationCode_Activity.this)) {
                // getConfirmCodeTask sets this flag on success. When a code was already sent, the
                // user is asked before another is requested. The default is false.
                smssent = prefs.getBoolean(GlobalData.PREFS_SMS_Sent, false);
                if (!smssent) {
                    new getConfirmCodeTask().execute();
                } else {
                    new AlertDialog.Builder(SmsConfimationCode_Activity.this)
                            .setMessage(getResources().getString(R.string.req_conf_code))
                            .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new getConfirmCodeTask().execute();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.btn_no), null)
                            .show();
                }
            } else {
                // When offline, only a message is shown and no code is requested.
                new AlertDialog.Builder(SmsConfimationCode_Activity.this)
                        .setMessage(getResources().getString(R.string.err_internet))
                        .setPositiveButton(getResources().getString(R.string.btn_ok), null)
                        .show();
            }
        }
    }

    /**
     * Only connectivity is checked here; checking that the field is filled happens inside
     * confirmPhoneTask.
     */
    public void confirmMobileNumber(View v) {
        //// Checking Internet Connection //
        if (GlobalData.isOnline(SmsConfimationCode_Activity.this)) {
            new confirmPhoneTask().execute();
        } else {
            new AlertDialog.Builder(SmsConfimationCode_Activity.this)
                    .setMessage(getResources().getString(R.string.err_internet))
                    .setPositiveButton(getResources().getString(R.string.btn_ok), null)
                    .show();
        }
    }

    /**
     * The isFinishing check keeps a closing screen from posting. Any earlier post is removed
     * first, so at most one timer is pending and a repeat call restarts the full two minutes.
     */
    private void scheduleResendBtnView() {
        if (!SmsConfimationCode_Activity.this.isFinishing()) {
            mResendBtn.setVisibility(View.GONE);
            cancelScheduleResendBtnView();
            // The handler comes from the GlobalData instance, not the screen, so a pending post
            // survives the screen unless finish or onDestroy removes it.
            GlobalData.getInstance().getHandler().postDelayed(mResendBtnVisibilityChanger, SEC_BEFORE_RESENT_VISIBLE * 1000);
        }
    }

    private void cancelScheduleResendBtnView() {
        GlobalData.getInstance().getHandler().removeCallbacks(mResendBtnVisibilityChanger);
    }

    @Override
    public void backscreen(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Every path that calls finish, including backscreen and onBackPressed, stops the timer.
     */
    @Override
    public void finish() {
        cancelScheduleResendBtnView();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Set first, so a task that completes after this point skips its dialogs and follow-up
        // task.
        mDestroyed = true;
        progressDialog.dismiss();
        cancelScheduleResendBtnView();
        super.onDestroy();
    }

    /**
     * Only makes the button visible; it is posted by scheduleResendBtnView and removed on finish
     * or destroy.
     */
    private class ResendBtnVisibilityChanger implements Runnable {
        @Override
        public void run() {
            mResendBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so SMS are read only while the screen is in the foreground.
        unregisterReceiver(mSmsReceiver);
        mSmsReceiver = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // A high priority places this receiver ahead of lower-priority receivers of the ordered
        // SMS broadcast.
        intentFilter.setPriority(999);
        mSmsReceiver = new SmsReceiver();
        registerReceiver(mSmsReceiver, intentFilter);
    }

    public class SmsReceiver extends BroadcastReceiver {

        /**
         * The standard extra key under which the SMS broadcast carries its raw PDUs.
         */
        public static final String SMS_EXTRA_NAME = "pdus";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                Object[] smsExtra = (Object[]) extras.get(SMS_EXTRA_NAME);
                // PDUs are scanned from last to first, and the first one that matches wins.
                for (int interator = smsExtra.length - 1; interator >= 0; --interator) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[interator]);
                    // Lowercasing makes the "lexifone" check ignore case, and the extracted code
                    // comes out lowercased too.
                    String messages = sms.getMessageBody().toString().toLowerCase();
                    if (messages.contains("lexifone") && messages.contains(":") && messages.contains(".")) {
                        int start, end;
                        // start is one past the first ':' and end is the first '.' after it. For
                        // example, "Lexifone code: 1234." becomes " 1234", which trim turns into
                        // "1234".
                        start = messages.indexOf(":") + 1;
                        end = messages.indexOf(".", start);
                        // no '.' after the ':' means there is no code to extract
                        if (end < 0) {
                            continue;
                        }
                        String code = messages.substring(start, end).trim();
                        Log.d("SMS Code", "" + code);
                        // A receiver registered without a handler runs on the main thread, so the
                        // field can be set directly.
                        et_ConfirmCode.setText(code);
                        // Stops after the first code found, so later PDUs are ignored.
                        return;
                    }
                }
            }
        }
    }

    //Confirm Phone Number Webservice starts here
    private class confirmPhoneTask extends AsyncTask<Void, Void, Void> {
        private Boolean error = false;
        ErrorMgmt errMgmt = new ErrorMgmt();
        String cnf_phone_resp;
        private String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();    //starting the progress bar
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<ElementToValidate> arrElemToValidate = new ArrayList<ElementToValidate>();
                ElementToValidate<EditText> elem = new ElementToValidate<EditText>(et_ConfirmCode, EditText.class, getResources().getString(R.string.req_add_code));
                arrElemToValidate.add(elem);
                FormValidate formValidate = new FormValidate(arrElemToValidate);
                // A true result from validate() is treated as a failed check, and its message is
                // what gets shown.
                if (formValidate.validate()) {
                    message = formValidate.getMessage();
                    error = true;
                } else {
                    try {
                        String sms_code = et_ConfirmCode.getText().toString();
                        // Values saved in preferences by getConfirmCodeTask take priority; each
                        // static field is kept only when its key is absent.
                        email = prefs.getString(GlobalData.PREFS_email, email);
                        Log.d(TAG, "mEmail - " + email);
                        password = prefs.getString(GlobalData.PREFS_password, password);
                        phoneWithCode = prefs.getString(GlobalData.PREFS_phone_number, phoneWithCode);
                        Log.d(TAG, "mTelephone - " + phoneWithCode);
                        SmsConfirmation sc = new SmsConfirmation("3rtts9ats", email, password, phoneWithCode, sms_code);
                        GsonBuilder gb = new GsonBuilder();
                        Gson gson = gb.create();
                        // The request is turned into JSON and encoded, and the string returned by
                        // encodeApiSentStr is handled as the server reply.
                        String data = gson.toJson(sc, SmsConfirmation.class);
                        String cryptStr = EncodeDecodeApi.encodeApiFieldStr(data);
                        Log.d(TAG, "Encryped " + cryptStr);
                        cnf_phone_resp = EncodeDecodeApi.encodeApiSentStr(cryptStr);
                        // An empty reply counts as a wrong code, not a network failure.
                        if (!cnf_phone_resp.equals("")) {
                            Log.d(TAG, "Response : " + cnf_phone_resp);
                            error = errMgmt.isError(cnf_phone_resp);
                            message = errMgmt.getMessage();
                        } else {
                            error = true;
                            message = getResources().getString(R.string.err_enter_code);
                        }
                    } catch (Exception e) {
                        // Any exception while sending counts as a connectivity error.
                        e.printStackTrace();
                        error = true;
                        message = getResources().getString(R.string.err_internet);
                    }
                }
            } catch (Exception e) {
                // The outer catch also covers failures in building or running the check, with the
                // same message.
                e.printStackTrace();
                error = true;
                message = getResources().getString(R.string.err_internet);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();    //ending the progress bar
            if (!error) {
                // The success toast shows the reply message held by errMgmt.
                message = errMgmt.getMessage();
                Toast.makeText(SmsConfimationCode_Activity.this, message, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor editor1 = prefs.edit();
                editor1.putBoolean(GlobalData.PREFS_login, true);
                editor1.putString(GlobalData.PREFS_email, email);
                editor1.putString(GlobalData.PREFS_password, password);
                editor1.putString(GlobalData.PREFS_phone_number, phoneWithCode);
                // These undo getConfirmCodeTask's values: first-login goes to false and the expiry
                // time to 0.
                editor1.putBoolean(GlobalData.PREFS_FirstLogin, false);
                editor1.putLong(GlobalData.PREFS_ValidConfirmTime, 0);
                // commit writes synchronously, so preferences are stored even when the screen is
                // already gone.
                editor1.commit();
                // The login data is kept, but no profile request is started for a destroyed
                // screen.
                if (mDestroyed) {
                    return;
                }
                new ProfileDetailTask().execute();
            } else if (!mDestroyed) {
                // A reply flagged as logout sends the user to login once they tap OK; other errors
                // only show the message.
                if (errMgmt.islogout()) {
                    new AlertDialog.Builder(SmsConfimationCode_Activity.this)
                            .setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    moveToLogin();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(SmsConfimationCode_Activity.this)
                            .setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.btn_ok), null)
                            .show();
                }
            }
        }
    }

    //Confirm Phone Number Webservice ends here

    // Get Confirmation Code via SMS server call task
    private class getConfirmCodeTask extends AsyncTask<Void, Void, Void> {
        private Boolean error = false;
        ErrorMgmt errMgmt = new ErrorMgmt();
        String response;
        private String successMessageId;
        private String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Uses the static fields as they are, without the preference lookup done by
                // confirmPhoneTask.
                PhoneRegistration pr = new PhoneRegistration("3rtts9rtel", email, password, phoneWithCode);
                GsonBuilder gbuiled = new GsonBuilder();
                Gson g = gbuiled.create();
                String data = g.toJson(pr, PhoneRegistration.class);
                String cryptStr = EncodeDecodeApi.encodeApiFieldStr(data);
                Log.d(TAG, "cryptStr- " + cryptStr);
                response = EncodeDecodeApi.encodeApiSentStr(cryptStr);
                Log.d(TAG, "Response = " + response);
                // Unlike confirmPhoneTask, an empty reply is not treated specially; errMgmt alone
                // decides the error state.
                error = errMgmt.isError(response);
                this.message = errMgmt.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
                this.message = getResources().getString(R.string.err_internet);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!error) {
                //Succesfull Registration
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(GlobalData.PREFS_email, email);
                editor.putString(GlobalData.PREFS_password, password);
                editor.putString(GlobalData.PREFS_phone_number, phoneWithCode);
                // Marks the code as sent, so the next onCreate asks before requesting another.
                editor.putBoolean(GlobalData.PREFS_SMS_Sent, true);
                editor.putBoolean(GlobalData.PREFS_FirstLogin, true);
                // 60 * 60 * 1000 = 3600000 ms, so the stored time is one hour from now.
                editor.putLong(GlobalData.PREFS_ValidConfirmTime, System.currentTimeMillis() + 60 * 60 * 1000);
                editor.commit();
                // Preferences are saved before this check, so a destroyed screen still records the
                // sent code.
                if (mDestroyed) {
                    return;
                }
                new AlertDialog.Builder(SmsConfimationCode_Activity.this)
                        .setMessage(getResources().getString(R.string.succ_sms))
                        .setPositiveButton(getResources().getString(R.string.btn_ok), null)
                        .show();
            } else if (!mDestroyed) {
                // Error handling matches confirmPhoneTask: logout replies lead to login, and
                // others only show the message.
                if (errMgmt.islogout()) {
                    new AlertDialog.Builder(SmsConfimationCode_Activity.this)
                            .setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    moveToLogin();
                                }
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(SmsConfimationCode_Activity.this)
                            .setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.btn_ok), null)
                            .show();
                }
            }
        }
    }
}
