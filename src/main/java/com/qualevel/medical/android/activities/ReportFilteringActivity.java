/*
 * Lets the user set report filters: an abnormal-results toggle, an unread toggle and an ordering
 * physician. Each toggle saves its state through GlobalVariables as soon as it changes, so leaving
 * by any route keeps the change. The physician row opens OrderingPhysician in filter mode, and
 * onResume shows the resulting choice when the user returns. Done returns RESULT_OK, which makes
 * SearchActivity refresh its fragment.
 */
package com.qualevel.medical.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.UtilityFont;

/**
 * ReportFilteringActivity lets the user filter reports by abnormal results,
 * unread state and ordering physician.
 * 
 */
public class ReportFilteringActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Left and right buttons of the header.
	 */
	private Button btnHeaderLH = null;
	private Button btnHeaderRH = null;

	private LinearLayout llPhyscian = null;

	private TextView physician;

	private ToggleButton abnormaltogglebtn;
	private ToggleButton unreadtogglebtn;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_filtering);

		headerTitle.setText(R.string.hdr_ReportFiltering);
		headerTitle.setTypeface(UtilityFont.getArialBold(this));

		this.btnHeaderLH = (Button) findViewById(R.id.btnHeaderLH);
		// The left header button gets a blank background, but it keeps its click listener.
		btnHeaderLH.setBackgroundResource(R.drawable.blank);

		this.btnHeaderLH.setOnClickListener(this);

		this.btnHeaderRH = (Button) findViewById(R.id.btnHeaderRH);
		
		this.btnHeaderRH.setText(getResources().getString(R.string.done));
		
		this.btnHeaderRH.setOnClickListener(this);

		llPhyscian = (LinearLayout) findViewById(R.id.llPhysician);
		llPhyscian.setOnClickListener(this);

		abnormaltogglebtn = (ToggleButton) findViewById(R.id.toggleFilterAbnormal);
		abnormaltogglebtn.setOnCheckedChangeListener(this);
		// The listener is attached before setChecked, so a stored true fires onCheckedChanged and
		// writes back the same value.
		abnormaltogglebtn.setChecked(GlobalVariables
				.getFilterAbnormal(ReportFilteringActivity.this));

		unreadtogglebtn = (ToggleButton) findViewById(R.id.toggleFilterUnread);
		unreadtogglebtn.setOnCheckedChangeListener(this);
		unreadtogglebtn.setChecked(GlobalVariables
				.getFilterUnread(ReportFilteringActivity.this));

		physician = (TextView) findViewById(R.id.tv_subphysian);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llPhysician) {
			Intent intent = new Intent(ReportFilteringActivity.this,
					OrderingPhysician.class);
			// The REPORT_FILTER extra makes OrderingPhysician store the pick as the filtering
			// physician and close without a server call.
			intent.putExtra(AtlasConstants.REPORT_PHYSICIAN,
					AtlasConstants.REPORT_FILTER);
			// If an OrderingPhysician is already in the task, the activities above it are cleared
			// rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v.getId() == R.id.btnHeaderRH) {
			// SearchActivity's onActivityResult refreshes its current fragment only on RESULT_OK.
			setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.toggleFilterAbnormal) {
			GlobalVariables.setFilterAbnormal(ReportFilteringActivity.this,
					isChecked);
		} else if (buttonView.getId() == R.id.toggleFilterUnread) {
			GlobalVariables.setFilterUnread(ReportFilteringActivity.this,
					isChecked);
		}
	}

	/**
	 * Also runs when OrderingPhysician closes, so the label shows the new pick. The filtering
	 * physician wins over the default. If neither is set, or the chosen one has an empty row id,
	 * the label shows all physicians.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalVariables.currentFilteringPhysician != null) {
			if (!GlobalVariables.currentFilteringPhysician.getRowId()
					.equalsIgnoreCase("")) {
				String line1 = ParentActivityUtility
						.getDisplayText(GlobalVariables.currentFilteringPhysician);
				physician.setText(line1);
			} else {
				physician.setText(R.string.all_physicians);
			}
		} else if (GlobalVariables.currentDefaultPhysican != null) {
			if (!GlobalVariables.currentDefaultPhysican.getRowId()
					.equalsIgnoreCase("")) {
				String line1 = ParentActivityUtility
						.getDisplayText(GlobalVariables.currentDefaultPhysican);
				physician.setText(line1);
			} else {
				physician.setText(R.string.all_physicians);
			}
		} else {
			physician.setText(R.string.all_physicians);
		}
		ParentActivityUtility.setHeaderTitle(physician);
	}
}
