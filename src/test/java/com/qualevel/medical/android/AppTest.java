package com.qualevel.medical.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualevel.medical.android.activities.InboxActivity;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.HttpUtility;
import com.qualevel.medical.android.util.ProgressDialogHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: resetting the app's globals, waiting for its tasks against the stand-in
 * service, logging in through LoginActivity, and reading what a screen or dialog shows. Its own
 * cases test the requests that every screen makes.
 */
@RunWith(RobolectricTestRunner.class)
public final class AppTest {

	public static final String PASSWORD = "Pass1";
	private static final long TIMEOUT_MS = 30000;

	public AppTest() {
	}

	/** GlobalVariables and the preferences outlive a test: every test starts from a fresh app. */
	public static void reset() {
		// Screens of earlier tests are never paused, so their session pollers still run:
		// isLoggedOut ends each at its next pass, within a second.
		GlobalVariables.isLoggedOut = true;
		sleep(1100);
		GlobalVariables.user = null;
		GlobalVariables.siteList = new ArrayList<>();
		GlobalVariables.currentSite = null;
		GlobalVariables.inSearchtab = false;
		GlobalVariables.inInboxTab = false;
		GlobalVariables.currentDefaultPhysican = null;
		GlobalVariables.currentFilteringPhysician = null;
		GlobalVariables.currentOrderingPhysician = null;
		GlobalVariables.orderingPhysicianList = new ArrayList<>();
		GlobalVariables.searchRestart = false;
		GlobalVariables.searchReport.clear();
		GlobalVariables.processing = false;
		GlobalVariables.configQueryResponse = new HashMap<>();
		GlobalVariables.idlStartTime = System.currentTimeMillis();
		GlobalVariables.isLoggedOut = false;
		GlobalVariables.currentMenuType = "Inbox";
		ProgressDialogHandler.stopProgressDialog();
		RuntimeEnvironment.getApplication().getSharedPreferences("com.qualevel.medical.android", 0).edit().clear().commit();
	}

	/** Runs the main looper, where the app's tasks end, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app's current task has ended and its progress dialog is gone. */
	public static void waitForTasks(Activity activity) {
		waitUntil("the task to end", () -> !GlobalVariables.processing && !ProgressDialogHandler.isShowing(activity));
	}

	/** The next activity that the given one starts, once it has started one. */
	public static Intent nextStarted(Activity activity) {
		waitUntil("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Types the user name and password into the login screen and taps Log in. */
	public static LoginActivity submitLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_username)).setText(user);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Logs in as a user of the stand-in and opens the screen that login goes on to. */
	public static <T extends Activity> T login(String user) {
		return open(nextStarted(submitLogin(user, PASSWORD)));
	}

	/** The latest dialog, once one shows. */
	public static AlertDialog dialog() {
		waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of a dialog made by Utility.ShowDialog or alike: the text of its own view. */
	public static String dialogMessage(AlertDialog dialog) {
		return text(shadowOf(dialog).getView());
	}

	/** All text of a view and its children, joined by new lines. */
	public static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
					all.append(text(group.getChildAt(i))).append('\n');
				}
			}
		}
		return all.toString();
	}

	/** The text of the view with this id in the activity. */
	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	@Test
	public void requestsCarryAccentedLettersToTheServer() {
		reset();
		Intent next = nextStarted(submitLogin("accents", "Gr\u00fc\u00dfe1"));
		assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test(expected = IOException.class)
	public void aFailedConnectionIsThrownNotAnsweredWithNothing() throws IOException {
		HttpUtility.getHttpResponseInStringBuffer("https://devtest1.services.example:1/", new HashMap<String, String>(),
				false, "", "", "GET");
	}
}
