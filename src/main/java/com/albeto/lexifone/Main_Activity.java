/*
 * Runs the main dialing screen, where the user picks a call mode (direct, translated or
 * face-to-face), a native and a second language and an access number, then types or picks a number
 * and places a phone call. At startup, when online, the balance task runs and then loads the
 * access numbers from the local table or the server, and a version check may reload the data;
 * offline, the lists are rebuilt from the cached server reply. Access numbers fall into a
 * translate list and a direct list, and each keeps a label list and a number list that share
 * indexes: index 0 is an empty hint, index 1 is the custom number and server numbers follow.
 * Placing a call saves a recent-call entry, registers the call with the server in PhoneAPI and
 * then dials according to the returned code. Much of the state sits in static fields shared by the
 * tasks and listeners, and the mode methods change the access-number spinner only after the lists
 * have been built.
 */
package com.albeto.lexifone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.albeto.lexifone.adapters.CallTypeSpinnerAdapter;
import com.albeto.lexifone.adapters.LanguageSpinnerAdapter;
import com.albeto.lexifone.adapters.Main_LanguageSpinnerAdapter;
import com.albeto.lexifone.adapters.RecentCallsAdapter;
import com.albeto.lexifone.asyncTasks.ApiVersionAsyncTask;
import com.albeto.lexifone.asyncTasks.AppAsyncTask;
import com.albeto.lexifone.classes.AccessNumber;
import com.albeto.lexifone.classes.Contact;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.classes.Login;
import com.albeto.lexifone.classes.RecentCall;
import com.albeto.lexifone.classes.RegisterPhoneCall;
import com.albeto.lexifone.db.AccessNumberHandler;
import com.albeto.lexifone.db.LanguageHandler;
import com.albeto.lexifone.db.RecentCallHandler;
import com.albeto.lexifone.utils.DialogFactory;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three spinners (native language, second language and access number) report to
 * onItemSelected, which tells them apart by view id.
 */
public class Main_Activity extends Base_Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Holds one of "CALL_RATE_1_NON_TRANSLATED", "CALL_RATE_1" or "F2F", set by the mode methods
     * and by a redial; saveRecentCall maps these to the stored codes "0", "2" and "1".
     */
    public static String callType;
    /**
     * Read again from preferences before each non-direct call; when true, the instruction screen
     * opens before dialing.
     */
    public static Boolean ShowAgain = true;
    /**
     * True when the two selected languages differ in check_status, recomputed by setCallFlag on
     * each language selection; call refuses translated and face-to-face calls while it is false.
     */
    public static Boolean callFlag = false;
    /**
     * Number sent to the server as the called party; it is empty for face-to-face calls, where no
     * other party is dialed.
     */
    public static String phone_call;
    /**
     * Subscription level from the balance reply; it is reset to 0 when a balance request starts,
     * and only level 1 puts the balance into the greeting.
     */
    public static int subscr_id = 0;
    private static String TAG;
    /**
     * Snapshot of the stored access numbers; it must be non-null before
     * UpdateAccessNumbersInViewTask runs, because that task clears it first.
     */
    private static ArrayList<AccessNumber> all_accessnumber;
    /**
     * CallNumber is the full dial string, with the routing digits after a comma, and nonDTMFNumber
     * is the access number part alone; access_number is the chosen access number without '+',
     * which is reported to the server and saved with the recent call.
     */
    private static String email, password, phone_number, access_number, trans_access_num, nontrans_access_num, myLang,
            foreignLang, CallNumber,nonDTMFNumber, firstLangId, secondLangId, balance = "", username = "";
    /**
     * Index-aligned with access_number_with_country (translate) and non_access_number_with_country
     * (direct): index 0 is the empty hint, index 1 the custom number, and server numbers start at
     * index 2.
     */
    private static ArrayList<String> translatedialnumber, nontranslatedialnumber; // list of access numbers
    public static ArrayList<String> lang_name;
    /**
     * Spinner labels: the label at a position belongs to the number at the same position in the
     * matching dial-number list, so the two lists must change together.
     */
    private static ArrayList<LanguageWithFlag> access_number_with_country, non_access_number_with_country; // list of access numbers with flag
    /**
     * Call mode flags: each mode method that runs its body leaves exactly one of them true, and
     * call and PhoneAPI branch on them.
     */
    private static Boolean callout = false, f2f = false, justCall = false;
    /**
     * Number typed before switching to face-to-face, kept so that the dialer can be refilled when
     * a mode with a dialer is chosen again.
     */
    private static String dialedNumber = "";
    /**
     * '#' percent-encoded, so that it stays part of the number when appended to a tel: URI.
     */
    private static String hash;
    String phoneNumber;
    final int PICK_CONTACT = 9;
    /**
     * True while dialedNumber holds a number stashed by f2fcall that has not yet been restored.
     */
    public Boolean saveNumber = false;
    /**
     * Set when a non-direct call starts; onResume then refreshes the balance once and clears it.
     */
    Boolean callcomplete = false;
    private Spinner sp_myLanguage, sp_2ndLanguage, sp_accessnumber, mCallTypeSpinner;
    private Main_LanguageSpinnerAdapter native_flag_adapter, foreign_flag_adapter;
    private LanguageSpinnerAdapter translateAdapter, nontranslateAdapter; // flag spinner adapters for access numbers
    private View mDialerDisabledCover;
    private ListView lvCallHistory, lvContactList;
    TextView tv_balance;
    EditText contactNumber;
    ImageView deletebutton;
    AlertDialog dialog;
    Button b1, b2, b3, b4, b5, b6, b7, b8, b9, b0;
    View b_contacts, b_recents;
    TextView call;
    private AccessNumberHandler accnum_handler;
    private RecentCallHandler recentcall_handler;
    /**
     * Language codes sent with the call and stored in the recent call; set from the spinners in
     * call, or from the chosen entry on a redial.
     */
    private String foreignLanguage, nativeLanguage;
    /**
     * Filled by RecentCallsTask and read by the recent-calls click handler using the clicked row
     * position.
     */
    private ArrayList<RecentCall> recentCalls;
    /**
     * These overlays swallow touches: one disables the language spinners for direct calls, the
     * other (mDialerDisabledCover) disables the dialer for face-to-face calls.
     */
    private View mLanguageDisabledCover;
    private GlobalData mGlobalData = GlobalData.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);


        TAG = Main_Activity.class.getName();
        // initViewFields must run before setUpView, because setUpView calls setLanguageFlag and
        // needs the spinners found here.
        initViewFields();
        setUpView();


        // Translated call is the default mode; the call-type listener runs calltranslate for this
        // position.
        mCallTypeSpinner.setSelection(1);

        // The tutorial shows only when the stored flag is true; a missing flag reads as false, so
        // nothing shows in that case.
        boolean isFirstLaunch = prefs.getBoolean(GlobalData.PREFS_FirstLaunch, false);
        // When online, the balance task loads the access numbers after it finishes, so they are
        // not fetched here directly.
        if (GlobalData.isOnline(this)) {
            new GetAccountBalanceTast().execute();
            checkForDataUpdates();
        } else {
            // Offline, the list is created empty so that the view-update task can clear it, and
            // the access-number task falls back to the cached server reply.
            all_accessnumber = new ArrayList<AccessNumber>();
            setLanguageFlag();

            GetAccessNumberFromServerTask getAccessNumberFromServerTask = new GetAccessNumberFromServerTask();
            getAccessNumberFromServerTask.execute();

            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.err_internet))
                    .setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
        }

        if (isFirstLaunch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(GlobalData.PREFS_FirstLaunch, false);
            editor.commit();
            DialogFactory.getInstance().createTutorialDialog(getContext()).show();
        }

    }

    /**
     * Asks the server whether its data changed; on api_updated, the language spinners are rebuilt
     * and the access numbers fetched again.
     */
    private void checkForDataUpdates(){
        ApiVersionAsyncTask apiVersionAsyncTask = new ApiVersionAsyncTask(new AppAsyncTask.Callback() {
            @Override
            public void onComplete(Object result, int error) {
                // Nothing runs once the activity is finishing or when the task returned no result.
                if(!isFinishing() && result != null){
                    if(result instanceof ApiVersionAsyncTask.ApiVersionResponse){
                        final ApiVersionAsyncTask.ApiVersionResponse apiVersionResponse = (ApiVersionAsyncTask.ApiVersionResponse) result;
                        if(apiVersionResponse.api_updated){
                            setLanguageFlag();
                            GetAccessNumberFromServerTask getAccessNumberFromServerTask = new GetAccessNumberFromServerTask();
                            getAccessNumberFromServerTask.execute();
                        }
                        // A non-empty message is shown in a dialog that cannot be cancelled, so
                        // the user must confirm it before any logout follows.
                        if(apiVersionResponse.message != null && apiVersionResponse.message.length() > 0){
                            new AlertDialog.Builder(Main_Activity.this)
                                    .setMessage(apiVersionResponse.message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.btn_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    if(apiVersionResponse.status != null && apiVersionResponse.status.equals("1")){
                                                        //logout if status=1
                                                        performLogout();
                                                    }
                                                }
                                            }
                                    )
                                    .show();
                        }
                    }
                }
            }
        });
        apiVersionAsyncTask.execute();
    }

    /**
     * Finds the views and wires the listeners. The call-type spinner lists direct, translate and
     * face-to-face in that order, and its listener maps positions 0, 1 and 2 to the three mode
     * methods.
     */
    private void initViewFields() {
        mCallTypeSpinner = (Spinner)findViewById(R.id.call_type_spinner);
        String[] callTypes = {getString(R.string.btn_calldirect), getString(R.string.btn_callTranslation), getString(R.string.btn_f2f)};
        mCallTypeSpinner.setAdapter(new CallTypeSpinnerAdapter(getContext(), callTypes));
        mCallTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The language spinners are looked up here as well, in case this callback runs
                // before they are assigned further down.
                if (sp_myLanguage == null)
                    sp_myLanguage = (Spinner) findViewById(R.id.sp_myLang);

                if (sp_2ndLanguage == null)
                    sp_2ndLanguage = (Spinner) findViewById(R.id.sp_sndLang);
                switch (position){
                    case 0:
                        calldirect(null);
                        break;
                    case 1:
                        calltranslate(null);
                        break;
                    case 2:
                        f2fcall(null);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        hash = Uri.encode("#");

        contactNumber = (EditText)findViewById(R.id.et_contactNumber);

        deletebutton = (ImageView) findViewById(R.id.btn_delete);

        b1 = (Button) findViewById(R.id.one);
        b2 = (Button) findViewById(R.id.two);
        b3 = (Button) findViewById(R.id.three);
        b4 = (Button) findViewById(R.id.four);
        b5 = (Button) findViewById(R.id.five);
        b6 = (Button) findViewById(R.id.six);
        b7 = (Button) findViewById(R.id.seven);
        b8 = (Button) findViewById(R.id.eight);
        b9 = (Button) findViewById(R.id.nine);
        b0 = (Button) findViewById(R.id.zero);

        b_contacts = findViewById(R.id.btn_contact);
        b_contacts.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                choose_Contact(v);
            }
        });
        b_recents = findViewById(R.id.btn_recent);
        b_recents.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                recent_calls(v);
            }
        });

        call = (TextView) findViewById(R.id.btncall);

        sp_myLanguage = (Spinner) findViewById(R.id.sp_myLang);
        sp_2ndLanguage = (Spinner) findViewById(R.id.sp_sndLang);
        sp_accessnumber = (Spinner) findViewById(R.id.sp_callvia);

        sp_myLanguage.setOnItemSelectedListener(this);
        sp_2ndLanguage.setOnItemSelectedListener(this);
        sp_accessnumber.setOnItemSelectedListener(this);

        // A touch marks the next access-number selection as made by the user, so choosing the
        // custom entry opens the number dialog; selections made in code clear this mark first.
        sp_accessnumber.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mShowNumberDialog = true;
                return false;
            }
        });

    }

    /**
     * Creates the database handlers, loads the saved user data and languages from preferences and
     * wires the covers and the logout arrow; it must run after initViewFields.
     */
    private void setUpView() {
        tv_balance = (TextView) findViewById(R.id.txtbalance);

        accnum_handler = new AccessNumberHandler(this);
        recentcall_handler = new RecentCallHandler(this);

        // TYPE_NULL keeps the soft keyboard away, so the number is entered only through the
        // on-screen keypad buttons.
        contactNumber.setInputType(InputType.TYPE_NULL);


        username = prefs.getString(GlobalData.PREFS_username, "");
        myLang = prefs.getString(GlobalData.PREFS_MyLanguage, "");
        Log.d(TAG, "" + myLang);
        foreignLang = prefs.getString(GlobalData.PREFS_SndLanguage, "");
        Log.d(TAG, "" + foreignLang);
        nontrans_access_num = prefs.getString(GlobalData.PREFS_NonTransAccessNumber, "");
        Log.d(TAG, "" + nontrans_access_num);
        trans_access_num = prefs.getString(GlobalData.PREFS_TransAccessNumber, "");
        Log.d(TAG, "" + trans_access_num);

        // lang_name holds the language names by spinner position; contacts store a language by
        // name, and indexOf turns it back into a position.
        String[] langs = getResources().getStringArray(R.array.LanguageNameArray);
        lang_name = new ArrayList<String>(Arrays.asList(langs));
        setLanguageFlag();
        email = prefs.getString(GlobalData.PREFS_email, "");
        password = prefs.getString(GlobalData.PREFS_password, "");
        phone_number = prefs.getString(GlobalData.PREFS_phone_number, "");


        // Both covers consume touches to block what lies under them; the mode methods show or hide
        // them.
        mLanguageDisabledCover = findViewById(R.id.language_disabled_cover);
        mLanguageDisabledCover.setOnTouchListener(mDoNothingOnTouchListener);
        mDialerDisabledCover = findViewById(R.id.dialer_disabled_cover);
        mDialerDisabledCover.setOnTouchListener(mDoNothingOnTouchListener);

        ImageView backBtn = (ImageView) findViewById(R.id.main_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                logout(view);
            }
        });
        // The back arrow shows a logout image and asks for confirmation before logging out.
        backBtn.setImageResource(R.drawable.logout_btn);
    }

    /**
     * Refreshes the balance when online; offline it only shows the connection error.
     */
    public void sync_balance(View v) {
        if (GlobalData.isOnline(this)) {
            new GetAccountBalanceTast().execute();
        } else {
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.err_internet))
                    .setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
        }
    }

    /**
     * Switches to a direct call through a non-translating access number. It does nothing until the
     * direct list has been built, so callType and the flags stay as they were until then.
     */
    public void calldirect(View v) {
        if (nontranslatedialnumber != null) {
            justCall = true;
            callout = false;
            f2f = false;
            callType = "CALL_RATE_1_NON_TRANSLATED";
            // Restores the number stashed when face-to-face was chosen; for example, typing 555,
            // then choosing face-to-face, then direct puts 555 back.
            if (saveNumber){
                contactNumber.setText("");
                contactNumber.append(dialedNumber);
                saveNumber = false;
            }
            // Shows the direct list and selects the saved direct number; the selection goes
            // through setAccessNumberSpinnerSelection so that the custom-number dialog does not
            // open.
            sp_accessnumber.setAdapter(nontranslateAdapter);
            setAccessNumberSpinnerSelection(nontranslatedialnumber.indexOf(prefs
                    .getString(GlobalData.PREFS_NonTransAccessNumber, "")));

            // Direct calls use no languages, so the language spinners are made unclickable and
            // covered.
            sp_myLanguage.setClickable(false);
            sp_2ndLanguage.setClickable(false);
            mLanguageDisabledCover.setVisibility(View.VISIBLE);
            mDialerDisabledCover.setVisibility(View.GONE);
        }

    }

    /**
     * Switches to a translated call. The flags, covers and restored number change at once; only
     * the spinner list waits until the translate list exists.
     */
    public void calltranslate(View v) {

        justCall = false;
        callout = true;
        f2f = false;
        callType = "CALL_RATE_1";
        if (saveNumber){
            contactNumber.setText("");
            contactNumber.append(dialedNumber);
            saveNumber = false;
        }
        sp_myLanguage.setClickable(true);
        sp_2ndLanguage.setClickable(true);
        mLanguageDisabledCover.setVisibility(View.GONE);
        mDialerDisabledCover.setVisibility(View.GONE);

        if (translatedialnumber != null) {
            sp_accessnumber.setAdapter(translateAdapter);

            setAccessNumberSpinnerSelection(translatedialnumber.indexOf(prefs
                    .getString(GlobalData.PREFS_TransAccessNumber, "")));


        }
    }
    /**
     * Switches to face-to-face translation, where no other party is dialed, so the dialer is
     * covered and the typed number is stashed in dialedNumber. The saveNumber check keeps a
     * repeated call from overwriting the stash with the hidden text.
     */
    public void f2fcall(View v) {
        justCall = false;
        callout = false;
        f2f = true;
        callType = "F2F";
        if (!saveNumber){
            dialedNumber = contactNumber.getText().toString();
            saveNumber = true;
        }

        sp_myLanguage.setClickable(true);
        sp_2ndLanguage.setClickable(true);
        mLanguageDisabledCover.setVisibility(View.GONE);
        mDialerDisabledCover.setVisibility(View.VISIBLE);

        // The access-number spinner changes only once the lists exist.
        if (translatedialnumber != null) {
            sp_accessnumber.setAdapter(translateAdapter);
            setAccessNumberSpinnerSelection(translatedialnumber.indexOf(prefs
                    .getString(GlobalData.PREFS_TransAccessNumber, "")));
        }

    }

    /**
     * Appends a digit by rewriting the whole text; the keypad handlers click0 to click9 all go
     * through it.
     */
    private void clickNumber(String digit){
        contactNumber.setText(contactNumber.getText() + digit);
    }
    public void delete(View v) {
        String str = contactNumber.getText().toString();
        // Removes the last character; an empty field stays empty.
        if (str.length() > 0)
            contactNumber.setText(str.substring(0, str.length() - 1));
    }
    public void click0(View v) {
        clickNumber("0");
    }

    public void click1(View v) {
        clickNumber("1");
    }

    public void click2(View v) {
        clickNumber("2");
    }

    public void click3(View v) {
        clickNumber("3");
    }

    public void click4(View v) {
        clickNumber("4");
    }

    public void click5(View v) {
        clickNumber("5");
    }

    public void click6(View v) {
        clickNumber("6");
    }

    public void click7(View v) {
        clickNumber("7");
    }

    public void click8(View v) {
        clickNumber("8");
    }

    public void click9(View v) {
        clickNumber("9");
    }

    /**
     * Opens the contact list dialog. contacts is the list the adapter shows, and srch_contacts is
     * a full copy that searches filter from; both are refilled from the contact database each time
     * the dialog opens.
     */
    public void choose_Contact(View v) {


        final Dialog contact_dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        contact_dialog.setContentView(R.layout.dialog_contacts);
        contact_dialog.findViewById(R.id.iv_menu).setVisibility(View.GONE);
        contact_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final EditText srch_field = (EditText) contact_dialog.findViewById(R.id.txt_srch);
        ImageView srch_btn = (ImageView) contact_dialog.findViewById(R.id.btn_srch);
        ImageView btnClose = (ImageView) contact_dialog.findViewById(R.id.main_back);
        btnClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                contact_dialog.dismiss();
            }
        });

        lvContactList = (ListView) contact_dialog.findViewById(R.id.lv_contacts);
        lvContactList.setAdapter(contactAdapter);
        contacts.clear();
        contacts.addAll(contact_handler.getAllContact());
        contactAdapter.notifyDataSetChanged();
        srch_contacts.clear();
        // srch_contacts receives a new copy, so later filtering of contacts leaves the search
        // source whole.
        srch_contacts = new ArrayList<Contact>(contacts);

        contact_dialog.show();

        // With no stored contacts, a load task fills the list; the sync button starts the same
        // task after clearing the search field.
        if (contacts.size() <= 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    new getAllContactTask().execute();
                }
            });
        }


        ((ImageView)contact_dialog.findViewById(R.id.sync_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        srch_field.setText("");
                        new getAllContactTask().execute();
                    }
                });
            }
        });
        // A tapped row opens a details dialog filled from the row's own text views. It starts in
        // view mode, with the language spinner locked and the save buttons hidden.
        lvContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View row, final int position, long arg3) {
                final Dialog contact_row_dialog = new Dialog(Main_Activity.this, android.R.style.Theme_Translucent_NoTitleBar);
                contact_row_dialog.setContentView(R.layout.dialog_contact_details);
                contact_row_dialog.findViewById(R.id.iv_menu).setVisibility(View.GONE);
                ((TextView) contact_row_dialog.findViewById(R.id.tv_cont_name)).setText(((TextView) row
                        .findViewById(R.id.txt_name)).getText().toString());

                ((TextView) contact_row_dialog.findViewById(R.id.tv_cont_no)).setText(((TextView) row
                        .findViewById(R.id.txt_number)).getText().toString());

                final EditText contact_name = (EditText) contact_row_dialog.findViewById(R.id.cont_phone_name);
                final EditText contact_number = (EditText) contact_row_dialog.findViewById(R.id.cont_phone_no);
                contact_name.setText(((TextView) row.findViewById(R.id.txt_name)).getText().toString());
                contact_number.setText(((TextView) row.findViewById(R.id.txt_number)).getText().toString());
                final Spinner sp_sndlng = (Spinner) contact_row_dialog.findViewById(R.id.sp_dialog_sndLang);
                sp_sndlng.setAdapter(native_flag_adapter);
                // The row stores the second language by name, and its index in lang_name gives the
                // spinner position.
                sp_sndlng.setSelection(lang_name.indexOf(((TextView) row
                        .findViewById(R.id.txt_foreing)).getText().toString()));
                sp_sndlng.setClickable(false);
                ((ImageView) contact_row_dialog.findViewById(R.id.main_back)).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        contact_row_dialog.dismiss();
                    }
                });

                Button btnCall = (Button) contact_row_dialog.findViewById(R.id.btn_call);
                btnCall.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // position is the row in the list as shown, which after a search is the
                        // filtered list, so contacts.get returns the tapped contact.
                        phoneNumber = contacts.get(position).number;

                        if (phoneNumber != null) {
                            // Dashes, dots, brackets, '+' and spaces are removed so only the digits
                            // reach the dial field.
                            phoneNumber = phoneNumber.replace("-", "").replace(".", "");
                            // For example, "+1 (555) 12-34" ends up as "15551234".
                            phoneNumber = phoneNumber.replace("(", "");
                            phoneNumber = phoneNumber.replace(")", "");
                            phoneNumber = phoneNumber.replace("+", "");
                            phoneNumber = phoneNumber.replace(" ", "");

                            contactNumber.setText("");
                            contactNumber.append(phoneNumber);
                            contact_dialog.dismiss(); // close contact_dialog
                        }
                        // The dialog's language position is applied to the main second-language
                        // spinner even when the number is null.
                        sp_2ndLanguage.setSelection(sp_sndlng.getSelectedItemPosition());
                        contact_row_dialog.dismiss(); // close contact_row_dialog
                    }
                });
                Button Edit = (Button) contact_row_dialog.findViewById(R.id.btn_update_contact);
                // Switches the dialog to edit mode: the text views are hidden, the edit fields and
                // language spinner enabled, and the call buttons replaced by save and cancel.
                Edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((TextView) contact_row_dialog.findViewById(R.id.tv_cont_name)).setVisibility(View.GONE);
                        ((TextView) contact_row_dialog.findViewById(R.id.tv_cont_no)).setVisibility(View.GONE);
                        contact_name.setVisibility(View.VISIBLE);
                        contact_number.setVisibility(View.VISIBLE);
                        sp_sndlng.setClickable(true);
                        ((LinearLayout) contact_row_dialog.findViewById(R.id.ll_dialog_call_btn))
                                .setVisibility(View.GONE);
                        ((LinearLayout) contact_row_dialog.findViewById(R.id.ll_dialog_save_btn))
                                .setVisibility(View.VISIBLE);

                    }
                });

                ((Button) contact_row_dialog.findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The contact is updated by the id shown in the row; the native language
                        // comes from preferences, not from the dialog.
                        Contact c = new Contact();
                        c.id = ((TextView) row.findViewById(R.id.txt_id)).getText().toString();
                        c.name = contact_name.getText().toString();
                        c.number = contact_number.getText().toString();
                        c.native_lang = prefs.getString(GlobalData.PREFS_MyLanguage, "");
                        c.foreign_lang = lang_name.get(sp_sndlng.getSelectedItemPosition());
                        try {
                            // An update failure is only logged; the dialog still closes and the
                            // list still reloads.
                            contact_handler.UpdateByID(c);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                        contact_row_dialog.dismiss();
                        // Reloads both contact lists from the database so that the edited entry
                        // shows.
                        new GetContactListTask().execute();

                    }
                });
                ((Button) contact_row_dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((TextView) contact_row_dialog.findViewById(R.id.tv_cont_name)).setVisibility(View.VISIBLE);
                        ((TextView) contact_row_dialog.findViewById(R.id.tv_cont_no)).setVisibility(View.VISIBLE);
                        contact_name.setVisibility(View.GONE);
                        contact_number.setVisibility(View.GONE);
                        // Cancel restores the stored language and view mode but leaves any text
                        // typed into the edit fields.
                        sp_sndlng.setSelection(lang_name.indexOf(((TextView) row
                                .findViewById(R.id.txt_foreing)).getText().toString()));
                        sp_sndlng.setClickable(false);
                        ((LinearLayout) contact_row_dialog.findViewById(R.id.ll_dialog_call_btn))
                                .setVisibility(View.VISIBLE);
                        ((LinearLayout) contact_row_dialog.findViewById(R.id.ll_dialog_save_btn))
                                .setVisibility(View.GONE);

                    }
                });
                contact_row_dialog.show();
            }
        });

        // Filters on every change: contacts is rebuilt from srch_contacts, keeping the names that
        // contain the trimmed query, ignoring case.
        srch_field.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contacts.clear();
                String searchString = srch_field.getText().toString();
                int textLength = searchString.length();
                Log.d("searchString", "" + searchString + " Length " + textLength);
                for (int i = 0; i < srch_contacts.size(); i++) {
                    String contactname = srch_contacts.get(i).name;

                    // Names shorter than the untrimmed query are skipped; for example, the query
                    // "ann " (4 characters) never matches "Ann" (3 characters).
                    if (textLength <= contactname.length()) {
                        // Compare the String in EditText with Names in the ArrayList
                        if (contactname.toLowerCase().contains(searchString.toLowerCase().trim()))
                            contacts.add(srch_contacts.get(i));
                    }
                }
                contactAdapter.notifyDataSetChanged();

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // Same filter as typing, but with toasts for an empty query, an empty contact list or no
        // match.
        srch_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String searchString = srch_field.getText().toString();
                int textLength = searchString.length();
                if (textLength > 0) {
                    if (srch_contacts.size() <= 0) {
                        Toast.makeText(getContext(), "Make sure, Have you list of contacts!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        contacts.clear();

                        for (int i = 0; i < srch_contacts.size(); i++) {
                            String friendsName = srch_contacts.get(i).name.toString();

                            if (textLength <= friendsName.length()) {
                                // Compare the String in EditText with Names in the ArrayList
                                if (friendsName.toLowerCase().contains(searchString.toLowerCase().trim())) {
                                    contacts.add(srch_contacts.get(i));
                                }
                            }
                        }
                        if (contacts.size() > 0) {
                            contactAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.req_srch), Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.err_srch), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the recent-calls dialog and loads the entries in RecentCallsTask; tapping an entry
     * restores its mode and languages and dials it again.
     */
    public void recent_calls(View v) {
        final Dialog ch_dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        ch_dialog.setContentView(R.layout.dialog_recent_calls);
        ch_dialog.findViewById(R.id.iv_menu).setVisibility(View.GONE);
        ch_dialog.show();
        ((ImageView) ch_dialog.findViewById(R.id.main_back)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ch_dialog.dismiss();
            }
        });

        lvCallHistory = (ListView) ch_dialog.findViewById(R.id.llcalls);
        runOnUiThread(new Runnable() {
            public void run() {
                new RecentCallsTask().execute(ch_dialog);
            }
        });

        lvCallHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View v, final int position, long arg3) {

                // recentCalls is the list the adapter shows, so position picks the tapped entry.
                phoneNumber = recentCalls.get(position).callingNumber;
                if (phoneNumber != null) {

                    // A copy of the entry stamped with the current time, used for the fallback
                    // dial below.
                    RecentCall rc = new RecentCall();
                    rc.callvia = recentCalls.get(position).callvia;
                    rc.contactNumber = recentCalls.get(position).contactNumber;
                    rc.callDate = GlobalData.getCurrentTimeStamp();
                    rc.callType = recentCalls.get(position).callType;
                    rc.callingNumber = recentCalls.get(position).callingNumber;
                    rc.foreignLanguage = recentCalls.get(position).foreignLanguage;
                    rc.nativeLanguage = recentCalls.get(position).nativeLanguage;

                    foreignLanguage = rc.foreignLanguage;
                    nativeLanguage = rc.nativeLanguage;

                    phone_call = rc.contactNumber;
                    contactNumber.setText(rc.contactNumber);
                    // The stored dial string is dialed again, through its access number.
                    CallNumber = phoneNumber;
                    // The part before the first comma is the access number alone; for example,
                    // "+10,2010255" gives "+10".
                    nonDTMFNumber = phoneNumber.split(",")[0];

                    f2f = false;
                    callout = false;
                    justCall = false;
                    access_number = rc.callvia;
                    // Stored types "0", "1" and "2" select direct, face-to-face and translated;
                    // each branch runs its mode method and moves the call-type spinner to match.
                    if (rc.callType.equalsIgnoreCase("0")) {
                        justCall = true;
                        callType = "CALL_RATE_1_NON_TRANSLATED";
                        calldirect(null);
                        mCallTypeSpinner.setSelection(0);
                    }

                    else if (rc.callType.equalsIgnoreCase("1")) {
                        f2f = true;
                        callType = "F2F";
                        f2fcall(null);
                        mCallTypeSpinner.setSelection(2);
                    }

                    else if (rc.callType.equalsIgnoreCase("2")) {

                        callout = true;
                        callType = "CALL_RATE_1";
                        calltranslate(null);

                        mCallTypeSpinner.setSelection(1);
                    }

                    // The || binds last, so performCall runs when both language codes are
                    // non-empty, or for a direct call whatever the languages.
                    if ((foreignLanguage != null && nativeLanguage != null)
                            && (nativeLanguage.length() > 0 && foreignLanguage.length() > 0) || justCall) {
                        performCall();
                    } else {
                        // Redialing adds a new entry stamped now; performCall saves its own. The old
                        // entry is kept.
                        recentcall_handler.addRecentCall(rc);
                        // Any '#' in the stored string is removed and one encoded '#' is added at
                        // the end; for example, "+10,2010255" dials "+10,2010255%23".
                        phoneNumber = phoneNumber.replace("#", "") + Uri.encode("#");
                        Intent callintent = new Intent(Intent.ACTION_CALL);
                        Log.d("Recent Call Number", "Calling" + phoneNumber);
                        callintent.setData(Uri.parse("tel:" + phoneNumber));

                        startActivity(callintent);
                    }

                    ch_dialog.dismiss(); // close dialog
                }
            }
        });
    }

    // call if clicked on call button
    public void call(View v) {
        // Builds CallNumber for the current mode and places the call. Nothing happens until the
        // translate list has been built; an empty access number or an empty dial field stops the
        // call with a message and sets err.
        if (translatedialnumber != null) {
            // Non-direct calls need callFlag, so the two languages must differ in check_status.
            if (!callFlag && !justCall) {
                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.req_choose_diff_language))
                        .setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
            } else {
                Boolean err = false;

                if (justCall) {
                    // The selected position indexes the direct number list; the hint at index 0 is
                    // empty and so leads to the access-number message.
                    nontrans_access_num = nontranslatedialnumber.get(sp_accessnumber.getSelectedItemPosition()).toString();
                    if (!nontrans_access_num.equals("")) {
                        if (!contactNumber.getText().toString().equals("")) {
                            Log.d(TAG, "Non Translate Access Number : " + nontrans_access_num);
                            // Direct dial string: the access number, a comma, then the typed
                            // number, for example "+10,555".
                            CallNumber = nontrans_access_num + "," + contactNumber.getText().toString();
                            nonDTMFNumber = nontrans_access_num;
                            Main_Activity.phone_call = contactNumber.getText().toString();
                            access_number = nontrans_access_num.replace("+", "");

                            Log.d(TAG, "Just Call Calling Number : " + CallNumber);

                        }
                        else {
                            err = true;
                            Toast.makeText(Main_Activity.this,
                                    getResources().getString(R.string.req_add_dial_number), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        err = true;
                        new AlertDialog.Builder(this)
                                .setMessage(getResources().getString(R.string.req_set_access_number))
                                .setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
                    }

                } else if (callout) {
                    trans_access_num = translatedialnumber.get(sp_accessnumber.getSelectedItemPosition()).toString();
                    if (!trans_access_num.equals("")) {
                        if (!contactNumber.getText().toString().equals("")) {
                            Log.d(TAG, "TranslateAccess Number : " + trans_access_num);

                            // Language ids are the spinner position plus one, padded to two
                            // digits: position 0 gives "01", position 9 gives "10".
                            int langId = sp_myLanguage.getSelectedItemPosition();
                            nativeLanguage = LanguageHandler.getInstance().getNativeLanguages().get(langId).code;
                            if (langId < 9) {
                                langId++;
                                firstLangId = "0" + langId;
                            } else {
                                ++langId;
                                firstLangId = "" + langId;
                            }
                            Log.d(TAG, "First Lang Id  : " + firstLangId);

                            langId = sp_2ndLanguage.getSelectedItemPosition();
                            foreignLanguage = LanguageHandler.getInstance().getForeignLanguages().get(langId).code;
                            if (langId < 9) {
                                langId++;
                                secondLangId = "0" + langId;
                            } else {
                                langId++;
                                secondLangId = "" + langId;
                            }

                            Log.d(TAG, "Second Lang Id : " + secondLangId);
                            // Translated dial string: the access number, a comma, "2", both
                            // language ids, then the number; positions 2 and 4 with 555 give
                            // "+10,20305555".
                            CallNumber = trans_access_num + ",2" + firstLangId + secondLangId + contactNumber.getText().toString();

                            nonDTMFNumber = trans_access_num;

                            Log.d(TAG, "Call & Translate Calling Number : " + CallNumber);
                            Main_Activity.phone_call = contactNumber.getText().toString();
                            access_number = trans_access_num.replace("+", "");
                        } else {
                            err = true;
                            Toast.makeText(Main_Activity.this,
                                    getResources().getString(R.string.req_add_dial_number), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        err = true;
                        new AlertDialog.Builder(this)
                                .setMessage(getResources().getString(R.string.req_set_access_number))
                                .setPositiveButton("ok", null).show();
                    }

                } else if (f2f) {
                    trans_access_num = translatedialnumber.get(sp_accessnumber.getSelectedItemPosition()).toString();

                    if (!trans_access_num.equals("")) {
                        Log.d(TAG, "TranslateAccess Number : " + trans_access_num);

                        int langId = sp_myLanguage.getSelectedItemPosition();
                        nativeLanguage = LanguageHandler.getInstance().getNativeLanguages().get(langId).code;
                        if (langId < 9) {
                            langId++;
                            firstLangId = "0" + langId;
                        } else {
                            ++langId;
                            firstLangId = "" + langId;
                        }
                        Log.d(TAG, "First Lang Id  : " + firstLangId);

                        langId = sp_2ndLanguage.getSelectedItemPosition();
                        foreignLanguage = LanguageHandler.getInstance().getForeignLanguages().get(langId).code;
                        if (langId < 9) {
                            langId++;
                            secondLangId = "0" + langId;
                        } else {
                            langId++;
                            secondLangId = "" + langId;
                        }
                        Log.d(TAG, "Second Lang Id : " + secondLangId);

                        // Face-to-face uses "1" followed by the two ids only, for example
                        // "+10,10102" for positions 0 and 1.
                        CallNumber = trans_access_num + ",1" + firstLangId + secondLangId;

                        nonDTMFNumber = trans_access_num;
                        Log.d(TAG, "Face2Face Calling Number : " + CallNumber);

                        // Face-to-face has no other party, so an empty called number goes to the
                        // server.
                        Main_Activity.phone_call = "";
                        access_number = trans_access_num.replace("+", "");

                    } else {
                        err = true;
                        new AlertDialog.Builder(this)
                                .setMessage(getResources().getString(R.string.req_set_access_number))
                                .setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
                    }
                }
                // Non-direct calls open the instruction screen unless it has been turned off; its
                // result, under request code 4561, places the call in onActivityResult. Direct
                // calls dial at once.
                if (!err) {
                    if (!justCall) {
                        ShowAgain = prefs.getBoolean(GlobalData.PREFS_ShowAgainInstruct, true);
                        // Marks that a non-direct call has started, so onResume refreshes the
                        // balance.
                        callcomplete = true;
                        if (ShowAgain) {
                            Intent intent = new Intent(Main_Activity.this, Call_Instruction_Activity.class);
                            intent.putExtra("call_type", callType);
                            intent.putExtra("user_phone", phone_number);
                            intent.putExtra("phone_call", contactNumber.getText().toString());
                            intent.putExtra("call_number", CallNumber);
                            intent.putExtra("access_no", access_number);
                            startActivityForResult(intent, 4561);
                        } else {
                            performCall();
                        }
                    } else {
                        performCall();
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 reads the stored languages again and refreshes the balance. Request 4561
        // places the call whatever the result code.
        if (requestCode == 100) {
            setLanguageFlag();
            GetAccountBalanceTast getAccountBalanceTast = new GetAccountBalanceTast();
            getAccountBalanceTast.execute();
        } else if (requestCode == 4561) {
            performCall();
        }
    }

    /**
     * Asks for confirmation before running performLogout.
     */
    public void logout(View v) {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.txt_logout))
                .setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        performLogout();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.btn_no), null).show();
    }

    /**
     * Clears all preferences, including the login flag read in onResume, and the shared user data,
     * then opens the login screen as a new task and finishes.
     */
    private void performLogout() {
        prefs.edit().clear().commit();
        mGlobalData.clearUserData();
        Intent intent = new Intent(this, Login_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cleared or missing login flag sends the user to the login screen; this also covers a
        // return to this screen after logout.
        boolean userstatus = prefs.getBoolean(GlobalData.PREFS_login, false);
        if (!userstatus) {
            startActivity(new Intent(this, Login_Activity.class));
            finish();
        } else {
            setBalanceText();
            // The balance is refreshed once after a non-direct call, and only when online.
            if (GlobalData.isOnline(Main_Activity.this) && callcomplete) {
                new GetAccountBalanceTast().execute();
                callcomplete = false;
            }
        }

    }

    /**
     * Greets the user by the stored name; only subscription level 1 adds the balance, which keeps
     * its last value until the balance task replaces it.
     */
    private void setBalanceText() {
        username = prefs.getString(GlobalData.PREFS_username, "");
        String text = "" + getResources().getString(R.string.txt_hello) + " " + username;
        if (subscr_id == 1) {
            text += ", " + getResources().getString(R.string.txt_you_have) + " " + balance;
        }
        tv_balance.setText(text);
        Log.d(TAG, text);
    }

    /**
     * Rebuilds both language adapters from LanguageHandler and selects the stored positions. A
     * missing native id falls back to position 0; the second id is used as stored.
     */
    public void setLanguageFlag() {

        native_flag_adapter = new Main_LanguageSpinnerAdapter(getContext(), LanguageHandler.getInstance()
                .getNativeLanguages());
        foreign_flag_adapter = new Main_LanguageSpinnerAdapter(getContext(), LanguageHandler.getInstance()
                .getForeignLanguages());
        sp_myLanguage.setAdapter(native_flag_adapter);
        sp_2ndLanguage.setAdapter(foreign_flag_adapter);
        int fstLangid = prefs.getInt(GlobalData.PREFS_MyLanguageID, -1);
        if (fstLangid < 0) {
            fstLangid = 0;
        }
        sp_myLanguage.setSelection(fstLangid);
        int sndLangid = prefs.getInt(GlobalData.PREFS_SndLanguageID, -1);
        sp_2ndLanguage.setSelection(sndLangid);

    }

    /**
     * Saves the recent call first, then registers the call with the server in PhoneAPI, whose
     * result decides what is dialed.
     */
    public void performCall() {
        saveRecentCall();
        PhoneAPI makeCall = new PhoneAPI();
        makeCall.execute();

    }

    /**
     * Stores the current call with the codes "1" for face-to-face, "2" for translated and "0" for
     * direct; CallNumber is kept so that a redial can reuse the full dial string.
     */
    private void saveRecentCall() {
        try {
            RecentCall recent_call = new RecentCall();
            recent_call.callvia = access_number;
            recent_call.contactNumber = contactNumber.getText().toString().replace("+", "");
            recent_call.callDate = GlobalData.getCurrentTimeStamp();

            if (callType.equals("F2F")) {
                recent_call.callType = "1";
            } else if (callType.equals("CALL_RATE_1")) {
                recent_call.callType = "2";
            } else if (callType.equals("CALL_RATE_1_NON_TRANSLATED")) {
                recent_call.callType = "0";
            }
            recent_call.foreignLanguage = foreignLanguage;
            recent_call.nativeLanguage = nativeLanguage;
            recent_call.callingNumber = CallNumber;
            recentcall_handler.addRecentCall(recent_call);

        } catch (Exception ex) {
            // A failure is reported as a handled exception and skipped, so the call still goes
            // ahead.
            Crittercism.logHandledException(ex);
            return;
        }
    }

    /**
     * True when any network is active, whether or not it reaches the internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    /**
     * Returns true when a fixed host name resolves and false when resolving throws.
     */
    public boolean isInternetAvailable()

    {
        boolean connected = false;
        try {
            String ipAddr = "google.com";
            InetAddress inet = InetAddress.getByName(ipAddr);
            if (!inet.equals("")) {
                connected = true;
            }
        }

        catch (Exception e) {
            connected = false;
        }

        return connected;

    }

    /**
     * Registers the call with the server in the background and dials on the UI thread according to
     * the returned code.
     */
    private class PhoneAPI extends AsyncTask<String, Void, Integer> {
        String msg;
        private String message;
        private Boolean error = false;
        ErrorMgmt errMgmt = new ErrorMgmt();
        String cryptStr = null;

        /**
         * The progress dialog covers the request and is dismissed in onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        /**
         * errorCode stays -1 when the network check fails or any exception occurs before the reply
         * is read; onPostExecute then dials the full string directly.
         */
        protected Integer doInBackground(String... params) {
            int errorCode = -1;
            try {
                String phone_number = "";
                if (isNetworkConnected() && isInternetAvailable()) {
                    // Server call type: CALLOUT for translated, F2F for face-to-face, DIRECT
                    // otherwise; callout is checked last, so it wins if both flags are set.
                    String callType = "DIRECT";
                    if (f2f) {
                        callType = "F2F";
                    }
                    if (callout) {
                        callType = "CALLOUT";
                    }

                    phone_number = prefs.getString(GlobalData.PREFS_phone_number, "");

                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    // The request carries the stored credentials, the called number without
                    // spaces, both languages, the user's phone, the app version name and the
                    // access number.
                    RegisterPhoneCall lg = new RegisterPhoneCall(email, password, phone_call.replace(" ", ""), callType, nativeLanguage,
                            foreignLanguage, phone_number, pInfo.versionName, access_number);

                    GsonBuilder gbuiled = new GsonBuilder();
                    Gson g = gbuiled.create();
                    String dataInJson = g.toJson(lg, RegisterPhoneCall.class);
                    // The JSON request is encoded and sent, and the reply is parsed as JSON
                    // without decoding.
                    cryptStr = EncodeDecodeApi.encodeApiFieldStr(dataInJson);
                    String resp = EncodeDecodeApi.encodeApiSentStr(cryptStr);
                    JSONObject jobject = new JSONObject(resp);
                    // A reply without err_lx counts as code 1, which is an error.
                    errorCode = jobject.optInt("err_lx", 1);
                    if (errorCode != 0) {
                        error = true;

                    } else {
                        error = false;
                    }
                    msg = jobject.optString("message");
                } else {
                    error = true;
                }
            } catch (Exception e) {
                error = true;
            }

            return errorCode;
        }

        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            progressDialog.dismiss();

            // access_number is cleared before any dialog runs, so the next call must set it again.
            access_number = "";
            // Code 5 is a warning: OK dials the access number only, and No cancels.
            if (code == 5) {
                new AlertDialog.Builder(Main_Activity.this).setMessage(msg).setCancelable(true).setTitle("Warning")
                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.d(TAG, "Calling " + access_number + hash);
                                Intent call_intent = new Intent(Intent.ACTION_CALL);
                                call_intent.setData(Uri.parse("tel:" + nonDTMFNumber));
                                startActivity(call_intent);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();
            } else if (code > 0) {
                // Any other positive code shows the server message and dials nothing.
                new AlertDialog.Builder(Main_Activity.this).setMessage(msg).setCancelable(true).setTitle("Error")
                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).show();
            } else if (error && (code == -1)) {
                // No server answer (code -1 with error set): the full dial string, routing digits
                // included, is dialed with an encoded '#' at the end.
                Log.d(TAG, "Calling " + CallNumber + hash);
                Intent call_intent = new Intent(Intent.ACTION_CALL);
                call_intent.setData(Uri.parse("tel:" + CallNumber + hash));
                startActivity(call_intent);
            } else {
                // Code 0, and any other code not handled above, dials only the access number.
                Log.d(TAG, "Calling " + access_number + hash);
                Intent call_intent = new Intent(Intent.ACTION_CALL);
                call_intent.setData(Uri.parse("tel:" + nonDTMFNumber));
                startActivity(call_intent);
            }
        }
    }

    /**
     * Refills the access-number table, from the server when online (the reply is cached in
     * GlobalData) or from that cache when offline. The table is emptied in onPreExecute before
     * loading, so a failed load leaves it empty.
     */
    private class GetAccessNumberFromServerTask extends AsyncTask<Void, Void, Void> {
        private String message;
        private Boolean error = false;
        String accessResp;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            accnum_handler.DeleteAll();
        }

        protected Void doInBackground(Void... params) {
            try {

                // Online, the fresh reply replaces the cached one before it is parsed.
                if (GlobalData.isOnline(Main_Activity.this)) {
                    accessResp = EncodeDecodeApi.simpleApiSentStr("{\"rtts_lx\":\"3rtts7accn\"}");
                    GlobalData.getInstance().setAccessNumber(accessResp);
                } else {
                    accessResp = GlobalData.getInstance().getAccessNumber();
                }
                try {
                    JSONArray aryJSONStrings = new JSONArray(accessResp);

                    // Each entry becomes an AccessNumber with '+' put before its number; missing
                    // or null fields stay unset.
                    if (aryJSONStrings.length() > 0) {
                        Log.d(TAG, "Length : " + aryJSONStrings.length());
                        for (int i = 0; i < aryJSONStrings.length(); i++) {
                            JSONObject jObject = aryJSONStrings.getJSONObject(i);
                            AccessNumber accnum = new AccessNumber();
                            if (!jObject.isNull("city_code"))
                                accnum.city_code = jObject.getString("city_code");
                            if (!jObject.isNull("number"))
                                accnum.number = ("+" + jObject.getString("number"));
                            if (!jObject.isNull("type"))
                                accnum.type = jObject.getString("type");
                            if (!jObject.isNull("locale"))
                                accnum.locale = jObject.getString("locale");
                            if (!jObject.isNull("language"))
                                accnum.language = jObject.getString("language");
                            if (!jObject.isNull("iso"))
                                accnum.iso = jObject.getString("iso");
                            accnum_handler.addAccessNumber(accnum);
                        }
                        error = false;
                    } else {
                        // An empty array counts as a failure.
                        error = true;
                        message = getResources().getString(R.string.err_try_again);
                    }

                } catch (Exception e) {
                    // a reply that is no JSON array, or none at all when the server is not reached
                    Log.e("json", e.toString());
                    error = true;
                    message = getResources().getString(R.string.err_try_again);
                }

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        /**
         * On success, the spinner lists are rebuilt from the table; on failure, the message is
         * shown.
         */
        protected void onPostExecute(Void result) {
            if (isFinishing()) {
                return;
            }

            if (!error) {
                new UpdateAccessNumbersInViewTask().execute();

            } else {
                new AlertDialog.Builder(Main_Activity.this).setMessage(message).setPositiveButton("OK", null).show();

            }
            progressDialog.dismiss();
        }

    }

    /**
     * Set by a touch on the access-number spinner and cleared by every selection made in code, so
     * the custom-number dialog opens only for a choice the user made.
     */
    boolean mShowNumberDialog = false;

    /**
     * Language selections recompute callFlag. Access-number selections are saved to preferences
     * for the current mode, including the empty hint.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
        if (position >= 0) {
            switch (parent.getId()) {
                case R.id.sp_myLang:
                case R.id.sp_sndLang:
                    setCallFlag();

                    break;
                case R.id.sp_callvia:
                    final String number;
                    if (justCall) {
                        number = nontranslatedialnumber.get(position);

                        prefs.edit()
                                .putString(GlobalData.PREFS_NonTransAccessNumber, number)
                                .commit();
                    } else {
                        number = translatedialnumber.get(position);
                        prefs.edit()
                                .putString(GlobalData.PREFS_TransAccessNumber, number)
                                .commit();
                    }
                    // Index 1 is the custom entry. The dialog receives only the server numbers,
                    // from index 2 on, and its callback writes the chosen number into index 1 of
                    // the number list, the shared custom value and the label, then sets the
                    // adapter again so that the new label shows.
                    if (position == 1 && mShowNumberDialog) {
                        ArrayList<LanguageWithFlag> languagesWithFlagArr;
                        ArrayList<String> numbersArr;

                        if (justCall) {
                            languagesWithFlagArr = new ArrayList<LanguageWithFlag>(non_access_number_with_country.subList(2, non_access_number_with_country.size()));
                            numbersArr = new ArrayList<String>(nontranslatedialnumber.subList(2, nontranslatedialnumber.size()));
                        } else {
                            languagesWithFlagArr = new ArrayList<LanguageWithFlag>(access_number_with_country.subList(2, access_number_with_country.size()));
                            numbersArr = new ArrayList<String>(translatedialnumber.subList(2, translatedialnumber.size()));
                        }
                        DialogFactory.getInstance().showCustomNumberDialog(this, number, languagesWithFlagArr, numbersArr, new DialogFactory.Callback() {
                            @Override
                            public void onClick(View view, Object obj) {
                                String number = obj.toString();
                                if (justCall) {
                                    nontranslatedialnumber.set(position, number);
                                    mGlobalData.setCustomNonTransAccessNumber(number);
                                    non_access_number_with_country.get(position).name = getString(R.string.custom_number) +
                                            (number.length() > 0 ? " (" + number + ")" : "");
                                    sp_accessnumber.setAdapter(nontranslateAdapter);
                                    setAccessNumberSpinnerSelection(position);
                                } else {
                                    translatedialnumber.set(position, number);
                                    mGlobalData.setCustomTransAccessNumber(number);
                                    access_number_with_country.get(position).name = getString(R.string.custom_number) +
                                            (number.length() > 0 ? " (" + number + ")" : "");
                                    sp_accessnumber.setAdapter(translateAdapter);
                                    setAccessNumberSpinnerSelection(position);
                                }
                            }
                        });
                    } else {
                        // Any other selection ends the state started by the touch.
                        mShowNumberDialog = false;
                    }
                    break;

            }
        }

    }
    /**
     * Clears the touch flag before selecting, so a selection made in code never opens the
     * custom-number dialog.
     */
    private void setAccessNumberSpinnerSelection(int index) {
        mShowNumberDialog = false;
        sp_accessnumber.setSelection(index);
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Compares check_status of the two selected items; equal values block non-direct calls.
     */
    public void setCallFlag() {
        LanguageWithFlag nativeLang = (LanguageWithFlag) native_flag_adapter.getItem(sp_myLanguage.getSelectedItemPosition());
        LanguageWithFlag foreignLang = (LanguageWithFlag) foreign_flag_adapter.getItem(sp_2ndLanguage.getSelectedItemPosition());
        callFlag = (nativeLang.check_status != foreignLang.check_status);
    }

    /**
     * Back closes the screen without asking about logout.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Fetches the balance and subscription level, then in onPostExecute loads the access numbers,
     * so at startup it also drives the access-number lists.
     */
    private class GetAccountBalanceTast extends AsyncTask<Void, Void, Void> {
        private Boolean error = false;
        private String message;
        private String cryptStr;
        private String resp;
        ErrorMgmt errMgmt = new ErrorMgmt();

        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting the level hides the balance in the greeting until a new one arrives.
            subscr_id = 0;
            setBalanceText();
        }

        protected Void doInBackground(Void... params) {

            try {
                Login lg = new Login("3rtts2bslx", email, password, phone_number);
                GsonBuilder gbuiled = new GsonBuilder();
                Gson g = gbuiled.create();
                String data = g.toJson(lg, Login.class);
                cryptStr = EncodeDecodeApi.encodeApiFieldStr(data);

                resp = EncodeDecodeApi.encodeApiSentStr(cryptStr);
                Log.d(TAG, "Encrypted Response = " + resp);

                // The reply may be plain JSON or encoded; when it fails to parse, it is decoded
                // and checked again.
                try {
                    new JSONObject(resp);
                    error = errMgmt.isError(resp);
                    message = errMgmt.getMessage();
                } catch (JSONException e) {
                    resp = EncodeDecodeApi.decodeApiResStr(resp);
                    Log.d(TAG, "Decrypted Response = " + resp);
                    error = errMgmt.isError(resp);
                    message = errMgmt.getMessage();
                }

                if (!error) {
                    try {
                        JSONObject jobject = new JSONObject(resp);
                        if (!jobject.isNull("balance_lx")) {

                            balance = jobject.getString("balance_lx");
                            Log.d(TAG, "Account Balance - " + balance);
                        } else {
                            // A reply without balance_lx shows the literal "0.00.00".
                            balance = "0.00.00";
                        }
                        // The level name is used only in the log; unknown levels log as "Error".
                        if (!jobject.isNull("subscr")) {
                            subscr_id = jobject.getInt("subscr");
                            String subscrType = "Error";
                            switch (subscr_id) {
                                case 1:
                                    subscrType = "Basic-Prepay";
                                    break;
                                case 2:
                                    subscrType = "Silver";
                                    break;
                                case 3:
                                    subscrType = "Gold";
                                    break;
                                case 5:
                                    subscrType = "Platinum";
                                    break;
                            }

                            Log.d(TAG, "subscr_id = " + subscr_id + ": "+ subscrType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any failure, in the request or in decoding, shows a communication error.
                error = true;
                message = getString(R.string.server_comunication_error);
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (isFinishing()) {
                return;
            }
            // Only level 1 shows the balance line; other levels keep the greeting set in
            // onPreExecute.
            if (!error) {
                if (subscr_id == 1) {
                    setBalanceText();
                    tv_balance.setVisibility(View.VISIBLE);
                }

            } else {
                // When the error handler marks the reply as a logout, confirming the dialog goes
                // to the login screen.
                if (errMgmt.islogout()) {
                    new AlertDialog.Builder(Main_Activity.this).setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    moveToLogin();
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(Main_Activity.this).setMessage(message)
                            .setPositiveButton(getResources().getString(R.string.btn_ok), null).show();
                }
            }
            // Whatever the balance result, the access numbers are read from the table: an empty
            // table is fetched from the server when online; otherwise the lists are rebuilt.
            all_accessnumber = new ArrayList<AccessNumber>(accnum_handler.getAllAccessNumber());
            Log.d("all_accessnumber", "" + all_accessnumber.size());
            if (all_accessnumber.size() < 1) {
                if (GlobalData.isOnline(Main_Activity.this)) {
                    new GetAccessNumberFromServerTask().execute();
                } else {
                    new AlertDialog.Builder(Main_Activity.this)
                            .setMessage(getResources().getString(R.string.err_internet))
                            .setPositiveButton(getResources().getString(R.string.btn_ok), null).show();

                }
            } else {
                new UpdateAccessNumbersInViewTask().execute();
            }
        }

    }

    /**
     * Rebuilds both access-number lists and their labels from the table. onPreExecute adds the
     * fixed entries, the hint at 0 and the custom number at 1, so server numbers start at index 2
     * as the custom-number dialog expects.
     */
    private class UpdateAccessNumbersInViewTask extends AsyncTask<Void, Void, Void> {
        AccessNumber accnumber;
        LanguageWithFlag l;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            access_number_with_country = new ArrayList<LanguageWithFlag>();
            non_access_number_with_country = new ArrayList<LanguageWithFlag>();
            translatedialnumber = new ArrayList<String>();
            nontranslatedialnumber = new ArrayList<String>();

            accnumber = new AccessNumber();
            l = new LanguageWithFlag();
            l.name = getResources().getString(R.string.hint_callvia);
            // The same hint object heads both label lists.
            access_number_with_country.add(l);
            non_access_number_with_country.add(l);
            translatedialnumber.add("");
            nontranslatedialnumber.add("");

            l = new LanguageWithFlag();
            l.name = getResources().getString(R.string.custom_number);
            String number = mGlobalData.getCustomNonTransAccessNumber();
            nontranslatedialnumber.add(number);
            // A stored custom number appears in its label, with the number in brackets after the
            // custom label.
            if (number != null && number.length() > 0) {
                l.name += " (" + number + ")";
            }
            non_access_number_with_country.add(l);

            l = new LanguageWithFlag();
            l.name = getResources().getString(R.string.custom_number);
            number = mGlobalData.getCustomTransAccessNumber();
            translatedialnumber.add(number);
            if (number != null && number.length() > 0) {
                l.name += " (" + number + ")";
            }
            access_number_with_country.add(l);

        }

        protected Void doInBackground(Void... params) {

            all_accessnumber.clear();
            all_accessnumber = new ArrayList<AccessNumber>(accnum_handler.getAllAccessNumber());
            Log.d(TAG, "Length : " + all_accessnumber.size());
            for (int i = 0; i < all_accessnumber.size(); i++) {
                accnumber = all_accessnumber.get(i);
                String numberType = accnumber.type;

                // TRANSLATE numbers go to the translate lists and DIRECT ones to the direct lists;
                // rows of any other or null type are left out. Each label is the city code and
                // number, with the flag taken from the lower-cased iso.
                if (numberType != null) {
                    if (numberType.equals("TRANSLATE")) {
                        l = new LanguageWithFlag();
                        l.name = accnumber.city_code + " (" + accnumber.number + ")";
                        l.flag_iso = accnumber.iso.toString().toLowerCase();
                        access_number_with_country.add(l);
                        translatedialnumber.add(accnumber.number);
                    } else if (numberType.equals("DIRECT")) {
                        l = new LanguageWithFlag();
                        l.name = accnumber.city_code + " (" + accnumber.number + ")";
                        l.flag_iso = accnumber.iso.toString().toLowerCase();
                        non_access_number_with_country.add(l);
                        nontranslatedialnumber.add(accnumber.number);
                    }

                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {

            if (isFinishing()) {
                return;
            }

            // New adapters are built over the new lists; the spinner keeps its old adapter until a
            // mode method or the step below sets the new one.
            translateAdapter = new LanguageSpinnerAdapter(Main_Activity.this, access_number_with_country);
            nontranslateAdapter = new LanguageSpinnerAdapter(Main_Activity.this, non_access_number_with_country);
            // The list of the current call type shows, with its stored number.
            if (mCallTypeSpinner.getSelectedItemPosition() == 0) {
                calldirect(null);
            } else {
                sp_accessnumber.setAdapter(translateAdapter);
                setAccessNumberSpinnerSelection(translatedialnumber.indexOf(prefs.getString(
                        GlobalData.PREFS_TransAccessNumber, "")));
            }
            progressDialog.dismiss();
        }

    }

    /**
     * Reads all contacts in the background into its own list, leaving the shown lists untouched
     * until onPostExecute.
     */
    private class GetContactListTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Contact> allContacts = new ArrayList<Contact>();

        protected Void doInBackground(Void... params) {
            try {

                allContacts.addAll(contact_handler.getAllContact());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (isFinishing()) {
                return;
            }
            // the lists that the adapter reads change on the UI thread
            contacts.clear();
            contacts.addAll(allContacts);

            srch_contacts.clear();
            srch_contacts = new ArrayList<Contact>(contacts);
            contactAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Loads all recent calls into recentCalls in the background; onPostExecute sets the adapter on
     * the dialog's list.
     */
    public class RecentCallsTask extends AsyncTask<Dialog, Void, Void> {
        private String message;
        private Boolean error = false;
        ErrorMgmt errMgmt = new ErrorMgmt();
        String recent_number, access_number;
        Dialog d = null;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected Void doInBackground(Dialog... params) {
            recentCalls = (ArrayList<RecentCall>) recentcall_handler.getAllRecentCall();

            return null;

        }

        protected void onPostExecute(Void result) {
            if (isFinishing()) {
                return;
            }

            progressDialog.dismiss();
            if (!error) {
                RecentCallsAdapter recentCallsAdapter = new RecentCallsAdapter(Main_Activity.this, recentCalls);
                Log.d("recentCallsAdapter", "" + recentCallsAdapter.getCount());
                lvCallHistory.setAdapter(recentCallsAdapter);

            } else {
                new AlertDialog.Builder(Main_Activity.this).setMessage(message)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                d.dismiss();
                            }
                        }).show();
            }
        }

    }

}
