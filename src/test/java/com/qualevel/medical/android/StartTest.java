/*
 * Robolectric tests of app start: one resolves the launcher intent, follows the splash to the
 * login screen and checks that the login button enables only when both fields are filled; the
 * other inflates each app layout.
 */
package com.qualevel.medical.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.activities.SplashActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher, and every layout it names inflates. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppTest.reset();
	}

	@Test
	public void splashOpensLoginWhichWaitsForBothFields() {
		// With no launcher activity in the manifest this gives null, and the next line then fails
		// with a NullPointerException rather than an assertion.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the splash through create, start and resume.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

		Intent next = AppTest.nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the splash closes behind it, so Back from login cannot return to it
		assertTrue(splash.isFinishing());
		LoginActivity login = AppTest.open(next);

		assertEquals("Log In", AppTest.text(login, R.id.tvHeaderTitle));
		TextView user = login.findViewById(R.id.et_username);
		TextView password = login.findViewById(R.id.et_password);
		// The order matters: empty, user only, both, then user cleared, so the button must follow
		// each edit of either field rather than stay on once enabled.
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		user.setText("onesite");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		password.setText("Pass1");
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		user.setText("");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		LoginActivity context = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each static field of R.layout holds one layout id, which getInt(null) reads.
		for (Field layout : R.layout.class.getFields()) {
			// aapt merges ActionBarSherlock's own layouts into R as abs__*
			if (layout.getName().startsWith("abs__")) {
				continue;
			}
			// A broken layout mostly throws from inflate, so the layout name labels only a null
			// result.
			assertNotNull(layout.getName(), LayoutInflater.from(context).inflate(layout.getInt(null), null));
		}
	}
}
