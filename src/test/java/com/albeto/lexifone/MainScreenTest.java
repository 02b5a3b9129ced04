/*
 * Robolectric tests that drive the main calling screen through its own views: each test logs in,
 * builds a Main_Activity, presses keypad buttons, picks spinner items or calls main.call, then
 * checks the call intents, dialogs, toasts, recent-call rows and preferences that follow. A
 * content provider registered under the contacts authority feeds the contacts dialog from a static
 * row list. openMain replaces the shared main and prefs fields, so every helper acts on the newest
 * screen. dialed() and instructions() drain the queues of started intents, so calling one consumes
 * what it reads and a second call sees only later starts.
 */
package com.albeto.lexifone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.albeto.lexifone.classes.RecentCall;
import com.albeto.lexifone.db.AccessNumberHandler;
import com.albeto.lexifone.db.RecentCallHandler;
import com.albeto.lexifone.utils.GlobalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

public class MainScreenTest extends AppTest {

	/** The phone's contacts, as the contacts provider gives them. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Static, so rows outlive a single test; the contacts test clears the list before adding.
		 * Each array is one cursor row of name then number, so it only fits a two-column
		 * projection, because MatrixCursor.addRow rejects a row whose length differs from the
		 * column count.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		/**
		 * Ignores the uri, selection, args and order, so every query returns every row; any
		 * narrowing, such as the "bob" search in the contacts test, is not done here.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The write methods change nothing: insert gives no uri, and delete and update report zero
		 * rows, so the provider only serves reads.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Reassigned by each openMain; an earlier screen opened in the same test is no longer
	 * reachable through it.
	 */
	private Main_Activity main;
	private SharedPreferences prefs;

	private Main_Activity openMain() throws Exception {
		// Builds a new screen and runs it to resumed. It then idles and clears the started list,
		// so later dialed() or instructions() calls only see intents caused by the test's own
		// steps.
		main = Robolectric.buildActivity(Main_Activity.class).setup().get();
		idle();
		clearStarted();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		return main;
	}

	private Spinner spinner(int id) {
		return (Spinner) main.findViewById(id);
	}

	private String number() {
		return ((EditText) main.findViewById(R.id.et_contactNumber)).getText().toString();
	}

	/**
	 * Maps each character to a key by its offset from '0', e.g. '7' is 55 - 48 = 7, so R.id.seven.
	 * Only the digits 0-9 are valid: '+' gives index -5 and throws ArrayIndexOutOfBoundsException.
	 */
	private void dial(String digits) {
		int[] keys = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven,
				R.id.eight, R.id.nine };
		for (char digit : digits.toCharArray()) {
			click(main, keys[digit - '0']);
		}
	}

	/** The number of the latest call the phone was asked to make, or null. */
	private String dialed() {
		Intent intent;
		String dialed = null;
		while ((intent = nextStarted(main)) != null) {
			if (Intent.ACTION_CALL.equals(intent.getAction())) {
				dialed = intent.getData().getSchemeSpecificPart();
			}
		}
		return dialed;
	}

	/** The request of the instruction screen that a call made, or null. */
	private Intent instructions() {
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
			if (next.requestCode == 4561) {
				return next.intent;
			}
		}
		return null;
	}

	@Test
	public void mainScreenGreetsShowsTheBalanceLoadsAccessNumbersAndTheStoredLanguages() throws Exception {
		String email = logIn();
		ServerStandIn.setBalance(email, 12.5);
		openMain();
		assertEquals("Hello " + email.substring(0, email.indexOf('@')) + ", you have 12.50",
				((TextView) main.findViewById(R.id.txtbalance)).getText().toString());
		assertEquals(4, new AccessNumberHandler(app).getAllAccessNumber().size());
		assertEquals(Arrays.asList("Call via", "Custom number", "New York (+12125550100)", "London (+442075550100)"),
				choices(spinner(R.id.sp_callvia)));
		// Default languages are position 0 for the user's own and position 3 for the foreign one.
		assertEquals(0, spinner(R.id.sp_myLang).getSelectedItemPosition());
		assertEquals(3, spinner(R.id.sp_sndLang).getSelectedItemPosition());
		assertEquals("English-US", choices(spinner(R.id.sp_myLang)).get(0));

		// Call type 0 swaps in the second pair of numbers; the refresh below must not switch the
		// list back.
		select(spinner(R.id.call_type_spinner), 0);
		assertEquals(Arrays.asList("Call via", "Custom number", "New York (+12125550199)", "Tel Aviv (+97235550100)"),
				choices(spinner(R.id.sp_callvia)));
		ServerStandIn.setBalance(email, 7);
		main.sync_balance(null);
		idle();
		assertTrue(((TextView) main.findViewById(R.id.txtbalance)).getText().toString().endsWith("you have 7.00"));
		// the refresh keeps the direct numbers of the call type shown
		assertEquals(Arrays.asList("Call via", "Custom number", "New York (+12125550199)", "Tel Aviv (+97235550100)"),
				choices(spinner(R.id.sp_callvia)));
	}

	@Test
	public void mainScreenThatCannotReachTheServerSaysSoAndLoadsTheNumbersNextTime() throws Exception {
		logIn();
		withoutServer(() -> {
			// This screen is not kept in main; the check only needs the error dialog and the empty
			// access-number table. The next openMain, with the server back, fills the table.
			Robolectric.buildActivity(Main_Activity.class).setup();
			idle();
		});
		assertEquals(app.getString(R.string.err_try_again), dialogMessage());
		assertEquals(0, new AccessNumberHandler(app).getAllAccessNumber().size());
		openMain();
		assertEquals(4, new AccessNumberHandler(app).getAllAccessNumber().size());
	}

	@Test
	public void keypadEditsTheNumberAndTheCallTypeSwitchesTheCovers() throws Exception {
		logIn();
		openMain();
		// Ten key presses, then one delete removes only the last digit: "0123456789" becomes
		// "012345678".
		dial("0123456789");
		click(main, R.id.btn_delete);
		assertEquals("012345678", number());

		View languages = main.findViewById(R.id.language_disabled_cover);
		View dialer = main.findViewById(R.id.dialer_disabled_cover);
		assertEquals(View.GONE, languages.getVisibility());
		// Call type 0 covers the languages and leaves the dialer open. Type 2 covers the dialer
		// and frees the languages.
		select(spinner(R.id.call_type_spinner), 0);
		assertEquals(View.VISIBLE, languages.getVisibility());
		assertEquals(View.GONE, dialer.getVisibility());
		select(spinner(R.id.call_type_spinner), 2);
		assertEquals(View.GONE, languages.getVisibility());
		assertEquals(View.VISIBLE, dialer.getVisibility());
		((EditText) main.findViewById(R.id.et_contactNumber)).setText("");
		// The field was emptied while type 2 was shown, yet switching back to type 1 restores
		// "012345678", so the typed digits are kept apart from the field.
		select(spinner(R.id.call_type_spinner), 1);
		assertEquals(View.GONE, dialer.getVisibility());
		assertEquals("012345678", number());
	}

	@Test
	public void translatedCallShowsTheInstructionsThenDialsTheWholeStringWithoutTheNameLookup() throws Exception {
		logIn();
		openMain();
		// Position 2 is the first server number after the two fixed entries, New York
		// (+12125550100).
		select(spinner(R.id.sp_callvia), 2);
		dial("4479460000");
		main.call(null);
		Intent instruction = instructions();
		assertEquals(Call_Instruction_Activity.class.getName(), instruction.getComponent().getClassName());
		// The string passed to the instructions is the access number, a comma, then the digit
		// string ending with the dialed 4479460000. The dialed form below differs only by a
		// trailing '#'.
		assertEquals("+12125550100,201044479460000", instruction.getStringExtra("call_number"));

		// the instructions, not to be shown again
		Call_Instruction_Activity instructions = Robolectric
				.buildActivity(Call_Instruction_Activity.class, instruction).setup().get();
		((CheckBox) instructions.findViewById(R.id.cb_showAgainInst)).setChecked(false);
		// Unticking and pressing Next finishes the screen and stores false. That is why the later
		// face-to-face call shows no instruction screen.
		click(instructions, R.id.ci_btn_next);
		assertTrue(instructions.isFinishing());
		assertFalse(prefs.getBoolean(GlobalData.PREFS_ShowAgainInstruct, true));

		// The call is dialed only after a RESULT_OK for the instruction request is fed back;
		// before that, nothing is dialed.
		shadowOf(main).receiveResult(instruction, Activity.RESULT_OK, null);
		idle();
		assertEquals("+12125550100,201044479460000#", dialed());
		List<RecentCall> calls = new RecentCallHandler(app).getAllRecentCall();
		// Index 0 is the newest call. The stored type code is not the spinner position: translated
		// (position 1) is stored as "2", face to face (position 2) as "1", and direct (position 0)
		// as "0".
		assertEquals("2", calls.get(0).callType);
		// The access number is stored without its leading '+'.
		assertEquals("12125550100", calls.get(0).callvia);

		// face to face: no number, and no instructions now
		select(spinner(R.id.call_type_spinner), 2);
		main.call(null);
		idle();
		assertNull(instructions());
		assertEquals("+12125550100,10104#", dialed());
		assertEquals("1", new RecentCallHandler(app).getAllRecentCall().get(0).callType);
	}

	@Test
	public void directCallIsRegisteredWithTheServerWhenTheNameResolves() throws Exception {
		String email = logIn();
		openMain();
		nameLookup(true);
		select(spinner(R.id.call_type_spinner), 0);
		select(spinner(R.id.sp_callvia), 2);
		dial("4479460000");
		main.call(null);
		idle();
		// A direct call dials only the direct access number; the destination digits are not part
		// of the dial string.
		assertEquals("+12125550199", dialed());
		assertEquals("0", new RecentCallHandler(app).getAllRecentCall().get(0).callType);

		// a short number: the server warns, and the call goes on once accepted
		((EditText) main.findViewById(R.id.et_contactNumber)).setText("");
		// "123" gets a warning dialog and nothing is dialed until the positive button is pressed.
		dial("123");
		main.call(null);
		idle();
		assertTrue(dialogMessage().contains("looks too short"));
		assertNull(dialed());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("+12125550199", dialed());

		// a custom access number the server does not know: its error, and no call
		GlobalData.getInstance().setCustomNonTransAccessNumber("+15550001111");
		openMain();
		select(spinner(R.id.call_type_spinner), 0);
		select(spinner(R.id.sp_callvia), 1);
		dial("4479460000");
		main.call(null);
		idle();
		assertEquals("Unknown access number.", dialogMessage());
		assertNull(dialed());
	}

	@Test
	public void callIsRefusedForSameGroupLanguagesAnEmptyNumberOrNoAccessNumber() throws Exception {
		logIn();
		openMain();
		dial("4479460000");
		main.call(null);
		// Each refusal is asserted right after call(), with no idle in between. Checks run in this
		// order: the "Call via" header is still selected, then the two languages are of the same
		// group, then the number is empty.
		assertEquals(app.getString(R.string.req_set_access_number), dialogMessage());

		select(spinner(R.id.sp_callvia), 2);
		select(spinner(R.id.sp_sndLang), 1);
		main.call(null);
		assertEquals(app.getString(R.string.req_choose_diff_language), dialogMessage());

		select(spinner(R.id.sp_sndLang), 13);
		((EditText) main.findViewById(R.id.et_contactNumber)).setText("");
		main.call(null);
		// An empty number gives a toast rather than a dialog, and no instruction screen is
		// requested.
		assertEquals(app.getString(R.string.req_add_dial_number), ShadowToast.getTextOfLatestToast());
		assertNull(instructions());
	}

	@Test
	public void recentCallsListNewestFirstAndATapRestoresTheCallAndDialsItAgain() throws Exception {
		logIn();
		openMain();
		// Turning the instructions off lets the translated call dial at once, without a result
		// round trip.
		prefs.edit().putBoolean(GlobalData.PREFS_ShowAgainInstruct, false).commit();
		select(spinner(R.id.sp_callvia), 2);
		select(spinner(R.id.sp_sndLang), 13);
		dial("4479460000");
		main.call(null);
		idle();
		assertEquals("+12125550100,201144479460000#", dialed());
		select(spinner(R.id.call_type_spinner), 0);
		select(spinner(R.id.sp_callvia), 3);
		((EditText) main.findViewById(R.id.et_contactNumber)).setText("");
		dial("3312345678");
		main.call(null);
		idle();
		// Called only to drain the direct call's intent, so the check after the replay sees the
		// replayed call alone.
		dialed();

		// a new session: the recent call brings back the translated call
		openMain();
		click(main, R.id.btn_recent);
		ListView list = (ListView) dialogWith(R.id.llcalls).findViewById(R.id.llcalls);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("To: 3312345678", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_contact)).getText());
		// Tapping the older row restores its number and call type and redials the same string. It
		// also adds a third recent call, which now heads the list.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		idle();
		assertEquals("4479460000", number());
		assertEquals(1, spinner(R.id.call_type_spinner).getSelectedItemPosition());
		assertEquals("+12125550100,201144479460000#", dialed());
		List<RecentCall> calls = new RecentCallHandler(app).getAllRecentCall();
		assertEquals(3, calls.size());
		assertEquals("he-il", calls.get(0).foreignLanguage);
	}

	@Test
	public void contactsAreImportedSearchedEditedAndCalled() throws Exception {
		PhoneContacts.rows.clear();
		PhoneContacts.rows.add(new String[] { "Anna Smith", "+44 (794) 600-001" });
		PhoneContacts.rows.add(new String[] { "Bob Jones", "+1-212-555-0123" });
		// Registered before the screen opens, so the contacts dialog reads these two rows.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		logIn();
		openMain();
		click(main, R.id.btn_contact);
		Dialog contacts = dialogWith(R.id.lv_contacts);
		ListView list = (ListView) contacts.findViewById(R.id.lv_contacts);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.txt_id).getVisibility());

		EditText search = (EditText) contacts.findViewById(R.id.txt_srch);
		search.setText("bob");
		// "bob" matches "Bob Jones" despite the case difference. Clearing the text brings back
		// both rows.
		assertEquals(1, list.getAdapter().getCount());
		search.setText("");
		assertEquals(2, list.getAdapter().getCount());
		click(contacts.getWindow().getDecorView(), R.id.btn_srch);
		// The search button reports one message for empty text and another for text with no match
		// ("zed").
		assertEquals(app.getString(R.string.err_srch), ShadowToast.getTextOfLatestToast());
		search.setText("zed");
		click(contacts.getWindow().getDecorView(), R.id.btn_srch);
		assertEquals(app.getString(R.string.req_srch), ShadowToast.getTextOfLatestToast());
		search.setText("");

		// sync imports only what is new
		PhoneContacts.rows.add(new String[] { "Carl Berg", "+49 30 1234567" });
		click(contacts.getWindow().getDecorView(), R.id.sync_contact);
		// Three rows, not five: sync adds only Carl and does not duplicate Anna or Bob.
		assertEquals(3, list.getAdapter().getCount());

		// edit Anna: name and foreign language
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		Dialog details = dialogWith(R.id.tv_cont_name);
		assertEquals("Anna Smith", ((TextView) details.findViewById(R.id.tv_cont_name)).getText());
		Spinner language = (Spinner) details.findViewById(R.id.sp_dialog_sndLang);
		// The contact's foreign language starts at position 3, the same default as the main
		// screen's.
		assertEquals(3, language.getSelectedItemPosition());
		// The update button is pressed before editing the name field; the new name and language
		// appear in the row after save.
		click(details.getWindow().getDecorView(), R.id.btn_update_contact);
		((EditText) details.findViewById(R.id.cont_phone_name)).setText("Anna Berg");
		select(language, 7);
		click(details.getWindow().getDecorView(), R.id.btn_save);
		assertEquals("Anna Berg", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name)).getText());
		assertEquals("French-EU", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_foreing)).getText());

		// call her: her digits and her language
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		click(dialogWith(R.id.tv_cont_name).getWindow().getDecorView(), R.id.btn_call);
		// Only the digits of "+44 (794) 600-001" are kept: '+', spaces, parentheses and the dash
		// are dropped, giving "44794600001". The contact's language (position 7) becomes the main
		// screen's foreign language.
		assertEquals("44794600001", number());
		assertEquals(7, spinner(R.id.sp_sndLang).getSelectedItemPosition());
	}

	@Test
	public void customAccessNumberIsTypedOrPickedAndKeptInItsSlot() throws Exception {
		logIn();
		openMain();
		Spinner callVia = spinner(R.id.sp_callvia);
		// A touch-down event comes before each selection in this test, unlike the plain selections
		// elsewhere; keep that pairing when adding steps.
		callVia.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		select(callVia, 1);
		Dialog custom = dialogWith(R.id.content_wrapper);
		((EditText) custom.findViewById(R.id.phone_number)).setText("+15550001111");
		click(custom.getWindow().getDecorView(), R.id.btn_save);
		assertEquals("+15550001111", GlobalData.getInstance().getCustomTransAccessNumber());
		assertEquals("Custom number (+15550001111)", choices(callVia).get(1));
		assertEquals(1, callVia.getSelectedItemPosition());
		// A typed custom number is written to GlobalData, the spinner label and the translated
		// access-number preference.
		assertEquals("+15550001111", prefs.getString(GlobalData.PREFS_TransAccessNumber, ""));

		// again, picking one of the server's numbers
		callVia.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Spinner reports a selection only when the position changes, so 2 is picked first to make
		// the next pick of 1 count again.
		select(callVia, 2);
		callVia.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		select(callVia, 1);
		custom = dialogWith(R.id.content_wrapper);
		click(custom.getWindow().getDecorView(), R.id.btn_edit);
		click(custom.getWindow().getDecorView(), R.id.btn_select_from_existing);
		// The picker list is found by type inside the latest dialog. Row 1 is London, so London's
		// number becomes the custom one.
		ListView existing = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		existing.performItemClick(existing.getAdapter().getView(1, null, existing), 1, 0);
		idle();
		click(custom.getWindow().getDecorView(), R.id.btn_save);
		assertEquals("+442075550100", GlobalData.getInstance().getCustomTransAccessNumber());
	}

	/**
	 * Depth-first search that returns the first ListView in child order, or null when the tree has
	 * none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	@Test
	public void tutorialShowsOnceAfterALoginAndLogoutAsksThenOpensTheLoginScreen() throws Exception {
		logIn();
		openMain();
		// The first open after a login shows one non-alert dialog and clears the first-launch
		// flag. ShadowDialog.reset empties the shown list, so the second count covers only the
		// second open.
		assertEquals(1, tutorials());
		assertFalse(prefs.getBoolean(GlobalData.PREFS_FirstLaunch, true));
		ShadowDialog.reset();
		openMain();
		assertEquals(0, tutorials());

		click(main, R.id.main_back);
		// Back asks before logging out. Confirming clears the login flag, starts the login screen
		// and finishes the main screen.
		assertEquals(app.getString(R.string.txt_logout), dialogMessage());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean(GlobalData.PREFS_login, false));
		assertEquals(Login_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/**
	 * Counts shown dialogs that are not AlertDialogs, so message and confirm alerts do not add to
	 * the count.
	 */
	private static int tutorials() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			count += dialog instanceof AlertDialog ? 0 : 1;
		}
		return count;
	}

	@Test
	public void aLogoutErrorFromTheServerGoesToTheLoginScreen() throws Exception {
		logIn();
		// The stored password is changed before the screen opens, so its first server request uses
		// the wrong one. Confirming the error then leads to the login screen with the login flag
		// cleared.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(GlobalData.PREFS_password, "changed").commit();
		openMain();
		assertEquals(app.getString(R.string.err_incorrectemail_pwd_phno), dialogMessage());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Login_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertFalse(prefs.getBoolean(GlobalData.PREFS_login, false));
	}
}
