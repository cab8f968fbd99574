/*
 * Shows one report's patient header and then its detail rows, which arrive from a web call.
 * onCreateView reads the ReportVO from the arguments, fills the header and patient fields, and
 * starts an AsynchronousTask. doInBackground calls the service with the report's row id and the
 * user's session id. onPostExecute turns each returned element into a caption and value row. The
 * two phases share currentReport, reportDetails and the inherited noNetwork flag, which
 * doInBackground sets and onPostExecute reads.
 */
package com.qualevel.medical.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
import com.qualevel.medical.android.bean.ReportVO;
import com.qualevel.medical.android.util.AsynchronousTask;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.AtlasWebServiceUtility;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.IAsyncTask;
import com.qualevel.medical.android.util.Utility;
import com.qualevel.medical.android.util.UtilityFont;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The details of one report, one caption and value row for each element GetReportDetail returns,
 * under the patient line. "Report_Act" names the screen it was opened from, which labels the back
 * button.
 */
public class ReportDetailsFragment extends BaseFragment implements View.OnClickListener, IAsyncTask {

	/**
	 * The only task id this fragment starts; the IAsyncTask callbacks receive it but never branch
	 * on it.
	 */
	private static final int TASK_GET_REPORT_DETAILS = 1;

	private ReportVO currentReport;

	/* Elements of the last reply, each with ElementCaption and ElementValue. */
	private JSONArray reportDetails;

	/* Layout holding the detail rows. */
	private LinearLayout list;

	/**
	 * The caller's bundle carries "Report_Act" and becomes the arguments, with the report added.
	 */
	public static ReportDetailsFragment newInstance(Bundle bundle, ReportVO report) {
		// The caller's own bundle gains the "currentReport" entry, and that same bundle becomes
		// the arguments.
		ReportDetailsFragment f = new ReportDetailsFragment();
		bundle.putSerializable("currentReport", report);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * The title of the screen named by "Report_Act": the test, the result or, by default, the
	 * test results screen.
	 */
	static int getBackTitle(String reportAct) {
		// The constant comes first in each equals, so a null reportAct is handled. With no
		// Report_Act both tests fail and tests_results_title is returned.
		if (AtlasConstants.REPORT_TEST_DETAILS.equals(reportAct)) {
			return R.string.tests_title;
		} else if (AtlasConstants.REPORT_RESULT_DETAILS.equals(reportAct)) {
			return R.string.results_title;
		}
		return R.string.tests_results_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.report_details, container, false);
		Bundle bundle = getArguments();
		// doInBackground later reads currentReport for its row id, so it must be set before the
		// task is started below.
		currentReport = (ReportVO) bundle.getSerializable("currentReport");

		TextView headerTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		headerTitle.setText(R.string.report_details_title);
		headerTitle.setTypeface(UtilityFont.getArialBold(getActivity()));
		((TextView) v.findViewById(R.id.tvSubHeaderTitle)).setText(currentReport.getReportPatientName());

		Button btnHeaderLH = (Button) v.findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setBackgroundResource(R.drawable.back_btn_selector);
		btnHeaderLH.setText(getBackTitle(bundle.getString(AtlasConstants.REPORT_ACT)));
		btnHeaderLH.setOnClickListener(this);
		v.findViewById(R.id.btnHeaderRH).setBackgroundResource(R.drawable.blank);

		((TextView) v.findViewById(R.id.tvID)).setText(Html.fromHtml("<b>ID: </b>" + currentReport.getReportPatientID()));
		((TextView) v.findViewById(R.id.tvGender)).setText(currentReport.getReportPatientGender());
		((TextView) v.findViewById(R.id.tvDate)).setText(currentReport.getReportPatientDOB());
		// If the stored date of birth cannot be parsed, age stays "" and the age field is left
		// blank.
		String age = "";
		try {
			age = Utility.calculateAge(currentReport.getReportPatientDOB());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		((TextView) v.findViewById(R.id.tvAge)).setText(age);

		list = (LinearLayout) v.findViewById(R.id.list);
		// Started only after list is assigned, because onPostExecute adds its rows to list. Each
		// new view creation starts a fresh load.
		new AsynchronousTask(getActivity(), this, TASK_GET_REPORT_DETAILS, true).execute();
		return v;
	}

	@Override
	public void onClick(View v) {
		if (((BaseFragmentActivity) getActivity()).isCurrentFragment(this)) {
			GlobalVariables.idlStartTime = new Date().getTime();
			if (v.getId() == R.id.btnHeaderLH) {
				getActivity().onBackPressed();
			}
		}
	}

	@Override
	public void onPreExecute(Integer taskId) {
	}

	@Override
	public void doInBackground(Integer taskId) throws Exception {
		// Only records the outcome in fields for onPostExecute. With no network, noNetwork is set
		// and no request is sent.
		if (Utility.isNetworkAvailable(getActivity())) {
			noNetwork = false;
			JSONObject jsonResponse = AtlasWebServiceUtility.getReportDetails(getActivity(), currentReport.getReportRowId(), GlobalVariables.user.getSessionID());
			// optJSONArray gives null when ReportDetails is missing or is not an array;
			// onPostExecute then leaves the rows as they were.
			reportDetails = jsonResponse.optJSONArray("ReportDetails");
		} else {
			noNetwork = true;
		}
	}

	@Override
	public void onProgressUpdate(Integer taskId) {
	}

	@Override
	public void onPostExecute(Integer taskId) {
		// The fragment may be detached by the time the task ends. With no activity there is no
		// context for a dialog or an inflater, so nothing is done.
		if (getActivity() == null) {
			return;
		}
		if (noNetwork) {
			Utility.ShowDialog(getActivity(), getResources().getString(R.string.msg_title), getResources().getString(R.string.err_network_not_available));
		} else if (reportDetails != null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Cleared first, so a repeated load replaces the rows instead of adding to them. An
			// empty array leaves the list empty.
			list.removeAllViews();
			for (int i = 0; i < reportDetails.length(); i++) {
				JSONObject element = reportDetails.optJSONObject(i);
				// Each row is inflated without a parent and then added to list. optString gives ""
				// for a missing caption or value.
				View row = inflater.inflate(R.layout.patient_details_list_row, null);
				((TextView) row.findViewById(R.id.label)).setText(element.optString("ElementCaption"));
				((TextView) row.findViewById(R.id.value)).setText(element.optString("ElementValue"));
				list.addView(row);
			}
		}
	}

	@Override
	public void onException(Exception e, Integer taskId) {
	}

	@Override
	public String getMsg(Integer taskId) {
		return getResources().getString(R.string.msg_loading);
	}
}
