/*
 * Robolectric tests of the screens reached from the main screen's header menu: settings, profile
 * and their dialogs. Every test starts from loggedIn, which logs in and runs one main screen so
 * that the access numbers are stored. The tests then fill fields, pick spinner items and press
 * buttons, and check preferences, dialog messages and which activity is started next. Server
 * failures are produced with withoutServer or by stopping ServerStandIn; it is always started
 * again afterwards.
 */
package com.albeto.lexifone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.albeto.lexifone.utils.GlobalData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.ServerStandIn;

public class ProfileSettingsTest extends AppTest {

	/**
	 * Fetched on each use, so every read sees commits made by the screens.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Logged in, with the access numbers loaded by a first main screen. */
	private String loggedIn() throws Exception {
		String email = logIn();
		Robolectric.buildActivity(Main_Activity.class).setup();
		idle();
		clearStarted();
		return email;
	}

	@Test
	public void headerMenuOpensProfileSettingsBuyCreditAndCallHistory() throws Exception {
		loggedIn();
		Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
		idle();
		clearStarted();
		// Index i must match the menu's item order: item i opens screens[i] for result with
		// request code 100.
		Class<?>[] screens = { Profile_Activity.class, Settings_Activity.class, BuyCredit_Activity.class,
				CallHistory_option_Activity.class };
		for (int i = 0; i < screens.length; i++) {
			click(main, R.id.iv_menu);
			AlertDialog menu = latestAlert();
			assertEquals(4, shadowOf(menu).getItems().length);
			shadowOf(menu).clickOnItem(i);
			idle();
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			assertEquals(100, started.requestCode);
		}
		// back on the main screen, the balance is asked for again
		ServerStandIn.stop();
		try {
			shadowOf(main).receiveResult(new Intent(app, BuyCredit_Activity.class), Activity.RESULT_CANCELED, null);
			idle();
		} finally {
			ServerStandIn.start(app.getString(R.string.server_url));
		}
		assertEquals(app.getString(R.string.server_comunication_error), dialogMessage());
	}

	@Test
	public void settingsStoreEachChoiceAtOnceAndTheMainScreenUsesThem() throws Exception {
		loggedIn();
		Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
		idle();
		click(main, R.id.iv_menu);
		shadowOf(latestAlert()).clickOnItem(1);
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class, started).setup().get();
		idle();
		Spinner mine = (Spinner) settings.findViewById(R.id.stng_sp_myLang);
		Spinner foreign = (Spinner) settings.findViewById(R.id.stng_sp_sndLang);
		Spinner translated = (Spinner) settings.findViewById(R.id.stng_sp_trans_access_num);
		Spinner direct = (Spinner) settings.findViewById(R.id.stng_sp_non_trans_access_num);
		// The settings lists carry a header at position 0, so every language sits one place later
		// than on the main screen: the defaults 0 and 3 there are 1 and 4 here.
		assertEquals(15, choices(mine).size());
		assertEquals("Choose Native Language", choices(mine).get(0));
		assertEquals(1, mine.getSelectedItemPosition());
		assertEquals(4, foreign.getSelectedItemPosition());
		assertEquals(Arrays.asList("Translate Access Number", "New York (+12125550100)", "London (+442075550100)"),
				choices(translated));
		assertEquals(Arrays.asList("Non Translate Access Number", "New York (+12125550199)", "Tel Aviv (+97235550100)"),
				choices(direct));

		select(mine, 14);
		select(translated, 2);
		select(direct, 2);
		// Each pick is stored at once, without pressing back. The stored ID is the position minus
		// the header, so 14 gives "Hebrew" with ID 13.
		assertEquals("Hebrew", prefs().getString(GlobalData.PREFS_MyLanguage, ""));
		assertEquals(13, prefs().getInt(GlobalData.PREFS_MyLanguageID, -1));
		assertEquals("+442075550100", prefs().getString(GlobalData.PREFS_TransAccessNumber, ""));
		assertEquals("+97235550100", prefs().getString(GlobalData.PREFS_NonTransAccessNumber, ""));
		settings.backscreen(null);
		assertTrue(settings.isFinishing());

		shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(13, ((Spinner) main.findViewById(R.id.sp_myLang)).getSelectedItemPosition());
		// London is the second server number, so on the main screen it follows the two fixed
		// entries and one number: 2 + 1 = 3.
		assertEquals(3, ((Spinner) main.findViewById(R.id.sp_callvia)).getSelectedItemPosition());
	}

	@Test
	public void settingsBackRefusesASameGroupOrMissingPairAndAMissingAccessNumber() throws Exception {
		loggedIn();
		Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		idle();
		Spinner mine = (Spinner) settings.findViewById(R.id.stng_sp_myLang);
		Spinner foreign = (Spinner) settings.findViewById(R.id.stng_sp_sndLang);
		// With no access numbers chosen, back shows err_setting and the screen stays open.
		settings.backscreen(null);
		assertEquals(app.getString(R.string.err_setting), dialogMessage());
		settings.onBackPressed();
		assertFalse(settings.isFinishing());

		select((Spinner) settings.findViewById(R.id.stng_sp_trans_access_num), 1);
		select((Spinner) settings.findViewById(R.id.stng_sp_non_trans_access_num), 1);
		// Each pair, including one with the native header at 0, gets req_choose_diff_language and
		// the screen stays open. Only 14 with 1 passes, and onBackPressed then finishes, so it
		// runs the same check as backscreen.
		for (int[] pair : new int[][] { { 14, 14 }, { 2, 3 }, { 9, 8 }, { 0, 5 } }) {
			select(mine, pair[0]);
			select(foreign, pair[1]);
			settings.backscreen(null);
			assertEquals(app.getString(R.string.req_choose_diff_language), dialogMessage());
			settings.onBackPressed();
			assertFalse(settings.isFinishing());
		}
		select(mine, 14);
		select(foreign, 1);
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void settingsRecreatedWhileLoadingListEachLanguageAndNumberOnce() throws Exception {
		loggedIn();
		List<Runnable> held = holdTasks();
		ActivityController<Settings_Activity> screen = Robolectric.buildActivity(Settings_Activity.class).setup();
		screen.recreate();
		// The held tasks are run by hand after recreate(), so the loads of both screens finish
		// late. The lists must still hold each entry once: 15 languages and header plus two
		// numbers.
		for (Runnable task : held) {
			task.run();
		}
		idle();
		assertEquals(15, choices((Spinner) screen.get().findViewById(R.id.stng_sp_myLang)).size());
		assertEquals(3, choices((Spinner) screen.get().findViewById(R.id.stng_sp_trans_access_num)).size());
	}

	@Test
	public void settingsLogoutClearsTheLoginAndOpensTheLoginScreen() throws Exception {
		loggedIn();
		Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
		idle();
		settings.logout(null);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs().getBoolean(GlobalData.PREFS_login, false));
		// Confirming the logout dialog clears the login flag and starts the login screen.
		assertEquals(Login_Activity.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	private Profile_Activity openProfile() {
		Profile_Activity profile = Robolectric.buildActivity(Profile_Activity.class).setup().get();
		idle();
		clearStarted();
		return profile;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView phones(Profile_Activity profile) {
		return (ListView) profile.findViewById(R.id.list_phone_number);
	}

	@Test
	public void profileShowsTheUserAndEachPhoneWithItsCodeAndLanguageFlags() throws Exception {
		String email = loggedIn();
		String phone = prefs().getString(GlobalData.PREFS_phone_number, "");
		Profile_Activity profile = openProfile();
		assertEquals("User: " + email.substring(0, email.indexOf('@')), text(profile.getWindow().getDecorView(), R.id.username));
		assertEquals("E-mail: " + email, text(profile.getWindow().getDecorView(), R.id.emailId));
		ListView list = phones(profile);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(phone, text(row, R.id.txt_telephone));
		// The code cell is "Code" and the phone's last four characters on a new line, e.g. a phone
		// ending in 1234 shows "Code\n1234".
		assertEquals("Code\n" + phone.substring(phone.length() - 4), text(row, R.id.txt_auth_num));
		assertEquals("English-US", text(row, R.id.txt_native_lang));
		// Index 2 of getCompoundDrawables is the right-hand drawable, where both language cells
		// carry a flag.
		assertNotNull(((TextView) row.findViewById(R.id.txt_native_lang)).getCompoundDrawables()[2]);
		assertNotNull(((TextView) row.findViewById(R.id.txt_fore_lang)).getCompoundDrawables()[2]);
	}

	@Test
	public void editProfileChecksTheFieldsAndStoresTheNewEmailAndPassword() throws Exception {
		loggedIn();
		Profile_Activity profile = openProfile();
		profile.edit_profile(null);
		Dialog edit = dialogWith(R.id.dl_ep_user);
		// Each row breaks one more field in order: a bad user, then a bad name, then a malformed
		// e-mail, then a bad password. Each row must bring up its own message.
		String[][] refused = { { "abc", "Some Name", "", "" }, { "user", "abc", "", "" },
				{ "user", "Some Name", "not-an-email", "" }, { "user", "Some Name", "", "12345" } };
		int[] messages = { R.string.err_re_enter_user, R.string.err_re_enter_name, R.string.err_re_enter_email,
				R.string.err_re_enter_password };
		for (int i = 0; i < refused.length; i++) {
			fillAccount(edit, refused[i]);
			click(edit.getWindow().getDecorView(), R.id.btn_save);
			assertEquals(app.getString(messages[i]), dialogMessage());
		}
		String email = "renamed" + newPhone() + "@mail.example";
		fillAccount(edit, new String[] { "renamed", "Renamed Person", email, "newsecret" });
		// a save that does not reach the server stores nothing
		String stored = prefs().getString(GlobalData.PREFS_email, "");
		final Dialog unsent = edit;
		// A save that cannot reach the server shows the communication error and leaves the stored
		// e-mail as it was.
		withoutServer(() -> click(unsent.getWindow().getDecorView(), R.id.btn_save));
		assertEquals(app.getString(R.string.server_comunication_error), dialogMessage());
		assertEquals(stored, prefs().getString(GlobalData.PREFS_email, ""));
		click(edit.getWindow().getDecorView(), R.id.btn_save);
		assertEquals(email, prefs().getString(GlobalData.PREFS_email, ""));
		assertEquals("newsecret", prefs().getString(GlobalData.PREFS_password, ""));
		assertEquals("renamed", prefs().getString(GlobalData.PREFS_username, ""));
		// A successful save stores e-mail, password and user name, then restarts the profile
		// screen; reopening shows the new name.
		assertEquals(Profile_Activity.class.getName(), nextStarted(profile).getComponent().getClassName());
		profile = openProfile();
		assertEquals("Name: Renamed Person", text(profile.getWindow().getDecorView(), R.id.name));
	}

	private static void fillAccount(Dialog dialog, String[] values) {
		// The values array must follow this order: user, name, e-mail, password.
		int[] ids = { R.id.dl_ep_user, R.id.dl_ep_name, R.id.dl_ep_email, R.id.dl_ep_password };
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(values[i]);
		}
	}

	private void fillPhone(Dialog dialog, int country, String phone, String code, int mine, int foreign) {
		select((Spinner) dialog.findViewById(R.id.dl_add_sp_contry), country);
		((EditText) dialog.findViewById(R.id.dl_add_telephone)).setText(phone);
		((EditText) dialog.findViewById(R.id.dl_add_code)).setText(code);
		select((Spinner) dialog.findViewById(R.id.dl_add_native_lang), mine);
		select((Spinner) dialog.findViewById(R.id.dl_add_foreign_lang), foreign);
	}

	@Test
	public void addAPhoneChecksEachFieldAndShowsTheServersNumber() throws Exception {
		loggedIn();
		Profile_Activity profile = openProfile();
		profile.add_new_telephone(null);
		Dialog add = dialogWith(R.id.dl_add_telephone);
		// The Israel entry is looked up by its label, so the test does not depend on where it sits
		// in the list.
		int israel = choices((Spinner) add.findViewById(R.id.dl_add_sp_contry)).indexOf("(972) Israel");
		String phone = newPhone();
		// Each row has country, phone, code, native, foreign and the expected message. Codes of 3
		// and 7 digits are refused while 4 passes. Native 1 with foreign 3 is refused as a
		// same-group pair.
		Object[][] refused = { { 0, phone, "1234", 1, 4, R.string.req_choose_countrycode },
				{ israel, "", "1234", 1, 4, R.string.err_enter_telephone }, { israel, phone, "123", 1, 4, R.string.code },
				{ israel, phone, "1234567", 1, 4, R.string.code }, { israel, phone, "1234", 0, 4, R.string.err_choose_native_lang },
				{ israel, phone, "1234", 1, 0, R.string.err_choose_fore_lang },
				{ israel, phone, "1234", 1, 3, R.string.req_choose_diff_language } };
		for (Object[] r : refused) {
			fillPhone(add, (Integer) r[0], (String) r[1], (String) r[2], (Integer) r[3], (Integer) r[4]);
			click(add.getWindow().getDecorView(), R.id.btn_save);
			// Both sides are trimmed, so surrounding whitespace in the string resource does not
			// matter.
			assertEquals(app.getString((Integer) r[5]).trim(), dialogMessage().trim());
		}
		fillPhone(add, israel, "0" + phone, "4321", 9, 14);
		click(add.getWindow().getDecorView(), R.id.btn_save);
		// The leading 0 is dropped after the country code, e.g. phone 5551234 gives "+97205551234
		// will be used as +9725551234".
		assertEquals("The number +9720" + phone + " will be used as +972" + phone + ". Do you agree?", dialogMessage());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Profile_Activity.class.getName(), nextStarted(profile).getComponent().getClassName());

		profile = openProfile();
		ListView list = phones(profile);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the new phone, since the login phone stays at row 0. It is shown without a '+',
		// with native 9 as "French-Can" and foreign 14 as "Hebrew".
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("972" + phone, text(row, R.id.txt_telephone));
		assertEquals("French-Can", text(row, R.id.txt_native_lang));
		assertEquals("Hebrew", text(row, R.id.txt_fore_lang));
	}

	@Test
	public void editAPhoneFromItsRowAndDeleteIt() throws Exception {
		loggedIn();
		Profile_Activity profile = openProfile();
		profile.add_new_telephone(null);
		Dialog add = dialogWith(R.id.dl_add_telephone);
		int israel = choices((Spinner) add.findViewById(R.id.dl_add_sp_contry)).indexOf("(972) Israel");
		String phone = newPhone();
		fillPhone(add, israel, phone, "4321", 1, 6);
		click(add.getWindow().getDecorView(), R.id.btn_save);
		assertEquals("The phone 972" + phone + " is saved.", dialogMessage());

		profile = openProfile();
		ListView list = phones(profile);
		list.getAdapter().getView(1, null, list).performClick();
		Dialog edit = dialogWith(R.id.dl_add_telephone);
		// Tapping a row opens the same dialog filled with that phone's number and language
		// positions.
		assertEquals(phone, ((EditText) edit.findViewById(R.id.dl_add_telephone)).getText().toString());
		assertEquals(1, ((Spinner) edit.findViewById(R.id.dl_add_native_lang)).getSelectedItemPosition());
		assertEquals(6, ((Spinner) edit.findViewById(R.id.dl_add_foreign_lang)).getSelectedItemPosition());
		((EditText) edit.findViewById(R.id.dl_add_code)).setText("98765");
		select((Spinner) edit.findViewById(R.id.dl_add_foreign_lang), 12);
		final Dialog unsent = edit;
		withoutServer(() -> click(unsent.getWindow().getDecorView(), R.id.btn_save));
		assertEquals(app.getString(R.string.server_comunication_error), dialogMessage());
		click(edit.getWindow().getDecorView(), R.id.btn_save);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		profile = openProfile();
		list = phones(profile);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Code\n98765", text(row, R.id.txt_auth_num));
		assertEquals("Chinese(Mandarin)", text(row, R.id.txt_fore_lang));

		// the login phone's languages are the main screen's
		list.getAdapter().getView(0, null, list).performClick();
		edit = dialogWith(R.id.dl_add_telephone);
		select((Spinner) edit.findViewById(R.id.dl_add_native_lang), 9);
		select((Spinner) edit.findViewById(R.id.dl_add_foreign_lang), 14);
		click(edit.getWindow().getDecorView(), R.id.btn_save);
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		// Editing the login phone also updates the main screen's language preferences, again one
		// below the dialog positions: 9 gives 8 and 14 gives 13.
		assertEquals(8, prefs().getInt(GlobalData.PREFS_MyLanguageID, -1));
		assertEquals(13, prefs().getInt(GlobalData.PREFS_SndLanguageID, -1));
		profile = openProfile();
		list = phones(profile);

		// the login phone cannot go; the other one can
		list.getAdapter().getView(0, null, list).performClick();
		click(dialogWith(R.id.btn_del).getWindow().getDecorView(), R.id.btn_del);
		// Deleting the login phone is refused. Deleting the other phone restarts the profile
		// screen, leaving one row.
		assertEquals(app.getString(R.string.err_remove_phone), dialogMessage());
		list.getAdapter().getView(1, null, list).performClick();
		click(dialogWith(R.id.btn_del).getWindow().getDecorView(), R.id.btn_del);
		assertEquals(Profile_Activity.class.getName(), nextStarted(profile).getComponent().getClassName());
		assertEquals(1, phones(openProfile()).getAdapter().getCount());
	}
}
