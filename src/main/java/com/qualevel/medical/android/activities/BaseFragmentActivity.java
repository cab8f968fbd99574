/*
 * Hosts fragment screens in R.id.flMainContent and watches the session like the plain activity
 * base. loadFragment stacks fragments and resets GlobalVariables.idlStartTime. removeFragments and
 * removeAllFragments pop them synchronously down to a set depth. onResume and onWindowFocusChanged
 * check ParentActivityUtility.validateSession at once. If the session passes, onResume starts an
 * UpdaterThread that rechecks each second until onPause or onDestroy clears thisIsRunning. After
 * each back stack change, the fragment now shown gets updateAdapters if it implements
 * FragmentNotifier.
 */
package com.qualevel.medical.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.qualevel.medical.android.R;
import com.qualevel.medical.android.adapter.ReportListAdapter;
import com.qualevel.medical.android.bean.TestReportVO;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.FragmentNotifier;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;

import java.util.Date;

public class BaseFragmentActivity extends SherlockFragmentActivity {
    public static final int REQUEST_FILTER = 10;
    private volatile boolean thisIsRunning;
    /**
     * The depth that removeFragments trims the back stack to; it is protected so subclasses can
     * change it from 1.
     */
    protected int maxBacks = 1;
    public ReportListAdapter reportAdapter = null;
    public TestReportVO currentTestReport = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.thisIsRunning = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GlobalVariables.saveApp(outState);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            GlobalVariables.loadApp(bundle);
        }
    }

    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        // Each fragment load stamps the idle start time, just as onPause does in the plain
        // activity base.
        GlobalVariables.idlStartTime = new Date().getTime();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // add rather than replace keeps earlier fragments in the container beneath, and
        // findFragmentById reports the most recently added one.
        fragmentTransaction.add(R.id.flMainContent, fragment);
        if (addToBackStack) {
            // Only fragments added with the back stack can be popped later by removeFragments or
            // removeAllFragments.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ParentActivityUtility.validateSession(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(AtlasConstants.SESSION, AtlasConstants.SESSION_TIMEOUT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return;
        }
        this.thisIsRunning = true;
        // A new listener is added on every resume. After a pop it tells the fragment that is now
        // showing to refresh its adapters.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment f = BaseFragmentActivity.this.getSupportFragmentManager().findFragmentById(R.id.flMainContent);
                if (f != null && (f instanceof FragmentNotifier)) {
                    ((FragmentNotifier) f).updateAdapters();
                }
            }
        });
        new UpdaterThread().start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (ParentActivityUtility.validateSession(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Unlike onResume, this path clears currentSite before opening login, and it runs on
            // every focus change, gaining or losing.
            GlobalVariables.currentSite = null;
            intent.putExtra(AtlasConstants.SESSION, AtlasConstants.SESSION_TIMEOUT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    private void goToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        GlobalVariables.currentSite = null;
        intent.putExtra(AtlasConstants.SESSION, AtlasConstants.SESSION_TIMEOUT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.thisIsRunning = false;
    }

    public boolean isCurrentFragment(Fragment frag) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.flMainContent);
        // This is an identity check, so it is true only for the exact top fragment in the
        // container, or when both are null.
        return frag == f;
    }

    public void removeFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // executePendingTransactions makes each pop take effect at once; without it the count
        // would not drop and the loop would not end. For example, with 4 entries and maxBacks 1,
        // three pops leave 1.
        while (fm.getBackStackEntryCount() > this.maxBacks) {
            fm.popBackStack();
            fm.executePendingTransactions();
        }
    }

    public void removeAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // The floor is fixed at 1 whatever maxBacks is, so the first back-stacked entry always
        // survives.
        while (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
            fm.executePendingTransactions();
        }
    }

    /** Polls the session once a second and returns to the login screen when it has expired. */
    class UpdaterThread extends Thread {
        private static final long SLEEP_TIME = 1000;
        private boolean gotoLogin;

        /**
         * Unlike the plain activity version, this constructor leaves the flag alone; onResume sets
         * it before start().
         */
        UpdaterThread() {
        }

        @Override
        public void run() {
            while (BaseFragmentActivity.this.thisIsRunning) {
                try {
                    if (!GlobalVariables.isLoggedOut) {
                        // No currentSite check here, so any true result triggers login.
                        if (ParentActivityUtility.validateSession(BaseFragmentActivity.this)) {
                            this.gotoLogin = true;
                            BaseFragmentActivity.this.thisIsRunning = false;
                            GlobalVariables.isLoggedOut = true;
                        }
                    } else {
                        BaseFragmentActivity.this.thisIsRunning = false;
                    }
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    BaseFragmentActivity.this.thisIsRunning = false;
                } catch (Exception e) {
                    BaseFragmentActivity.this.thisIsRunning = false;
                }
            }
            if (this.gotoLogin) {
                // Called on the polling thread after the loop; it clears currentSite and opens
                // login.
                BaseFragmentActivity.this.goToLoginActivity();
            }
        }
    }
}
