package com.qualevel.medical.android.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
import com.qualevel.medical.android.adapter.TestsReportsAdapter;
import com.qualevel.medical.android.bean.LabVO;
import com.qualevel.medical.android.bean.PatientSearchVO;
import com.qualevel.medical.android.bean.ReportVO;
import com.qualevel.medical.android.bean.TestLResultListReportVO;
import com.qualevel.medical.android.bean.TestListReportVO;
import com.qualevel.medical.android.bean.TestReportVO;
import com.qualevel.medical.android.util.AsynchronousTask;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.AtlasWebServiceUtility;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.IAsyncTask;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.ReadNotifier;
import com.qualevel.medical.android.util.Utility;
import com.qualevel.medical.android.util.UtilityFont;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultReportsFragment extends BaseFragment implements View.OnClickListener, IAsyncTask, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, ReadNotifier{
	private ReportVO currentReport;
	private TestReportVO currentTestReport;
	protected TextView headerTitle;
	protected TextView subHeaderTitle;
	private Button btnHeaderLH = null;
	private Button btnHeaderRH = null;
	private Button btnViewReport = null;
	private Button btnMarkUnread = null;
	private Button btnReportDetails = null;
	private TextView txtId = null;
	private TextView txtGender = null;
	private TextView txtDate = null;
	private TextView txtAge = null;
	private PatientSearchVO currentSearchedPatient;
	private int TASK_GET_REPORTS = 1;
	private int TASK_GET_REPORT_DETAILS = 2;
	private int TASK_GET_PATIENT_DETAILS = 3;
	private int TASK_SET_REPORT_UNREAD = 4;
	private int TASK_GET_REPORT_PDF = 5;
	private ExpandableListView eList;
	/** Set once downloadFileAndSave has written the whole PDF; only then is the PDF screen opened. */
	private boolean pdfSaved;
	/* Whether a task of this fragment has set GlobalVariables.processing and must clear it. */
	private boolean holdsFlag;

	public static TestResultReportsFragment newInstance(ReportVO report){
		TestResultReportsFragment f = new TestResultReportsFragment();
		Bundle args=new Bundle();
		args.putSerializable("currentReport", report);
		f.setArguments(args);
		return f;
	}

	/**
	 * The searched patient is optional. Without it, the report query sends an empty patient row
	 * id.
	 */
	public static TestResultReportsFragment newInstance(ReportVO report, PatientSearchVO currentSearchedPatient){
		TestResultReportsFragment f = new TestResultReportsFragment();
		Bundle args=new Bundle();
		args.putSerializable("currentReport", report);
		args.putSerializable("currentSearchedPatient", currentSearchedPatient);

		f.setArguments(args);
		return f;		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.report_patient_details, container, false);

		Bundle bundle = getArguments();
		if(null != bundle && bundle.containsKey("currentReport")){
			currentReport = (ReportVO) bundle.getSerializable("currentReport");
		}
		
		if(null != bundle && bundle.containsKey("currentSearchedPatient")){
			currentSearchedPatient = (PatientSearchVO) bundle.getSerializable("currentSearchedPatient");
		}

		headerTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) v.findViewById(R.id.tvSubHeaderTitle);
		headerTitle.setText(R.string.test_results);
		headerTitle.setTypeface(UtilityFont.getArialBold(getActivity()));

		btnHeaderLH = (Button)v.findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setBackgroundResource(R.drawable.back_btn_selector);

		// The back button label follows the menu type: "Inbox" in any letter case gets the inbox
		// label, and any other type gets the patient reports label.
		if(GlobalVariables.getMenuType(getActivity()).equalsIgnoreCase(AtlasConstants.MENU_INBOX))
			btnHeaderLH.setText(R.string.hdr_Inbox);
		else
			btnHeaderLH.setText(R.string.hdr_Patient_Reports);

		btnHeaderLH.setOnClickListener(this);

		btnHeaderRH = (Button)v.findViewById(R.id.btnHeaderRH);
		btnHeaderRH.setBackgroundResource(R.drawable.blank);
		btnHeaderRH.setOnClickListener(this);
		
		btnViewReport = (Button)v.findViewById(R.id.btnView);
		btnViewReport.setOnClickListener(this);
		
		btnMarkUnread = (Button)v.findViewById(R.id.btnUnread);
		btnMarkUnread.setOnClickListener(this);
		
		btnReportDetails = (Button)v.findViewById(R.id.btnReportDetails);
		btnReportDetails.setOnClickListener(this);

		txtId = (TextView) v.findViewById(R.id.tvID);
		txtGender = (TextView) v.findViewById(R.id.tvGender);
		txtDate = (TextView) v.findViewById(R.id.tvDate);
		txtAge = (TextView) v.findViewById(R.id.tvAge);
		eList = (ExpandableListView) v.findViewById(R.id.list);
		// The fetch starts before the header fields are filled. It runs asynchronously and fills
		// the list later in prepareList.
		showTestList();

		if(currentReport != null)
		{
			String html = "<b>ID: </b>";
			subHeaderTitle.setText(currentReport.getReportPatientName());
			txtId.setText(Html.fromHtml(html+currentReport.getReportPatientID()));
			txtGender.setText(currentReport.getReportPatientGender());
			txtDate.setText(currentReport.getReportPatientDOB());
			String age = "";
			// If the date of birth cannot be parsed, the age stays empty.
			try {
				age = Utility.calculateAge(currentReport.getReportPatientDOB());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			txtAge.setText(age);	
		}

		return v;
	}

	private void showTestList() {
		(new AsynchronousTask(getActivity(), this, TASK_GET_REPORTS)).execute();	        		
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored unless this fragment is the one currently on top.
		if (((BaseFragmentActivity) getActivity()).isCurrentFragment(this)) {
			// Every accepted click resets the shared idle start time to now.
			GlobalVariables.idlStartTime = (new Date()).getTime();
			if(v.getId()==R.id.btnHeaderLH){
				ParentActivityUtility.showUnreadCount(getActivity());
				getActivity().onBackPressed();
			}
			else if (v.getId() == R.id.btnView) {
				(new AsynchronousTask(getActivity(), this, TASK_GET_REPORT_PDF)).execute();
			}
			else if (v.getId() == R.id.btnReportDetails) {
				Bundle bundle = new Bundle();
				bundle.putString(AtlasConstants.REPORT_ACT, AtlasConstants.REPORT_TEST_RESULT_DETAILS);
				((BaseFragmentActivity) getActivity()).loadFragment(ReportDetailsFragment.newInstance(bundle, currentReport), true);
			}
			else if (v.getId() == R.id.btnUnread) {
				// The request is sent only when the report is not already unread by this user.
				if(!currentReport.getUnreadByMe())
					(new AsynchronousTask(getActivity(), this, TASK_SET_REPORT_UNREAD, false)).execute();
			}
			else if (v.getId() == R.id.llGroupText) {
				gotoReportDetails(v);
			}
		}
	}

	@Override
	public void onPreExecute(Integer taskID) {
	}

	/**
	 * Only one task runs at a time. If the shared processing flag is already set, this call does
	 * nothing and leaves the flag to its holder. The task that set the flag clears it again in
	 * onPostExecute or onException.
	 */
	@Override
	public void doInBackground(Integer taskID) throws Exception {
		if (!GlobalVariables.processing) {
			GlobalVariables.processing = true;  
			holdsFlag = true;
			if (Utility.isNetworkAvailable(getActivity())) {
				noNetwork = false;
				if(taskID==TASK_GET_REPORTS) {
					getReportsTests();
				}
				if(taskID==TASK_GET_REPORT_DETAILS){
					AtlasWebServiceUtility.getReportDetails(getActivity(), currentReport.getReportRowId(), GlobalVariables.user.getSessionID());
				}else if(taskID==TASK_GET_PATIENT_DETAILS){
					AtlasWebServiceUtility.getPatientDetails(getActivity(), currentReport.getReportPatientRowId(), GlobalVariables.user.getSessionID());
				}
				if(taskID==TASK_SET_REPORT_UNREAD){
					JSONObject jsonResponse = AtlasWebServiceUtility.setReportUnread(getActivity(), currentReport.getReportRowId(), GlobalVariables.user.getSessionID());
					if(jsonResponse!=null){
						GlobalVariables.setUnreadCount(getActivity(), jsonResponse.optString("UnreadCount"));
					}
				}else if(taskID==TASK_GET_REPORT_PDF){
					pdfSaved = false;
					JSONObject  jsonResponse = AtlasWebServiceUtility.getReportDetailsPDF(getActivity(), currentReport.getReportRowId(), GlobalVariables.user.getSessionID());
					if(jsonResponse!=null){
						JSONObject jsonPdf = jsonResponse.optJSONObject("PDF");
						if(jsonPdf!=null){
							// the service returns a server-relative path
							String pdfPath = "https://devtest1.labserver.example"+jsonPdf.optString("PDFPath");
							downloadFileAndSave(pdfPath);
						}
						
					}
				}
			}
			else {
				noNetwork = true;
			}
		}
	}

	private void getReportsTests() throws Exception {
		Boolean isAbnormalReport = false;
		if(currentReport.getAbnormal().equalsIgnoreCase("Abnormal"))
			isAbnormalReport = true;

		// An absent search patient is sent as an empty string, and no physician is sent, since the
		// report may be another physician's. The abnormal flag matches "Abnormal" in any letter case.
		JSONObject jsonResponse = AtlasWebServiceUtility.getReports(getActivity(), currentReport.getBookmark(),  currentReport.getReportRowId(), 
				currentSearchedPatient == null ? "" : currentSearchedPatient.getPatientRowId(), 
				"",
				isAbnormalReport, "False", currentReport.getUnreadByMe(), GlobalVariables.user.getSessionID());

		if (jsonResponse != null) {
			GlobalVariables.setUnreadCount(getActivity(), jsonResponse.optString("UnreadCount"));
			JSONArray jsonReports = jsonResponse.optJSONArray("ReportList");
			if (jsonReports != null && jsonReports.length() > 0) {
				// Each entry overwrites currentTestReport, so the last non-null entry in
				// ReportList wins. It is also copied to the activity for other screens. An empty
				// or missing list leaves the previous value in place.
				for (int i = 0; i < jsonReports.length(); i++) {
					JSONObject jsonReport = jsonReports.optJSONObject(i);
					if (jsonReport != null) {
						currentTestReport = getJsonTestReportVO(jsonReport);
						((BaseFragmentActivity) getActivity()).currentTestReport = currentTestReport;
					}
				}
			}
		}
	}
	
	/**
	 * Builds one report from its JSON. Missing string keys become "" and missing booleans become
	 * false, so no field here is set to null from the response.
	 */
	private TestReportVO getJsonTestReportVO(JSONObject jsonReport) {

		TestReportVO bean = new TestReportVO();
		bean.setReportRowId(jsonReport.optString("ReportRowId"));
		bean.setReportPatientID(jsonReport.optString("ReportPatientID"));
		bean.setReportPatientRowId(jsonReport.optString("ReportPatientRowId"));
		bean.setReportPatientName(jsonReport.optString("ReportPatientName"));
		bean.setReportPatientDOB(jsonReport.optString("ReportPatientDOB"));
		bean.setReportPatientGender(jsonReport.optString("ReportPatientGender"));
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

		// The LinkedHashMap keeps tests in server order. That order is the group order shown in
		// the list and the position sent as Group_Pos and Child_Pos.
		List<TestLResultListReportVO> testReportResultList = new ArrayList<TestLResultListReportVO>();
		JSONArray jsonTestList = jsonReport.optJSONArray("TestList");
		if (jsonTestList != null && jsonTestList.length() > 0) {
			Map<TestListReportVO, List<TestLResultListReportVO>> test = new LinkedHashMap<TestListReportVO, List<TestLResultListReportVO>>();
			List<TestListReportVO> dummyList = new ArrayList<TestListReportVO>();
			for (int i = 0; i < jsonTestList.length(); i++) {
				JSONObject jsonTest = jsonTestList.optJSONObject(i);
				TestListReportVO beanTestList = new TestListReportVO();
				if (jsonTest != null) {
					beanTestList.setTestRowId(jsonTest.optString("TestRowId"));
					beanTestList.setTestName(jsonTest.optString("Name"));
					beanTestList.setTestCode(jsonTest.optString("Code"));
					beanTestList.setTestStatus(jsonTest.optString("Status"));
					beanTestList.setTestHasNote(jsonTest.optBoolean("HasNote"));
					beanTestList.setTestHasAbnormal(jsonTest.optString("HasAbnormal"));
					beanTestList.setOrderTestNotes(jsonTest.optString("OrderTestNotes"));
					JSONObject jsonTestLab = jsonTest.optJSONObject("Lab");
					// The lab is attached to the test only when the response has a Lab object.
					// Otherwise the test keeps whatever TestListReportVO holds by default.
					LabVO labResult = new LabVO();
					if (jsonTestLab != null) {
						labResult.setLabID(jsonTestLab.optString("ID"));
						labResult.setLabNumber(jsonTestLab.optString("Number"));
						labResult.setLabName(jsonTestLab.optString("Name"));
						beanTestList.setLabResult(labResult);
					}
					JSONArray jsonTestResultList = jsonTest.optJSONArray("ResultList");
					// A fresh list per test, so results never carry over between tests that have a
					// ResultList. Null entries in ResultList are skipped.
					testReportResultList = new ArrayList<TestLResultListReportVO>();
					if (jsonTestResultList != null && jsonTestResultList.length() > 0) {
						for (int j = 0; j < jsonTestResultList.length(); j++) {
							JSONObject jsonTestResult = jsonTestResultList.optJSONObject(j);
							TestLResultListReportVO beanTestResult = new TestLResultListReportVO();
							if (jsonTestResult != null) {
								beanTestResult.setTestResultRowId(jsonTestResult.optString("ResultRowId"));
								beanTestResult.setTestResultName(jsonTestResult.optString("Name"));
								beanTestResult.setTestResultCode(jsonTestResult.optString("Code"));
								beanTestResult.setTestResultNotes(jsonTestResult.optString("Notes"));
								beanTestResult.setTestResultHasNote(jsonTestResult.optBoolean("HasNote"));
								beanTestResult.setTestResultAbnormal(jsonTestResult.optString("IsAbnormal"));
								beanTestResult.setTestResultReferenceRange(jsonTestResult.optString("ReferenceRange"));
								beanTestResult.setTestResultValue(jsonTestResult.optString("Value"));
								beanTestResult.setTestResultUnits(jsonTestResult.optString("Units"));
								beanTestResult.setTestResultValueAndUnits(jsonTestResult.optString("ValueAndUnits"));
								beanTestResult.setTestResultLOINCValue(jsonTestResult.optString("LOINCValue"));
								testReportResultList.add(beanTestResult);
							}
						}
						// The result list is set on the test only when it has entries, but the map
						// value is always set, possibly to an empty list.
						beanTestList.setTestResultList(testReportResultList);
					}
				}

				Log.d("rowId sorted", beanTestList.getTestName());
				test.put(beanTestList, testReportResultList);
				dummyList.add(beanTestList);
			}	
			bean.setTestListMap(test);
			Set<TestListReportVO> keys = bean.getTestListMap().keySet();
			Iterator<TestListReportVO> it = keys.iterator();
			while(it.hasNext()){
				Log.d("rowId sorted after", it.next().getTestName());
			}
		}
		return bean;
	}	

	@Override
	public void onProgressUpdate(Integer taskID) {
	}

	/**
	 * Runs after every task that was not skipped for another. A missing network only shows a
	 * dialog, and a failed PDF download opens no PDF screen. The getActivity check covers
	 * the fragment having been detached while the task ran.
	 */
	@Override
	public void onPostExecute(Integer taskID) {
		if (!holdsFlag) {
			return;
		}
		holdsFlag = false;
		GlobalVariables.processing = false;
		if(noNetwork){
			Utility.ShowDialog(getActivity(), getResources().getString(R.string.msg_title), getResources().getString(R.string.err_network_not_available));
		}
		else{
			if(getActivity() !=null ) { 

				if(taskID==TASK_GET_REPORTS){
					ParentActivityUtility.showUnreadCount(getActivity());
					prepareList();}
				if(taskID==TASK_GET_REPORT_DETAILS){
					ParentActivityUtility.showUnreadCount(getActivity());
				}
				else if(taskID==TASK_GET_PATIENT_DETAILS){

				}
				// The row id is recorded as unread in the shared searchReport map so list screens
				// see the change, then the fragment stack is cleared.
				if(taskID==TASK_SET_REPORT_UNREAD) {
					GlobalVariables.searchReport.put(currentReport.getReportRowId(), true);
					currentReport.setUnreadByMe(true);
					ParentActivityUtility.showUnreadCount(getActivity());
					((BaseFragmentActivity) getActivity()).removeFragments(); 
				}else if(taskID==TASK_GET_REPORT_PDF && pdfSaved){
					Bundle bundle = new Bundle();
					bundle.putString(AtlasConstants.REPORT_ACT, AtlasConstants.REPORT_TEST_RESULT_DETAILS);
					// Opens the same file that downloadFileAndSave wrote to, found again through
					// Utility.getPDFFile.
					bundle.putString("uri", Utility.getPDFFile(getActivity()).getPath());
					((BaseFragmentActivity) getActivity()).loadFragment(PatientReportPDFFragment.newInstance(bundle), true);
				}
				GlobalVariables.processing = false;
			}
		}
	}

	/**
	 * Called only after TASK_GET_REPORTS. With no parsed report, the list is made visible but gets
	 * no adapter.
	 */
	private void prepareList() {
		btnReportDetails.setVisibility(View.VISIBLE);
		headerTitle.setText(R.string.tests_results_title);	
		eList.setVisibility(View.VISIBLE);

		if(currentTestReport!=null)
		{
			// The adapter reads the shared copy, so the detail screens reached by group and child
			// position see the same map.
			GlobalVariables.testReportResultList = currentTestReport.getTestListMap();

			TestsReportsAdapter adapter = new TestsReportsAdapter(getActivity(), this, GlobalVariables.testReportResultList);
			// A blank drawable hides the default expand arrow.
			eList.setGroupIndicator(getResources().getDrawable(R.drawable.blank));
			eList.setOnChildClickListener(this);
			eList.setOnGroupClickListener(this);
			eList.setOnGroupExpandListener(this);
			eList.setAdapter(adapter);

			// Groups start expanded only when the stored expand setting is on.
			if(adapter.getGroupCount() > 0 && GlobalVariables.getExpand(getActivity())){
				for(int i=0; i<adapter.getGroupCount();i++){
					eList.expandGroup(i);
				}
			}
		}
	}	

	@Override
	public void onException(Exception ex, Integer taskID) {
		holdsFlag = false;
		GlobalVariables.processing = false; 
	}

	@Override
	public String getMsg(Integer taskID) {
		// The PDF download gets its own loading message, and every other task uses the generic
		// one.
		return taskID==TASK_GET_REPORT_PDF?getResources().getString(R.string.msg_loading_pdf):getResources().getString(R.string.msg_loading);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false keeps the list's default expand and collapse on group taps.
		return false;
	}

	/**
	 * The view's tag must hold the group position as an Integer, or the unboxing cast fails.
	 */
	public void gotoReportDetails(View view){
		int tag = (Integer) view.getTag();
		Bundle bundle = new Bundle();
		bundle.putInt(AtlasConstants.EXP_GROUP_POS, tag);
		bundle.putString(AtlasConstants.EXP_DETAILS, AtlasConstants.GROUP_DETAILS);
		((BaseFragmentActivity) getActivity()).loadFragment(TestResultReportDetailsFragment.newInstance(currentReport, bundle), true);
	}
	
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		Bundle bundle = new Bundle();
		bundle.putInt(AtlasConstants.EXP_GROUP_POS, groupPosition);
		bundle.putInt(AtlasConstants.EXP_CHILD_POS, childPosition);
		bundle.putString(AtlasConstants.EXP_DETAILS, AtlasConstants.CHILD_DETAILS);
		((BaseFragmentActivity) getActivity()).loadFragment(TestResultReportDetailsFragment.newInstance(currentReport, bundle), true);
		
		// Consumes the tap so the list does nothing more with it.
		return true;
	}
	/**
	 * Copies the remote file over the local PDF file in 1 KB chunks through a 100 KB buffer, until
	 * read returns -1 at end of stream.
	 */
	private void downloadFileAndSave(String pdfPath) {
		try {
			URL pdfURL = new URL(pdfPath);
			pdfURL.openConnection();
			InputStream inputStream = new BufferedInputStream(pdfURL.openStream(), 102400);
			FileOutputStream outputStream = new FileOutputStream(Utility.getPDFFile(getActivity()));
			byte data[] = new byte[1024];

			int dataSize;
			while ((dataSize = inputStream.read(data)) != -1) {
				outputStream.write(data, 0, dataSize);
			}

			outputStream.close();
			inputStream.close();
			pdfSaved = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	@Override
	public void readNotify() {
		// Marks this report as read in the shared map used by the list screens.
		GlobalVariables.searchReport.put(currentReport.getReportRowId(), false);
		
	}

}
