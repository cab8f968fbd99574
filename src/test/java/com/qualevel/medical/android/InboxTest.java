/*
 * Drives the inbox and the screens it opens under Robolectric, with the network and dialogs
 * shadowed. Each test starts from AppTest.reset and logs in. It then acts as a user would, calling
 * performClick on real views, and waits on AppTest's polling of the main looper. Rows are read by
 * asking the list's adapter to draw every position. Screens started by an intent are built by the
 * test from nextStarted, and results are handed back with receiveResult.
 */
package com.qualevel.medical.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualevel.medical.android.activities.InboxActivity;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.activities.OrderingPhysician;
import com.qualevel.medical.android.activities.ReportFilteringActivity;
import com.qualevel.medical.android.activities.SitesActivity;
import com.qualevel.medical.android.util.GlobalVariables;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The inbox: the report list, its paging, filters, unread count, log out and sites. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	@Before
	public void setUp() {
		AppTest.reset();
	}

	/** Logs in as a single-site user and waits for the inbox's first page. */
	static InboxActivity inbox(String user) {
		InboxActivity inbox = AppTest.login(user);
		// Both conditions must hold: the list has rows and no task is still running, so the test's
		// first tap does not overlap the first load.
		AppTest.waitUntil("the first page", () -> !GlobalVariables.processing && rows(inbox).size() > 0);
		return inbox;
	}

	/** Each row of the report list as the adapter draws it. */
	static List<View> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh view for each position,
			// whatever the ListView has laid out.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	static String text(View view, int id) {
		return AppTest.text(view.findViewById(id));
	}

	/** The drawable an image view of a row shows, or 0 when it is hidden. */
	static int icon(View row, int id) {
		ImageView image = (ImageView) row.findViewById(id);
		// A hidden image reports 0 instead of its drawable, so one assertion can compare against a
		// resource id or against 0.
		return shown(row, id) ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The unread count on the Inbox tab, or "" when it is hidden. */
	static String unreadBadge(Activity activity) {
		View badge = activity.findViewById(R.id.unreadCount);
		// Visibility decides, so a hidden badge reads as "" whatever text it still holds.
		return badge.getVisibility() == View.VISIBLE ? AppTest.text(badge) : "";
	}

	/** Taps a view and waits for the task it starts to end. */
	static void tap(Activity activity, View view) {
		view.performClick();
		AppTest.waitForTasks(activity);
	}

	/**
	 * Waits until the background work of the tasks started so far has ended, without running the
	 * main looper, where their results wait.
	 */
	static void waitForBackgroundWork() {
		// SERIAL_EXECUTOR runs its jobs one at a time, in order, so this countDown runs only after
		// the background jobs queued before it by execute(). Their results stay pending, because
		// the main looper is not idled here.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			assertTrue(done.await(30, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Cuts the network off or brings it back. */
	static void network(boolean on) {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			// With on true, only mobile is connected and wifi stays down; with on false, both are
			// down. For example, on=true with TYPE_WIFI gives DISCONNECTED.
			NetworkInfo.State state = on && type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
			// DetailedState.valueOf(state.name()) picks the detailed state with the same name,
			// CONNECTED or DISCONNECTED, so the two states agree.
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
		}
	}

	/** Taps a view that starts a task while the network is off, and closes the message it gives. */
	static void tapWithoutNetwork(View view) {
		network(false);
		view.performClick();
		// The progress dialog can be the latest dialog at first. Waiting until it is replaced
		// makes sure the message read next is the error.
		AppTest.waitUntil("the message", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String message = AppTest.dialogMessage(AppTest.dialog());
		assertTrue(message, message.startsWith("No network connection is available."));
		AppTest.dialog().dismiss();
		network(true);
	}

	@Test
	public void inboxPagesThroughReportsRefreshesAndLogsOut() {
		InboxActivity inbox = inbox("inbox");
		assertEquals("All Reports", AppTest.text(inbox, R.id.tvSubHeaderTitle));
		assertEquals(View.INVISIBLE, inbox.findViewById(R.id.btnHeaderLH).getVisibility());
		// Seven unread reports are counted across all pages, not just the five shown; the
		// stored-filter test pages through exactly seven.
		assertEquals("7", unreadBadge(inbox));

		List<View> rows = rows(inbox);
		// A page holds five reports, and only the fifth row of a full page carries the load more
		// button.
		assertEquals(5, rows.size());
		View first = rows.get(0);
		assertEquals("Smith, John", text(first, R.id.tvTitle));
		assertEquals("03/14/2024 11:40 AM", text(first, R.id.tvDesc));
		assertEquals("Final", text(first, R.id.tvStatus));
		assertTrue(shown(first, R.id.imgLeft));
		assertEquals(R.drawable.critical_icon, icon(first, R.id.imgRight));
		assertTrue(shown(first, R.id.imgRightNotes));
		assertEquals(R.drawable.abnormal_icon, icon(rows.get(1), R.id.imgRight));
		View third = rows.get(2);
		assertFalse(shown(third, R.id.imgLeft) || shown(third, R.id.imgRight) || shown(third, R.id.imgRightNotes));
		assertEquals("Preliminary", text(rows.get(3), R.id.tvStatus));
		assertFalse(shown(rows.get(3), R.id.btnLoadMore));
		assertTrue(shown(rows.get(4), R.id.btnLoadMore));

		// load more appends the next page behind the first
		tap(inbox, rows.get(4).findViewById(R.id.btnLoadMore));
		// Fourteen reports in all, in pages of 5, 5 and 4. After the first load more, the button
		// moves from row 5 to row 10. The last page holds only 4, so no row shows it and 14 is the
		// end.
		rows = rows(inbox);
		assertEquals(10, rows.size());
		assertEquals("Smith, John", text(rows.get(0), R.id.tvTitle));
		assertEquals("03/07/2024 10:40 AM", text(rows.get(5), R.id.tvDesc));
		assertFalse(shown(rows.get(4), R.id.btnLoadMore));
		tap(inbox, rows.get(9).findViewById(R.id.btnLoadMore));
		rows = rows(inbox);
		assertEquals(14, rows.size());
		assertFalse(shown(rows.get(13), R.id.btnLoadMore));

		// refresh starts again from the first page
		tap(inbox, inbox.findViewById(R.id.btnSubHeaderLH));
		// Refresh drops the appended pages: the count falls from 14 back to 5, and the button
		// returns to row 5.
		assertEquals(5, rows(inbox).size());
		assertTrue(shown(rows(inbox).get(4), R.id.btnLoadMore));

		inbox.findViewById(R.id.btnHeaderRH).performClick();
		AlertDialog dialog = AppTest.dialog();
		assertEquals("Are you sure you want to log out?", AppTest.dialogMessage(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), AppTest.nextStarted(inbox).getComponent().getClassName());
		assertNull(GlobalVariables.user);
	}

	@Test
	public void filterStoresTogglesAndPhysicianAndDoneReloadsTheList() {
		InboxActivity inbox = inbox("inbox");
		inbox.findViewById(R.id.btnSubHeaderRH).performClick();
		Intent toFilter = AppTest.nextStarted(inbox);
		// Built through a controller, so this same filter screen can be paused and resumed after
		// the physician is chosen.
		ActivityController<ReportFilteringActivity> controller = Robolectric.buildActivity(ReportFilteringActivity.class, toFilter).setup();
		ReportFilteringActivity filter = controller.get();
		assertEquals("All Physicians", AppTest.text(filter, R.id.tv_subphysian));
		filter.findViewById(R.id.toggleFilterAbnormal).performClick();
		assertTrue(GlobalVariables.getFilterAbnormal(filter));
		assertFalse(GlobalVariables.getFilterUnread(filter));

		filter.findViewById(R.id.llPhysician).performClick();
		Intent toPhysicians = AppTest.nextStarted(filter);
		// The extra tells the physician list it was opened for filtering, and the same word
		// becomes its back button label.
		assertEquals("Filter", toPhysicians.getStringExtra("Report_Physician"));
		OrderingPhysician physicians = AppTest.open(toPhysicians);
		// The first page gives five rows, with "All Physicians" on top and load more on the fifth.
		AppTest.waitUntil("the physicians", () -> rows(physicians).size() == 5);
		AppTest.waitForTasks(physicians);
		List<View> rows = rows(physicians);
		assertEquals("Filter", AppTest.text(physicians, R.id.btnHeaderLH));
		assertEquals("All Physicians", text(rows.get(0), R.id.fullName));
		assertTrue(shown(rows.get(0), R.id.btnSelected));
		assertEquals("Carter, Alice - 1234567893", text(rows.get(1), R.id.fullName));
		assertTrue(shown(rows.get(4), R.id.btnLoadMore));
		rows.get(1).findViewById(R.id.llRow).performClick();
		// Choosing a row closes the physician screen at once and sets the filtering physician to
		// that row's rowId.
		assertTrue(physicians.isFinishing());
		assertEquals("201", GlobalVariables.currentFilteringPhysician.getRowId());

		// The filter screen shows the new physician only once it is paused and resumed, as happens
		// on return from the physician screen.
		controller.pause().resume();
		assertEquals("Carter, Alice - 1234567893", AppTest.text(filter, R.id.tv_subphysian));
		filter.findViewById(R.id.btnHeaderRH).performClick();
		assertTrue(filter.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		// The test hands the inbox the filter's RESULT_OK itself, which makes the inbox reload
		// with the stored filters.
		shadowOf(inbox).receiveResult(toFilter, Activity.RESULT_OK, null);
		AppTest.waitForTasks(inbox);
		// physician 201's abnormal reports: 7001, 7002, 7004 and 7006
		assertEquals("Abnormal Reports", AppTest.text(inbox, R.id.tvSubHeaderTitle));
		rows = rows(inbox);
		// Four matches fit on one page, so the last row has no load more.
		assertEquals(4, rows.size());
		assertEquals("03/07/2024 10:40 AM", text(rows.get(3), R.id.tvDesc));
		assertFalse(shown(rows.get(3), R.id.btnLoadMore));
	}

	@Test
	public void storedFiltersPageAndAPhysicianWithoutMatchesShowsNoReports() {
		// the Settings default that login makes the stored filter
		GlobalVariables.setDefaultUnread(RuntimeEnvironment.getApplication(), true);
		// Set before login, so the inbox's first load already uses the unread filter.
		InboxActivity inbox = inbox("inbox");
		assertEquals("Unread Reports", AppTest.text(inbox, R.id.tvSubHeaderTitle));
		tap(inbox, rows(inbox).get(4).findViewById(R.id.btnLoadMore));
		List<View> rows = rows(inbox);
		// Seven unread reports: a full first page of five plus two more, matching the badge of 7
		// in the first test.
		assertEquals(7, rows.size());
		for (View row : rows) {
			assertTrue(shown(row, R.id.imgLeft));
		}

		inbox.findViewById(R.id.btnSubHeaderRH).performClick();
		Intent toFilter = AppTest.nextStarted(inbox);
		ReportFilteringActivity filter = AppTest.open(toFilter);
		// The unread toggle opens checked, reflecting the stored filter.
		assertTrue(((CompoundButton) filter.findViewById(R.id.toggleFilterUnread)).isChecked());
		filter.findViewById(R.id.toggleFilterAbnormal).performClick();
		filter.findViewById(R.id.btnHeaderRH).performClick();
		shadowOf(inbox).receiveResult(toFilter, Activity.RESULT_OK, null);
		AppTest.waitForTasks(inbox);
		// exactly one page of abnormal unread reports: no "load more"
		assertEquals("Abnormal Unread Reports", AppTest.text(inbox, R.id.tvSubHeaderTitle));
		rows = rows(inbox);
		assertEquals(5, rows.size());
		assertFalse(shown(rows.get(4), R.id.btnLoadMore));

		filter = AppTest.open(toFilter);
		filter.findViewById(R.id.llPhysician).performClick();
		ActivityController<OrderingPhysician> controller = Robolectric.buildActivity(OrderingPhysician.class, AppTest.nextStarted(filter)).setup();
		OrderingPhysician physicians = controller.get();
		AppTest.waitUntil("the physicians", () -> rows(physicians).size() == 5);
		AppTest.waitForTasks(physicians);
		// the second page is appended; coming back to the screen loads nothing more
		tap(physicians, rows(physicians).get(4).findViewById(R.id.btnLoadMore));
		controller.pause().resume();
		AppTest.waitForTasks(physicians);
		rows = rows(physicians);
		// Seven rows: five from the first page plus two from the second, with no third load more.
		assertEquals(7, rows.size());
		assertEquals("Harris, Frank - 1689751034", text(rows.get(6), R.id.fullName));
		assertFalse(shown(rows.get(6), R.id.btnLoadMore));
		// With abnormal and unread still on, this physician has no matching reports.
		rows.get(6).findViewById(R.id.llRow).performClick();
		filter.findViewById(R.id.btnHeaderRH).performClick();
		shadowOf(inbox).receiveResult(toFilter, Activity.RESULT_OK, null);
		AppTest.waitForTasks(inbox);
		// An empty result swaps the list for the no-reports view instead of showing an empty list.
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.no_reports).getVisibility());
		assertEquals(View.GONE, inbox.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void withoutNetworkTheListSaysSoAndLoadsOnceTheNetworkIsBack() {
		InboxActivity inbox = inbox("inbox");
		// Two pages are loaded first, so the test can see that a failed refresh keeps all ten
		// rows.
		tap(inbox, rows(inbox).get(4).findViewById(R.id.btnLoadMore));
		tapWithoutNetwork(inbox.findViewById(R.id.btnSubHeaderLH));
		assertEquals(10, rows(inbox).size());
		assertEquals(View.GONE, inbox.findViewById(R.id.img_transparent).getVisibility());

		// Back on the network, the same refresh succeeds, drops to the first page of five, and
		// leaves no dialog open.
		tap(inbox, inbox.findViewById(R.id.btnSubHeaderLH));
		assertEquals(5, rows(inbox).size());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theRowsChangeOnlyWhenTheLoadedPageReachesTheScreen() {
		InboxActivity inbox = inbox("inbox");
		// Ten rows are loaded first, so the refresh's drop to five can be observed.
		tap(inbox, rows(inbox).get(4).findViewById(R.id.btnLoadMore));
		ListAdapter adapter = ((ListView) inbox.findViewById(R.id.list)).getAdapter();
		inbox.findViewById(R.id.btnSubHeaderLH).performClick();
		// The refresh's request has finished here, but its result has not yet been delivered on
		// the main looper, so the adapter must still count ten.
		waitForBackgroundWork();
		assertEquals(10, adapter.getCount());
		// Idling the main looper delivers the result, and only then does the count fall to five.
		AppTest.waitForTasks(inbox);
		assertEquals(5, adapter.getCount());
	}

	@Test
	public void sitesButtonOpensSitesForAMultisiteUser() {
		// A multisite user is sent to the sites screen after login instead of the inbox.
		SitesActivity sites = AppTest.login("multisite");
		AppTest.waitForTasks(sites);
		// siteClicked is called directly with a null view, and it goes on to start the inbox.
		sites.siteClicked(null);
		InboxActivity inbox = AppTest.open(AppTest.nextStarted(sites));
		AppTest.waitForTasks(inbox);
		// A multisite user gets the left header button, which the first test shows as INVISIBLE
		// for a single-site user.
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.btnHeaderLH).getVisibility());
		assertEquals("Sites", AppTest.text(inbox, R.id.btnHeaderLH));
		inbox.findViewById(R.id.btnHeaderLH).performClick();
		assertEquals(SitesActivity.class.getName(), AppTest.nextStarted(inbox).getComponent().getClassName());
		assertNull(GlobalVariables.currentDefaultPhysican);
	}
}
