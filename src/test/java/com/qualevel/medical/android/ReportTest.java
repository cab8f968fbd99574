/*
 * Robolectric tests open reports from the inbox of the test user "reports" and walk the fragments
 * that replace one another in flMainContent: the test list, test and result details, report
 * details and the PDF screen. The static helpers always read the fragment that is current at the
 * moment of the call. waitFor and openReport pair a condition wait with waitForTasks, so a screen
 * is read only after its task has ended. tapResult reproduces the item click the
 * ExpandableListView gives for a child row. Expired session ids, missing network and a double tap
 * check that failed requests either lead to login or leave the screen in place.
 */
package com.qualevel.medical.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.qualevel.medical.android.activities.InboxActivity;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.bean.OrderingPhysicianVO;
import com.qualevel.medical.android.fragments.PatientReportPDFFragment;
import com.qualevel.medical.android.fragments.ReportDetailsFragment;
import com.qualevel.medical.android.fragments.ReportListFragment;
import com.qualevel.medical.android.fragments.TestResultReportDetailsFragment;
import com.qualevel.medical.android.fragments.TestResultReportsFragment;
import com.qualevel.medical.android.util.GlobalVariables;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A report opened from the inbox: its tests and results, their details, the report details, the
 * PDF and marking it unread. Each test opens its own report of the user "reports", so the read
 * state one leaves is never read by another.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@Before
	public void setUp() {
		// The tests change static state in GlobalVariables, such as the session id and the current
		// ordering physician, so that state is reset before every test.
		AppTest.reset();
	}

	/**
	 * The fragment changes with every navigation step, so every helper looks it up again instead
	 * of keeping a reference.
	 */
	static Fragment current(InboxActivity inbox) {
		return inbox.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
	}

	static View view(InboxActivity inbox, int id) {
		// This fails if the current fragment has no view yet; waitFor checks for that before any
		// text is read.
		return current(inbox).getView().findViewById(id);
	}

	static String text(InboxActivity inbox, int id) {
		return AppTest.text(view(inbox, id));
	}

	/** Waits until the current fragment is of the type and no task runs. */
	static void waitFor(InboxActivity inbox, Class<?> type) {
		// The check also requires a view, because a fragment of the right type can be attached
		// before its view has been created.
		AppTest.waitUntil(type.getSimpleName(), () -> type.isInstance(current(inbox)) && current(inbox).getView() != null);
		AppTest.waitForTasks(inbox);
	}

	static ExpandableListView tests(InboxActivity inbox) {
		return (ExpandableListView) view(inbox, R.id.list);
	}

	/** Taps the report in the inbox row and waits for its tests. */
	static void openReport(InboxActivity inbox, int row) {
		InboxTest.rows(inbox).get(row).findViewById(R.id.rlReportRow).performClick();
		// The tests list counts as ready only when the fragment is showing, the shared processing
		// flag is clear and the adapter has been set; any one of these alone can come early.
		AppTest.waitUntil("the tests", () -> current(inbox) instanceof TestResultReportsFragment
				&& !GlobalVariables.processing && tests(inbox).getExpandableListAdapter() != null);
		AppTest.waitForTasks(inbox);
	}

	static View group(InboxActivity inbox, int group) {
		// Passing null as the recycled view builds a fresh group row from the adapter, drawn as
		// collapsed.
		return tests(inbox).getExpandableListAdapter().getGroupView(group, false, null, tests(inbox));
	}

	static View child(InboxActivity inbox, int group, int child) {
		return tests(inbox).getExpandableListAdapter().getChildView(group, child, false, null, tests(inbox));
	}

	/** Taps a result row, as the list does with a tap on a child. */
	static void tapResult(InboxActivity inbox, int group, int child) {
		ExpandableListView list = tests(inbox);
		// The group is expanded first, so the child gets a position in the flat list that the
		// click can use.
		list.expandGroup(group);
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// The click passes the child view and its flat position with id 0, which is what the
		// list's item-click handling receives for a tapped row.
		list.performItemClick(child(inbox, group, child), position, 0);
		waitFor(inbox, TestResultReportDetailsFragment.class);
	}

	static void back(InboxActivity inbox) {
		// The left header button is the screen's back button; its label names the screen it
		// returns to.
		view(inbox, R.id.btnHeaderLH).performClick();
		AppTest.waitForTasks(inbox);
	}

	static void assertLoginStarted(InboxActivity inbox) {
		assertEquals(LoginActivity.class.getName(), AppTest.nextStarted(inbox).getComponent().getClassName());
	}

	static String age(int year, int month, int day) {
		// The age is worked out from today's date, so the expected value stays right whenever the
		// test runs: whole years since the birth date, followed by "Y".
		return Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears() + "Y";
	}

	@Test
	public void openingAReportMarksItReadAndShowsItsTestsExpanded() {
		// With expand turned on, every test group opens already expanded.
		GlobalVariables.setExpand(RuntimeEnvironment.getApplication(), true);
		InboxActivity inbox = InboxTest.inbox("reports");
		// The badge is read before the report is opened, so the drop by one can be checked
		// afterwards.
		int unread = Integer.parseInt(InboxTest.unreadBadge(inbox));
		// The imgLeft marker on a row is how these tests see the unread state.
		assertTrue(InboxTest.shown(InboxTest.rows(inbox).get(0), R.id.imgLeft));

		openReport(inbox, 0);
		assertEquals(String.valueOf(unread - 1), InboxTest.unreadBadge(inbox));
		assertEquals("Smith, John", text(inbox, R.id.tvSubHeaderTitle));
		assertEquals("ID: MRN-10301", text(inbox, R.id.tvID));
		assertEquals("04/12/1958", text(inbox, R.id.tvDate));
		assertEquals(age(1958, 4, 12), text(inbox, R.id.tvAge));
		assertEquals("Inbox", text(inbox, R.id.btnHeaderLH));
		ExpandableListView list = tests(inbox);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		View bmp = group(inbox, 1);
		assertEquals("Basic Metabolic Panel", InboxTest.text(bmp, R.id.test2));
		assertEquals("BMP", InboxTest.text(bmp, R.id.tvCode));
		assertEquals("Status: Final", InboxTest.text(bmp, R.id.tvStatus));
		assertEquals(R.drawable.critical_icon, InboxTest.icon(bmp, R.id.imgAbnormal));
		View potassium = child(inbox, 1, 2);
		assertEquals("Potassium", InboxTest.text(potassium, R.id.testName));
		// Whitespace between value and units is trimmed and collapsed before the comparison, so
		// only the words are checked.
		assertEquals("6.9 mmol/L", InboxTest.text(potassium, R.id.testValUnits).trim().replaceAll("\\s+", " "));
		assertEquals("Ref Rng: 3.5-5.1", InboxTest.text(potassium, R.id.testRange));
		assertEquals(R.drawable.critical_icon, InboxTest.icon(potassium, R.id.imgAbnormal));
		assertTrue(InboxTest.shown(potassium, R.id.imgRightNotes));
		// Only results flagged as abnormal show an icon; the second result of this group has none,
		// so the icon is gone.
		assertEquals(View.GONE, child(inbox, 1, 1).findViewById(R.id.imgAbnormal).getVisibility());

		// back in the list, a reload from the server shows the report read
		back(inbox);
		assertTrue(current(inbox) instanceof ReportListFragment);
		// Tapping the left sub-header button reloads the list from the server, so the read state
		// is checked on the server's reply rather than the local change.
		InboxTest.tap(inbox, inbox.findViewById(R.id.btnSubHeaderLH));
		assertFalse(InboxTest.shown(InboxTest.rows(inbox).get(0), R.id.imgLeft));
		assertEquals(String.valueOf(unread - 1), InboxTest.unreadBadge(inbox));
	}

	@Test
	public void testAndResultDetailsShowWhatTheServerGives() {
		InboxActivity inbox = InboxTest.inbox("reports");
		openReport(inbox, 1);
		// A tap on a group's text opens that test's details, not the group expansion.
		group(inbox, 0).findViewById(R.id.llGroupText).performClick();
		waitFor(inbox, TestResultReportDetailsFragment.class);
		assertEquals("Test Details", text(inbox, R.id.tvHeaderTitle));
		assertEquals("Smith, Mary", text(inbox, R.id.tvSubHeaderTitle));
		assertEquals("LIPID", text(inbox, R.id.tvGroupCode));
		assertEquals("Lipid Panel", text(inbox, R.id.tvGroupName));
		assertEquals("Final", text(inbox, R.id.tvGroupStatus));
		assertEquals("Riverside Clinical Laboratory", text(inbox, R.id.tvGroupLab));
		assertEquals("Fasting specimen (12 hours).", text(inbox, R.id.tvGroupNotes));
		assertEquals("This test has abnormal results", text(inbox, R.id.tvGroupResult));

		back(inbox);
		tapResult(inbox, 1, 0);
		assertEquals("Result Details", text(inbox, R.id.tvHeaderTitle));
		assertEquals("A1C", text(inbox, R.id.tvChildCode));
		assertEquals("Hemoglobin A1c", text(inbox, R.id.tvChildName));
		assertEquals("7.2", text(inbox, R.id.tvChildValue));
		assertEquals("%", text(inbox, R.id.tvChildUnits));
		assertEquals("4.0-5.6", text(inbox, R.id.tvChildRange));
		// The notes block is hidden when the result has no notes.
		assertEquals(View.GONE, view(inbox, R.id.llChildNotes).getVisibility());
		assertEquals("Abnormal result", text(inbox, R.id.tvChildResult));
	}

	@Test
	public void reportDetailsOpenFromTheTestsAndFromATestsDetails() {
		InboxActivity inbox = InboxTest.inbox("reports");
		openReport(inbox, 2);
		view(inbox, R.id.btnReportDetails).performClick();
		waitFor(inbox, ReportDetailsFragment.class);
		assertEquals("Report Details", text(inbox, R.id.tvHeaderTitle));
		// The back label names the screen the details were opened from.
		assertEquals("Test Results", text(inbox, R.id.btnHeaderLH));
		// The list's text runs each label and its value together on consecutive lines, so a single
		// contains check verifies both.
		String details = text(inbox, R.id.list);
		assertTrue(details, details.contains("Ordering Physician\nDouglas, Brian"));
		assertTrue(details, details.contains("Accession\nACC24-07003"));

		back(inbox);
		assertTrue(current(inbox) instanceof TestResultReportsFragment);
		group(inbox, 0).findViewById(R.id.llGroupText).performClick();
		waitFor(inbox, TestResultReportDetailsFragment.class);
		view(inbox, R.id.btnReportDetails).performClick();
		waitFor(inbox, ReportDetailsFragment.class);
		// Opened from a test's details, the back label follows that screen instead of the tests
		// list.
		assertEquals("Test Details", text(inbox, R.id.btnHeaderLH));
		assertTrue(text(inbox, R.id.list).contains("Patient\nSmith, John"));
	}

	@Test
	public void viewReportHandsTheDownloadedPdfToAViewer() throws Exception {
		InboxActivity inbox = InboxTest.inbox("reports");
		openReport(inbox, 4);
		view(inbox, R.id.btnView).performClick();
		waitFor(inbox, PatientReportPDFFragment.class);
		assertEquals("Test Results", text(inbox, R.id.btnHeaderLH));
		Intent viewer = AppTest.nextStarted(inbox);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// ISO-8859-1 maps each byte to exactly one character, so the PDF header and its plain-text
		// lines can be matched directly.
		String pdf = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF-"));
		assertTrue(pdf.contains("Patient: Smith, Robert"));
		assertTrue(pdf.contains("Report: 7005"));
	}

	@Test
	public void markAsUnreadReturnsToTheListWithTheReportUnread() {
		InboxActivity inbox = InboxTest.inbox("reports");
		openReport(inbox, 3);
		// Opening report 3 has already marked it read, so its row shows no marker before it is
		// marked unread.
		int unread = Integer.parseInt(InboxTest.unreadBadge(inbox));
		assertFalse(InboxTest.shown(InboxTest.rows(inbox).get(3), R.id.imgLeft));
		view(inbox, R.id.btnUnread).performClick();
		// The list must be showing and no task may hold the processing flag before the badge is
		// read.
		AppTest.waitUntil("the list", () -> current(inbox) instanceof ReportListFragment && !GlobalVariables.processing);
		assertEquals(String.valueOf(unread + 1), InboxTest.unreadBadge(inbox));
		assertTrue(InboxTest.shown(InboxTest.rows(inbox).get(3), R.id.imgLeft));
		InboxTest.tap(inbox, inbox.findViewById(R.id.btnSubHeaderLH));
		// After a reload the marker is still there, which shows the unread state reached the
		// server.
		assertTrue(InboxTest.shown(InboxTest.rows(inbox).get(3), R.id.imgLeft));
		assertEquals(String.valueOf(unread + 1), InboxTest.unreadBadge(inbox));
	}

	@Test
	public void aReportOfAnotherPhysicianThanTheSettingsOneStillShowsItsTests() {
		InboxActivity inbox = InboxTest.inbox("reports");
		// what choosing physician 201 under Settings leaves; report 7003 is physician 202's
		GlobalVariables.currentOrderingPhysician = new OrderingPhysicianVO();
		GlobalVariables.currentOrderingPhysician.setRowId("201");
		openReport(inbox, 2);
		assertEquals(1, tests(inbox).getExpandableListAdapter().getGroupCount());
		assertEquals("TSH", InboxTest.text(group(inbox, 0), R.id.tvCode));
	}

	@Test
	public void afterAMissingNetworkTheReportScreensWorkAgainAndTheDetailsPdfComesToo() throws Exception {
		InboxActivity inbox = InboxTest.inbox("reports");
		openReport(inbox, 2);
		// Without network the view button leaves the tests screen in place.
		InboxTest.tapWithoutNetwork(view(inbox, R.id.btnView));
		assertTrue(current(inbox) instanceof TestResultReportsFragment);
		group(inbox, 0).findViewById(R.id.llGroupText).performClick();
		waitFor(inbox, TestResultReportDetailsFragment.class);
		assertEquals("TSH", text(inbox, R.id.tvGroupCode));

		InboxTest.tapWithoutNetwork(view(inbox, R.id.btnView));
		// The second tap, with network again, opens the PDF screen and starts the viewer.
		view(inbox, R.id.btnView).performClick();
		waitFor(inbox, PatientReportPDFFragment.class);
		assertEquals("Test Details", text(inbox, R.id.btnHeaderLH));
		Intent viewer = AppTest.nextStarted(inbox);
		String pdf = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.contains("Report: 7003"));
	}

	@Test
	public void aFailedPdfRequestOpensNoPdfScreen() {
		InboxActivity inbox = InboxTest.inbox("reports");
		openReport(inbox, 2);
		group(inbox, 0).findViewById(R.id.llGroupText).performClick();
		waitFor(inbox, TestResultReportDetailsFragment.class);
		// With a session id the server refuses, the PDF request leads to login and the details
		// screen stays current.
		GlobalVariables.user.setSessionID("expired-session");
		view(inbox, R.id.btnView).performClick();
		AppTest.waitForTasks(inbox);
		assertLoginStarted(inbox);
		assertTrue(current(inbox) instanceof TestResultReportDetailsFragment);

		back(inbox);
		// The session is still refused here, so the view button on the tests screen also opens no
		// PDF screen.
		view(inbox, R.id.btnView).performClick();
		AppTest.waitForTasks(inbox);
		assertTrue(current(inbox) instanceof TestResultReportsFragment);
	}

	@Test
	public void detailsTheServerRefusesShowEmptyAndLeadToLogin() {
		InboxActivity inbox = InboxTest.inbox("reports");
		openReport(inbox, 1);
		GlobalVariables.user.setSessionID("expired-session");
		group(inbox, 0).findViewById(R.id.llGroupText).performClick();
		waitFor(inbox, TestResultReportDetailsFragment.class);
		assertLoginStarted(inbox);
		assertEquals("Test Details", text(inbox, R.id.tvHeaderTitle));
		// A refused details request still opens the details screen, but with empty fields.
		assertEquals("", text(inbox, R.id.tvGroupCode));

		back(inbox);
		tapResult(inbox, 1, 0);
		assertEquals("Result Details", text(inbox, R.id.tvHeaderTitle));
		assertEquals("", text(inbox, R.id.tvChildValue));
	}

	@Test
	public void aDoubleTapOnATestOpensItsDetailsWithoutACrash() {
		InboxActivity inbox = InboxTest.inbox("reports");
		openReport(inbox, 2);
		View test = group(inbox, 0).findViewById(R.id.llGroupText);
		// The second tap comes before the first task has ended.
		test.performClick();
		test.performClick();
		// both screens start their task; the second starts while the first holds the task flag
		shadowOf(Looper.getMainLooper()).idle();
		InboxTest.waitForBackgroundWork();
		waitFor(inbox, TestResultReportDetailsFragment.class);
		// The second tap opened a second details screen, so one step back still shows test
		// details, filled with TSH.
		back(inbox);
		assertTrue(current(inbox) instanceof TestResultReportDetailsFragment);
		assertEquals("TSH", text(inbox, R.id.tvGroupCode));
	}
}
