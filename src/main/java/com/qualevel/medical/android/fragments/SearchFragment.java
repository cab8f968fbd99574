package com.qualevel.medical.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
import com.qualevel.medical.android.adapter.PatientSearchAdapter;
import com.qualevel.medical.android.bean.PatientSearchVO;
import com.qualevel.medical.android.util.AsynchronousTask;
import com.qualevel.medical.android.util.AtlasWebServiceUtility;
import com.qualevel.medical.android.util.FragmentResetter;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.IAsyncTask;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.Utility;
import com.qualevel.medical.android.util.UtilityFont;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment represents for Patient Search window.
 * 
 */
public class SearchFragment extends BaseFragment implements IAsyncTask, TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener, FragmentResetter {

	/* Open detail page request code. */
	public static final int REQUEST_DETAIL = 100;

	/* Make a call request code. */
	public static final int REQUEST_CALL = 1000;

	/* Cancel button beside the search field. */
	Button btnCancel;

	/* Button that clears the search field. */
	ImageButton btnClose;

	/* Button that starts the search. */
	ImageButton btnSearch;

	/* Instance of class PatientSearchAdapter for search patient. */
	PatientSearchAdapter adapter;

	/* Task id for patient search. */
	private int TASK_SEARCH_PATIENT = 0;

	/* instance variable for class TextView. */
	protected TextView headerTitle;

	/* instance variable for class TextView. */
	protected TextView subHeaderTitle;

	/* Header title layout. */
	View headerLayout;

	/* Right header button. */
	private Button btnHeaderRH;

	/* Left header button. */
	private Button btnHeaderLH;

	/* instance variable for class EditText. */
	private EditText searchPatient;

	/* Patients found by the search. */
	private List<PatientSearchVO> searchedPatientList;

	/* instance variable for class ListView. */
	ListView list;

	/* instance variable for class ProgressBar. */
	ProgressBar progressBar;

	/* Text shown when no patient is found. */
	TextView displayTxt;

	/* Bookmark of the next result page; empty when there are no more pages. */
	private String bookmark;

	/* Patients found by the running search; prepareList adds them to the list on the UI thread. */
	private List<PatientSearchVO> found = new ArrayList<PatientSearchVO>();

	/* Whether a task of this fragment has set GlobalVariables.processing and must clear it. */
	private boolean holdsFlag;

	/*
	 * To get all fragment's views from defined xml and assigned respective
	 * Listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up once here, and the listeners below assume the fields they touch are
		// already set.
		View v = inflater.inflate(R.layout.search_patient_list, container, false);
		headerTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) v.findViewById(R.id.tvSubHeaderTitle);
		// set title message in header
		headerTitle.setText(R.string.patient_search_title);
		headerTitle.setTypeface(UtilityFont.getArialBold(getActivity()));

		btnHeaderLH = (Button) v.findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setBackgroundResource(R.drawable.blank);
		btnHeaderLH.setOnClickListener(null);

		btnHeaderRH = (Button) v.findViewById(R.id.btnHeaderRH);
		btnHeaderRH.setBackgroundResource(R.drawable.blank);
		btnHeaderRH.setOnClickListener(null);

		// to get the reference of title layout
		headerLayout = v.findViewById(R.id.title);

		searchPatient = (EditText) v.findViewById(R.id.searchPatient);
		searchPatient.setOnEditorActionListener(this);

		btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		btnClose = (ImageButton) v.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);

		btnSearch = (ImageButton) v.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		displayTxt = (TextView) v.findViewById(R.id.displayTxt);

		// The adapter is built on this same list, so it is filled and cleared in place and never
		// replaced; every change needs notifyDataSetChanged before the ListView shows it.
		searchedPatientList = new ArrayList<PatientSearchVO>();
		list = (ListView) v.findViewById(R.id.list);
		list.setOnItemClickListener(this);

		// To add a listener for key pressed
		searchPatient.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The button is hidden before every edit and shown again afterwards only if text
				// remains, so the close button is visible only while the field is non-empty.
				btnClose.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnClose.setVisibility(View.VISIBLE);

				}
			}
		});

		searchPatient.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent motionEvent) {
				// Consume the touch when this fragment is not the current one
				if (!((BaseFragmentActivity) getActivity()).isCurrentFragment(SearchFragment.this)) {
					return true;
				}

				searchPatient.setCursorVisible(true);
				progressBar.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);

				// To display cancel button
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(4, 5, 4, 0);
				// LEFT_OF makes the field end where the now visible cancel button starts; the last
				// branch of onClick removes this rule to restore the full width.
				params.addRule(RelativeLayout.LEFT_OF, R.id.btnCancel);
				searchPatient.setLayoutParams(params);

				// To display left side of close X button
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params2.setMargins(0, 5, 12, 0);
				// The close button moves next to the cancel button so it stays inside the
				// shortened field.
				params2.addRule(RelativeLayout.LEFT_OF, R.id.btnCancel);
				params2.addRule(RelativeLayout.CENTER_VERTICAL);

				btnClose.setLayoutParams(params2);
				btnCancel.setClickable(true);

				// Returning false lets the EditText still handle the touch, taking focus and
				// placing the cursor.
				return false;
			}
		});

		searchPatient.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// to handle backspace key press
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					// clear the patient list
					searchedPatientList.clear();
					// Any backspace drops all results, even when text remains. Returning false
					// still lets the field delete the character.
					adapter.notifyDataSetChanged();
					displayTxt.setVisibility(View.GONE);
				}
				return false;
			}

		});

		// to set the adapter to list
		adapter = new PatientSearchAdapter(getActivity(), this, R.layout.search_patient_list_row, searchedPatientList);
		list.setAdapter(adapter);
		list.setDivider(null);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when a query is already present, so an empty field can be
		// typed into at once.
		if (!searchPatient.getText().toString().trim().equals("")) {
			inputMgr.hideSoftInputFromWindow(searchPatient.getWindowToken(), 0);
		}

		ParentActivityUtility.showUnreadCount(getActivity());
	}

	@Override
	public void onPreExecute(Integer TaskId) {
	}

	@Override
	public void doInBackground(Integer TaskId) throws Exception {
		// This is a global flag shared with other tasks. While it is set, this task does nothing
		// and the list keeps its contents. onPostExecute and onException of the task that set it
		// clear it.
		if (!GlobalVariables.processing) {
			GlobalVariables.processing = true;
			holdsFlag = true;
			if (Utility.isNetworkAvailable(getActivity())) {
				noNetwork = false;
				// Each run starts from the first page, with none found yet.
				bookmark = "";
				found.clear();
				// search patients, page by page while a bookmark is returned
				if (TASK_SEARCH_PATIENT == TaskId) {
					JSONObject jsonResponse;
					// Pages are requested until the server returns an empty bookmark or no reply.
					// Patients from all pages are collected in found, which prepareList adds to
					// the list the adapter shows.
					do {
						jsonResponse = AtlasWebServiceUtility.getSearchPatient(getActivity(), searchPatient.getText().toString(), bookmark, GlobalVariables.user.getSessionID());

						if (jsonResponse != null) {
							JSONArray arrayList = jsonResponse.optJSONArray("PatientList");
							JSONObject bookmarkJson = jsonResponse.optJSONObject("BookmarkInfo");
							// Every non-null response must carry BookmarkInfo, because
							// optJSONObject returns null when it is absent.
							bookmark = bookmarkJson.optString("Bookmark");

							if (arrayList != null && arrayList.length() > 0) {
								for (int i = 0; i < arrayList.length(); i++) {
									JSONObject arrayObj = arrayList.optJSONObject(i);

									if (arrayObj != null) {
										PatientSearchVO bean = new PatientSearchVO();
										bean.setId(arrayObj.optString("ID"));
										bean.setGender(arrayObj.optString("Gender"));
										bean.setDateOfBirth(arrayObj.optString("DateOfBirth"));
										bean.setName(arrayObj.optString("FullName"));
										bean.setPatientRowId(arrayObj.optString("PatientRowId"));

										// keep only 10 digit phone numbers
										String phone = arrayObj.optString("HomePhone", "");
										if (!(phone == null || "".equals(phone))) {
											// All non-digits are stripped, and only exactly 10
											// digits are kept. For example, "(123) 456-7890"
											// becomes "1234567890", while "+1 123 456 7890" gives
											// 11 digits and becomes "".
											// SearchPatientDetailsFragment hides its call button
											// for "".
											phone = phone.replaceAll("\\D+", "");
											if (phone.length() != 10) {
												phone = "";
											}
										}
										bean.setPhone(phone);
										bean.setHasReports(arrayObj.optString("HasReports"));

										found.add(bean);
									}
								}
							}
						}
					} while (jsonResponse != null && !bookmark.equalsIgnoreCase(""));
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
		// A task that found the flag set by another did nothing, and leaves the flag to that one.
		if (!holdsFlag) {
			return;
		}
		// The flag is cleared first so that a later search can run whatever the outcome of this
		// one.
		holdsFlag = false;
		GlobalVariables.processing = false;

		if (noNetwork) {
			Utility.ShowDialog(getActivity(), getResources().getString(R.string.msg_title), getResources().getString(R.string.err_network_not_available));
		} else if (getActivity() != null) {
			if (TaskId == TASK_SEARCH_PATIENT) {
				prepareList();
				InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is closed after the results arrive.
				inputMgr.hideSoftInputFromWindow(searchPatient.getWindowToken(), 0);
			}
		}
	}

	/*
	 * Refresh the search result list and the "no result" text.
	 */
	private void prepareList() {
		searchedPatientList.addAll(found);
		adapter.notifyDataSetChanged();

		// With no results the "no patient" text appears. With results, cancel stops being
		// clickable until btnClose clears the list.
		if (adapter.getCount() == 0) {
			displayTxt.setVisibility(View.VISIBLE);
		} else {
			// To make cancel button not clickable
			btnCancel.setClickable(false);
			displayTxt.setVisibility(View.GONE);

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
		if (TASK_SEARCH_PATIENT == TaskId) {
			return getResources().getString(R.string.msg_loading);
		}
		return null;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// A blank or whitespace-only query starts no search. The list is cleared before the task
		// runs so that pages are not added to old results.
		if (!searchPatient.getText().toString().trim().equals("")) {
			btnClose.setEnabled(true);
			bookmark = "";
			searchedPatientList.clear();
			adapter.notifyDataSetChanged();
			Utility.closeSoftKeyboard(v);
			getActivity().findViewById(R.id.APP_MENU_VIEW).setVisibility(View.VISIBLE);
			new AsynchronousTask(getActivity(), this, TASK_SEARCH_PATIENT, true).execute();
		}
		// Returning true consumes the editor action even when no search starts.
		return true;
	}

	@Override
	public void onClick(View v) {

		// Clicks are ignored while another fragment is on top.
		if (!((BaseFragmentActivity) getActivity()).isCurrentFragment(this)) {
			return;
		}
		GlobalVariables.idlStartTime = new Date().getTime();
		if (v.getId() == R.id.btnClose) {
			searchPatient.getText().clear();
			searchedPatientList.clear();
			adapter.notifyDataSetChanged();
			btnCancel.setClickable(true);
			btnClose.setVisibility(View.INVISIBLE);

		} else if (v.getId() == R.id.btnSearch) {
			// Like the search key: the old results are cleared first and a blank text starts no
			// search.
			refreshData(true);

			InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(searchPatient.getWindowToken(), 0);
			getActivity().findViewById(R.id.APP_MENU_VIEW).setVisibility(View.VISIBLE);

		} else if (v.getId() == R.id.llSearchPatientText) {
			InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(searchPatient.getWindowToken(), 0);

			// Result rows reach this listener through the adapter, and each row carries its
			// PatientSearchVO as the tag.
			PatientSearchVO vo = (PatientSearchVO) v.getTag();

			if (vo != null) {
				((BaseFragmentActivity) getActivity()).loadFragment(SearchPatientDetailsFragment.newInstance(vo), true);
			}
		} else {
			// This branch handles btnCancel and any other view. Without LEFT_OF the field spans
			// the full width again, and the close button returns to the right edge.
			btnCancel.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);

			// To hide cancel button
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(4, 5, 4, 0);
			searchPatient.setLayoutParams(params);
			searchPatient.setCursorVisible(false);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params2.setMargins(0, 5, 12, 0);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);

			btnClose.setLayoutParams(params2);

			// dismiss keypad
			InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(searchPatient.getWindowToken(), 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void refreshData(boolean showLoader) {
		btnClose.setEnabled(true);
		// The list and bookmark are reset before searching, and the ListView is told at once,
		// with or without the loader.
		bookmark = "";
		searchedPatientList.clear();
		adapter.notifyDataSetChanged();
		getActivity().findViewById(R.id.APP_MENU_VIEW).setVisibility(View.VISIBLE);

		if (!searchPatient.getText().toString().trim().equals("")) {
			// Nothing is reloaded for a blank query, so the list stays empty.
			new AsynchronousTask(getActivity(), this, TASK_SEARCH_PATIENT, showLoader).execute();
		}
	}

}
