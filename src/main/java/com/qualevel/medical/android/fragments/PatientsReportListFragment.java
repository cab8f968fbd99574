/*
 * Shows the reports of one searched patient in a paged list, and opens a report after marking it
 * read on the server. Taps and list callbacks start AsynchronousTask jobs with one of three task
 * ids; doInBackground calls the web service and onPostExecute applies the result on the UI thread.
 * Pages pass through the fields bookmark, isLoadMore and loadedReports: getReports fills
 * loadedReports and the bookmark, then prepareList merges them into reportList behind mAdapter.
 * While another task holds the app-wide GlobalVariables.processing flag, this fragment's tasks do
 * no work; filters, user, site and unread count also come from GlobalVariables.
 */
package com.qualevel.medical.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.activities.ReportFilteringActivity;
import com.qualevel.medical.android.adapter.ReportListAdapter;
import com.qualevel.medical.android.bean.PatientSearchVO;
import com.qualevel.medical.android.bean.ReportVO;
import com.qualevel.medical.android.util.AsynchronousTask;
import com.qualevel.medical.android.util.AtlasWebServiceUtility;
import com.qualevel.medical.android.util.FragmentNotifier;
import com.qualevel.medical.android.util.FragmentResetter;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.IAsyncTask;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.Utility;
import com.qualevel.medical.android.util.UtilityFont;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Fragment class that contains the report list of a searched patient.
 */
public class PatientsReportListFragment extends BaseFragment implements
		IAsyncTask, OnClickListener, FragmentNotifier, FragmentResetter {

	/**
	 * Read from the fragment arguments in onCreateView; getReports uses its row id, so a load
	 * needs it to be non-null.
	 */
	private PatientSearchVO currentSearchedPatient;
	
	private ReportListAdapter mAdapter;
	private ArrayList<ReportVO> reportList;

	protected TextView headerTitle,subHeaderTitle;
	private Button btnHeaderLH = null;
	private Button btnHeaderRH = null;
	private TextView btnSubHeaderLH = null;
	private Button btnSubHeaderRH = null;
	private TextView tvPatientNameTitle;
	
	/**
	 * Task ids passed to AsynchronousTask and handed back to doInBackground, onPostExecute and
	 * onException to pick the branch; they must stay distinct.
	 */
	private int TASK_GET_REPORTS = 1;
	private int TASK_LOAD_MORE_REPORTS = 2;
	private int TASK_SET_REPORT_READ = 3;
	/* Whether a task of this fragment has set GlobalVariables.processing and must clear it. */
	private boolean holdsFlag;
	/**
	 * An empty bookmark asks the service for the first page. prepareList sets isLoadMore to true
	 * whenever a non-empty bookmark came back, so the next page is appended instead of replacing
	 * the list.
	 */
	private String bookmark = "";
	private Boolean isLoadMore = false;
	/**
	 * The rows of the last page getReports read, which prepareList moves into reportList on the UI
	 * thread; null when there is none to move.
	 */
	private ArrayList<ReportVO> loadedReports;

	/**
	 * Set on the UI thread before a TASK_SET_REPORT_READ task starts; setReportRead sends its row
	 * id and onPostExecute marks it read and opens it.
	 */
	private ReportVO currentReport;

	private ListView mListView = null;
	/**
	 * The patient travels as a Serializable argument under the key that onCreateView reads back.
	 */
	public static PatientsReportListFragment newInstance(PatientSearchVO currentSearchPatient) {
		PatientsReportListFragment f = new PatientsReportListFragment();

		Bundle args = new Bundle();
		args.putSerializable("currentSearchedPatient", currentSearchPatient);
		f.setArguments(args);

		return f;
	}

	private TextView txtId = null;
	private TextView txtGender = null;
	private TextView txtDate = null;
	private TextView txtAge = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.patient_report_list,
				container, false);

		Bundle bundle = getArguments();
		// Without arguments the patient stays null, the header fields keep their layout text, and
		// a later load would fail in getReports.
		if (bundle != null) {
			currentSearchedPatient = (PatientSearchVO) bundle
					.get("currentSearchedPatient");
			
		}

		headerTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) v.findViewById(R.id.tvSubHeaderTitle);
		headerTitle.setText(R.string.hdr_Patient_Reports);
		headerTitle.setTypeface(UtilityFont.getArialBold(getActivity()));
		subHeaderTitle.setTypeface(UtilityFont.getArialBold(getActivity()));
		

		btnHeaderLH = (Button) v.findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setBackgroundResource(R.drawable.back_btn_selector);
		btnHeaderLH.setText(R.string.patient_search_title);
		btnHeaderLH.setOnClickListener(this);

		btnHeaderRH = (Button) v.findViewById(R.id.btnHeaderRH);
		btnHeaderRH.setText(getResources().getString(R.string.log_out));
		btnHeaderRH.setOnClickListener(this);
		btnHeaderRH.setVisibility(View.GONE);
		

		btnSubHeaderLH = (TextView) v.findViewById(R.id.btnSubHeaderLH);
		btnSubHeaderLH.setBackgroundResource(R.drawable.btn_refresh_selector);
		btnSubHeaderLH.setOnClickListener(this);
		// The refresh control starts invisible but keeps its listener; the logout button above is
		// hidden entirely.
		btnSubHeaderLH.setVisibility(View.INVISIBLE);

		btnSubHeaderRH = (Button) v.findViewById(R.id.btnSubHeaderRH);
		btnSubHeaderRH.setText(getResources().getString(R.string.filter));
		btnSubHeaderRH.setOnClickListener(this);

		// The adapter is built over this same list object, so prepareList and refreshData change
		// reportList in place instead of replacing it.
		reportList = new ArrayList<ReportVO>();
		mAdapter = new ReportListAdapter(getActivity(), this,
				R.layout.report_list_row, reportList);
		
		
		mListView = (ListView) v.findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);

		v.findViewById(R.id.no_reports).setVisibility(View.GONE);
		tvPatientNameTitle = (TextView) v.findViewById(R.id.tvPatientNameTitle);
		
		txtId = (TextView) v.findViewById(R.id.tvID);
		txtGender = (TextView) v.findViewById(R.id.tvGender);
		txtDate = (TextView) v.findViewById(R.id.tvDate);
		txtAge = (TextView) v.findViewById(R.id.tvAge);
		
		if (currentSearchedPatient != null) {
			String html = "<b>ID: </b>";
			tvPatientNameTitle.setText(currentSearchedPatient.getName());
			txtId.setText(Html.fromHtml(html + currentSearchedPatient.getId()));
			txtGender.setText(currentSearchedPatient.getGender());
			txtDate.setText(currentSearchedPatient.getDateOfBirth());
			String age = "";
			// An unparsable birth date leaves the age field empty rather than stopping the view
			// from being built.
			try {
				age = Utility.calculateAge(currentSearchedPatient.getDateOfBirth());
			} catch (ParseException e) {

				e.printStackTrace();
			}
			txtAge.setText(age);
		}
		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page loads only when a site and user are known; otherwise the list stays empty
		// until refreshData runs.
		if(GlobalVariables.currentSite!=null && GlobalVariables.user!=null){
			setSubHeaderTitle();
			new AsynchronousTask(getActivity(), this,
					TASK_GET_REPORTS,true).execute();
		}
	}

	@Override
	public void onResume() {
		// super.onResume also shows the unread count and checks the session; the adapter is
		// refreshed so rows changed elsewhere redraw.
		super.onResume();
		ParentActivityUtility.showUnreadCount(getActivity());
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Redraws when the page becomes visible, since read states may have changed while another
		// page was shown.
		if(isVisibleToUser) {
			if (mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setSubHeaderTitle() {
		// The four combinations of the two stored filters each pick their own title; both set
		// gives the abnormal-and-unread title.
		if (GlobalVariables.getFilterAbnormal(getActivity())
				&& GlobalVariables.getFilterUnread(getActivity())) {
			subHeaderTitle.setText(R.string.hdr_AbnormalUnreadReport);
		} else if (GlobalVariables.getFilterAbnormal(getActivity())) {
			subHeaderTitle.setText(R.string.hdr_AbnormalReport);
		} else if (GlobalVariables.getFilterUnread(getActivity())) {
			subHeaderTitle.setText(R.string.hdr_UnreadReport);
		} else {
			subHeaderTitle.setText(R.string.hdr_Report);
		}
	}

	public void onClick(View v) {
		// Clicks are ignored unless this fragment is the one the activity currently shows, and
		// each accepted click resets the idle timer.
		if (((BaseFragmentActivity) getActivity()).isCurrentFragment(this)) {
			GlobalVariables.idlStartTime = new Date().getTime();
			if (v.getId() == R.id.btnHeaderLH) {
				getActivity().onBackPressed();
			} else if (v.getId() == R.id.btnHeaderRH) {
				ShowDialogLogout(getActivity(), getResources().getString(R.string.log_out),
						getResources().getString(R.string.log_out_confirm));
			} else if (v.getId() == R.id.btnSubHeaderLH) {
				// Clearing the bookmark and isLoadMore makes the next getReports fetch the first
				// page and prepareList replace the list instead of appending.
				isLoadMore = false;
				bookmark = "";
				// The transparent overlay covers the screen during the reload; onPostExecute hides
				// it again.
				getView().findViewById(R.id.img_transparent).setVisibility(View.VISIBLE);
				new AsynchronousTask(this, TASK_GET_REPORTS,true).execute();
			} else if (v.getId() == R.id.btnSubHeaderRH) {
				Intent intent = new Intent(getActivity(),
						ReportFilteringActivity.class);
				startActivityForResult(intent, BaseFragmentActivity.REQUEST_FILTER);
			} else if (v.getId() == R.id.rlReportRow) {
				// The row view's tag holds its list position, set by the adapter.
				int position = (Integer) v.getTag();
				ReportVO vo = reportList.get(position);
				if (vo != null) {
					currentReport = vo;
					if (currentReport != null) {
						// Opening a report is two steps: this task marks it read, then
						// onPostExecute loads the detail fragment.
						new AsynchronousTask(getActivity(), this,
								TASK_SET_REPORT_READ).execute();
					}
				}
			} else if (v.getId() == R.id.btnLoadMore) {
				// Load-more keeps the stored bookmark, and isLoadMore is already true from
				// prepareList, so the next page is appended.
				new AsynchronousTask(getActivity(), this,
						TASK_LOAD_MORE_REPORTS,true).execute();
			}
		}

	}

	public void onPreExecute(Integer taskId) {
		getView().findViewById(R.id.no_reports).setVisibility(View.GONE);
	}

	public void doInBackground(Integer taskId) throws Exception {
		// GlobalVariables.processing is shared across screens. While it is set, this task does no
		// work and leaves the flag to its holder. The task that set it clears it in onPostExecute
		// or onException.
		if (!GlobalVariables.processing) {
			GlobalVariables.processing = true;
			holdsFlag = true;
			if (Utility.isNetworkAvailable(getActivity())) {
				noNetwork = false;
				// Both load tasks run the same getReports; only the bookmark and isLoadMore state
				// set beforehand tell a first page from a further one.
				if (taskId == TASK_GET_REPORTS)
					getReports();
				else if (taskId == TASK_LOAD_MORE_REPORTS)
					getReports();
				else if (taskId == TASK_SET_REPORT_READ) {
					setReportRead();
				}
			} else {
				// noNetwork is read in onPostExecute to show the network dialog instead of
				// updating the list.
				noNetwork = true;
			}
		}
	}

	/**
	 * Errors are only printed, so onPostExecute still marks the report read locally and opens it
	 * even if the server call failed.
	 */
	private void setReportRead() {
		try {
			JSONObject jsonResponse = AtlasWebServiceUtility.setReportRead(
					getActivity(), currentReport.getReportRowId(), GlobalVariables.user.getSessionID());
			if (jsonResponse != null) {
				GlobalVariables.setUnreadCount(getActivity(),
						jsonResponse.optString("UnreadCount"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the background thread and leaves the rows it read in loadedReports; prepareList
	 * puts them into reportList on the UI thread. Filters come from stored preferences. The
	 * physician in use for filtering wins over the default one, and with neither set an empty id
	 * is sent.
	 */
	private void getReports() throws Exception {

		Boolean isAbnormal = false;
		if (GlobalVariables.getFilterAbnormal(getActivity())) {
			isAbnormal = true;
		}
		Boolean isUnread = false;
		if (GlobalVariables.getFilterUnread(getActivity())) {
			isUnread = true;
		}
		String physicianRowID = "";
		if (GlobalVariables.currentFilteringPhysician != null) {
			physicianRowID = GlobalVariables.currentFilteringPhysician.getRowId();
		} else if (GlobalVariables.currentDefaultPhysican != null) {
			physicianRowID = GlobalVariables.currentDefaultPhysican.getRowId();
		}
		JSONObject jsonResponse = AtlasWebServiceUtility.getReports(
				getActivity(), bookmark, "",
				currentSearchedPatient.getPatientRowId(), physicianRowID, isAbnormal,
				"True", isUnread,  GlobalVariables.user.getSessionID());
		// A null response leaves loadedReports null, so prepareList keeps the current rows.
		if (jsonResponse != null) {
			GlobalVariables.setUnreadCount(getActivity(),
					jsonResponse.optString("UnreadCount"));
			// The bookmark changes only when the response has a BookmarkInfo object; prepareList
			// uses an empty bookmark to mean there is no further page.
			if (jsonResponse.optJSONObject("BookmarkInfo") != null) {
				bookmark = jsonResponse.optJSONObject("BookmarkInfo").optString(
						"Bookmark");
			}
			JSONArray jsonReports = jsonResponse.optJSONArray("ReportList");
			// prepareList lets these rows replace the list on a first load or refresh, and appends
			// them on a load-more. A null response leaves the list unchanged.
			ArrayList<ReportVO> reports = new ArrayList<ReportVO>();
			if (jsonReports != null && jsonReports.length() > 0) {
				for (int i = 0; i < jsonReports.length(); i++) {
					JSONObject jsonReport = jsonReports.optJSONObject(i);
					// Array entries that aren't JSON objects are skipped, so the page can hold
					// fewer rows than the array length.
					if (jsonReport != null) {
						ReportVO bean = getJsonReportVO(jsonReport);
						reports.add(bean);
					}
				}
			}
			loadedReports = reports;
		}
	}

	/**
	 * Maps one report object to a ReportVO; org.json opt getters give an empty string or false for
	 * a missing key instead of throwing.
	 */
	private ReportVO getJsonReportVO(JSONObject jsonReport) {
		ReportVO bean = new ReportVO();
		bean.setReportRowId(jsonReport.optString("ReportRowId"));
		bean.setReportPatientID(jsonReport.optString("ReportPatientID"));
		bean.setReportPatientRowId(jsonReport.optString("ReportPatientRowId"));
		bean.setReportPatientName(jsonReport.optString("ReportPatientName"));
		bean.setReportPatientDOB(jsonReport.optString("ReportPatientDOB"));
		bean.setReportPatientGender(jsonReport.optString("ReportPatientGender"));
		bean.setReceivedDateTime(jsonReport.optString("ReceivedDateTime"));
		bean.setAbnormal(jsonReport.optString("Abnormal"));
		bean.setHasNotes(jsonReport.optBoolean("HasNotes"));
		bean.setStatus(jsonReport.optString("Status"));
		bean.setUnreadByMe(jsonReport.optBoolean("UnreadByMe"));
		bean.setResultedDateTime(jsonReport.optString("ResultedDateTime"));
		bean.setCollectedDateTime(jsonReport.optString("CollectedDateTime"));
		bean.setNotes(jsonReport.optString("Notes"));
		bean.setJpg(jsonReport.optString("Jpg"));
		bean.setToken(jsonReport.optString("Token"));
		JSONObject jsonOrder = jsonReport.optJSONObject("Order");
		// Order and Lab are nested objects; when either is absent its fields keep the ReportVO
		// defaults.
		if (jsonOrder != null) {
			bean.setOrderRowId(jsonOrder.optString("OrderRowId"));
			bean.setOrderNumber(jsonOrder.optString("Number"));
			bean.setEOSOrderNumber(jsonOrder.optString("EOSOrderNumber"));
			bean.setAccession(jsonOrder.optString("Accession"));
			bean.setCreatedDateTime(jsonOrder.optString("CreatedDateTime"));

		}
		JSONObject jsonLab = jsonReport.optJSONObject("Lab");
		if (jsonLab != null) {
			bean.setLabID(jsonLab.optString("ID"));
			bean.setLabNumber(jsonLab.optString("Number"));
			bean.setLabName(jsonLab.optString("Name"));
			bean.setLabNPI(jsonLab.optString("NPI"));
		}
		return bean;
	}

	public void onProgressUpdate(Integer taskId) {
	}

	public void onPostExecute(Integer taskId) {
		// A task that found the flag set by another did nothing, and leaves the flag to that one.
		if (!holdsFlag) {
			return;
		}
		holdsFlag = false;
		GlobalVariables.processing = false;
		// A fragment that is no longer attached has no activity, so both branches skip all UI work
		// in that case.
		if (noNetwork && getActivity() != null) {
			Utility.ShowDialog(getActivity(),
					getResources().getString(R.string.msg_title), getResources()
							.getString(R.string.err_network_not_available));
			getView().findViewById(R.id.img_transparent).setVisibility(View.GONE);
			return;
		}else if (getActivity() != null) {
			ParentActivityUtility.showUnreadCount(getActivity());
			if (taskId == TASK_GET_REPORTS) {
				prepareList();
			} else if (taskId == TASK_LOAD_MORE_REPORTS) {
				prepareList();
			} else if (taskId == TASK_SET_REPORT_READ) {
				// The read state is changed locally as well, and recorded in searchReport so
				// setReportUnRead can apply it to other lists showing the same report.
				currentReport.setUnreadByMe(false);
				GlobalVariables.searchReport.put(currentReport.getReportRowId(), false);
				((BaseFragmentActivity)getActivity()).loadFragment(TestResultReportsFragment.newInstance(currentReport,currentSearchedPatient), true);
			}
			getView().findViewById(R.id.img_transparent).setVisibility(View.GONE);
		}
	}

	/**
	 * The rows getReports read replace or follow those of reportList, and the adapter is notified
	 * first. A non-empty bookmark means more pages exist, and that value is handed to the adapter
	 * to control the load-more row.
	 */
	private void prepareList() {
		// For example, with 20 rows shown and isLoadMore true, a page of 20 gives 40 rows; with
		// isLoadMore false the same page replaces them, leaving 20.
		if (loadedReports != null) {
			if (!isLoadMore) {
				reportList.clear();
			}
			reportList.addAll(loadedReports);
			loadedReports = null;
		}
		mAdapter.notifyDataSetChanged();
		// isLoadMore is recomputed only when rows exist; an empty list shows the no-reports
		// message and leaves the flag as it was.
		if (reportList.size() > 0) {
			if (bookmark.equalsIgnoreCase(""))
				isLoadMore = false;
			else
				isLoadMore = true;
			getView().findViewById(R.id.no_reports).setVisibility(View.GONE);
			getView().findViewById(R.id.list).setVisibility(View.VISIBLE);
			// The adapter receives true when a non-empty bookmark remains, which it uses for the
			// load-more row.
			mAdapter.setGotFullList(isLoadMore);
		} else {
			getView().findViewById(R.id.no_reports).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.no_reports)).setText(R.string.patient_no_report);
			getView().findViewById(R.id.list).setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing the shared flag here lets later tasks from any screen run after a failure.
	 */
	public void onException(Exception e, Integer taskId) {
		holdsFlag = false;
		GlobalVariables.processing = false;
	}

	public String getMsg(Integer taskId) {
		// Supplies the text AsynchronousTask shows while a task runs with progress.
		return getResources().getString(R.string.msg_loading);
	}

	/**
	 * Confirming logout opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the
	 * activities above it when it is already in the task.
	 */
	DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			
			Intent intent = new Intent(PatientsReportListFragment.this.getActivity(),LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			dialog.dismiss();

		}
	};

	DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();
		}
	};

	/**
	 * Builds the logout confirmation with a gray centered title view and a white centered message
	 * view, wired to the yes and no listeners.
	 */
	private void ShowDialogLogout(Context ctx, String title, String msg) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setTitle(title);
		alertDialog.setPositiveButton("Yes", listenerYes);
		alertDialog.setNegativeButton("No", listenerNo);
		TextView txtTitle = new TextView(ctx);
		txtTitle.setText(title);
		txtTitle.setBackgroundColor(Color.LTGRAY);
		txtTitle.setPadding(10, 10, 10, 10);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextColor(Color.BLACK);
		txtTitle.setTextSize(20);
		alertDialog.setCustomTitle(txtTitle);

		TextView txtTitle2 = new TextView(ctx);
		txtTitle2.setText(msg);
		txtTitle2.setGravity(Gravity.CENTER);
		txtTitle2.setTextColor(Color.WHITE);
		txtTitle2.setTextSize(18);
		txtTitle2.setPadding(10, 20, 10, 20);
		alertDialog.setCustomTitle(txtTitle);
		alertDialog.setView(txtTitle2);
		alertDialog.show();
	}
	
	
	/**
	 * Adapter callback for the load-more row; like the btnLoadMore branch it appends the next page
	 * using the stored bookmark.
	 */
	public void onLoadMoreClicked(View view) {
		new AsynchronousTask(this, TASK_LOAD_MORE_REPORTS,true).execute();
	}
	/**
	 * Same path as a tap on a report row in onClick: the tag gives the position, and the report is
	 * marked read before it opens.
	 */
	public void gotoTestResultDetail(View view) {
		int position = (Integer) view.getTag();
		ReportVO vo = reportList.get(position);
		if (vo != null) {
			currentReport = vo;
			if (currentReport != null) {
				new AsynchronousTask(getActivity(), this,
						TASK_SET_REPORT_READ).execute();
			}
		}
	}

	@Override
	public void updateAdapters() {
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void setReportUnRead() {
		// Applies the read states stored in searchReport to matching rows by report row id, then
		// clears the map, so each stored change is used once and entries for reports not in this
		// list are dropped.
		if (GlobalVariables.searchReport!=null) {
			for (ReportVO rep : reportList) {
				String reportId = rep.getReportRowId();
				if (GlobalVariables.searchReport.get(reportId)!=null) {
					rep.setUnreadByMe(GlobalVariables.searchReport.get(reportId));
				}
			}
		}
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
		if (GlobalVariables.searchReport!=null) {
			GlobalVariables.searchReport.clear();
		}
	}
	
	@Override
	public void refreshData(final boolean showProgress){
		// Resets paging and empties the list right away, and updates the title because the filters
		// may have changed; the reload shows progress only when asked.
		if(GlobalVariables.currentSite!=null && GlobalVariables.user!=null){
			isLoadMore = false;
			bookmark = "";
			reportList.clear();
			mAdapter.notifyDataSetChanged();
			setSubHeaderTitle();
			new AsynchronousTask(getActivity(), this,
					TASK_GET_REPORTS,showProgress).execute();
		}
	}
}
