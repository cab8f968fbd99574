/*
 * Robolectric tests log in as the test user "search", open SearchActivity through the inbox's
 * Search tab, and check the search results, patient details, phone calls and a patient's report
 * list. openSearch sets the search field, which current, waitFor and searchFor all read, so each
 * test calls openSearch first. Rows are rebuilt from the adapters to check their content, while
 * other checks compare the ListView's count with its adapter's at points where a task has finished
 * its background work but not its end on the main thread. filterScreen drives
 * ReportFilteringActivity and hands its result back to the search activity, as the system would.
 */
package com.qualevel.medical.android;

import static com.qualevel.medical.android.InboxTest.shown;
import static com.qualevel.medical.android.InboxTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevel.medical.android.activities.InboxActivity;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.activities.ReportFilteringActivity;
import com.qualevel.medical.android.activities.SearchActivity;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.fragments.PatientsReportListFragment;
import com.qualevel.medical.android.fragments.SearchFragment;
import com.qualevel.medical.android.fragments.SearchPatientDetailsFragment;
import com.qualevel.medical.android.fragments.TestResultReportsFragment;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ProgressDialogHandler;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

/** Patient search: results over pages, details, calls, and a patient's reports. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Set by openSearch; until then it is null and every helper that uses it fails.
	 */
	private SearchActivity search;

	@Before
	public void setUp() {
		AppTest.reset();
	}

	/** Logs in as 'search' and taps the Search tab of the inbox, as the app does. */
	private SearchFragment openSearch() {
		// The Search tab lives in the inbox's menu, and tapping it starts a new activity that the
		// test then opens.
		InboxActivity inbox = AppTest.login("search");
		AppTest.waitForTasks(inbox);
		inbox.findViewById(R.id.menuSearch).performClick();
		search = AppTest.open(AppTest.nextStarted(inbox));
		AppTest.waitForTasks(search);
		return (SearchFragment) current();
	}

	private Fragment current() {
		// Pending fragment transactions are run first; without this the lookup could still return
		// the fragment that was being replaced.
		search.getSupportFragmentManager().executePendingTransactions();
		return search.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
	}

	private <T extends Fragment> T waitFor(Class<T> type) {
		// Only the fragment type is awaited here; waitForTasks then lets its loading task end
		// before the fragment is returned.
		AppTest.waitUntil(type.getSimpleName(), () -> type.isInstance(current()));
		AppTest.waitForTasks(search);
		return type.cast(current());
	}

	/** Types the text and presses the keyboard's search key, then waits for the search. */
	private void searchFor(String text) {
		TextView field = (TextView) search.findViewById(R.id.searchPatient);
		field.setText(text);
		// The keyboard's search action triggers the search, just as the search key on a device
		// does.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppTest.waitForTasks(search);
	}

	/** The row views of a fragment's list, as its adapter makes them. */
	private static List<View> rows(Fragment fragment) {
		ListView list = fragment.getView().findViewById(R.id.list);
		List<View> rows = new ArrayList<>();
		// Null recycled views make the adapter build each row fresh from its data, whatever the
		// ListView has laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static View patientRow(Fragment fragment, String id) {
		for (View row : rows(fragment)) {
			// Rows are matched by the patient id text, and the first match is returned.
			if (text(row, R.id.id).equals(id)) {
				return row;
			}
		}
		// A missing id fails the test at once rather than returning null.
		throw new AssertionError("no row for " + id);
	}

	private static String calledNumber(Activity activity) {
		Intent call = AppTest.nextStarted(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The part after the scheme is the number as the app passed it, so formatting can be
		// compared exactly.
		return call.getData().getSchemeSpecificPart();
	}

	@Test
	public void searchListsEveryPageAndClears() {
		SearchFragment fragment = openSearch();
		searchFor("smith");

		List<View> rows = rows(fragment);
		List<String> ids = new ArrayList<>();
		for (View row : rows) {
			ids.add(text(row, R.id.id));
		}
		// two pages of the stand-in (5 + 1), in reply order
		assertEquals(List.of("MRN-10301", "MRN-10302", "MRN-10303", "MRN-10304", "MRN-10305", "MRN-10306"), ids);
		View john = rows.get(0);
		assertEquals("Smith, John", text(john, R.id.name));
		assertEquals("Male", text(john, R.id.gender));
		assertEquals("04/12/1958", text(john, R.id.date));
		// leftImg marks a patient with unread reports, and the phone button appears only when a
		// phone number is known.
		assertTrue(shown(john, R.id.leftImg));
		assertTrue(shown(john, R.id.btnPhone));
		// 303 has only read reports, 304 none and no phone
		assertFalse(shown(rows.get(2), R.id.leftImg));
		assertFalse(shown(rows.get(3), R.id.leftImg));
		assertFalse(shown(rows.get(3), R.id.btnPhone));
		// The no-results text is hidden while there are results.
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.displayTxt).getVisibility());

		// a blank text starts no search: the results stay
		searchFor("   ");
		assertEquals(6, rows(fragment).size());

		// The close button clears both the field and the results.
		search.findViewById(R.id.btnClose).performClick();
		assertEquals("", AppTest.text(search, R.id.searchPatient));
		assertEquals(0, rows(fragment).size());

		searchFor("nobody");
		assertEquals(0, rows(fragment).size());
		// An empty reply shows the no-results text instead of an empty list alone.
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.displayTxt).getVisibility());
		assertEquals("No patients found.", AppTest.text(search, R.id.displayTxt));

		// a later search replaces the earlier results
		searchFor("johnson");
		assertEquals(1, rows(fragment).size());
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.displayTxt).getVisibility());
	}

	@Test
	public void searchButtonReplacesResultsAndSkipsBlankText() {
		SearchFragment fragment = openSearch();
		searchFor("smith");
		ListView list = fragment.getView().findViewById(R.id.list);

		// the search button with another text: its one match replaces the six rows
		((TextView) search.findViewById(R.id.searchPatient)).setText("johnson");
		search.findViewById(R.id.btnSearch).performClick();
		// The wait accepts neither the old six rows nor an empty interim list, so it ends only on
		// the new reply.
		AppTest.waitUntil("the new results", () -> !GlobalVariables.processing
				&& list.getAdapter().getCount() != 6 && list.getAdapter().getCount() != 0);
		AppTest.waitForTasks(search);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("MRN-10307", text(rows(fragment).get(0), R.id.id));

		// with a blank text it searches nothing
		((TextView) search.findViewById(R.id.searchPatient)).setText(" ");
		// A blank text pressed with the button clears the list, while the keyboard search key with
		// blank text keeps the earlier results.
		search.findViewById(R.id.btnSearch).performClick();
		AppTest.waitUntil("the list to change", () -> list.getAdapter().getCount() != 1);
		AppTest.waitForTasks(search);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The ListView must count what its adapter holds, or its next layout or scroll fails. */
	private static void assertInStep(ListView list) {
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void searchFillsTheListOnTheMainThread() {
		SearchFragment fragment = openSearch();
		ListView list = fragment.getView().findViewById(R.id.list);
		((TextView) search.findViewById(R.id.searchPatient)).setText("smith");
		// The search runs as a task started by the button click.
		search.findViewById(R.id.btnSearch).performClick();

		// the search's background work is done, its end not yet run on the main thread
		InboxTest.waitForBackgroundWork();
		assertInStep(list);

		AppTest.waitForTasks(search);
		assertInStep(list);
		assertEquals(6, list.getCount());
	}

	@Test
	public void listViewHearsOfClearedResults() {
		SearchFragment fragment = openSearch();
		searchFor("smith");
		ListView list = fragment.getView().findViewById(R.id.list);

		// back on the Search tab the results reload without a progress dialog
		GlobalVariables.inSearchtab = false;
		search.onWindowFocusChanged(true);
		// The counts must agree both before and after the reload, because the ListView lays out
		// again at any moment.
		assertInStep(list);
		AppTest.waitUntil("the results", () -> !GlobalVariables.processing && list.getAdapter().getCount() == 6);
		assertInStep(list);

		// the search key with another text
		TextView field = (TextView) search.findViewById(R.id.searchPatient);
		field.setText("johnson");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertInStep(list);
		AppTest.waitForTasks(search);
		assertInStep(list);
		assertEquals(1, list.getCount());
	}

	@Test
	public void expiredSessionDuringSearchGoesBackToLogin() {
		SearchFragment fragment = openSearch();
		GlobalVariables.user.setSessionID("expired-session");
		searchFor("smith");
		Intent login = AppTest.nextStarted(search);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with a "Session" extra, the processing flag is released and
		// the list stays empty.
		assertTrue(login.hasExtra("Session"));
		assertFalse(GlobalVariables.processing);
		assertEquals(0, rows(fragment).size());
	}

	@Test
	public void patientDetailsInOrderThenBackToSearch() {
		SearchFragment fragment = openSearch();
		searchFor("smith");
		patientRow(fragment, "MRN-10301").findViewById(R.id.llSearchPatientText).performClick();
		SearchPatientDetailsFragment details = waitFor(SearchPatientDetailsFragment.class);

		assertEquals("Patient Details", AppTest.text(details.getView().findViewById(R.id.tvHeaderTitle)));
		// The details list is a single text of label and value lines, with a blank line between
		// each pair.
		assertEquals("Name\nSmith, John\n\nPatient ID\nMRN-10301\n\nDate of Birth\n04/12/1958\n\n"
				+ "Phone\n(555) 123-4567\n\nAddress\n12 Elm Street\n\nCity\nSpringfield, IL 62701\n\n"
				+ "Gender\nMale\n\nInsurance\nBlue Meadow PPO\n\n",
				AppTest.text(details.getView().findViewById(R.id.list)));
		assertEquals(View.VISIBLE, details.getView().findViewById(R.id.btnCall).getVisibility());

		// "Patient Search" goes back to the search, which shows the same results again
		details.getView().findViewById(R.id.btnPatientSearch).performClick();
		assertTrue(current() instanceof SearchFragment);
		AppTest.waitForTasks(search);
		assertEquals(6, rows(fragment).size());

		// a patient without a phone has no call button
		patientRow(fragment, "MRN-10304").findViewById(R.id.llSearchPatientText).performClick();
		details = waitFor(SearchPatientDetailsFragment.class);
		assertTrue(AppTest.text(details.getView().findViewById(R.id.list)).startsWith("Name\nSmithson, Linda\n"));
		assertEquals(View.GONE, details.getView().findViewById(R.id.btnCall).getVisibility());

		// the Search tab from a deeper screen returns to the search and reloads its results
		search.findViewById(R.id.menuSearch).performClick();
		assertTrue(current() instanceof SearchFragment);
		AppTest.waitForTasks(search);
		assertEquals(6, rows(fragment).size());
	}

	@Test
	public void callFromResultRowAndFromDetails() {
		SearchFragment fragment = openSearch();
		searchFor("smith");

		patientRow(fragment, "MRN-10303").findViewById(R.id.btnPhone).performClick();
		// The row's phone button dials the bare digits, while the Call button on the details dials
		// the number as it is formatted there.
		assertEquals("5553456789", calledNumber(search));

		patientRow(fragment, "MRN-10301").findViewById(R.id.llSearchPatientText).performClick();
		SearchPatientDetailsFragment details = waitFor(SearchPatientDetailsFragment.class);
		details.getView().findViewById(R.id.btnCall).performClick();
		assertEquals("(555) 123-4567", calledNumber(search));
	}

	@Test
	public void detailsNotLoadedShowAndCallNobodyElse() {
		SearchFragment fragment = openSearch();
		searchFor("smith");
		patientRow(fragment, "MRN-10301").findViewById(R.id.llSearchPatientText).performClick();
		waitFor(SearchPatientDetailsFragment.class).getView().findViewById(R.id.btnPatientSearch).performClick();
		AppTest.waitForTasks(search);

		// another task holds the flag when Mary Smith's details are asked for: the flag stays
		// with it, and neither John Smith's rows nor his number show up instead
		GlobalVariables.processing = true;
		patientRow(fragment, "MRN-10302").findViewById(R.id.llSearchPatientText).performClick();
		// The wait ends when the details screen shows and no progress dialog remains.
		AppTest.waitUntil("the details task", () -> current() instanceof SearchPatientDetailsFragment
				&& !ProgressDialogHandler.isShowing(search));
		SearchPatientDetailsFragment details = (SearchPatientDetailsFragment) current();
		// The flag still belongs to the other task, the details stay empty and Call starts
		// nothing.
		assertTrue(GlobalVariables.processing);
		assertEquals("", AppTest.text(details.getView().findViewById(R.id.list)));
		details.getView().findViewById(R.id.btnCall).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		// The flag is cleared so that the following steps can run their own tasks.
		GlobalVariables.processing = false;

		// without network her details never load: Call dials nobody
		details.getView().findViewById(R.id.btnPatientSearch).performClick();
		AppTest.waitForTasks(search);
		// Without network the details never load, so the Call button that follows has no number to
		// dial.
		InboxTest.tapWithoutNetwork(patientRow(fragment, "MRN-10302").findViewById(R.id.llSearchPatientText));
		details = waitFor(SearchPatientDetailsFragment.class);
		details.getView().findViewById(R.id.btnCall).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void patientReportsPageOpenAndFilter() {
		SearchFragment fragment = openSearch();
		searchFor("smith");
		// The arrow button opens the patient's reports rather than the patient's details.
		patientRow(fragment, "MRN-10301").findViewById(R.id.btnArrow).performClick();
		PatientsReportListFragment reports = waitFor(PatientsReportListFragment.class);

		assertEquals("Patient Reports", AppTest.text(reports.getView().findViewById(R.id.tvHeaderTitle)));
		assertEquals("Smith, John", AppTest.text(search, R.id.tvPatientNameTitle));
		assertEquals("ID: MRN-10301", AppTest.text(reports.getView().findViewById(R.id.tvID)));
		assertEquals("Male", AppTest.text(reports.getView().findViewById(R.id.tvGender)));
		assertEquals("04/12/1958", AppTest.text(reports.getView().findViewById(R.id.tvDate)));
		int age = Period.between(LocalDate.of(1958, 4, 12), LocalDate.now()).getYears();
		// The age is worked out from today's date in whole years, so the check does not depend on
		// when it runs.
		assertEquals(age + "Y", AppTest.text(reports.getView().findViewById(R.id.tvAge)));

		// first page of six: load more on the last row only, then the sixth appended
		List<View> rows = rows(reports);
		assertEquals("All Reports", AppTest.text(reports.getView().findViewById(R.id.tvSubHeaderTitle)));
		// The first page shows five of the six reports, with Load More only on its last row.
		assertEquals(5, rows.size());
		assertEquals("03/14/2024 11:40 AM", text(rows.get(0), R.id.tvDesc));
		assertTrue(shown(rows.get(0), R.id.imgLeft));
		assertFalse(shown(rows.get(0), R.id.btnLoadMore));
		assertTrue(shown(rows.get(4), R.id.btnLoadMore));
		rows.get(4).findViewById(R.id.btnLoadMore).performClick();
		AppTest.waitForTasks(search);
		rows = rows(reports);
		// The sixth report is appended after the first five, which keep their order.
		assertEquals(6, rows.size());
		assertEquals("03/14/2024 11:40 AM", text(rows.get(0), R.id.tvDesc));
		assertEquals("02/27/2024 10:40 AM", text(rows.get(5), R.id.tvDesc));
		assertFalse(shown(rows.get(5), R.id.btnLoadMore));

		// tapping report 7001 marks it read (one unread fewer) and opens its test results
		assertEquals("7", AppTest.text(search, R.id.unreadCount));
		rows.get(0).findViewById(R.id.rlReportRow).performClick();
		TestResultReportsFragment results = waitFor(TestResultReportsFragment.class);
		AppTest.waitUntil("test results", () -> ((ExpandableListView) results.getView().findViewById(R.id.list))
				.getExpandableListAdapter() != null);
		assertEquals(2, ((ExpandableListView) results.getView().findViewById(R.id.list))
				.getExpandableListAdapter().getGroupCount());
		assertEquals("6", AppTest.text(search, R.id.unreadCount));
		TextView back = results.getView().findViewById(R.id.btnHeaderLH);
		assertEquals("Patient Reports", back.getText().toString());
		back.performClick();
		// Going back shows the same fragment instance, now with the first row read.
		assertTrue(current() == reports);
		assertFalse(shown(rows(reports).get(0), R.id.imgLeft));

		// the filter screen: unread only reloads the list, where the server now holds 7001 as read
		filterScreen(reports, R.id.toggleFilterUnread);
		rows = rows(reports);
		assertEquals("Unread Reports", AppTest.text(reports.getView().findViewById(R.id.tvSubHeaderTitle)));
		assertEquals(1, rows.size());
		assertEquals("02/27/2024 10:40 AM", text(rows.get(0), R.id.tvDesc));
		assertFalse(shown(rows.get(0), R.id.btnLoadMore));
	}

	@Test
	@Config(qualifiers = "xxxhdpi")
	public void bottomMenuHidesForTheKeyboardNotForTheSystemBars() {
		openSearch();
		View frame = search.findViewById(R.id.flMainContent);
		View menu = search.findViewById(R.id.APP_MENU_VIEW);
		int root = frame.getRootView().getHeight();
		// With the xxxhdpi qualifier the density is 4, so 72 dp comes to 288 pixels.
		float density = search.getResources().getDisplayMetrics().density;
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// the visible frame is the window less the status and navigation bars (24 + 48 dp)
		display.setHeight(root - (int) (72 * density));
		// Dispatching a global layout runs the listener that compares the display height with the
		// root view height.
		frame.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// and less an open keyboard as well
		display.setHeight(root - (int) ((72 + 260) * density));
		frame.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(View.GONE, menu.getVisibility());
	}

	/** Opens the filter screen from the list, taps the given toggles and Done. */
	private void filterScreen(Fragment list, int... toggles) {
		// The right sub-header button opens the filter screen as a separate activity.
		list.getView().findViewById(R.id.btnSubHeaderRH).performClick();
		Intent filter = AppTest.nextStarted(search);
		ReportFilteringActivity filtering = AppTest.open(filter);
		for (int toggle : toggles) {
			filtering.findViewById(toggle).performClick();
		}
		filtering.findViewById(R.id.btnHeaderRH).performClick();
		// Done finishes the filter screen, but Robolectric does not deliver the result itself.
		assertTrue(filtering.isFinishing());
		// receiveResult hands RESULT_OK with no data to the search activity, so it reloads with
		// the new filters.
		shadowOf(search).receiveResult(filter, Activity.RESULT_OK, null);
		AppTest.waitForTasks(search);
	}

	private static PhysicianVO physician(String rowId) {
		PhysicianVO physician = new PhysicianVO();
		physician.setRowId(rowId);
		return physician;
	}

	@Test
	public void patientReportsFollowStoredFilters() {
		SearchFragment fragment = openSearch();
		// The abnormal filter is stored before the search, so the patient's report list opens
		// already filtered.
		GlobalVariables.setFilterAbnormal(search, true);
		searchFor("smith");
		patientRow(fragment, "MRN-10301").findViewById(R.id.btnArrow).performClick();
		PatientsReportListFragment reports = waitFor(PatientsReportListFragment.class);

		// five of John Smith's six reports are abnormal: exactly one page, so no load more
		assertEquals("Abnormal Reports", AppTest.text(reports.getView().findViewById(R.id.tvSubHeaderTitle)));
		List<View> rows = rows(reports);
		// Five abnormal reports fill exactly one page, so no row offers Load More.
		assertEquals(5, rows.size());
		for (View row : rows) {
			assertTrue(shown(row, R.id.imgRight));
			assertFalse(shown(row, R.id.btnLoadMore));
		}

		// the physician chosen for filtering wins over the default one: 201 has 7001 and 7006
		GlobalVariables.currentDefaultPhysican = physician("205");
		GlobalVariables.currentFilteringPhysician = physician("201");
		filterScreen(reports);
		rows = rows(reports);
		assertEquals(2, rows.size());
		assertEquals("03/07/2024 10:40 AM", text(rows.get(1), R.id.tvDesc));

		// a patient without reports
		search.onBackPressed();
		AppTest.waitForTasks(search);
		patientRow(fragment, "MRN-10304").findViewById(R.id.btnArrow).performClick();
		reports = waitFor(PatientsReportListFragment.class);
		assertEquals(0, rows(reports).size());
		assertEquals("No reports found for this patient.", AppTest.text(reports.getView().findViewById(R.id.no_reports)));
		// A patient with no reports gets the no-reports text shown in place of rows.
		assertEquals(View.VISIBLE, reports.getView().findViewById(R.id.no_reports).getVisibility());
	}

	@Test
	public void patientReportRowsChangeOnlyWhenTheLoadedPageReachesTheScreen() {
		SearchFragment fragment = openSearch();
		searchFor("smith");
		patientRow(fragment, "MRN-10301").findViewById(R.id.btnArrow).performClick();
		PatientsReportListFragment reports = waitFor(PatientsReportListFragment.class);
		ListView list = reports.getView().findViewById(R.id.list);
		rows(reports).get(4).findViewById(R.id.btnLoadMore).performClick();
		InboxTest.waitForBackgroundWork();
		// While the page's end has not yet run on the main thread, the adapter still holds the
		// first five reports.
		assertEquals(5, list.getAdapter().getCount());
		AppTest.waitForTasks(search);
		// The sixth report appears only after the task's end has run.
		assertEquals(6, list.getAdapter().getCount());
	}
}
