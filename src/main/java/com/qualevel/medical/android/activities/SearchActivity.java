/*
 * Hosts the search tab: a fragment container plus a bottom menu that switches to the inbox and
 * settings activities. A layout listener hides the bottom menu while the soft keyboard looks open.
 * The back key and menu clicks do nothing while GlobalVariables.processing is set; otherwise they
 * reset the idle start time. Back pops the fragment stack down to its first entry and never closes
 * the activity. The current fragment is refreshed through the FragmentResetter, FragmentNotifier
 * and ReadNotifier interfaces when it implements them.
 */
package com.qualevel.medical.android.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.fragments.SearchFragment;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.FragmentNotifier;
import com.qualevel.medical.android.util.FragmentResetter;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.ReadNotifier;

import java.util.Date;

public class SearchActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		maxBacks = 2;
		findViewById(R.id.menuInbox).setOnClickListener(this);
		findViewById(R.id.menuSearch).setOnClickListener(this);
		findViewById(R.id.menuSettings).setOnClickListener(this);

		findViewById(R.id.menuSearch).setSelected(true);
		loadFragment(new SearchFragment(), true);

		frame = findViewById(R.id.flMainContent);
		ViewTreeObserver vto = frame.getViewTreeObserver();
		final Rect r = new Rect();
		// Keyboard detection. Root height 1920 with a visible frame from 0 to 1100 gives a
		// difference of 820. That is over 100 dp (300 pixels at density 3), so the keyboard counts
		// as open and the bottom menu is hidden; the status and navigation bars alone stay below it.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				frame.getWindowVisibleDisplayFrame(r);
				boolean isOpen = false;
				int heightDiff = frame.getRootView().getHeight()
						- (r.bottom - r.top);
				if (heightDiff > 100 * getResources().getDisplayMetrics().density) { // if more than 100 dp, its
					// probably a keyboard...
					isOpen = true;
				}

				// The menu is changed only when the open state flips, not on every layout pass.
				if (isOpen != wasOpened) {  //Keypad state changed
					wasOpened = isOpen;
					if (isOpen) {
						findViewById(R.id.APP_MENU_VIEW).setVisibility(View.GONE);
					}
					else{
						findViewById(R.id.APP_MENU_VIEW).setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private View frame;
	/**
	 * Starts false, so a first layout with the keyboard closed changes nothing.
	 */
	private boolean wasOpened;

	/**
	 * Runs on every focus gain and loss. The refresh below runs only while inSearchtab is false
	 * and then sets it, so repeated focus changes within the tab refresh once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		findViewById(R.id.menuInbox).setSelected(false);
		findViewById(R.id.menuSearch).setSelected(true);
		findViewById(R.id.menuSettings).setSelected(false);

		GlobalVariables.inInboxTab = false;

		if (!GlobalVariables.inSearchtab) {
			Fragment f1 = getSupportFragmentManager().findFragmentById(
					R.id.flMainContent);
			// refreshData(false) runs only when the back stack holds exactly one entry.
			if (f1 != null && getSupportFragmentManager().getBackStackEntryCount() == 1) {
				
				if (f1 instanceof FragmentResetter) {
					((FragmentResetter) f1).refreshData(false);
				}
			}
			Fragment f = getSupportFragmentManager().findFragmentById(
					R.id.flMainContent);
			if (f != null && f instanceof FragmentNotifier) {
				((FragmentNotifier) f).setReportUnRead();
			}

			if (f != null && f instanceof ReadNotifier) {
				((ReadNotifier) f).readNotify();
			}

			GlobalVariables.inSearchtab = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, such as Done in ReportFilteringActivity, refreshes the current fragment
		// with refreshData(true).
		if (resultCode == RESULT_OK) {
			Fragment f1 = getSupportFragmentManager().findFragmentById(
					R.id.flMainContent);
			if (f1 != null) {
				if (f1 instanceof FragmentResetter) {
					((FragmentResetter) f1).refreshData(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!GlobalVariables.processing) {
			GlobalVariables.idlStartTime = new Date().getTime();


			if (v.getId() == R.id.menuInbox) {
				findViewById(R.id.menuInbox).setSelected(true);
				findViewById(R.id.menuSearch).setSelected(false);
				findViewById(R.id.menuSettings).setSelected(false);

				GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;
				Intent intent = new Intent(this, InboxActivity.class);
				// REORDER_TO_FRONT brings an existing inbox activity forward instead of starting
				// another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else if (v.getId() == R.id.menuSearch) {
				findViewById(R.id.menuInbox).setSelected(false);
				findViewById(R.id.menuSearch).setSelected(true);
				findViewById(R.id.menuSettings).setSelected(false);

				GlobalVariables.currentMenuType = AtlasConstants.MENU_SEARCH;

				FragmentManager fm = getSupportFragmentManager();
				// Tapping Search while already on it only resets when fragments are stacked above
				// the first one.
				if (fm.getBackStackEntryCount() > 1) {
					removeAllFragments();
					Fragment f = getSupportFragmentManager().findFragmentById(
							R.id.flMainContent);
					if (f != null && f instanceof FragmentResetter) {
						((FragmentResetter) f).refreshData(true);
					}
				}
			} else if (v.getId() == R.id.menuSettings) {
				findViewById(R.id.menuInbox).setSelected(false);
				findViewById(R.id.menuSearch).setSelected(false);
				findViewById(R.id.menuSettings).setSelected(true);

				GlobalVariables.currentMenuType = AtlasConstants.MENU_SETTINGS;

				Intent intent = new Intent(SearchActivity.this,
						SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			// This runs for all three menu items, after their own steps.
			ParentActivityUtility.showUnreadCount(this);
			GlobalVariables.setMenuType(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (!GlobalVariables.processing) {
			GlobalVariables.idlStartTime = new Date().getTime();
			FragmentManager fm = getSupportFragmentManager();
			// With two entries, popping returns to the first fragment. executePendingTransactions
			// makes the pop finish first, so findFragmentById returns that fragment for the
			// refresh.
			if (fm.getBackStackEntryCount() == 2) {
				fm.popBackStack();
				fm.executePendingTransactions();

				Fragment f1 = getSupportFragmentManager().findFragmentById(
						R.id.flMainContent);
				if (f1 != null) {
					if (f1 instanceof FragmentResetter) {
						((FragmentResetter) f1).refreshData(true);
					}
				}
			} else if (fm.getBackStackEntryCount() > 2) {
				// With more than two entries, the pop happens without a refresh. With one entry or
				// none, back does nothing because super is not called.
				fm.popBackStack();
				fm.executePendingTransactions();
			}
		}
	}
}
