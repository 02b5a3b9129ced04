package com.albeto.lexifone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.ServerStandIn;

/**
 * Runs the app in Robolectric against the server stand-in; tasks run to the end on the main
 * thread, so a test idles the main looper and reads the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// process-wide singletons outlive a test's application
		ReflectionHelpers.setStaticField(LanguageHandler.class, "mInstance", null);
		GlobalData.getInstance().setContext(app);
		ServerStandIn.start(app.getString(R.string.server_url));
		nameLookup(false);
	}

	/** Whether the host name that Main_Activity.PhoneAPI looks up resolves (the JVM reads only this hosts file). */
	protected static void nameLookup(boolean resolves) throws Exception {
		Files.writeString(new File(System.getProperty("jdk.net.hosts.file")).toPath(),
				resolves ? "127.0.0.1 google.com\n" : "");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Presses the latest dialog's button, as AlertDialog.BUTTON_POSITIVE or _NEGATIVE. */
	protected static void pressDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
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
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof Spinner) {
			texts.add("[" + String.join(" | ", choices((Spinner) view)) + "]");
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			texts.add(text.getText().length() > 0 || text.getHint() == null ? text.getText().toString() : "<" + text.getHint() + ">");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
