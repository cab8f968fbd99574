/*
 * Hosts the settings fragment under a three-tab menu (Inbox, Search, Settings) and switches tabs
 * by starting the other activities. Which tab is current is kept both in the buttons' selected
 * state and in shared GlobalVariables fields, and both are updated together on each accepted
 * click. Clicks are ignored while GlobalVariables.processing is set. Back only pops the fragment
 * back stack and does not leave this screen.
 */
package com.qualevel.medical.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.fragments.SettingsFragment;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;

import java.util.Date;

public class SettingsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		findViewById(R.id.menuInbox).setOnClickListener(SettingsActivity.this);
		findViewById(R.id.menuSearch).setOnClickListener(SettingsActivity.this);
		findViewById(R.id.menuSettings).setOnClickListener(
				SettingsActivity.this);
		// Settings starts selected because this activity is the Settings tab.
		findViewById(R.id.menuSettings).setSelected(true);
		loadFragment(new SettingsFragment(), true);
	}

	public void onClick(View v) {

		// While processing is set, a tap changes nothing, not even the idle start time.
		if (!GlobalVariables.processing) {
			GlobalVariables.idlStartTime = (new Date()).getTime();
			if (v.getId() == R.id.menuInbox) {
				findViewById(R.id.menuInbox).setSelected(true);
				findViewById(R.id.menuSearch).setSelected(false);
				findViewById(R.id.menuSettings).setSelected(false);
				GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;
				Intent inbox = new Intent(SettingsActivity.this,
						InboxActivity.class);
				// REORDER_TO_FRONT brings an Inbox already in the task forward instead of adding
				// another one on top.
				inbox.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(inbox);
			} else if (v.getId() == R.id.menuSearch) {
				findViewById(R.id.menuInbox).setSelected(false);
				findViewById(R.id.menuSearch).setSelected(true);
				findViewById(R.id.menuSettings).setSelected(false);
				GlobalVariables.currentMenuType = AtlasConstants.MENU_SEARCH;
				Intent search = new Intent(SettingsActivity.this,
						SearchActivity.class);
				// searchRestart is set by SitesActivity after a site load. The next Search tap
				// then starts Search without the reorder flag, and clears the flag so that only
				// one tap does this.
				if (!GlobalVariables.searchRestart) {
					search.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} else {
					GlobalVariables.searchRestart = false;
				}
				startActivity(search);
			} else if (v.getId() == R.id.menuSettings) {
				findViewById(R.id.menuInbox).setSelected(false);
				findViewById(R.id.menuSearch).setSelected(false);
				findViewById(R.id.menuSettings).setSelected(true);
				GlobalVariables.currentMenuType = AtlasConstants.MENU_SETTINGS;
			}

			// Runs after every accepted tap, whichever branch was taken.
			ParentActivityUtility.showUnreadCount(SettingsActivity.this);
			GlobalVariables.setMenuType(SettingsActivity.this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs when focus is gained and when it is lost, since hasFocus is not checked, and resets
		// the tabs to Settings each time.
		findViewById(R.id.menuInbox).setSelected(false);
		findViewById(R.id.menuSearch).setSelected(false);
		findViewById(R.id.menuSettings).setSelected(true);
		GlobalVariables.inSearchtab = false;
		GlobalVariables.inInboxTab = false;
	}

	@Override
	public void onBackPressed() {
		GlobalVariables.idlStartTime = new Date().getTime();
		FragmentManager fm = getSupportFragmentManager();
		// With one entry or none, Back does nothing, so the first settings fragment is never
		// popped; executePendingTransactions applies the pop at once.
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
			fm.executePendingTransactions();
		}
	}

}
