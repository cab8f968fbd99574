/*
 * Shows the About screen, where the left header button is blanked and does nothing. The right
 * "done" button and the back key both open the login screen through goBackToLogin, so the intent
 * flags for that jump are set in one place.
 */
package com.qualevel.medical.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.util.UtilityFont;

public class AboutActivity extends Activity implements View.OnClickListener {
    protected TextView headerTitle;
    protected TextView subHeaderTitle;
    private Button btnHeaderLH = null;
    private Button btnHeaderRH = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        this.headerTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        this.subHeaderTitle = (TextView) findViewById(R.id.tvSubHeaderTitle);
        this.headerTitle.setText(R.string.hdr_About);
        this.headerTitle.setTypeface(UtilityFont.getArialBold(this));
        this.btnHeaderLH = (Button) findViewById(R.id.btnHeaderLH);
        // The left button gets a blank background and no listener, so it stays in the layout but
        // does nothing when tapped.
        this.btnHeaderLH.setBackgroundResource(R.drawable.blank);
        this.btnHeaderLH.setOnClickListener(null);
        this.btnHeaderRH = (Button) findViewById(R.id.btnHeaderRH);
        this.btnHeaderRH.setText(getResources().getString(R.string.done));
        this.btnHeaderRH.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the right header button is registered with this listener, and any other view id is
        // ignored.
        if (v.getId() == R.id.btnHeaderRH) {
            goBackToLogin();
        }
    }

    private void goBackToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // NO_HISTORY means the login screen opened from here is not kept in the back stack once
        // the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // CLEAR_TOP finishes everything above an existing login instance, and NO_ANIMATION skips
        // the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Back does not finish this screen the usual way; it jumps to login exactly like the done
     * button.
     */
    @Override
    public void onBackPressed() {
        goBackToLogin();
    }
}
