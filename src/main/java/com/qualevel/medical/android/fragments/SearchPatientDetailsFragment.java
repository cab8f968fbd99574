package com.qualevel.medical.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
import com.qualevel.medical.android.bean.PatientDetailsVO;
import com.qualevel.medical.android.bean.PatientSearchVO;
import com.qualevel.medical.android.util.AsynchronousTask;
import com.qualevel.medical.android.util.AtlasWebServiceUtility;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.IAsyncTask;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.Utility;
import com.qualevel.medical.android.util.UtilityFont;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment class for patient details.
 * 
 */

public class SearchPatientDetailsFragment extends BaseFragment implements View.OnClickListener, IAsyncTask {

	/* instance variable for class Button. */
	Button btnPatientDetails;

	/* Button that calls the patient. */
	Button btnCall;

	/* Task id for get patient details. */
	private int TASK_GET_PATIENT_DETAILS = 1;

	/* instance variable for class Button. */
	private Button btnPatientSearch;

	/* instance variable for class TableLayout. */
	TableLayout tableLayout;

	/* instance variable for class TextView. */
	private TextView headerTitle;

	/* instance variable for class TextView. */
	private TextView label;

	/* instance variable for class TextView. */
	private TextView value;

	/* instance variable for class TextView. */
	protected TextView subHeaderTitle;

	/* instance variable for class JSONObject. */
	private JSONObject jsonObject;

	/* instance variable for class PatientSearchVO. */
	private PatientSearchVO currentSearchedPatient;

	/* Whether this fragment's task has set GlobalVariables.processing and must clear it. */
	private boolean holdsFlag;

	/**
	 * The patient travels in the argument bundle so that it survives the fragment being recreated.
	 * PatientSearchVO must therefore be Serializable.
	 */
	public static SearchPatientDetailsFragment newInstance(PatientSearchVO currentSearchPatient) {
		SearchPatientDetailsFragment f = new SearchPatientDetailsFragment();

		// Supply the selected patient as an argument.
		Bundle args = new Bundle();
		args.putSerializable("currentSearchedPatient", currentSearchPatient);
		f.setArguments(args);

		return f;
	}

	/* Layout holding the patient detail rows. */
	private LinearLayout list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_patient_details, container, false);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Without arguments currentSearchedPatient stays null, so the getPhone call below
			// needs the fragment to be made through newInstance.
			currentSearchedPatient = (PatientSearchVO) bundle.get("currentSearchedPatient");
		}
		headerTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);

		headerTitle.setText(R.string.patient_details_title);
		headerTitle.setTypeface(UtilityFont.getArialBold(getActivity()));

		btnPatientSearch = (Button) v.findViewById(R.id.btnPatientSearch);
		btnPatientSearch.setOnClickListener(this);
		btnPatientSearch.setText("Patient Search");

		btnCall = (Button) v.findViewById(R.id.btnCall);
		btnCall.setOnClickListener(this);
		// SearchFragment sets the phone to "" unless it has exactly 10 digits, and the call button
		// is hidden in that case.
		if (currentSearchedPatient.getPhone().equals("")) {
			btnCall.setVisibility(View.GONE);
		}

		btnPatientDetails = (Button) v.findViewById(R.id.btnPatientSearch);
		btnPatientDetails.setOnClickListener(this);
		list = (LinearLayout) v.findViewById(R.id.list);
		// The details are fetched again each time the view is created. Those of the patient shown
		// before are dropped first, so that no row or call shows them if this fetch fails or is
		// skipped.
		GlobalVariables.patientDetailsList = new ArrayList<PatientDetailsVO>();
		new AsynchronousTask(getActivity(), this, TASK_GET_PATIENT_DETAILS, true).execute();

		return v;
	}

	@Override
	public void onPreExecute(Integer TaskId) {
	}

	@Override
	public void doInBackground(Integer TaskId) throws Exception {
		// This uses the same global flag as SearchFragment; while it is set, no request is made
		// and the global list stays empty.
		if (!GlobalVariables.processing) {

			GlobalVariables.processing = true;
			holdsFlag = true;
			if (Utility.isNetworkAvailable(getActivity())) {
				noNetwork = false;

				// to call patient details service
				if (TASK_GET_PATIENT_DETAILS == TaskId) {
					JSONObject jsonResponse = AtlasWebServiceUtility.getPatientDetails(getActivity(), currentSearchedPatient.getPatientRowId(), GlobalVariables.user.getSessionID());
					if (jsonResponse != null) {
						// The shared global list is replaced only on a non-null response.
						// populateList, detail and onClick all read it.
						GlobalVariables.patientDetailsList = new ArrayList<PatientDetailsVO>();

						JSONArray jsonArray = jsonResponse.optJSONArray("PatientDetails");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonObject = jsonArray.optJSONObject(i);
								String elementCaption = jsonObject.optString("ElementCaption");
								String elementValue = jsonObject.optString("ElementValue");
								String elementOrder = jsonObject.optString("ElementOrder");

								if (jsonObject != null) {
									PatientDetailsVO vo = new PatientDetailsVO();

									vo.setElementCaption(elementCaption);
									vo.setElementValue(elementValue);
									// A non-numeric ElementOrder throws NumberFormatException and
									// ends the loop.
									vo.setId(Integer.parseInt(elementOrder));

									GlobalVariables.patientDetailsList.add(vo);
								}
							}
						}
					}
				}
			} else {
				noNetwork = true;
			}
		}
	}

	@Override
	public void onProgressUpdate(Integer TaskId) {
	}

	@Override
	public void onPostExecute(Integer TaskId) {
		// A task that found the flag set by another made no request, and leaves the flag to that
		// one.
		if (!holdsFlag) {
			return;
		}
		holdsFlag = false;
		GlobalVariables.processing = false;

		// The fragment may be detached when the task ends, so the dialog and rows need the
		// activity check.
		if (getActivity() != null) {
			if (noNetwork) {
				Utility.ShowDialog(getActivity(), getResources().getString(R.string.msg_title), getResources().getString(R.string.err_network_not_available));
			} else if (TaskId == TASK_GET_PATIENT_DETAILS) {
				populateList();
			}
		}
	}

	/*
	 * Add one row per patient detail to the list.
	 */
	private void populateList() {
		list.setVisibility(View.VISIBLE);
		// Old rows are removed first, so repeated loads don't duplicate them. Rows follow the
		// response order, not ElementOrder.
		list.removeAllViews();
		for (int i = 0; i < GlobalVariables.patientDetailsList.size(); i++) {
			list.addView(detail(i), i);
		}
	}

	@Override
	public void onClick(View v) {
		if (!((BaseFragmentActivity) getActivity()).isCurrentFragment(this)) {
			return;
		}
		GlobalVariables.idlStartTime = new Date().getTime();
		if (v.getId() == R.id.btnPatientSearch) {
			// The button goes back to the previous fragment instead of opening a new search.
			getActivity().onBackPressed();
		} else if (GlobalVariables.patientDetailsList.size() > 3) {
			// the phone number is expected as the fourth detail row; with fewer rows, as before
			// the details have loaded, the click does nothing
			String caption = GlobalVariables.patientDetailsList.get(3).getElementCaption();
			String phoneNum = GlobalVariables.patientDetailsList.get(3).getElementValue();
			// A call is placed only when row 3 has the caption "phone" in any letter case;
			// otherwise the click does nothing. ACTION_CALL dials directly and needs the
			// CALL_PHONE permission.
			if (caption.equalsIgnoreCase("phone")) {
				if (phoneNum != null && !phoneNum.equals("")) {
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
					startActivity(callIntent);
				} else {
					Utility.ShowDialog(getActivity(), getResources().getString(R.string.msg_title), "Phone number does not exist");
				}
			}

		}
	}

	@Override
	public void onException(Exception e, Integer TaskId) {
		holdsFlag = false;
		GlobalVariables.processing = false;
		// The failure is told as the activities tell theirs, unless an expired session has
		// already sent the user to the login screen.
		if (getActivity() != null && !GlobalVariables.isLoggedOut) {
			Utility.ShowDialog(getActivity(), getResources().getString(R.string.msg_title), Utility.getApropriateMessageForException(e, getActivity()));
		}
	}

	@Override
	public String getMsg(Integer TaskId) {
		if (TASK_GET_PATIENT_DETAILS == TaskId) {
			return getResources().getString(R.string.msg_loading);
		}
		return null;
	}

	private View detail(int position) {

		// When inflated without a parent, the layout_* attributes on the row's root are ignored.
		View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.patient_details_list_row, null);

		label = (TextView) view.findViewById(R.id.label);
		value = (TextView) view.findViewById(R.id.value);

		PatientDetailsVO bean = GlobalVariables.patientDetailsList.get(position);

		label.setText(bean.getElementCaption());
		ParentActivityUtility.setHeaderTitle(label);

		value.setText(bean.getElementValue());
		return view;
	}
}
