/*
 * Robolectric tests cover the Settings screen: its toggles, the per-site default ordering
 * physician, the bottom tab bar, and how configuration 3939 formats a physician. The static
 * helpers build on one another. start checks an intent's target before building that activity.
 * settingsOf logs in and follows the Settings tab. physicians opens the physician list from
 * Settings. rows renders each list row as a marked string. choose taps a row and brings Settings
 * back. SessionTest reuses start and settingsOf, so their behaviour is shared by both classes.
 */
package com.qualevel.medical.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualevel.medical.android.activities.InboxActivity;
import com.qualevel.medical.android.activities.OrderingPhysician;
import com.qualevel.medical.android.activities.SearchActivity;
import com.qualevel.medical.android.activities.SettingsActivity;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Settings: the stored defaults, the default physician, and the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		// Each test starts from a reset of the shared static state.
		AppTest.reset();
	}

	static <T extends Activity> ActivityController<T> start(Intent intent, Class<T> type) {
		// The target is asserted first, so a wrong navigation fails here rather than as an odd
		// error inside another activity. The same intent is passed on so its extras reach the
		// screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Logs in and taps the Settings tab of the Inbox. */
	static ActivityController<SettingsActivity> settingsOf(String user) {
		InboxActivity inbox = AppTest.login(user);
		AppTest.waitForTasks(inbox);
		inbox.findViewById(R.id.menuSettings).performClick();
		// The Settings tab tap must start SettingsActivity, or start fails its assertion.
		return start(AppTest.nextStarted(inbox), SettingsActivity.class);
	}

	static String physicianRow(Activity settings) {
		return AppTest.text(settings, R.id.tv_subphysian);
	}

	static View row(OrderingPhysician screen, int position) {
		ListView list = screen.findViewById(R.id.list);
		// Passing a null convertView inflates a fresh row. What is read then reflects the
		// adapter's current data and check state, not views the list has already laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Each row as its text, with " *" when checked and " +" when it offers Load More. */
	static List<String> rows(OrderingPhysician screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.list)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = row(screen, i);
			// For example, a checked row gives "All Physicians *", and the last row of a page
			// gives "D10204 - Foster, Daniel +".
			rows.add(AppTest.text(row.findViewById(R.id.fullName))
					+ (row.findViewById(R.id.btnSelected).getVisibility() == View.VISIBLE ? " *" : "")
					+ (row.findViewById(R.id.btnLoadMore).getVisibility() == View.VISIBLE ? " +" : ""));
		}
		return rows;
	}

	static ActivityController<OrderingPhysician> physicians(ActivityController<SettingsActivity> settings) {
		settings.get().findViewById(R.id.llOrderingPhysician).performClick();
		Intent intent = AppTest.nextStarted(settings.get());
		// The Report_Physician extra tells the physician screen it was opened from Settings.
		assertEquals("Settings", intent.getStringExtra("Report_Physician"));
		// Settings is paused before the physician screen starts, as on a device, so choose can
		// later resume it.
		settings.pause();
		ActivityController<OrderingPhysician> screen = start(intent, OrderingPhysician.class);
		AppTest.waitForTasks(screen.get());
		return screen;
	}

	/** Taps a physician row; the screen sets the default and closes, and Settings comes back. */
	static void choose(ActivityController<SettingsActivity> settings, OrderingPhysician screen, int position) {
		row(screen, position).findViewById(R.id.llRow).performClick();
		// Choosing a row finishes the physician screen once the default is set.
		AppTest.waitUntil("the physician screen to close", screen::isFinishing);
		// Resuming Settings is what refreshes its physician row with the new choice.
		settings.resume();
	}

	@Test
	public void togglesAreStoredAtOnceAndStartTheInboxFiltersAndTheTestResults() {
		ActivityController<SettingsActivity> settings = settingsOf("settings");
		assertEquals("All Physicians", physicianRow(settings.get()));
		// Every toggle starts unchecked, and one click stores the new value at once; there is no
		// save step.
		for (int id : new int[] {R.id.exptoggleBtn, R.id.toggleAbnormal, R.id.toggleUnread}) {
			assertFalse(((CompoundButton) settings.get().findViewById(id)).isChecked());
			settings.get().findViewById(id).performClick();
		}
		Activity app = settings.get();
		assertTrue(GlobalVariables.getExpand(app));
		assertTrue(GlobalVariables.getDefaultAbnormal(app));
		assertTrue(GlobalVariables.getDefaultUnread(app));

		// Entering the site again: the inbox starts from the defaults (7001, 7002, 7004, 7012, 7014).
		InboxActivity inbox = AppTest.login("settings");
		AppTest.waitForTasks(inbox);
		assertEquals("Abnormal Unread Reports", AppTest.text(inbox, R.id.tvSubHeaderTitle));
		ListView list = (ListView) inbox.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());

		// A report opens with its tests expanded.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rlReportRow).performClick();
		// Opening a report replaces the ReportListFragment in flMainContent, so the wait ends when
		// another fragment is there.
		AppTest.waitUntil("the test results", () -> !(inbox.getSupportFragmentManager()
				.findFragmentById(R.id.flMainContent) instanceof com.qualevel.medical.android.fragments.ReportListFragment));
		AppTest.waitForTasks(inbox);
		ExpandableListView tests = inbox.getSupportFragmentManager().findFragmentById(R.id.flMainContent)
				.getView().findViewById(R.id.list);
		assertEquals(2, tests.getExpandableListAdapter().getGroupCount());
		// Both groups are open because the expand default was switched on above.
		assertTrue(tests.isGroupExpanded(0));
		assertTrue(tests.isGroupExpanded(1));
	}

	@Test
	public void defaultPhysicianIsChosenFromTheSitesPhysiciansAndKeptByTheServer() {
		ActivityController<SettingsActivity> settings = settingsOf("settings");
		OrderingPhysician screen = physicians(settings).get();
		assertEquals("Ordering Physician", AppTest.text(screen, R.id.tvHeaderTitle));
		assertEquals(List.of("All Physicians *", "A10201 - Carter, Alice", "B10202 - Douglas, Brian",
				"C10203 - Evans, Chloe", "D10204 - Foster, Daniel +"), rows(screen));
		// Load More on the fifth row appends the next page of two physicians. The "+" marker then
		// leaves Foster's row.
		row(screen, 4).findViewById(R.id.btnLoadMore).performClick();
		AppTest.waitForTasks(screen);
		assertEquals(List.of("All Physicians *", "A10201 - Carter, Alice", "B10202 - Douglas, Brian",
				"C10203 - Evans, Chloe", "D10204 - Foster, Daniel", "E10205 - Grant, Emily",
				"F10206 - Harris, Frank"), rows(screen));

		// Position 3 is Evans, Chloe; position 0 is the All Physicians row.
		choose(settings, screen, 3);
		assertEquals("C10203 - Evans, Chloe", physicianRow(settings.get()));

		// The server keeps it: a fresh app shows it after the next login, and checks it in the list.
		AppTest.reset();
		settings = settingsOf("settings");
		assertEquals("C10203 - Evans, Chloe", physicianRow(settings.get()));
		screen = physicians(settings).get();
		// After the reset the choice comes back from the server. The check mark is now on Evans,
		// no longer on All Physicians.
		assertEquals(List.of("All Physicians", "A10201 - Carter, Alice", "B10202 - Douglas, Brian",
				"C10203 - Evans, Chloe *", "D10204 - Foster, Daniel +"), rows(screen));

		// Back to all physicians (the "All Physicians" row sends an empty row id).
		choose(settings, screen, 0);
		assertEquals("All Physicians", physicianRow(settings.get()));
		// For site 101 the stored physician has an empty row id, meaning all physicians.
		assertEquals("", GlobalVariables.getOrderingPhyscian(settings.get(), "101").getRowId());
	}

	@Test
	public void eachTabOpensItsScreenSelectedAndTheBadgeShowsTheStoredCount() {
		InboxActivity inbox = AppTest.login("settings");
		AppTest.waitForTasks(inbox);
		assertTrue(inbox.findViewById(R.id.menuInbox).isSelected());
		String count = GlobalVariables.getUnreadCount(inbox);
		// The stored unread count must be non-zero, or the badge checks below would prove nothing.
		assertFalse("0".equals(count));
		assertEquals(count, AppTest.text(inbox, R.id.unreadCount));
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.unreadCount).getVisibility());

		inbox.findViewById(R.id.menuSearch).performClick();
		SearchActivity search = start(AppTest.nextStarted(inbox), SearchActivity.class).get();
		assertSelected(search, R.id.menuSearch);
		assertEquals("Search", GlobalVariables.getMenuType(search));
		assertEquals(count, AppTest.text(search, R.id.unreadCount));

		search.findViewById(R.id.menuSettings).performClick();
		SettingsActivity settings = start(AppTest.nextStarted(search), SettingsActivity.class).get();
		assertSelected(settings, R.id.menuSettings);
		assertEquals(count, AppTest.text(settings, R.id.unreadCount));

		// A stored count of "0" hides the badge as soon as the Inbox tab is tapped.
		GlobalVariables.setUnreadCount(settings, "0");
		settings.findViewById(R.id.menuInbox).performClick();
		assertEquals(View.GONE, settings.findViewById(R.id.unreadCount).getVisibility());
		Intent back = AppTest.nextStarted(settings);
		assertEquals(InboxActivity.class.getName(), back.getComponent().getClassName());
		// Going back to the Inbox reorders the existing one to the front instead of stacking a new
		// one.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertSelected(settings, R.id.menuInbox);
		assertEquals("Inbox", GlobalVariables.getMenuType(settings));
	}

	static void assertSelected(Activity activity, int tab) {
		for (int id : new int[] {R.id.menuInbox, R.id.menuSearch, R.id.menuSettings}) {
			// Exactly the given tab is selected, and the other two are not.
			assertEquals(id == tab, activity.findViewById(id).isSelected());
		}
	}

	@Test
	public void physicianListPagesAppendChecksTheStoredOneAndReloadsNothingOnResume() {
		ActivityController<SettingsActivity> settings = settingsOf("settings");
		ActivityController<OrderingPhysician> screen = physicians(settings);
		// Coming back to the screen (e.g. from the home screen) neither reloads nor duplicates rows.
		screen.pause().resume();
		AppTest.waitForTasks(screen.get());
		assertEquals(5, rows(screen.get()).size());

		// The check mark follows the physician stored for the site, not the row's position.
		PhysicianVO stored = new PhysicianVO();
		stored.setRowId("202");
		// Storing row id 202 for site 101 moves the check mark to Douglas at position 2 without
		// reloading the list.
		GlobalVariables.setOrderingPhyscian(screen.get(), "101", stored);
		assertEquals(List.of("All Physicians", "A10201 - Carter, Alice", "B10202 - Douglas, Brian *",
				"C10203 - Evans, Chloe", "D10204 - Foster, Daniel +"), rows(screen.get()));
		row(screen.get(), 4).findViewById(R.id.btnLoadMore).performClick();
		AppTest.waitForTasks(screen.get());
		List<String> all = rows(screen.get());
		// The next page is appended after the five rows, giving 7.
		assertEquals(7, all.size());
		assertEquals("F10206 - Harris, Frank", all.get(6));
	}

	@Test
	public void physicianIsShownInTheFormConfiguration3939AsksFor() {
		PhysicianVO p = new PhysicianVO();
		p.setFullname("Evans, Chloe");
		p.setId("PHY203");
		p.setNpi("1356428701");
		p.setUpinnumber("C10203");
		p.setProvidernumber("PRV-1203");
		String[][] cases = {{"Physician Name", "Evans, Chloe - 1356428701"},
				{"Provider Number", "PRV-1203 - Evans, Chloe"}, {"UPIN Number", "C10203 - Evans, Chloe"},
				{"National Provider Index", "1356428701 - Evans, Chloe"}, {"Alternate ID", "PHY203 - Evans, Chloe"}};
		for (String[] c : cases) {
			GlobalVariables.configQueryResponse = new HashMap<>();
			// 3939 selects the format. "Physician Name" puts the name first and the NPI after it.
			// Each other option puts its identifier first and the name after.
			GlobalVariables.configQueryResponse.put("3939", c[0]);
			assertEquals(c[0], c[1], ParentActivityUtility.getDisplayText(p));
		}
		// A null physician yields an empty string, not an error.
		assertEquals("", ParentActivityUtility.getDisplayText(null));
	}
}
