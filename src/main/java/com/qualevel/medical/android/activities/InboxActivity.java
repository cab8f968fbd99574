/*
 * Hosts the inbox screen: a ReportListFragment in the main content frame, plus a three-tab menu
 * that switches to the search and settings activities. Shared GlobalVariables flags hold the
 * state: processing blocks input, idlStartTime records the last accepted tap or back press, and
 * inInboxTab and searchRestart decide what happens when control returns here. When a fragment
 * implements FragmentNotifier, ReadNotifier or FragmentResetter, it is notified on return to this
 * tab, on an OK result, or on an inbox re-tap with a deeper back stack.
 */
package com.qualevel.medical.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.fragments.ReportListFragment;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.FragmentNotifier;
import com.qualevel.medical.android.util.FragmentResetter;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.ReadNotifier;

import java.util.Date;

public class InboxActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		maxBacks = 1;

		findViewById(R.id.menuInbox).setOnClickListener(this);
		findViewById(R.id.menuSearch).setOnClickListener(this);
		findViewById(R.id.menuSettings).setOnClickListener(this);
		findViewById(R.id.menuInbox).setSelected(true);

		Fragment f = new ReportListFragment();
		loadFragment(f, true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// hasFocus is not checked, so the inbox tab is re-selected on every focus change, both
		// gained and lost.
		findViewById(R.id.menuInbox).setSelected(true);
		findViewById(R.id.menuSearch).setSelected(false);
		findViewById(R.id.menuSettings).setSelected(false);
		GlobalVariables.inSearchtab = false;
		// inInboxTab is set true below, so the fragment is notified only on the first focus change
		// after the flag has been cleared.
		if (!GlobalVariables.inInboxTab) {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.flMainContent);
			if (f != null && f instanceof FragmentNotifier) {
				((FragmentNotifier) f).setReportUnRead();
			}
			if (f != null && f instanceof ReadNotifier) {
				((ReadNotifier) f).readNotify();
			}
			GlobalVariables.inInboxTab = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK refreshes the list; any other result leaves the fragment as it is.
		if (resultCode == RESULT_OK) {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.flMainContent);
			if (f != null && f instanceof FragmentResetter) {
				((FragmentResetter) f).refreshData(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// While processing is set, every menu tap is ignored; otherwise the idle timer restarts on
		// each tap.
		if (!GlobalVariables.processing) {
			GlobalVariables.idlStartTime = (new Date()).getTime();
			if (v.getId() == R.id.menuInbox) {
				findViewById(R.id.menuInbox).setSelected(true);
				findViewById(R.id.menuSearch).setSelected(false);
				findViewById(R.id.menuSettings).setSelected(false);
				GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;
				FragmentManager fm = getSupportFragmentManager();
				// More than one entry means fragments are stacked above the first, so they are
				// cleared and the remaining fragment is refreshed; with one entry the list is
				// already showing.
				if (fm.getBackStackEntryCount() > 1) {
					removeAllFragments();
					Fragment f = getSupportFragmentManager().findFragmentById(R.id.flMainContent);
					if (f != null && f instanceof FragmentResetter) {
						((FragmentResetter) f).refreshData(true);
					}
				}
			} else if (v.getId() == R.id.menuSearch) {
				findViewById(R.id.menuInbox).setSelected(false);
				findViewById(R.id.menuSearch).setSelected(true);
				findViewById(R.id.menuSettings).setSelected(false);
				GlobalVariables.currentMenuType = AtlasConstants.MENU_SEARCH;
				Intent intent = new Intent(this, SearchActivity.class);
				// Normally an existing SearchActivity is brought forward; when searchRestart is
				// set, the flag is cleared and a plain intent is used instead.
				if (!GlobalVariables.searchRestart) {
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} else {
					GlobalVariables.searchRestart = false;
				}
				startActivity(intent);
			} else if (v.getId() == R.id.menuSettings) {
				findViewById(R.id.menuInbox).setSelected(false);
				findViewById(R.id.menuSearch).setSelected(false);
				findViewById(R.id.menuSettings).setSelected(true);
				GlobalVariables.currentMenuType = AtlasConstants.MENU_SETTINGS;
				Intent intent = new Intent(this, SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			// Runs after any of the branches, including taps on a view with another id.
			GlobalVariables.setMenuType(this);
			ParentActivityUtility.showUnreadCount(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (!GlobalVariables.processing) {
			FragmentManager fm = getSupportFragmentManager();
			GlobalVariables.idlStartTime = (new Date()).getTime();
			// With three entries, one pop leaves two. With a single entry, the site list opens
			// only when there is more than one site. Otherwise back does nothing, because super is
			// never called, so the activity stays open.
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack();
				fm.executePendingTransactions();
			} else {
				if (GlobalVariables.siteList.size() > 1) {
					Intent intent = new Intent(this, SitesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		}
	}
}
