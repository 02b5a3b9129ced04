package com.albeto.lexifone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.albeto.lexifone.db.LanguageHandler;
import com.albeto.lexifone.utils.GlobalData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.ServerStandIn;

/**
 * Runs the app in Robolectric against the server stand-in; tasks run to the end on the main
 * thread, so a test idles the main looper and reads the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static {
		// a failed name lookup is not remembered, so nameLookup(true) takes at once
		java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
		// A ttl of 0 makes each lookup reread the hosts file that nameLookup rewrites.
		java.security.Security.setProperty("networkaddress.cache.ttl", "0");
	}

	/**
	 * Shared by every test in the JVM, so no two tests get the same number.
	 */
	private static int phones;

	protected Application app;

	/** A national Israeli mobile number that no account has yet. */
	protected static String newPhone() {
		// The first call gives "530000001".
		return "53" + String.format("%07d", ++phones);
	}

	/** Logs a new confirmed account of the stand-in in through the login screen; returns its e-mail. */
	protected String logIn() throws Exception {
		String phone = newPhone();
		String email = "user" + phone + "@mail.example";
		ServerStandIn.createAccount(email, "secret1", "972", phone, true);
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		idle();
		type(login, R.id.lg_email, email);
		type(login, R.id.lg_password, "secret1");
		Spinner codes = (Spinner) login.findViewById(R.id.lg_sp_contry);
		select(codes, choices(codes).indexOf("(972) Israel"));
		type(login, R.id.lg_telephone, phone);
		click(login, R.id.login_btn);
		// Drains the starts made during login, so nextStarted sees only later ones.
		clearStarted();
		return email;
	}

	/** The latest shown dialog that holds a view of that id. */
	protected static Dialog dialogWith(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// From the newest dialog back.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// as an install grants them under the manifest's target SDK
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		// doInBackground runs at once on the executing thread, while onPostExecute still waits on
		// the main looper, hence idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// process-wide singletons outlive a test's application
		ReflectionHelpers.setStaticField(LanguageHandler.class, "mInstance", null);
		// The singleton would otherwise keep the application of an earlier test.
		GlobalData.getInstance().setContext(app);
		ServerStandIn.start(app.getString(R.string.server_url));
		// Every test starts with the host unresolved.
		nameLookup(false);
	}

	/** Whether the host name that Main_Activity.PhoneAPI looks up resolves (the JVM reads only this hosts file). */
	protected static void nameLookup(boolean resolves) throws Exception {
		// The jdk.net.hosts.file property must be set for the test JVM, else new File(null)
		// throws. An empty file resolves no host.
		Files.writeString(new File(System.getProperty("jdk.net.hosts.file")).toPath(),
				resolves ? "127.0.0.1 google.com\n" : "");
	}

	/** Holds back the background work of tasks started from now on: a test runs each when it chooses. */
	protected static List<Runnable> holdTasks() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Stays in force for the rest of the test; startApp restores direct running for the next
		// one.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs a step while the server cannot be reached. */
	protected void withoutServer(Runnable step) throws Exception {
		ServerStandIn.stop();
		try {
			step.run();
		} finally {
			// Restarted in finally, so a failing step does not leave later tests without a server.
			ServerStandIn.start(app.getString(R.string.server_url));
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest message dialog, progress dialogs aside. */
	protected static AlertDialog latestAlert() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// ProgressDialog extends AlertDialog, hence the second check.
			if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) dialogs.get(i);
			}
		}
		return null;
	}

	protected static String dialogMessage() {
		AlertDialog dialog = latestAlert();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Presses the latest dialog's button, as AlertDialog.BUTTON_POSITIVE or _NEGATIVE. */
	protected static void pressDialog(int which) {
		// Throws NullPointerException when no alert is shown.
		latestAlert().getButton(which).performClick();
		idle();
	}

	/** The next activity that the app started, whichever screen started it. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected void clearStarted() {
		// Each call removes one intent; the loop runs until none is left.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	protected static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		idle();
	}

	/** The texts a spinner offers, as its rows show them. */
	protected static List<String> choices(Spinner spinner) {
		List<String> texts = new ArrayList<String>();
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts.add(String.join(" ", texts(adapter.getView(i, null, spinner))));
		}
		return texts;
	}

	/** What a screen shows: texts, hints of empty fields and spinners' choices, in order. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Invisible and gone views are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Spinner is a ViewGroup and EditText a TextView, so these checks must come before the
		// ViewGroup branch.
		if (view instanceof Spinner) {
			texts.add("[" + String.join(" | ", choices((Spinner) view)) + "]");
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field with a hint gives "<hint>"; an empty one without a hint gives "".
			texts.add(text.getText().length() > 0 || text.getHint() == null ? text.getText().toString() : "<" + text.getHint() + ">");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
