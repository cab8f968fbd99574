/*
 * Shows one test (group) or one result (child) of the test report held by the hosting activity,
 * and offers PDF viewing, marking the report unread and opening the report details. onCreateView
 * reads the patient report and the mode from the arguments and starts an AsynchronousTask with a
 * task id, which the IAsyncTask methods below switch on. doInBackground fetches JSON from the web
 * service into groupMap or childMap, and onPostExecute fills the matching panel through
 * showGroupDetails or showChildDetails. Tasks share the GlobalVariables.processing flag, and
 * holdsFlag records whether this fragment set it. The PDF task downloads to Utility.getPDFFile and
 * loads PatientReportPDFFragment only when pdfSaved is set.
 */
package com.qualevel.medical.android.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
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
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestResultReportDetailsFragment extends BaseFragment implements
		View.OnClickListener, IAsyncTask, ExpandableListView.OnGroupClickListener, ReadNotifier {

	protected TextView headerTitle, subHeaderTitle;
	private Button btnHeaderLH = null;
	private Button btnHeaderRH = null;
	private Button btnViewReport = null;
	private Button btnMarkUnread = null;
	private Button btnReportDetails = null;
	private TextView txtId = null;
	private TextView txtDate = null;
	private TextView txtGender = null;
	private TextView txtAge = null;
	private LinearLayout llGroupDetails = null;
	private LinearLayout llChildDetails = null;
	/**
	 * Holds the EXP_DETAILS argument, GROUP_DETAILS or CHILD_DETAILS; it decides which REPORT_ACT
	 * value is handed to the details and PDF screens.
	 */
	private String test_result = "";
	
	/**
	 * Maps ElementCaption to ElementValue from the "TestDetails" response; filled in
	 * doInBackground and read by showGroupDetails.
	 */
	private Map<String, String> groupMap;
	/**
	 * Maps ElementCaption to ElementValue from the "ResultDetails" response; read by
	 * showChildDetails.
	 */
	private Map<String, String> childMap;

	private JSONArray groupElementArray;
	private JSONArray childElementArray;

	/**
	 * Each task id below selects one branch in doInBackground and onPostExecute; getMsg checks
	 * only for the PDF id.
	 */
	private static final int TASK_GET_REPORT_RESULT = 1;
	private static final int TASK_GET_TEST_RESULT = 2;
	/**
	 * Index into the key set of currentTestReport.getTestListMap(); childPosition indexes that
	 * key's result list.
	 */
	private int groupPosition;
	private int childPosition;
	private int TASK_SET_REPORT_UNREAD = 4;
	private int TASK_GET_REPORT_PDF = 5;

	
	/**
	 * Patient report passed in the arguments under "currentReport"; supplies the patient header
	 * and the row id for the unread and PDF calls.
	 */
	private ReportVO currentReport;
	/**
	 * Taken from the hosting activity, not from the arguments; every group and child lookup reads
	 * it.
	 */
	private TestReportVO currentTestReport;
	/** Set once downloadFileAndSave has written the whole PDF; only then is the PDF screen opened. */
	private boolean pdfSaved;
	/* Whether a task of this fragment has set GlobalVariables.processing and must clear it. */
	private boolean holdsFlag;

	@Override
	public void onClick(View v) {
        // Ignore clicks unless this fragment is the one currently shown
        if(((BaseFragmentActivity)getActivity()).isCurrentFragment(this)){
		// Resets the idle start time, but only for clicks this fragment accepts.
		GlobalVariables.idlStartTime  = new Date().getTime();
		if (v.getId() == R.id.btnHeaderLH) {
			getActivity().onBackPressed();
		}else if(v.getId() == R.id.btnView){
			new AsynchronousTask(getActivity(), this, TASK_GET_REPORT_PDF).execute();
		}else if(v.getId() == R.id.btnReportDetails){
            Bundle bundle=new Bundle();
            // If test_result is neither mode, the bundle carries no REPORT_ACT.
            if(test_result.equals(AtlasConstants.GROUP_DETAILS)){
                bundle.putString(AtlasConstants.REPORT_ACT, AtlasConstants.REPORT_TEST_DETAILS);
            }else if(test_result.equals(AtlasConstants.CHILD_DETAILS)){
                bundle.putString(AtlasConstants.REPORT_ACT, AtlasConstants.REPORT_RESULT_DETAILS);
            }
			((BaseFragmentActivity)getActivity()).loadFragment(ReportDetailsFragment.newInstance(bundle,currentReport), true);
		}else if(v.getId() == R.id.btnUnread&&!currentReport.getUnreadByMe()){
			new AsynchronousTask(getActivity(), this, TASK_SET_REPORT_UNREAD,false).execute();
		}
        }
	}

	/**
	 * The report is added to the caller's own bundle, which must already carry EXP_DETAILS and the
	 * positions that onCreateView reads.
	 */
	public static TestResultReportDetailsFragment newInstance(ReportVO report,Bundle bundle)
	{
		TestResultReportDetailsFragment f = new TestResultReportDetailsFragment();
		bundle.putSerializable("currentReport", report);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.report_test_result_details, container,false);
		
		Bundle bundle=getArguments();
		if(bundle!=null&&bundle.containsKey("currentReport"))
		{
			currentReport = (ReportVO) bundle.getSerializable("currentReport");
		}
		// Must be set on the activity before this view is created, because both tasks and both
		// show methods index into it.
		currentTestReport=((BaseFragmentActivity)getActivity()).currentTestReport;
		headerTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) v.findViewById(R.id.tvSubHeaderTitle);
		headerTitle.setTypeface(UtilityFont.getArialBold(getActivity()));
		
		btnHeaderLH = (Button) v.findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setBackgroundResource(R.drawable.back_btn_selector);
		btnHeaderLH.setText(getResources().getString(R.string.tests_results_title));
		btnHeaderLH.setOnClickListener(this);
	
		btnHeaderRH = (Button) v.findViewById(R.id.btnHeaderRH);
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
		
		llGroupDetails = (LinearLayout) v.findViewById(R.id.llGroupDetails);
		// Both panels start hidden; the task result makes one of them visible.
		llGroupDetails.setVisibility(View.GONE);
		llChildDetails = (LinearLayout) v.findViewById(R.id.llChildDetails);
		llChildDetails.setVisibility(View.GONE);
		
		if(bundle!=null)
		{	
			test_result = bundle.getString(AtlasConstants.EXP_DETAILS);
			
			// Positions default to 0 when absent; the group mode needs only groupPosition, the
			// child mode both.
			if(AtlasConstants.GROUP_DETAILS.equals(test_result))
			{
				groupPosition = bundle.getInt(AtlasConstants.EXP_GROUP_POS,0);
				new AsynchronousTask(getActivity(), this, TASK_GET_REPORT_RESULT, true).execute();
			} 
			else if(bundle.getString(AtlasConstants.EXP_DETAILS).equals(AtlasConstants.CHILD_DETAILS))
			{
				groupPosition = bundle.getInt(AtlasConstants.EXP_GROUP_POS,0);
				childPosition = bundle.getInt(AtlasConstants.EXP_CHILD_POS,0);
				new AsynchronousTask(getActivity(), this, TASK_GET_TEST_RESULT, true).execute();
			}
		}
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		String html = "<b>ID: </b>";
		if (currentReport != null) {
			subHeaderTitle.setText(currentReport.getReportPatientName());
			ParentActivityUtility.setHeaderTitle(subHeaderTitle);
			txtId.setText(Html.fromHtml(html+ currentReport.getReportPatientID()));
			txtGender.setText(currentReport.getReportPatientGender());
			txtDate.setText(currentReport.getReportPatientDOB());
			String age = "";
			try {
				// The age is derived from the DOB string; a parse failure is logged and leaves the
				// age text empty.
				age = Utility.calculateAge(currentReport.getReportPatientDOB());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			txtAge.setText(age);
		}
	}

	@Override
	public void onPreExecute(Integer param) {
	}

	@Override
	public void doInBackground(Integer param) throws Exception {
		// A global flag allows only one task at a time. While another task runs, this call does
		// nothing and leaves the flag to its holder. onPostExecute and onException of the task
		// that set it clear the flag.
		if(!GlobalVariables.processing)
		{
		GlobalVariables.processing = true;
		holdsFlag = true;
		// The network check result is kept in noNetwork so onPostExecute can show the dialog on
		// the UI thread.
		if (Utility.isNetworkAvailable(getActivity())) {
			noNetwork = false;
			if (param == TASK_GET_REPORT_RESULT) 
			{
			groupElementArray = new JSONArray();
			// The key set is turned into an array in its iteration order and indexed by
			// groupPosition; a position at or beyond the number of tests throws
			// ArrayIndexOutOfBoundsException.
			Object[] group=currentTestReport.getTestListMap().keySet().toArray();
			TestListReportVO key = (TestListReportVO) group[groupPosition];
			JSONObject jsonResponse = AtlasWebServiceUtility.getReportTestDetails(getActivity(),
					key.getTestRowId(), GlobalVariables.user.getSessionID());
			if (jsonResponse != null) {
				// optJSONArray gives null when "TestDetails" is missing or is not an array. In
				// that case groupMap stays empty.
				groupElementArray = jsonResponse.optJSONArray("TestDetails");
			}else{
				groupElementArray = new JSONArray();
			}

			// LinkedHashMap keeps the response order; a repeated caption keeps the last value.
			// Example: [{"ElementCaption":"Code","ElementValue":"A1"}] gives {Code=A1}.
			groupMap = new LinkedHashMap<String, String>();
			if (groupElementArray != null) 
			{
					for (int i = 0; i < groupElementArray.length(); i++ ) 
					{
						// Entries that are not JSON objects are skipped; optString turns a missing
						// caption or value into an empty string.
						JSONObject json = groupElementArray.optJSONObject(i);
						if(json != null)
							groupMap.put(json.optString("ElementCaption"),json.optString("ElementValue"));
					}
			}
			
			} 
			else if (param == TASK_GET_TEST_RESULT) 
			{
			childElementArray = new JSONArray();
			Object[] group=currentTestReport.getTestListMap().keySet().toArray();
			TestListReportVO key = (TestListReportVO) group[groupPosition];
			// The result row id comes from the result at childPosition in the selected test's
			// result list.
			JSONObject jsonResponse = AtlasWebServiceUtility.getTestResultDetails(getActivity(),
					key.getTestResultList().get(childPosition).getTestResultRowId(), GlobalVariables.user.getSessionID());

			if (jsonResponse != null) {
				childElementArray = jsonResponse.optJSONArray("ResultDetails");
			}

			// Without "ResultDetails" childMap stays empty. The sort order does not matter here,
			// because showChildDetails reads entries by caption.
			childMap = new TreeMap<String, String>();
			if (childElementArray != null) 
			{
					for (int i = 0; i < childElementArray.length(); i++ ) 
					{
						JSONObject json = childElementArray.optJSONObject(i);
						if(json != null)
							childMap.put(json.optString("ElementCaption"),json.optString("ElementValue"));
					}
			}
			}else if(param == TASK_SET_REPORT_UNREAD){
				JSONObject jObject =  AtlasWebServiceUtility.setReportUnread(getActivity(), currentReport.getReportRowId(), GlobalVariables.user.getSessionID());
				if(jObject!=null){
					// The server's UnreadCount is stored as a string; optString gives an empty
					// string when the field is missing.
					GlobalVariables.setUnreadCount(getActivity(),jObject.optString("UnreadCount"));  
				}
			}else if(param == TASK_GET_REPORT_PDF){
				 // Reset before each download so that a success from an earlier run cannot open
				 // the PDF screen after this one fails.
				 pdfSaved = false;
				 JSONObject jsonResponse =AtlasWebServiceUtility.getReportDetailsPDF(getActivity(),currentReport.getReportRowId(), GlobalVariables.user.getSessionID()); 
				if (jsonResponse != null) {
					JSONObject pdf=jsonResponse.optJSONObject("PDF");
					if(pdf!=null){
						// The service returns the PDF path relative to the server root
						String pdfPath = "https://devtest1.reports.example"+pdf.optString("PDFPath");
						// The download runs on the background thread; pdfSaved becomes true only
						// if the whole file is written.
						downloadFileAndSave(pdfPath);
					}
				}
			}
		} else {
			noNetwork = true;
		}
		}
	}

	@Override
	public void onProgressUpdate(Integer param) {
	}

	@Override
	public void onPostExecute(Integer param) {
		// A task that found the flag set by another did nothing, and leaves the flag to that one.
		if (!holdsFlag) {
			return;
		}
		// The flag is released here on the normal path; onException releases it when the task
		// throws.
		holdsFlag = false;
		GlobalVariables.processing = false;
		if (noNetwork) 
		{
			Utility.ShowDialog(getActivity(),getResources().getString(R.string.msg_title),getResources().getString(R.string.err_network_not_available));	
		} 
		else 
		{
			// UI work is skipped when the fragment is no longer attached to an activity.
			if(getActivity() != null)
			{
				if (param == TASK_GET_TEST_RESULT) 
				{
					showChildDetails();
				} 
				else if (param == TASK_GET_REPORT_RESULT)
				{
					showGroupDetails();
				}else if(param == TASK_SET_REPORT_UNREAD){
					// Records the report as true in searchReport; readNotify writes false for the
					// same row id.
					GlobalVariables.searchReport.put(currentReport.getReportRowId(), true);
					ParentActivityUtility.showUnreadCount(getActivity());
					currentReport.setUnreadByMe(true);
					((BaseFragmentActivity)getActivity()).removeFragments();
				}else if(param== TASK_GET_REPORT_PDF && pdfSaved){
                    Bundle bundle=new Bundle();
                    if(test_result.equals(AtlasConstants.GROUP_DETAILS)){
                        bundle.putString(AtlasConstants.REPORT_ACT, AtlasConstants.REPORT_TEST_DETAILS);
                    }else if(test_result.equals(AtlasConstants.CHILD_DETAILS)){
                        bundle.putString(AtlasConstants.REPORT_ACT, AtlasConstants.REPORT_RESULT_DETAILS);
                    }
                    // The PDF screen receives the local path of the file that downloadFileAndSave
                    // wrote.
                    bundle.putString("uri",Utility.getPDFFile(getActivity()).getPath());
                    ((BaseFragmentActivity)getActivity()).loadFragment(PatientReportPDFFragment.newInstance(bundle),true);
                }
				GlobalVariables.processing = false;
			}
		}
	}

	@Override
	public void onException(Exception ex, Integer param) {
		// Clearing both flags lets later tasks from this or other screens run after a failure.
		holdsFlag = false;
		GlobalVariables.processing = false;
	}

	@Override
	public String getMsg(Integer param) {
		// Only the PDF task has its own loading message; the other tasks share the generic one.
		if (param == TASK_GET_REPORT_PDF)
			return getResources().getString(R.string.msg_loading_pdf);
		else 
			return getResources().getString(R.string.msg_loading);
	}


	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves the ExpandableListView's default expand and collapse handling in
		// place.
		return false;
	}

	public void gotoReportDetails(View v){
			// The view's tag must be an Integer group position.
			groupPosition=(Integer) v.getTag();
			// Unlike the other calls, this AsynchronousTask is built without the activity
			// argument.
			new AsynchronousTask( this, TASK_GET_REPORT_RESULT, true).execute();
	}
	private void showGroupDetails()
	{
		headerTitle.setText(getResources().getString(R.string.tests_title));
		llChildDetails.setVisibility(View.GONE);
		llGroupDetails.setVisibility(View.VISIBLE);
		Object[] group=currentTestReport.getTestListMap().keySet().toArray();
		TestListReportVO key = (TestListReportVO) group[groupPosition];
		// The three arrays are parallel: index j gives a caption view, a value view and a map key.
		// For j=1, lbGroupName shows "Name" and tvGroupName shows groupMap.get("Name"). A caption
		// missing from the response gives null, which the TextView shows as empty.
		int[] tv_captions = new int[]{R.id.lbGroupCode,R.id.lbGroupName,R.id.lbGroupStatus,R.id.lbGroupLab};
		int[] tv_values = new int[]{R.id.tvGroupCode,R.id.tvGroupName,R.id.tvGroupStatus,R.id.tvGroupLab};
		String[] group_child_keys = new String[]{"Code","Name","Status","Lab"};
		for(int j =0;j<tv_captions.length;j++){
			((TextView) getView().findViewById(tv_captions[j])).setText(group_child_keys[j]);
			((TextView) getView().findViewById(tv_values[j])).setText(groupMap.get(group_child_keys[j]));
		}
		// Notes show only when the test is flagged as having one; otherwise the notes row is
		// hidden.
		if(key.getTestHasNote())
		{
			((TextView) getView().findViewById(R.id.tvGroupNotes)).setText(key.getOrderTestNotes());
			((TextView) getView().findViewById(R.id.tvGroupNote)).setTypeface(UtilityFont.getArialBold(getActivity()));
		}else{
			getView().findViewById(R.id.llGroupNotes).setVisibility(View.GONE);
		}
		// The result row is made visible first and hidden again unless the flag is Abnormal or
		// Critical, compared ignoring case; getTestHasAbnormal must not return null.
		getView().findViewById(R.id.llGroupResult).setVisibility(View.VISIBLE);
		if(key.getTestHasAbnormal().equalsIgnoreCase("Abnormal"))
		{
			getView().findViewById(R.id.imgGroupAbnormal).setBackgroundResource(R.drawable.abnormal_icon);
			((TextView) getView().findViewById(R.id.tvGroupResult)).setText(getResources().getString(R.string.test_abnormal_result));
		}else if(key.getTestHasAbnormal().equalsIgnoreCase("Critical")){
			getView().findViewById(R.id.imgGroupAbnormal).setBackgroundResource(R.drawable.critical_icon);	
			((TextView) getView().findViewById(R.id.tvGroupResult)).setText(getResources().getString(R.string.test_critical_result));
		}else{
			getView().findViewById(R.id.llGroupResult).setVisibility(View.GONE);
		}
		
	}
	private void showChildDetails()
	{
		llGroupDetails.setVisibility(View.GONE);
		llChildDetails.setVisibility(View.VISIBLE);
		headerTitle.setText(getResources().getString(R.string.results_title));
		Object[] group=currentTestReport.getTestListMap().keySet().toArray();
		TestListReportVO key = (TestListReportVO) group[groupPosition];
		// The child panel is filled only when the selected test has at least one result; otherwise
		// it shows whatever its layout already holds.
		if(currentTestReport.getTestListMap().get(key).size()>0){
		int[] tv_captions = new int[]{R.id.tvTestCode,R.id.tvTestName,R.id.tvTestValue,R.id.tvTestUnits,R.id.tvTestRange};
		int[] tv_values = new int[]{R.id.tvChildCode,R.id.tvChildName,R.id.tvChildValue,R.id.tvChildUnits,R.id.tvChildRange};
		// These keys must match the server's ElementCaption exactly, since the TreeMap lookup is
		// case-sensitive.
		String[] group_child_keys = new String[]{"Code","Name","Value","Units","Ref. Range"};
		for(int j =0;j<tv_captions.length;j++){
			((TextView) getView().findViewById(tv_captions[j])).setText(group_child_keys[j]);
			((TextView) getView().findViewById(tv_values[j])).setText(childMap.get(group_child_keys[j]));
		}
		// Both branches set the notes row's visibility, so repeated calls always match the current
		// result.
		if(currentTestReport.getTestListMap().get(key).get(childPosition).getTestResultHasNote()){
			getView().findViewById(R.id.llChildNotes).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.tvChildNotes)).setText(currentTestReport.getTestListMap().get(key).get(childPosition).getTestResultNotes());
			((TextView) getView().findViewById(R.id.tvChildNote)).setTypeface(UtilityFont.getArialBold(getActivity()));
		}else{
			getView().findViewById(R.id.llChildNotes).setVisibility(View.GONE);
		}
		getView().findViewById(R.id.llChildResult).setVisibility(View.VISIBLE);
		// Same rule as the group panel: only Abnormal or Critical, ignoring case, keeps the result
		// row visible.
		if(currentTestReport.getTestListMap().get(key).get(childPosition).getTestResultAbnormal().equalsIgnoreCase("Abnormal"))
		{
			getView().findViewById(R.id.imgChildAbnormal).setBackgroundResource(R.drawable.abnormal_icon);
			((TextView) getView().findViewById(R.id.tvChildResult)).setText(getResources().getString(R.string.result_abnormal_result));
		}else if(currentTestReport.getTestListMap().get(key).get(childPosition).getTestResultAbnormal().equalsIgnoreCase("Critical")){
			getView().findViewById(R.id.imgChildAbnormal).setBackgroundResource(R.drawable.critical_icon);	
			((TextView) getView().findViewById(R.id.tvChildResult)).setText(getResources().getString(R.string.result_critical_result));
		}else{
			getView().findViewById(R.id.llChildResult).setVisibility(View.GONE);
		}
		}
	}
	private void downloadFileAndSave(String pdfPath) {
		try {
			URL pdfURL = new URL(pdfPath);
			pdfURL.openConnection();
			// Input is buffered in 100 KB and copied in 1 KB chunks until read returns -1.
			InputStream input = new BufferedInputStream(pdfURL.openStream(),102400);
			// Every download overwrites the single file returned by Utility.getPDFFile.
			FileOutputStream output = new FileOutputStream(Utility.getPDFFile(getActivity()));
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.close();
			input.close();
			// Set only after both streams are closed. Any exception above is logged and leaves
			// pdfSaved false.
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
	public void readNotify() {
		// Marks this report as false in searchReport, the opposite of what the unread task
		// records.
		GlobalVariables.searchReport.put(currentReport.getReportRowId(), false);
	}
	}
