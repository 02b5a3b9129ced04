package com.albeto.lexifone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the launcher's activity as Android starts it, with what its screen shows printed.
 * The README's start command runs this class.
 */
public class AppStartTest extends AppTest {

	@Test
	public void launcherOpensTheLoginScreenWithTheServersCountryCodes() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, launcher).setup().get();
		// Runs what setup posted, such as the country-code request, before the spinner is read.
		idle();

		System.out.println("The screen shows:");
		for (String text : texts(login.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		List<String> codes = choices((Spinner) login.findViewById(R.id.lg_sp_contry));
		assertEquals("Country code", codes.get(0));
		// 21 includes the prompt row checked just above.
		assertEquals(21, codes.size());
		assertTrue(codes.contains("(972) Israel"));
	}
}
