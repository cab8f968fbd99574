/*
 * Robolectric tests that log in as different test users through AppTest helpers, then check where
 * the app goes next: which activity was started, which dialog is showing, and what GlobalVariables
 * holds afterwards. setUp resets that shared static state before each test, because most
 * assertions read it directly. The private helpers rebuild list rows through the adapters and wait
 * for the lists to fill. updateDialog waits for the running tasks before it reads a dialog, since
 * the update check shows its dialog only when its task ends. The tests cover the one-site and
 * several-site paths, a rejected login, required and optional updates, the About screen and
 * version-name ordering.
 */
package com.qualevel.medical.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevel.medical.android.activities.AboutActivity;
import com.qualevel.medical.android.activities.InboxActivity;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.activities.SitesActivity;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.bean.ReportVO;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.ProgressDialogHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in: one site, several sites, failures, update checks, and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// The tests assert on static fields such as GlobalVariables.user and currentSite, so each
		// one needs the same starting point regardless of which test ran before it.
		AppTest.reset();
	}

	/** The Inbox's report list once it has loaded from the server. */
	private static ListAdapter inboxReports(InboxActivity inbox) {
		// The list sits inside whichever fragment currently fills flMainContent, so it is looked
		// up through that fragment's view and not through the activity.
		View list = inbox.getSupportFragmentManager().findFragmentById(R.id.flMainContent).getView().findViewById(R.id.list);
		ListAdapter adapter = ((ListView) list).getAdapter();
		// The reports arrive after the inbox opens, so this waits for at least one row; an inbox
		// whose reply holds no reports would never meet the condition.
		AppTest.waitUntil("the reports", () -> adapter.getCount() > 0);
		return adapter;
	}

	/** The row views the site list shows now. */
	private static View[] siteRows(SitesActivity sites) {
		ListView list = sites.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		// The array size is fixed at the adapter's count when this is called; a later page load
		// needs a new call.
		View[] rows = new View[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Passing null as the recycled view makes the adapter inflate a fresh row for every
			// position, so the rows show the adapter's data even when the ListView has not laid
			// them out.
			rows[i] = adapter.getView(i, null, list);
		}
		return rows;
	}

	private static String title(View row) {
		return AppTest.text(row.findViewById(R.id.tvTitle));
	}

	private static AlertDialog updateDialog(LoginActivity login, String title) {
		AppTest.waitForTasks(login);
		AlertDialog dialog = AppTest.dialog();
		// The update dialogs set a custom title view, so the title is read from the shadow's
		// custom title rather than from a plain dialog title.
		assertEquals(title, AppTest.text(shadowOf(dialog).getCustomTitleView()));
		return dialog;
	}

	@Test
	public void oneSiteUserGoesStraightToTheInboxOfThatSite() {
		// For a user with one site, login returns the inbox directly, with no site-selection step
		// in between.
		InboxActivity inbox = AppTest.login("onesite");

		assertEquals("101", GlobalVariables.currentSite.getSiteRowId());
		PhysicianVO stored = GlobalVariables.getOrderingPhyscian(inbox, "101");
		assertNotNull(stored);
		// An empty row id together with the name "All Physicians" is the stored choice that means
		// no single physician.
		assertEquals("", stored.getRowId());
		assertEquals("All Physicians", stored.getFullname());
		// its display line follows the lookup option that the configuration gave
		assertEquals("All Physicians - ", stored.getLine1());
		assertEquals("900", GlobalVariables.configQueryResponse.get("4222"));
		assertEquals("Inbox", AppTest.text(inbox, R.id.tvHeaderTitle));
		// the reports come from the site that login selected on the server
		assertEquals("7001", ((ReportVO) inboxReports(inbox).getItem(0)).getReportRowId());
		// On the inbox, the left header button is hidden instead of being shown as a back or
		// cancel button.
		assertEquals(View.INVISIBLE, inbox.findViewById(R.id.btnHeaderLH).getVisibility());
	}

	@Test
	public void severalSitesUserPagesThroughSitesAndPicksOneOrCancels() {
		SitesActivity sites = AppTest.login("multisite");
		// The site list fills from a task, so the rows are read only after the tasks have
		// finished.
		AppTest.waitForTasks(sites);
		assertEquals("Select Site", AppTest.text(sites, R.id.tvHeaderTitle));
		View[] rows = siteRows(sites);
		assertEquals(3, rows.length);
		assertEquals("Riverside Medical Group", title(rows[0]));
		assertEquals("Hillcrest Pediatrics", title(rows[2]));
		// The first page has three rows, and only the last one carries Load More.
		assertEquals(View.GONE, rows[1].findViewById(R.id.btnLoadMore).getVisibility());
		assertEquals(View.VISIBLE, rows[2].findViewById(R.id.btnLoadMore).getVisibility());

		rows[2].findViewById(R.id.btnLoadMore).performClick();
		// Waiting for five rows shows the page has arrived; waitForTasks then lets the task's end
		// run before the rows are read again.
		AppTest.waitUntil("the next page", () -> siteRows(sites).length == 5);
		AppTest.waitForTasks(sites);
		rows = siteRows(sites);
		assertEquals("Riverside Medical Group", title(rows[0]));
		assertEquals("Downtown Cardiology", title(rows[3]));
		// After the second page, five rows with no Load More on the last one means no further page
		// is offered.
		assertEquals(View.GONE, rows[4].findViewById(R.id.btnLoadMore).getVisibility());

		// Tapping the text area of the fourth row chooses site 104; the selection state is then
		// checked on freshly built rows, because the old views do not change.
		rows[3].findViewById(R.id.llText).performClick();
		Intent next = AppTest.nextStarted(sites);
		assertEquals(InboxActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("104", GlobalVariables.currentSite.getSiteRowId());
		assertTrue(siteRows(sites)[3].findViewById(R.id.llText).isSelected());
		assertFalse(siteRows(sites)[0].findViewById(R.id.llText).isSelected());
		// Choosing a site also stores an ordering physician under that site's row id.
		assertNotNull(GlobalVariables.getOrderingPhyscian(sites, "104"));
		InboxActivity inbox = AppTest.open(next);
		ListAdapter reports = inboxReports(inbox);
		assertEquals(1, reports.getCount());
		assertEquals("7301", ((ReportVO) reports.getItem(0)).getReportRowId());

		// Cancel before choosing a site goes back to the login screen, logged out
		SitesActivity again = AppTest.login("multisite");
		AppTest.waitForTasks(again);
		// On the site screen the left header button acts as Cancel.
		again.findViewById(R.id.btnHeaderLH).performClick();
		assertEquals(LoginActivity.class.getName(), AppTest.nextStarted(again).getComponent().getClassName());
		assertNull(GlobalVariables.user);
		assertNull(GlobalVariables.currentSite);
	}

	@Test
	public void loadMoreChangesTheSiteListOnlyWhenItsListViewIsTold() {
		SitesActivity sites = AppTest.login("multisite");
		AppTest.waitForTasks(sites);
		ListView list = sites.findViewById(R.id.list);
		siteRows(sites)[2].findViewById(R.id.btnLoadMore).performClick();
		// Idling the main looper runs the click's queued work, so the page task has started before
		// the test waits for its background work.
		shadowOf(Looper.getMainLooper()).idle();
		// The page is in once the task's background work is done. Until its end runs on the main
		// looper, the list view's count and its adapter's must agree, or the next layout throws.
		InboxTest.waitForBackgroundWork();
		assertEquals(list.getCount(), list.getAdapter().getCount());
		AppTest.waitForTasks(sites);
		// Once the task has ended, the ListView and its adapter both count the three earlier rows
		// plus the two new ones.
		assertEquals(5, list.getCount());
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void defaultPhysicianMissingFromTheReplyMeansAllPhysicians() {
		InboxActivity inbox = AppTest.login("nodefault");
		assertEquals("101", GlobalVariables.currentSite.getSiteRowId());
		assertEquals("", GlobalVariables.getOrderingPhyscian(inbox, "101").getRowId());
		// A reply without a default physician leaves both the stored physician and the current
		// filtering physician with an empty row id.
		assertEquals("", GlobalVariables.currentFilteringPhysician.getRowId());
		assertEquals("7001", ((ReportVO) inboxReports(inbox).getItem(0)).getReportRowId());
	}

	@Test
	public void wrongPasswordShowsTheReasonAndSpacesSendNothing() {
		LoginActivity login = AppTest.submitLogin("onesite", "Wrong1");
		AppTest.waitForTasks(login);
		AlertDialog dialog = AppTest.dialog();
		assertEquals("Login failed: unknown user name or wrong password", AppTest.dialogMessage(dialog));
		// A rejected login clears the password field but leaves the user name in place.
		assertEquals("", AppTest.text(login, R.id.et_password));
		assertNull(GlobalVariables.user);
		// a failed login is no expired session: login does not reopen itself
		assertNull(shadowOf(login).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The dialogs Robolectric recorded are cleared here, so the next check cannot pick up the
		// earlier failure dialog.
		ShadowAlertDialog.reset();
		TextView user = login.findViewById(R.id.et_username);
		TextView password = login.findViewById(R.id.et_password);
		// A user name made only of spaces counts as empty, and pressing Done on the password field
		// submits the form.
		user.setText("   ");
		password.setText(AppTest.PASSWORD);
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("User name and password must not be empty.", AppTest.dialogMessage(AppTest.dialog()));
		// no task was started: it would show its progress dialog at once
		assertFalse(ProgressDialogHandler.isShowing(login));
		assertNull(GlobalVariables.user);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void requiredUpdateStopsLoginAndAvailableUpdateCanBeDeclined() {
		LoginActivity login = AppTest.submitLogin("required", AppTest.PASSWORD);
		// Submitting as "required" stops at the update dialog, which offers Upgrade or Exit.
		AlertDialog dialog = updateDialog(login, "Update Required");
		assertEquals("Upgrade", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Exit starts the home screen and clears both the in-memory user and the stored user name.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent home = AppTest.nextStarted(login);
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertNull(GlobalVariables.user);
		assertNull(GlobalVariables.getUserName(login));

		ShadowAlertDialog.reset();
		login = AppTest.submitLogin("available", AppTest.PASSWORD);
		dialog = updateDialog(login, "Update Available");
		assertNull(shadowOf(login).getNextStartedActivity());
		// Declining the optional update lets the login go on to the inbox of site 101.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(InboxActivity.class.getName(), AppTest.nextStarted(login).getComponent().getClassName());
		assertEquals("101", GlobalVariables.currentSite.getSiteRowId());
	}

	@Test
	public void aboutOpensFromLoginAndReturnsByDoneOrBack() {
		// The login screen is built on its own here, without logging in, because the About button
		// sits on its header.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnHeaderLH).performClick();
		Intent next = AppTest.nextStarted(login);
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		AboutActivity about = AppTest.open(next);
		assertEquals("About", AppTest.text(about, R.id.tvHeaderTitle));
		assertEquals("Done", AppTest.text(about, R.id.btnHeaderRH));

		// Done and the back key both lead to a new start of the login screen.
		about.findViewById(R.id.btnHeaderRH).performClick();
		assertEquals(LoginActivity.class.getName(), AppTest.nextStarted(about).getComponent().getClassName());
		about.onBackPressed();
		assertEquals(LoginActivity.class.getName(), AppTest.nextStarted(about).getComponent().getClassName());
	}

	@Test
	public void versionNamesCompareByNumberPartAndLength() {
		// The comparison returns only -1, 0 or 1. For "1.10" against "1.9" the second parts
		// compare as the integers 10 and 9, giving 1; for "1.1" against "1.0.5" the second parts,
		// 1 and 0, settle it before length matters.
		assertEquals(0, ParentActivityUtility.compareVersionNames("1.0", "1.0"));
		assertEquals(1, ParentActivityUtility.compareVersionNames("2.0", "1.0"));
		assertEquals(-1, ParentActivityUtility.compareVersionNames("1.0", "1.1"));
		// parts are numbers, not text
		assertEquals(1, ParentActivityUtility.compareVersionNames("1.10", "1.9"));
		assertEquals(-1, ParentActivityUtility.compareVersionNames("9.5", "10.0"));
		// a longer name with the same start is the newer one, and a difference before the end wins
		assertEquals(1, ParentActivityUtility.compareVersionNames("1.0.1", "1.0"));
		assertEquals(-1, ParentActivityUtility.compareVersionNames("1.0", "1.0.1"));
		assertEquals(1, ParentActivityUtility.compareVersionNames("1.1", "1.0.5"));
	}
}
