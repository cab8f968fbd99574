/*
 * Opens a local PDF file in another app with an ACTION_VIEW intent when the fragment is first
 * created. After that it shows only a header whose left button returns to the previous screen. The
 * path comes from the "uri" argument and is turned into a file Uri. The back label comes from
 * ReportDetailsFragment.getBackTitle, so it matches the report screens' labels. If no app can show
 * a PDF, a dialog says so and the header still appears.
 */
package com.qualevel.medical.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.Utility;
import com.qualevel.medical.android.util.UtilityFont;

import java.io.File;
import java.util.Date;

/**
 * Hands the downloaded report PDF, named by "uri", to the device's PDF viewer, and stays behind it
 * with a back button labelled by "Report_Act".
 */
public class PatientReportPDFFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The bundle must carry "uri" as a file path. Report_Act may be absent, in which case
	 * getBackTitle gives the default title.
	 */
	public static PatientReportPDFFragment newInstance(Bundle bundle) {
		PatientReportPDFFragment f = new PatientReportPDFFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The viewer is opened once, not again when the fragment is recreated.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// new File with a null path throws, so a missing "uri" argument fails here before any
			// intent is sent.
			intent.setDataAndType(Uri.fromFile(new File(getArguments().getString("uri"))), "application/pdf");
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Utility.ShowDialog(getActivity(), getResources().getString(R.string.msg_title), getResources().getString(R.string.msg_no_pdf_viewer));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.report_pdf, container, false);
		TextView headerTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		headerTitle.setText(R.string.report_pdf_title);
		headerTitle.setTypeface(UtilityFont.getArialBold(getActivity()));

		Button btnHeaderLH = (Button) v.findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setBackgroundResource(R.drawable.back_btn_selector);
		btnHeaderLH.setText(ReportDetailsFragment.getBackTitle(getArguments().getString(AtlasConstants.REPORT_ACT)));
		btnHeaderLH.setOnClickListener(this);
		v.findViewById(R.id.btnHeaderRH).setBackgroundResource(R.drawable.blank);
		return v;
	}

	@Override
	public void onClick(View v) {
		// A tap counts only while the activity reports this fragment as its current one. Each
		// accepted tap also stamps GlobalVariables.idlStartTime with the current time before
		// acting.
		if (((BaseFragmentActivity) getActivity()).isCurrentFragment(this)) {
			GlobalVariables.idlStartTime = new Date().getTime();
			if (v.getId() == R.id.btnHeaderLH) {
				getActivity().onBackPressed();
			}
		}
	}
}
