/*
 * HistoryCreditTest logs a fresh ServerStandIn account in and then drives one area per test. The
 * areas are the call-history option and list screens, the buy-credit screen and its payment page,
 * and the main screen's reload by data version and device locale. The others are a logout forced
 * by a server message and delivery of the install referrer. Task background work runs inline, so
 * after each action idle() lets onPostExecute run before the test reads dialogs, started intents
 * or list adapters. A test that changes server settings resets them in a finally block, so later
 * tests see the defaults.
 */
package com.albeto.lexifone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.albeto.lexifone.classes.AccessNumber;
import com.albeto.lexifone.db.AccessNumberHandler;
import com.albeto.lexifone.utils.GlobalData;
import com.albeto.lexifone.utils.ReferralReceiver;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

public class HistoryCreditTest extends AppTest {

	/**
	 * Set by the first test and reused by pickFrom.
	 */
	private CallHistory_option_Activity options;

	@Test
	public void historyOptionsOpenTheLastCallsOrARangeThatStartsBeforeItEnds() throws Throwable {
		logIn();
		options = Robolectric.buildActivity(CallHistory_option_Activity.class).setup().get();
		options.openCallHistory(null);
		// With no option checked, the refusal is a toast.
		assertEquals(app.getString(R.string.err_call_hist_option), ShadowToast.getTextOfLatestToast());

		((RadioButton) options.findViewById(R.id.rd_last10call)).setChecked(true);
		options.openCallHistory(null);
		// The last-calls option sends date_last "0".
		assertEquals("0", nextStarted(options).getStringExtra("date_last"));

		((RadioButton) options.findViewById(R.id.rd_sortbydate)).setChecked(true);
		// Checking the date-range option shows the from-date row.
		assertEquals(View.VISIBLE, options.findViewById(R.id.ll_fromdate).getVisibility());
		pickFrom(2099);
		options.openCallHistory(null);
		// A start date of 2099 is refused with a dialog, not a toast.
		assertEquals(app.getString(R.string.err_choose_date), dialogMessage());

		pickFrom(2020);
		String from = ((TextView) options.findViewById(R.id.ed_fromDate)).getText().toString();
		// The field holds the date, a space, then the time.
		assertTrue(from, from.startsWith("2020-03-04 "));
		options.openCallHistory(null);
		Intent range = nextStarted(options);
		assertEquals(CallHistory_Activity.class.getName(), range.getComponent().getClassName());
		// The range option sends date_last "1" and passes the shown start text unchanged as
		// from_date.
		assertEquals("1", range.getStringExtra("date_last"));
		assertEquals(from, range.getStringExtra("from_date"));
	}

	/** Picks 4 March of that year as the start; the picker keeps it no later than today. */
	private void pickFrom(int year) {
		// Passes null as a click handler's view would be; this opens the dialog that holds
		// datePicker1.
		options.setFromDateTime(null);
		Dialog picker = dialogWith(R.id.datePicker1);
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(year, 2, 4);
		// The month argument 2 above is March, since DatePicker counts months from 0. btn_set then
		// fills ed_fromDate.
		click(picker.getWindow().getDecorView(), R.id.btn_set);
	}

	private CallHistory_Activity openHistory(String dateLast, String from, String to) {
		Intent intent = new Intent(app, CallHistory_Activity.class).putExtra("date_last", dateLast)
				.putExtra("from_date", from).putExtra("to_date", to);
		// The extras are the ones the options screen sends; idle() lets the loading task's result
		// show.
		CallHistory_Activity history = Robolectric.buildActivity(CallHistory_Activity.class, intent).setup().get();
		idle();
		return history;
	}

	@Test
	public void historyListsTheServersCallsTwentyAPageWithLoadMore() throws Exception {
		String email = logIn();
		for (int i = 0; i < 25; i++) {
			// i runs from 0 to 24: even indexes are CALL_RATE_1, odd ones F2F. Numbers run from
			// 44794600100 to 44794600124, and durations from 3701 to 3725 seconds.
			ServerStandIn.registerCall(email, i % 2 == 0 ? "CALL_RATE_1" : "F2F", "44794600" + (100 + i), "12125550100",
					3701 + i);
		}
		openHistory("1", "2023-01-01 00:00:00", "2023-12-31 23:59:59");
		// A 2023 range returns none of these calls, so the error dialog shows.
		assertEquals(app.getString(R.string.err_call_history), dialogMessage());
		ListView last = (ListView) openHistory("0", "", "").findViewById(R.id.llcalls);
		// The last-calls mode lists 10 of the 25. Footer rows are left out of the count.
		assertEquals(10, last.getAdapter().getCount() - last.getFooterViewsCount());

		CallHistory_Activity history = openHistory("1", "2023-01-01 00:00:00", "2099-12-31 23:59:59");
		ListView list = (ListView) history.findViewById(R.id.llcalls);
		// The first page of a wide range holds 20 calls, with load-more visible for the other 5.
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
		android.widget.Button loadMore = findLoadMore(list);
		assertEquals(View.VISIBLE, loadMore.getVisibility());

		View newest = list.getAdapter().getView(0, null, list);
		// The newest call, i = 24, comes first: its 3725 seconds are formatted as 01:02:05.
		assertEquals("To: 44794600124", ((TextView) newest.findViewById(R.id.tv_callto)).getText());
		assertEquals("Duration: 01:02:05", ((TextView) newest.findViewById(R.id.tv_duration)).getText());
		// i = 24 is even, so CALL_RATE_1 shows calltranslate_to_mobile. The second row, i = 23, is
		// F2F.
		assertEquals(R.drawable.calltranslate_to_mobile,
				shadowOf(((ImageView) newest.findViewById(R.id.iv_call_type_1)).getDrawable()).getCreatedFromResId());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.f2f,
				shadowOf(((ImageView) second.findViewById(R.id.iv_call_type_1)).getDrawable()).getCreatedFromResId());

		loadMore.performClick();
		idle();
		// The second page adds the last 5 calls, and the button becomes INVISIBLE.
		assertEquals(25, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(View.INVISIBLE, loadMore.getVisibility());
	}

	private static android.widget.Button findLoadMore(ListView list) {
		// A ListView with a footer wraps its adapter in HeaderViewListAdapter, so the footer
		// button is the last row.
		android.widget.HeaderViewListAdapter adapter = (android.widget.HeaderViewListAdapter) list.getAdapter();
		return (android.widget.Button) adapter.getView(adapter.getCount() - 1, null, list);
	}

	@Test
	public void historyShowsTheErrorWhenNothingLoadedAndALogoutErrorGoesToLogin() throws Exception {
		logIn();
		openHistory("0", "", "");
		assertEquals(app.getString(R.string.err_call_history), dialogMessage());

		// Once the stored password is changed, the server rejects the credentials with an error
		// that counts as a logout.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(GlobalData.PREFS_password, "changed").commit();
		CallHistory_Activity history = openHistory("0", "", "");
		assertEquals(app.getString(R.string.err_incorrectemail_pwd_phno), dialogMessage());
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Login_Activity.class.getName(), nextStarted(history).getComponent().getClassName());
	}

	@Test
	public void buyCreditListsZonesAndPricesAndPayPalOpensAPaymentPageThatTakesNoPayment() throws Exception {
		logIn();
		BuyCredit_Activity buy = Robolectric.buildActivity(BuyCredit_Activity.class).setup().get();
		idle();
		Spinner zones = (Spinner) buy.findViewById(R.id.abs_sp_zone);
		// The first row is the prompt, so Israel is position 5.
		assertEquals(Arrays.asList("Choose a country", "United States", "United Kingdom", "Germany", "France", "Israel"),
				choices(zones));
		// The abs_paypal button stays hidden before any zone is chosen.
		assertEquals(View.GONE, buy.findViewById(R.id.abs_paypal).getVisibility());

		select(zones, 5);
		// Choosing position 5 stores ZoneId "5".
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString(GlobalData.PREFS_ZoneId, ""));
		Spinner credit = (Spinner) buy.findViewById(R.id.abs_sp_buy_credit);
		assertEquals(Arrays.asList("60 minutes - $5.00", "120 minutes - $10.00", "240 minutes - $20.00"), choices(credit));

		// another zone: the list on screen stays as it is until the new prices are in
		List<Runnable> held = holdTasks();
		select(zones, 1);
		// This runs only the background request; onPostExecute waits for idle(), so the old prices
		// still show.
		held.get(0).run();
		assertEquals("60 minutes - $5.00", choices(credit).get(0));
		idle();
		assertEquals("50 minutes - $5.00", choices(credit).get(0));
		// Restores inline execution, so later tasks finish within idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		select(zones, 5);
		assertEquals(View.VISIBLE, buy.findViewById(R.id.abs_paypal).getVisibility());

		// Row 1 is "120 minutes - $10.00", which the payment page must name.
		select(credit, 1);
		click(buy, R.id.abs_paypal);
		Intent page = nextStarted(buy);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		String link = page.getStringExtra("url");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		// The WebView is the only child of the content view, since WebViewActivity sets it as the
		// whole layout.
		WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(link, shadowOf(view).getLastLoadedUrl());
		// Fetches the page directly to check what it says.
		try (InputStream in = new URL(link).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("Payment not made") && html.contains("120 minutes for $10"));
		}

		// nothing was credited
		Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
		idle();
		// The main screen shows a balance of 0.00, so the purchase credited nothing.
		assertTrue(((TextView) main.findViewById(R.id.txtbalance)).getText().toString().endsWith("you have 0.00"));
	}

	@Test
	public void newerServerDataOrAnotherDeviceLanguageReloadsLanguagesAndAccessNumbers() throws Exception {
		logIn();
		Robolectric.buildActivity(Main_Activity.class).setup();
		idle();
		AccessNumberHandler numbers = new AccessNumberHandler(app);
		// A TRANSLATE number the server does not send, used to detect whether the table is
		// reloaded.
		AccessNumber stale = new AccessNumber();
		stale.number = "+15550009999";
		stale.type = "TRANSLATE";
		numbers.addAccessNumber(stale);

		// the same data: the stored numbers stay
		Robolectric.buildActivity(Main_Activity.class).setup();
		idle();
		// The server's 4 numbers plus the extra one make 5: with the same data version nothing is
		// reloaded.
		assertEquals(5, numbers.getAllAccessNumber().size());

		// A higher data version makes the main screen reload. The version is stored, the extra
		// number is dropped and 4 remain.
		ServerStandIn.setDataVersion(2.5f);
		try {
			Robolectric.buildActivity(Main_Activity.class).setup();
			idle();
		} finally {
			ServerStandIn.setDataVersion(1.0f);
		}
		assertEquals(2.5f, GlobalData.getInstance().getApiVersion(), 0);
		assertEquals(4, numbers.getAllAccessNumber().size());

		// The extra number is added again, then a French locale that differs from the stored one
		// forces another reload.
		numbers.addAccessNumber(stale);
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		try {
			Robolectric.buildActivity(Main_Activity.class).setup();
			idle();
		} finally {
			Locale.setDefault(device);
		}
		assertEquals("fr", GlobalData.getInstance().getApiLocale());
		assertEquals(4, numbers.getAllAccessNumber().size());
	}

	@Test
	public void aServerMessageWithStatusOneOnTheMainScreenLogsOut() throws Exception {
		logIn();
		// A minimum version of 9.0 makes the server send a message naming it, which the main
		// screen treats as a logout.
		ServerStandIn.setMinAppVersion("9.0");
		Main_Activity main;
		try {
			main = Robolectric.buildActivity(Main_Activity.class).setup().get();
			idle();
		} finally {
			ServerStandIn.setMinAppVersion("1.0");
		}
		assertTrue(dialogMessage().contains("9.0"));
		pressDialog(AlertDialog.BUTTON_POSITIVE);
		// After OK the login flag reads false, and the login screen is started.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(GlobalData.PREFS_login, false));
		assertEquals(Login_Activity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void installReferrerReachesTheManifestsReceiverAndAnalytics() {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
		// The manifest registers exactly one receiver for this action: ReferralReceiver.
		assertEquals(1, shadowOf(app).getReceiversForIntent(referrer).size());
		assertTrue(shadowOf(app).getReceiversForIntent(referrer).get(0) instanceof ReferralReceiver);
		app.sendBroadcast(referrer);
		idle();
		// The receiver passes the referrer extra on to the analytics CampaignTrackingService.
		Intent campaign = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.gms.analytics.CampaignTrackingService", campaign.getComponent().getClassName());
		assertEquals("utm_source=test", campaign.getStringExtra("referrer"));
	}
}
