/*
 * Ties each screen's lifecycle to a session watchdog and to saving and restoring GlobalVariables.
 * onResume checks ParentActivityUtility.validateSession at once, and a true result opens login.
 * Otherwise it starts an UpdaterThread that repeats the check while thisIsRunning stays true.
 * onPause and onDestroy clear that flag, so the thread exits after its current sleep. onPause also
 * stamps GlobalVariables.idlStartTime.
 */
package com.qualevel.medical.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;

import java.util.Date;

public class BaseActivity extends Activity {
    protected TextView headerTitle;
    protected boolean noNetwork;
    protected TextView subHeaderTitle;
    /**
     * volatile so that writes from the UI thread in onPause and onDestroy are seen by the polling
     * thread, and the thread's own writes are seen back.
     */
    private volatile boolean thisIsRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            GlobalVariables.loadApp(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.thisIsRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ParentActivityUtility.validateSession(this)) {
            goToLoginActivity();
            // Returning here skips starting the poller, so no thread runs while login opens.
            return;
        }
        this.thisIsRunning = true;
        new UpdaterThread().start();
    }

    private void goToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(AtlasConstants.SESSION, AtlasConstants.SESSION_TIMEOUT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the moment the screen was left, in epoch milliseconds, before the poller is
        // stopped.
        GlobalVariables.idlStartTime = new Date().getTime();
        this.thisIsRunning = false;
    }

    /** Polls the session once a second and returns to the login screen when it has expired. */
    class UpdaterThread extends Thread {
        private static final long SLEEP_TIME = 1000;
        private boolean gotoLogin;

        public UpdaterThread() {
            // The constructor raises the flag itself, so a thread built after onPause still runs
            // until a check clears the flag.
            BaseActivity.this.thisIsRunning = true;
        }

        @Override
        public void run() {
            while (BaseActivity.this.thisIsRunning) {
                try {
                    if (!GlobalVariables.isLoggedOut) {
                        // A true result only leads to login when currentSite is non-null. Setting
                        // isLoggedOut sends every poller that reads it into the else branch, which
                        // stops that poller without another login jump.
                        if (ParentActivityUtility.validateSession(BaseActivity.this) && GlobalVariables.currentSite != null) {
                            this.gotoLogin = true;
                            BaseActivity.this.thisIsRunning = false;
                            GlobalVariables.isLoggedOut = true;
                        }
                    } else {
                        BaseActivity.this.thisIsRunning = false;
                    }
                    // An interrupt or any exception ends the loop with gotoLogin unchanged, so no
                    // login jump follows.
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    BaseActivity.this.thisIsRunning = false;
                } catch (Exception e) {
                    BaseActivity.this.thisIsRunning = false;
                }
            }
            if (this.gotoLogin) {
                BaseActivity.this.goToLoginActivity();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Header views are looked up after every inflation so subclasses get them for free. Either
        // field is null if the layout has no view with that id.
        super.setContentView(layoutResID);
        this.headerTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        this.subHeaderTitle = (TextView) findViewById(R.id.tvSubHeaderTitle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GlobalVariables.saveApp(outState);
    }
}
