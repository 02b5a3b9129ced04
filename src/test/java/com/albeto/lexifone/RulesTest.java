/*
 * Checks, under Robolectric with the app object from AppTest, the small rules other code relies
 * on: how EncodeDecodeApi wraps and cleans API text, how ErrorMgmt turns a reply's err_lx code
 * into a message and a logout flag, how LanguageHandler groups languages by status, how
 * ContactHandler updates by id, and what the login screen fills in. Each test builds its own
 * objects, except LanguageHandler's single shared instance, which the language test clears by
 * reflection to prove its data was stored.
 */
package com.albeto.lexifone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.albeto.lexifone.classes.Contact;
import com.albeto.lexifone.classes.LanguageWithFlag;
import com.albeto.lexifone.db.ContactHandler;
import com.albeto.lexifone.db.LanguageHandler;
import com.albeto.lexifone.utils.EncodeDecodeApi;
import com.albeto.lexifone.utils.ErrorMgmt;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTest {

	@Test
	public void encodedFieldsDecodeToTheSameTextAndRepliesLoseTheNoiseAroundTheirJson() throws Exception {
		// The JSON holds quotes, an accented letter, an ampersand, a plus and a space, so the
		// round trip must carry characters that a query string escapes.
		String json = "{\"name\":\"Zoë & co\",\"code\":\"+972 53\"}";
		String field = EncodeDecodeApi.encodeApiFieldStr(json);
		assertFalse(field.contains("{"));
		assertEquals(json, EncodeDecodeApi.decodeApiResStr(field));
		// Text the decoder can't read must give null rather than an exception or the input back.
		assertNull(EncodeDecodeApi.decodeApiResStr("not%20encoded"));

		// Only the JSON value is kept: the notice line before the first brace and the HTML comment
		// after the last one are dropped.
		assertEquals("{\"a\":[1]}", EncodeDecodeApi.removeInvalidChars("Notice: x\n{\"a\":[1]}\n<!-- end -->"));
		// A leading byte order mark and a trailing space go too, and a top-level array is kept as
		// well as an object.
		assertEquals("[{\"a\":1}]", EncodeDecodeApi.removeInvalidChars("\ufeff[{\"a\":1}] "));
	}

	@Test
	public void errorCodesMapToTheirMessagesAndOnlyWrongCredentialsLogOut() {
		// Each row holds the err_lx code, the message it must set, and what isError must return;
		// the two success codes still set a message but return false.
		Object[][] replies = { { "0errlx3otr", R.string.err_other, true }, { "1errlx0noup", R.string.err_incorrectemail_pwd_phno, true },
				{ "0errlx5nsmf_id", R.string.err_autho_sms, true }, { "1", R.string.err_call_history, true },
				{ "0errlx3dae", R.string.err_sms_send_3_time, true }, { "0errlx4sf", R.string.succ_reg, false },
				{ "0errlx6srs", R.string.succ_activation, false } };
		for (Object[] reply : replies) {
			// A fresh ErrorMgmt for each row, so the message and the logout flag come from that
			// one reply.
			ErrorMgmt errors = new ErrorMgmt();
			assertEquals((String) reply[0], reply[2], errors.isError("{\"err_lx\":\"" + reply[0] + "\"}"));
			assertEquals(app.getString((Integer) reply[1]), errors.getMessage());
			assertEquals(reply[0].equals("1errlx0noup"), errors.islogout());
		}
		ErrorMgmt errors = new ErrorMgmt();
		// A code outside the table, in a reply that also has lg_lx, is not an error.
		assertFalse(errors.isError("{\"err_lx\":\"0errlx9new\",\"lg_lx\":\"1\"}"));
		// A reply that is not JSON counts as an error and gets the server communication message.
		assertTrue(errors.isError("<html>busy</html>"));
		assertEquals(app.getString(R.string.server_comunication_error), errors.getMessage());
		// The same ErrorMgmt is reused, and after these three replies its logout flag is still
		// false.
		assertTrue(errors.isError(""));
		assertFalse(errors.islogout());
	}

	@Test
	public void languagesOfStatusOneAreNativeAndForeignTwoOnlyNativeThreeOnlyForeign() {
		LanguageHandler languages = LanguageHandler.getInstance();
		ArrayList<LanguageWithFlag> list = new ArrayList<LanguageWithFlag>();
		// Statuses 0 to 3, with the code and name built from the status, so status 2 gives code
		// "l2"; status 0 belongs to neither group.
		for (int status = 0; status <= 3; status++) {
			LanguageWithFlag lang = new LanguageWithFlag();
			lang.id = status;
			lang.status = status;
			lang.code = "l" + status;
			lang.name = "Language " + status;
			list.add(lang);
		}
		languages.add(list);
		// Status 1 is in both lists, 2 only native, 3 only foreign, and each list keeps the order
		// the languages were added in.
		assertEquals(Arrays.asList("l1", "l2"), codes(languages.getNativeLanguages()));
		assertEquals(Arrays.asList("l1", "l3"), codes(languages.getForeignLanguages()));
		assertEquals("Language 3", languages.getByCode("l3").name);
		assertNull(languages.getByName("Hebrew"));

		// a new instance reads them back from the database
		org.robolectric.util.ReflectionHelpers.setStaticField(LanguageHandler.class, "mInstance", null);
		// With mInstance cleared, getInstance builds a new handler, so this list can only come
		// from what add stored.
		assertEquals(Arrays.asList("l1", "l2"), codes(LanguageHandler.getInstance().getNativeLanguages()));
	}

	/**
	 * Keeps the list order, so assertEquals checks order as well as content.
	 */
	private static ArrayList<String> codes(ArrayList<LanguageWithFlag> languages) {
		ArrayList<String> codes = new ArrayList<String>();
		for (LanguageWithFlag lang : languages) {
			codes.add(lang.code);
		}
		return codes;
	}

	@Test
	public void aContactIsUpdatedByItsIdAndOneWithoutAnIdIsRefused() throws Exception {
		ContactHandler contacts = new ContactHandler(app);
		Contact contact = new Contact();
		contact.name = "Anna";
		contact.number = "44794600001";
		contacts.addContact(contact);
		try {
			// The contact was never given an id, so this update must throw; any Exception type is
			// accepted.
			contacts.UpdateByID(contact);
			fail("a contact without an id was saved");
		} catch (Exception expected) {
		}
		// The row read back carries its id, so updating that object changes the row in place.
		Contact stored = contacts.getAllContact().get(0);
		stored.foreign_lang = "German";
		contacts.UpdateByID(stored);
		assertEquals("German", contacts.getAllContact().get(0).foreign_lang);
		// Still one row: the update replaced the contact, and the refused update added none.
		assertEquals(1, contacts.getAllContact().size());
	}

	@Test
	public void loginPrefillsTheDevicesEmailAndPreselectsTheCountryTheDeviceIsIn() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Network country "il" must pick the Israel entry in the country spinner.
		shadowOf(telephony).setNetworkCountryIso("il");
		// The first account name is not an e-mail address and the second is, so the screen must
		// skip the first one and fill in the second.
		shadowOf(AccountManager.get(app)).addAccount(new Account("phone-owner", "com.example.chat"));
		shadowOf(AccountManager.get(app)).addAccount(new Account("owner@mail.example", "com.example.mail"));
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		idle();
		Spinner codes = (Spinner) login.findViewById(R.id.lg_sp_contry);
		assertEquals("(972) Israel", choices(codes).get(codes.getSelectedItemPosition()));
		assertEquals("owner@mail.example", ((EditText) login.findViewById(R.id.lg_email)).getText().toString());
	}
}
