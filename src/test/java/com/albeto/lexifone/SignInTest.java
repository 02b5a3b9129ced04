/*
 * Drives the sign-in screens (Login_Activity, SmsConfimationCode_Activity and
 * ForgotPassword_Activity) under Robolectric against ServerStandIn, whose accounts are made with
 * createAccount and whose SMS codes are read with smsCode. Each test opens a screen, types into
 * views by id, clicks, then checks the dialog message, the default SharedPreferences and the next
 * started Intent. E-mails are built from a phone from newPhone, because ServerStandIn keeps its
 * accounts in a static map that it has no method to clear. Tests that change ServerStandIn's
 * shared settings, the minimum app version or whether it runs, put them back in finally.
 */
package com.albeto.lexifone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.albeto.lexifone.db.LanguageHandler;
import com.albeto.lexifone.utils.GlobalData;

import java.time.Duration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

public class SignInTest extends AppTest {

	/**
	 * The screen that openLogin last opened; fill, israel and the tests read it, so openLogin must
	 * run first.
	 */
	private Login_Activity login;

	/**
	 * setup takes the activity to resumed; idle then runs before any check, so the start-up work
	 * the screen posts has finished.
	 */
	private Login_Activity openLogin() {
		login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		idle();
		return login;
	}

	/**
	 * country is a spinner position, not a dialling code: position 0 is not a country, and
	 * loginChecksTheFieldsInOrder expects req_choose_countrycode for it.
	 */
	private void fill(String email, String password, int country, String phone) {
		type(login, R.id.lg_email, email);
		type(login, R.id.lg_password, password);
		select((Spinner) login.findViewById(R.id.lg_sp_contry), country);
		type(login, R.id.lg_telephone, phone);
	}

	private int israel() {
		// Finds the position by its label; indexOf gives -1 if the list has no such entry.
		return choices((Spinner) login.findViewById(R.id.lg_sp_contry)).indexOf("(972) Israel");
	}

	@Test
	public void loginOfAConfirmedAccountStoresTheProfileAndOpensTheMainScreen() throws Exception {
		String phone = newPhone();
		String email = "login." + phone + "@mail.example";
		// The account is confirmed, so the server's login answers lg_lx "1" and no SMS step is
		// needed.
		ServerStandIn.createAccount(email, "secret1", "972", phone, true);
		openLogin();
		fill(email, "secret1", israel(), phone);
		click(login, R.id.login_btn);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(prefs.getBoolean(GlobalData.PREFS_login, false));
		// The stored number is the dialling code followed by the national number, with no plus.
		assertEquals("972" + phone, prefs.getString(GlobalData.PREFS_phone_number, ""));
		// ServerStandIn.register makes the user name from the e-mail before its '@', so "login."
		// plus the phone.
		assertEquals("login." + phone, prefs.getString(GlobalData.PREFS_username, ""));
		// the registration phone has the device's language and one of another group
		assertEquals("English-US", prefs.getString(GlobalData.PREFS_MyLanguage, ""));
		assertEquals("Spanish-Spain", prefs.getString(GlobalData.PREFS_SndLanguage, ""));
		// These are the ids of those two languages in the registration data.
		assertEquals(0, prefs.getInt(GlobalData.PREFS_MyLanguageID, -1));
		assertEquals(3, prefs.getInt(GlobalData.PREFS_SndLanguageID, -1));
		assertTrue(prefs.getBoolean(GlobalData.PREFS_FirstLaunch, false));
		assertEquals(Main_Activity.class.getName(), nextStarted(login).getComponent().getClassName());
		// Login starts Main_Activity and finishes itself, so Back does not return to it.
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginChecksTheFieldsInOrder() throws Exception {
		openLogin();
		// With every field empty, the e-mail is reported first.
		click(login, R.id.login_btn);
		assertEquals(app.getString(R.string.err_enter_email), dialogMessage());
		type(login, R.id.lg_email, "someone@mail.example");
		click(login, R.id.login_btn);
		// A password that is missing gives the same message as one that is too short, checked
		// further down.
		assertEquals(app.getString(R.string.err_re_enter_password), dialogMessage());

		fill("someone@mail.example", "secret1", 0, "531234567");
		click(login, R.id.login_btn);
		assertEquals(app.getString(R.string.req_choose_countrycode), dialogMessage());

		// A three-digit phone is refused before the server is asked.
		fill("someone@mail.example", "secret1", israel(), "123");
		click(login, R.id.login_btn);
		assertEquals(app.getString(R.string.err_re_enter_telephone), dialogMessage());

		fill("not an e-mail", "secret1", israel(), "531234567");
		click(login, R.id.login_btn);
		assertEquals(app.getString(R.string.err_re_enter_email), dialogMessage());

		fill("someone@mail.example", "short", israel(), "531234567");
		click(login, R.id.login_btn);
		assertEquals(app.getString(R.string.err_re_enter_password), dialogMessage());
		// None of the refused clicks started another screen.
		assertNull(nextStarted(login));
	}

	@Test
	public void loginOffersTheNormalisedNumberAndSendsIt() throws Exception {
		String phone = newPhone();
		String email = "offer." + phone + "@mail.example";
		ServerStandIn.createAccount(email, "secret1", "972", phone, true);
		openLogin();
		// The phone is typed with a leading zero, which ServerStandIn.normalize strips, so for
		// 531234567 the dialog reads "+9720531234567 will be used as +972531234567".
		fill(email, "secret1", israel(), "0" + phone);
		click(login, R.id.login_btn);
		assertEquals("The number +9720" + phone + " will be used as +972" + phone + ". Do you agree?", dialogMessage());
		// Agreeing sends the number without the zero, and that matches the stored account, so the
		// login goes through.
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Main_Activity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void loginOfAnUnconfirmedPhoneOpensTheSmsScreenAndWrongCredentialsShowTheServersError() throws Exception {
		String phone = newPhone();
		String email = "unconfirmed." + phone + "@mail.example";
		ServerStandIn.createAccount(email, "secret1", "972", phone, false);
		openLogin();
		fill(email, "wrong-password", israel(), phone);
		// A wrong password gets error 1errlx0noup from the server, which is shown as
		// err_incorrectemail_pwd_phno and starts nothing.
		click(login, R.id.login_btn);
		assertEquals(app.getString(R.string.err_incorrectemail_pwd_phno), dialogMessage());
		assertNull(nextStarted(login));

		fill(email, "secret1", israel(), phone);
		// Right credentials for an unconfirmed phone get lg_lx "2", which must open the SMS screen
		// with the e-mail and the full number as extras.
		click(login, R.id.login_btn);
		Intent sms = nextStarted(login);
		assertEquals(SmsConfimationCode_Activity.class.getName(), sms.getComponent().getClassName());
		assertEquals(email, sms.getStringExtra("lg_email"));
		assertEquals("972" + phone, sms.getStringExtra("lg_phone"));
	}

	@Test
	public void quickRegistrationCreatesTheAccountAndOpensTheSmsScreen() throws Exception {
		String phone = newPhone();
		String email = "new." + phone + "@mail.example";
		openLogin();
		fill(email, "secret1", israel(), phone);
		// The first click only switches the screen to registration: the title changes and the
		// login button is hidden.
		click(login, R.id.registration_btn);
		assertEquals(app.getString(R.string.register), ((android.widget.TextView) login.findViewById(R.id.txtTitle)).getText());
		assertEquals(View.GONE, login.findViewById(R.id.login_btn).getVisibility());
		// The second click sends the registration.
		click(login, R.id.registration_btn);
		assertEquals(app.getString(R.string.succ_quick_reg), dialogMessage());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		Intent sms = nextStarted(login);
		assertEquals(SmsConfimationCode_Activity.class.getName(), sms.getComponent().getClassName());
		assertEquals("972" + phone, sms.getStringExtra("lg_phone"));

		// the same e-mail, then the same phone, are taken now
		click(login, R.id.registration_btn);
		// The e-mail is now taken, so it is refused before the phone is looked at.
		assertEquals(app.getString(R.string.err_email), dialogMessage());
		type(login, R.id.lg_email, "other." + phone + "@mail.example");
		click(login, R.id.registration_btn);
		assertEquals(app.getString(R.string.err_phone_number), dialogMessage());
		// the e-mail and phone check left the process's host name check as it was
		assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().getClass().getName().startsWith("com.albeto"));
	}

	@Test
	public void registrationThatGoesOfflineBeforeTheServersCheckShowsTheErrorAndOpensNoSmsScreen() throws Exception {
		String phone = newPhone();
		openLogin();
		fill("offline." + phone + "@mail.example", "secret1", israel(), phone);
		// The first click only switches to registration mode.
		click(login, R.id.registration_btn);
		// held gets the tasks queued from here on; the second click's registration is at index 0
		// and does not run yet.
		List<Runnable> held = holdTasks();
		click(login, R.id.registration_btn);
		// With no active network, the registration task only runs after the device has gone
		// offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		held.get(0).run();
		idle();
		assertEquals(app.getString(R.string.server_comunication_error), dialogMessage());
		// The offline failure must not open the SMS screen.
		assertNull(nextStarted(login));
	}

	/**
	 * Every account in these tests uses the password "secret1", and lg_phone is the full number
	 * with its dialling code.
	 */
	private SmsConfimationCode_Activity openSmsScreen(String email, String phone) {
		Intent intent = new Intent(app, SmsConfimationCode_Activity.class).putExtra("lg_email", email)
				.putExtra("lg_password", "secret1").putExtra("lg_phone", phone);
		SmsConfimationCode_Activity screen = Robolectric.buildActivity(SmsConfimationCode_Activity.class, intent).setup().get();
		idle();
		return screen;
	}

	@Test
	public void smsConfirmationRefusesAWrongCodeAndTheRightOneLogsIn() throws Exception {
		String phone = newPhone();
		String email = "sms." + phone + "@mail.example";
		ServerStandIn.createAccount(email, "secret1", "972", phone, false);
		SmsConfimationCode_Activity screen = openSmsScreen(email, "972" + phone);
		// Opening the screen sends the SMS, so ServerStandIn now holds a code for the number.
		assertEquals(app.getString(R.string.succ_sms), dialogMessage());
		String code = ServerStandIn.smsCode("972" + phone);

		// Codes are five random digits, so the wrong code is whichever of "00000" and "11111"
		// differs from the real one.
		type(screen, R.id.txt_confirm, "00000".equals(code) ? "11111" : "00000");
		// The click handler is called directly, with a null View.
		screen.confirmMobileNumber(null);
		idle();
		assertEquals(app.getString(R.string.err_autho_sms), dialogMessage());

		type(screen, R.id.txt_confirm, code);
		screen.confirmMobileNumber(null);
		idle();
		// Success is shown as a toast, not a dialog, and logs the user in.
		assertEquals(app.getString(R.string.succ_activation), ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(prefs.getBoolean(GlobalData.PREFS_login, false));
		assertEquals("English-US", prefs.getString(GlobalData.PREFS_MyLanguage, ""));
		assertEquals(Main_Activity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void smsScreenLeftWhileTheCodeIsSentKeepsTheSentStateAndShowsNothing() throws Exception {
		String phone = newPhone();
		String email = "left." + phone + "@mail.example";
		ServerStandIn.createAccount(email, "secret1", "972", phone, false);
		// Held before the screen is built, so the SMS request is still queued when the screen is
		// destroyed.
		List<Runnable> held = holdTasks();
		Intent intent = new Intent(app, SmsConfimationCode_Activity.class).putExtra("lg_email", email)
				.putExtra("lg_password", "secret1").putExtra("lg_phone", "972" + phone);
		Robolectric.buildActivity(SmsConfimationCode_Activity.class, intent).setup().pause().stop().destroy();
		// The request runs after the screen is gone: it must show no dialog, yet still record that
		// the SMS was sent.
		held.get(0).run();
		idle();
		assertNull(latestAlert());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(GlobalData.PREFS_SMS_Sent, false));
	}

	@Test
	public void smsScreenAsksBeforeSendingAgainShowsResendAfterTwoMinutesAndReadsTheSms() throws Exception {
		String phone = newPhone();
		String email = "again." + phone + "@mail.example";
		ServerStandIn.createAccount(email, "secret1", "972", phone, false);
		// With PREFS_SMS_Sent already set, the screen asks before it sends again.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(GlobalData.PREFS_SMS_Sent, true).commit();
		SmsConfimationCode_Activity screen = openSmsScreen(email, "972" + phone);
		assertEquals(app.getString(R.string.req_conf_code), dialogMessage());
		// Nothing is sent until the user agrees.
		assertNull(ServerStandIn.smsCode("972" + phone));
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ServerStandIn.smsCode("972" + phone) != null);

		View resend = screen.findViewById(R.id.btn_resend);
		assertEquals(View.GONE, resend.getVisibility());
		// Moves the main looper's clock on by two minutes; the resend button must stay hidden
		// until then.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.MINUTES);
		assertEquals(View.VISIBLE, resend.getVisibility());

		SmsMessage.SubmitPdu pdu = SmsMessage.getSubmitPdu(null, "+972" + phone,
				app.getPackageName() + " code: 12345. Thank you", false);
		// A submit PDU made without a service centre address has no leading byte for it, so a zero
		// length byte is put first, as in a received PDU.
		byte[] message = new byte[pdu.encodedMessage.length + 1];
		System.arraycopy(pdu.encodedMessage, 0, message, 1, pdu.encodedMessage.length);
		// The same action and "pdus" extra as a received SMS; the screen must take 12345 out of
		// the text.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { message }));
		idle();
		assertEquals("12345", ((EditText) screen.findViewById(R.id.txt_confirm)).getText().toString());
	}

	@Test
	public void aLogoutErrorFromTheServerReturnsToTheLoginScreen() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// No account with this e-mail exists, so the server answers the SMS request with
		// 1errlx0noup, the only code that logs out.
		prefs.edit().putString(GlobalData.PREFS_email, "nobody@mail.example").commit();
		Intent intent = new Intent(app, SmsConfimationCode_Activity.class).putExtra("lg_email", "nobody@mail.example")
				.putExtra("lg_password", "secret1").putExtra("lg_phone", "972531234567");
		SmsConfimationCode_Activity screen = Robolectric.buildActivity(SmsConfimationCode_Activity.class, intent).setup().get();
		idle();
		assertEquals(app.getString(R.string.err_incorrectemail_pwd_phno), dialogMessage());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Login_Activity.class.getName(), nextStarted(screen).getComponent().getClassName());
		// Logging out also removes the stored e-mail.
		assertFalse(prefs.contains(GlobalData.PREFS_email));
	}

	@Test
	public void startRunsTheDataUpdateShowsTheServersMessageAndBlocksLoginOnStatusOne() throws Exception {
		// A minimum above the app's version makes the server's version reply carry status "1" and
		// a message that names 9.0.
		ServerStandIn.setMinAppVersion("9.0");
		try {
			openLogin();
			String message = dialogMessage();
			assertTrue(message, message.contains("9.0"));
			// The language data still loads even though the app is too old.
			assertEquals(14, LanguageHandler.getInstance().getLanguages().size());
			pressDialog(AlertDialog.BUTTON_POSITIVE);
			// Once status is "1", login and registration clicks show the same message again, and
			// the screen does not switch to registration.
			click(login, R.id.login_btn);
			assertEquals(message, dialogMessage());
			click(login, R.id.registration_btn);
			assertEquals(message, dialogMessage());
			assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
		} finally {
			// Put back so that later tests can log in.
			ServerStandIn.setMinAppVersion("1.0");
		}
	}

	@Test
	public void startUsesTheBuiltInCountriesWhenTheServerGivesNone() throws Exception {
		// With nothing listening, the screen gets no countries from the server.
		ServerStandIn.stop();
		try {
			openLogin();
		} finally {
			// start does nothing while a server is running, so this only works after the stop
			// above.
			ServerStandIn.start(app.getString(R.string.server_url));
		}
		List<String> codes = choices((Spinner) login.findViewById(R.id.lg_sp_contry));
		assertEquals(21, codes.size());
		// Position 0 is the entry that is not a country, so the first country is at position 1.
		assertEquals("(1) United States", codes.get(1));
	}

	@Test
	public void aLoggedInUserGoesStraightToTheMainScreen() {
		// A stored login makes the screen go straight to Main_Activity and finish.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(GlobalData.PREFS_login, true).commit();
		openLogin();
		assertEquals(Main_Activity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesAnEmptyFieldAndAnswersKnownAndUnknownEmails() throws Exception {
		// Two newPhone calls: one for the e-mail, another for the account's phone.
		String email = "forgot" + newPhone() + "@mail.example";
		ServerStandIn.createAccount(email, "secret1", "972", newPhone(), true);
		ForgotPassword_Activity screen = Robolectric.buildActivity(ForgotPassword_Activity.class).setup().get();
		// An empty field is refused before the server is asked.
		screen.ForgotPass(null);
		idle();
		assertEquals(app.getString(R.string.err_enter_email), dialogMessage());

		type(screen, R.id.lg_email, email);
		screen.ForgotPass(null);
		idle();
		assertEquals(app.getString(R.string.err_email_success), dialogMessage());

		type(screen, R.id.lg_email, "unknown@mail.example");
		screen.ForgotPass(null);
		idle();
		// An unknown e-mail gets 1errlx0noup, shown as the wrong credentials message.
		assertEquals(app.getString(R.string.err_incorrectemail_pwd_phno), dialogMessage());
	}

	@Test
	public void theLoginScreensLinksOpenForgotPasswordMailAndTheWebSite() {
		openLogin();
		View links = login.findViewById(R.id.registration_btn);
		android.view.ViewGroup parent = (android.view.ViewGroup) links.getParent();
		// The three links are the views after registration_btn in the same parent, so changing
		// their order in the layout breaks this test.
		int at = parent.indexOfChild(links);
		parent.getChildAt(at + 1).performClick();
		assertEquals(ForgotPassword_Activity.class.getName(), nextStarted(login).getComponent().getClassName());
		parent.getChildAt(at + 2).performClick();
		Intent chooser = nextStarted(login);
		// Mail opens as a chooser around a plain-text ACTION_SEND.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		parent.getChildAt(at + 3).performClick();
		Intent web = nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());
	}
}
