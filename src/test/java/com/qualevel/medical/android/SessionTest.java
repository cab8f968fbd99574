/*
 * Robolectric tests drive the change-password screen, the session time-out and the app-version
 * checks through real activities. They read results from dialog messages, field texts and the
 * intents each screen starts. Each test is a chain of shared steps. submit fills the three
 * password fields and taps the header's right button. ok dismisses the resulting dialog and drains
 * the main looper. loginMessage checks a redirect to login before opening it. Several tests set
 * static GlobalVariables fields directly (user, configuration map, idle start time), so each
 * relies on starting from AppTest.reset.
 */
package com.qualevel.medical.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevel.medical.android.activities.ChangePasswordActivity;
import com.qualevel.medical.android.activities.InboxActivity;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.activities.OrderingPhysician;
import com.qualevel.medical.android.activities.SettingsActivity;
import com.qualevel.medical.android.bean.UserVO;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Change password (from Settings and when expired) and the session time-out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * Static GlobalVariables fields outlive a single test, so every test starts from a reset
	 * rather than from what the previous test left behind.
	 */
	@Before
	public void setUp() {
		AppTest.reset();
	}

	/** Fills the three fields, taps Done and returns the message of the dialog that follows. */
	static String submit(Activity screen, String old, String neu, String confirm) {
		((TextView) screen.findViewById(R.id.et_oldPassword)).setText(old);
		((TextView) screen.findViewById(R.id.et_newPassword)).setText(neu);
		((TextView) screen.findViewById(R.id.et_confirmPassword)).setText(confirm);
		// The right-hand header button acts as Done on this screen.
		screen.findViewById(R.id.btnHeaderRH).performClick();
		// The tap may start background work, so the helper waits for it before reading the dialog
		// that reports its outcome.
		AppTest.waitForTasks(screen);
		return AppTest.dialogMessage(AppTest.dialog());
	}

	static void ok() {
		// Clicking OK can post work to the main looper, such as finishing the screen or starting
		// the re-login. Idling the looper lets callers check isFinishing or the next started
		// activity right after.
		AppTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String field(Activity screen, int id) {
		// Returns the current text of the given field, so tests can see which fields a failed
		// submit cleared.
		return AppTest.text(screen, id);
	}

	/** The login screen that an intent opens, and the message it shows. */
	static String loginMessage(Intent intent) {
		// A session redirect must target the login screen, carry Session=true and include
		// FLAG_ACTIVITY_CLEAR_TOP. Masking the flags lets other flags be present without failing
		// the check.
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("Session", false));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AppTest.open(intent);
		// Opening login for an expired session leaves no user behind in GlobalVariables.
		assertNull(GlobalVariables.user);
		return AppTest.dialogMessage(AppTest.dialog());
	}

	@Test
	public void changePasswordFromSettingsChecksEachFieldThenAsksTheServer() {
		ActivityController<SettingsActivity> settings = SettingsTest.settingsOf("password");
		settings.get().findViewById(R.id.llChangePwd).performClick();
		Activity screen = SettingsTest.start(AppTest.nextStarted(settings.get()), ChangePasswordActivity.class).get();
		// Opened from Settings, the reason label is hidden; only the expired-password path shows
		// it.
		assertEquals(View.GONE, screen.findViewById(R.id.tvChangeReason).getVisibility());

		assertEquals("Please enter your current password.", submit(screen, "", "", ""));
		ok();
		// Checks run in order: an empty new password is reported even though the confirmation also
		// differs.
		assertEquals("Please enter a new password.", submit(screen, "Pass1", "", "Pass2"));
		ok();
		assertEquals("The new password and its confirmation do not match.", submit(screen, "Pass1", "Pass2", "Pass3"));
		// A mismatch clears only the confirmation and keeps the new password typed.
		assertEquals("", field(screen, R.id.et_confirmPassword));
		assertEquals("Pass2", field(screen, R.id.et_newPassword));
		ok();

		// The server rejects the old password; the field is cleared and no screen is started.
		assertEquals("The old password is not correct", submit(screen, "Wrong1", "Pass2", "Pass2"));
		assertEquals("", field(screen, R.id.et_oldPassword));
		assertNull(shadowOf(screen).peekNextStartedActivity());
		ok();
		assertFalse(screen.isFinishing());

		assertEquals("Your password has been changed.", submit(screen, "Pass1", "Pass2", "Pass2"));
		ok();
		// Only a successful change closes the screen once its dialog is confirmed.
		assertTrue(screen.isFinishing());

		// The next login needs the new password.
		AppTest.reset();
		// After a reset the old password Pass1 no longer logs in; Pass2 reaches the Inbox.
		AppTest.waitForTasks(AppTest.submitLogin("password", "Pass1"));
		assertEquals("Login failed: unknown user name or wrong password", AppTest.dialogMessage(AppTest.dialog()));
		Intent next = AppTest.nextStarted(AppTest.submitLogin("password", "Pass2"));
		assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void expiredPasswordIsChangedAndTheUserLoggedInAgain() {
		// The "expired" account opens the change-password screen instead of the Inbox.
		LoginActivity login = AppTest.submitLogin("expired", AppTest.PASSWORD);
		Activity screen = SettingsTest.start(AppTest.nextStarted(login), ChangePasswordActivity.class).get();
		TextView reason = screen.findViewById(R.id.tvChangeReason);
		assertEquals(View.VISIBLE, reason.getVisibility());
		assertEquals("Your password has expired. Please create a new password.", reason.getText().toString());

		assertEquals("Your password has been changed.", submit(screen, "Pass1", "Pass2", "Pass2"));
		ok();
		// The dialog's OK runs the re-login: configuration, sites, the one site, its default physician.
		Intent next = AppTest.nextStarted(screen);
		assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());
		// Values set by the re-login: site 101, time-out configuration 4222 = 900, and an empty
		// default physician row id.
		assertEquals("101", GlobalVariables.currentSite.getSiteRowId());
		assertEquals("900", GlobalVariables.configQueryResponse.get("4222"));
		assertEquals("", GlobalVariables.getOrderingPhyscian(screen, "101").getRowId());
		InboxActivity inbox = AppTest.open(next);
		AppTest.waitForTasks(inbox);
		assertEquals("All Reports", AppTest.text(inbox, R.id.tvSubHeaderTitle));
		assertEquals(5, ((ListView) inbox.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void idleSessionOrAnUnknownSessionReturnsToLogin() throws Exception {
		ActivityController<InboxActivity> inbox = SettingsTest.start(
				AppTest.nextStarted(AppTest.submitLogin("timeout", AppTest.PASSWORD)), InboxActivity.class);
		AppTest.waitForTasks(inbox.get());
		// Paused, the screen's own poller stops; idle longer than the 2 s of configuration 4222.
		GlobalVariables.idlStartTime = System.currentTimeMillis();
		inbox.pause();
		Thread.sleep(1100);
		assertNull(shadowOf(inbox.get()).peekNextStartedActivity());
		// Backdating by 2.5 s passes the 2 s limit, and the resume's check redirects to login.
		GlobalVariables.idlStartTime = System.currentTimeMillis() - 2500;
		inbox.resume();
		assertEquals("Your session has timed out. Please log in again.", loginMessage(AppTest.nextStarted(inbox.get())));

		// The server no longer knows the session: its reply sends the user back to login too.
		AppTest.reset();
		ActivityController<SettingsActivity> settings = SettingsTest.settingsOf("settings");
		// A session id the server does not recognise makes the next request come back as a
		// time-out.
		GlobalVariables.user.setSessionID("unknown");
		settings.get().findViewById(R.id.llOrderingPhysician).performClick();
		// Not made visible: once the reply has cleared the site, laying out its list would fail.
		OrderingPhysician screen = Robolectric.buildActivity(OrderingPhysician.class,
				AppTest.nextStarted(settings.get())).create().start().resume().get();
		assertEquals("Your session has timed out. Please log in again.", loginMessage(AppTest.nextStarted(screen)));
	}

	@Test
	public void timeOutRuleCountsFromTheLastActivityAndFiresOnce() {
		GlobalVariables.configQueryResponse = new HashMap<>();
		GlobalVariables.configQueryResponse.put("4222", "2");
		// With 4222 = "2", 1500 ms idle is under 2000 ms and does not expire.
		GlobalVariables.idlStartTime = System.currentTimeMillis() - 1500;
		assertFalse(ParentActivityUtility.validateSession(RuntimeEnvironment.getApplication()));
		GlobalVariables.idlStartTime = System.currentTimeMillis() - 2500;
		assertTrue(ParentActivityUtility.validateSession(RuntimeEnvironment.getApplication()));
		// A second call right after the expiry returns false, so one time-out is reported once.
		assertFalse(ParentActivityUtility.validateSession(RuntimeEnvironment.getApplication()));
		// Not logged in yet: no configuration, no time-out.
		GlobalVariables.configQueryResponse = new HashMap<>();
		assertFalse(ParentActivityUtility.validateSession(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void updateChecksCompareWithTheAppVersion() throws Exception {
		// The app is 1.0: a newer required version forces the update, an equal one does not.
		Activity app = Robolectric.buildActivity(Activity.class).get();
		GlobalVariables.configQueryResponse = new HashMap<>();
		// 5352 holds the required version and 5353 the suggested one. Against app 1.0, a required
		// 1.0 is not newer, while a suggested 1.0.1 is.
		GlobalVariables.configQueryResponse.put("5352", "1.0");
		GlobalVariables.configQueryResponse.put("5353", "1.0.1");
		assertFalse(ParentActivityUtility.checkRequiredUpdate(app));
		assertTrue(ParentActivityUtility.checkSuggestedUpdate(app));
		GlobalVariables.configQueryResponse.put("5352", "1.2");
		assertTrue(ParentActivityUtility.checkRequiredUpdate(app));
	}

	@Test
	public void blankFieldsCountAsEmptyAndNothingIsSent() {
		// The user is built by hand without logging in, and is not expired, so the screen opens in
		// its Settings form.
		GlobalVariables.user = new UserVO();
		GlobalVariables.user.setPasswordExpired(false);
		GlobalVariables.setUserName(RuntimeEnvironment.getApplication(), "nobody");
		Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// Whitespace-only input counts as empty: "  " fails the current-password check.
		assertEquals("Please enter your current password.", submit(screen, "  ", "Pass2", "Pass2"));
		ok();
		assertEquals("Please enter a new password.", submit(screen, "Pass1", " ", " "));
		ok();
		assertEquals("The new password and its confirmation do not match.", submit(screen, "Pass1", "Pass2", ""));
		ok();
		// Nothing went to the server: a submit would have emptied every field.
		assertEquals("Pass1", field(screen, R.id.et_oldPassword));
	}
}
