/*
 * Shows the settings screen: three toggles tied to stored preferences through GlobalVariables, and
 * two rows that open the password-change and ordering-physician screens. onCreateView attaches
 * each toggle's listener before calling setChecked. A stored value of true therefore calls
 * onCheckedChanged at once and writes the same value back. onResume reads the ordering physician
 * stored for the current site and shows its name, or the all-physicians text when none is set.
 * Because this runs on every resume, the label is current after returning from the physician
 * screen.
 */
package com.qualevel.medical.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.ChangePasswordActivity;
import com.qualevel.medical.android.activities.OrderingPhysician;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.UtilityFont;

import java.util.Date;

public class SettingsFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	protected TextView headerTitle, subHeaderTitle;
	private Button btnHeaderLH = null;
	private Button btnHeaderRH = null;
	private LinearLayout llchangePwd = null;
	private LinearLayout llorderingPhysician = null;
	private TextView physician;
	private ToggleButton exptogglebtn,abnormaltogglebtn,unreadtogglebtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings, container,false);

		headerTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) v.findViewById(R.id.tvSubHeaderTitle);
		headerTitle.setText(R.string.hdr_Settings);
		headerTitle.setTypeface(UtilityFont
				.getArialBold(getActivity()));
		
		btnHeaderLH = (Button) v.findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setBackgroundResource(R.drawable.blank);
		// Neither header button id has a branch in onClick, so a tap on either one only resets the
		// idle timer.
		btnHeaderLH.setOnClickListener(this);

		btnHeaderRH = (Button) v.findViewById(R.id.btnHeaderRH);
		btnHeaderRH.setBackgroundResource(R.drawable.blank);
		btnHeaderRH.setOnClickListener(this);

		llchangePwd=(LinearLayout)v.findViewById(R.id.llChangePwd);
		llchangePwd.setOnClickListener(this);
		exptogglebtn=(ToggleButton)v.findViewById(R.id.exptoggleBtn);
		exptogglebtn.setOnCheckedChangeListener(this);
		// The listener is already attached, so if the stored value differs from the default
		// unchecked state, this call also runs onCheckedChanged.
		exptogglebtn.setChecked(GlobalVariables.getExpand(getActivity()));
		abnormaltogglebtn=(ToggleButton)v.findViewById(R.id.toggleAbnormal);
		abnormaltogglebtn.setOnCheckedChangeListener(this);
		abnormaltogglebtn.setChecked(GlobalVariables.getDefaultAbnormal(getActivity()));
		unreadtogglebtn=(ToggleButton)v.findViewById(R.id.toggleUnread);
		unreadtogglebtn.setOnCheckedChangeListener(this);
		unreadtogglebtn.setChecked(GlobalVariables.getDefaultUnread(getActivity()));
		llorderingPhysician=(LinearLayout)v.findViewById(R.id.llOrderingPhysician);
		llorderingPhysician.setOnClickListener(this);
		physician = (TextView) v.findViewById(R.id.tv_subphysian);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		// Every click resets the idle start time, including clicks that match no branch below.
		GlobalVariables.idlStartTime  = new Date().getTime();
		if (v.getId() == R.id.llChangePwd) {
			Intent  changepwd=new Intent(getActivity(),ChangePasswordActivity.class);
			changepwd.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(changepwd);
		}else if (v.getId() == R.id.llOrderingPhysician) {
			Intent  orderingphysican=new Intent(getActivity(),OrderingPhysician.class);
			// The launch is marked with REPORT_SETTINGS under the REPORT_PHYSICIAN key.
			orderingphysican.putExtra(AtlasConstants.REPORT_PHYSICIAN, AtlasConstants.REPORT_SETTINGS);
			startActivity(orderingphysican);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle is matched by view id and persists only its own setting; a CompoundButton
		// with any other id is ignored.
		if(buttonView.getId()==R.id.exptoggleBtn){
			GlobalVariables.setExpand(getActivity(), isChecked);
		}else if(buttonView.getId()==R.id.toggleAbnormal){
			GlobalVariables.setDefaultAbnormal(getActivity(), isChecked);	
		}else if(buttonView.getId()==R.id.toggleUnread){
			GlobalVariables.setDefaultUnread(getActivity(), isChecked);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored physician is looked up by the current site's row id, so
		// GlobalVariables.currentSite must already be set when this screen resumes.
		PhysicianVO orderingPhysician=GlobalVariables.getOrderingPhyscian(getActivity(),GlobalVariables.currentSite.getSiteRowId());
		// A missing physician and one with an empty row id are both shown as all physicians;
		// getRowId must not return null here.
		if (orderingPhysician==null||orderingPhysician.getRowId().equalsIgnoreCase("")) 
			physician.setText(R.string.all_physicians);
		else
			physician.setText(orderingPhysician.getLine1());
		ParentActivityUtility.setHeaderTitle(physician);
	}
	
}
