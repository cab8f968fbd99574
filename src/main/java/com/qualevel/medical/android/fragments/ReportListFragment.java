/*
 * Shows the user's reports for the current site as a paged list, with header buttons to switch
 * site, log out, refresh and open the filter screen. Loading runs through AsynchronousTask
 * callbacks: doInBackground calls the web service for one of three task ids and leaves its result
 * in fields (loadedReports, bookmark, noNetwork), and onPostExecute then applies that result to
 * the views. The server's bookmark drives paging: an empty bookmark asks for the first page, and
 * the bookmark returned with a page is sent back on the next load-more request. Global state in
 * GlobalVariables (user, site, filters, physicians, the processing flag and per-report read flags)
 * is read and written throughout.
 */
package com.qualevel.medical.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.BaseFragmentActivity;
import com.qualevel.medical.android.activities.InboxActivity;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.activities.ReportFilteringActivity;
import com.qualevel.medical.android.activities.SitesActivity;
import com.qualevel.medical.android.adapter.ReportListAdapter;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own task callback, click listener and refresh target, so every background job and
 * button press routes back into the methods below, which tell jobs apart only by the task id
 * passed to each callback.
 */
public class ReportListFragment extends BaseFragment implements IAsyncTask, View.OnClickListener, FragmentNotifier, FragmentResetter{
	private List<ReportVO> reportList;
	private ReportListAdapter mAdapter;
	private Button btnHeaderLH = null, btnHeaderRH = null, btnSubHeaderRH = null;
	protected TextView headerTitle, subHeaderTitle;
	private TextView btnSubHeaderLH = null;
	/**
	 * Task ids passed to AsynchronousTask and handed back to doInBackground and onPostExecute to
	 * pick the work to do; they only need to differ from each other.
	 */
	private int TASK_GET_REPORTS = 1;
	private int TASK_LOAD_MORE_REPORTS = 2;
	private int TASK_SET_REPORT_READ = 3;
	/**
	 * Paging cursor sent to the server; "" requests the first page, and getReports replaces it
	 * with the one in BookmarkInfo when the response carries it.
	 */
	private String bookmark = "";
	/**
	 * Written by doInBackground and read by onPostExecute to decide between the network error
	 * dialog and updating the list.
	 */
	private boolean noNetwork;
	/**
	 * True while the list holds a page that the server says has more after it; it decides whether
	 * prepareList appends the next page or replaces the list.
	 */
	private Boolean isLoadMore = false;	
	// The rows of the last page getReports read, which prepareList moves into reportList on the UI
	// thread; null when there is none to move.
	private List<ReportVO> loadedReports;
	/**
	 * The row the user tapped; set in onClick and read both by setReportRead and by onPostExecute
	 * when opening the report.
	 */
	private ReportVO currentReport;
	private ListView mListView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.report_list, container,false);
		headerTitle = (TextView)v.findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) v.findViewById(R.id.tvSubHeaderTitle);

		headerTitle.setText(R.string.hdr_Inbox);
		headerTitle.setTypeface(UtilityFont.getArialBold(getActivity()));
		subHeaderTitle.setTypeface(UtilityFont.getArialBold(getActivity()));

		btnHeaderLH = (Button)v.findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setText(this.getResources().getString(R.string.sites));
		btnHeaderLH.setOnClickListener(this);
		// With a single site there is nothing to switch to, so the Sites button is hidden but
		// still takes up its space.
		if(GlobalVariables.siteList.size() == 1)
			btnHeaderLH.setVisibility(View.INVISIBLE);
		btnHeaderRH = (Button)v.findViewById(R.id.btnHeaderRH);
		btnHeaderRH.setText(this.getResources().getString(R.string.log_out));
		btnHeaderRH.setOnClickListener(this);

		btnSubHeaderLH = (TextView)v.findViewById(R.id.btnSubHeaderLH);
		btnSubHeaderLH.setBackgroundResource(R.drawable.btn_refresh_selector);
		btnSubHeaderLH.setOnClickListener(this);

		btnSubHeaderRH = (Button)v.findViewById(R.id.btnSubHeaderRH);
		btnSubHeaderRH.setText(this.getResources().getString(R.string.filter));
		btnSubHeaderRH.setOnClickListener(this);

		// The adapter is bound to this same list instance, so later code must change reportList in
		// place (clear, addAll) and never reassign it.
		reportList = new ArrayList<ReportVO>();
		mAdapter = new ReportListAdapter(getActivity(),this, R.layout.report_list_row, reportList);
			
		mListView = ((ListView)v.findViewById(R.id.list));
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);

		v.findViewById(R.id.no_reports).setVisibility(View.GONE);
		setSubHeaderTitle();
		// Loading needs a session and a site; without them the list stays empty until refreshData
		// is called.
		if(GlobalVariables.currentSite!=null && GlobalVariables.user!=null)
			new AsynchronousTask(getActivity(), this,TASK_GET_REPORTS,true).execute();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		ParentActivityUtility.showUnreadCount(getActivity());
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

	private void setSubHeaderTitle()
	{
		if(GlobalVariables.getFilterAbnormal(getActivity()) && GlobalVariables.getFilterUnread(getActivity()))
		{
			subHeaderTitle.setText(R.string.hdr_AbnormalUnreadReport);			
		}
		else if(GlobalVariables.getFilterAbnormal(getActivity()))
		{
			subHeaderTitle.setText(R.string.hdr_AbnormalReport);			
		}
		else if(GlobalVariables.getFilterUnread(getActivity()))
		{
			subHeaderTitle.setText(R.string.hdr_UnreadReport);			
		}
		else
			subHeaderTitle.setText(R.string.hdr_Report);			

	}


	@Override
	public void onClick(View v) {
		// Clicks are ignored unless the host activity reports this fragment as the current one.
		if (!((BaseFragmentActivity)getActivity()).isCurrentFragment(this))
            return;
		GlobalVariables.idlStartTime = new Date().getTime();
		if(v.getId() == R.id.btnHeaderLH){
			GlobalVariables.idlStartTime = new Date().getTime();
			Intent intent=new Intent(getActivity(), SitesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			GlobalVariables.currentDefaultPhysican = null;
			GlobalVariables.currentOrderingPhysician = null;
			startActivity(intent);
		}
		else if(v.getId() == R.id.btnHeaderRH){
			ShowDialogLogout(getActivity(),this.getResources().getString(R.string.log_out),this.getResources().getString(R.string.log_out_confirm));
		}
		else if(v.getId() == R.id.btnSubHeaderLH){
			// Refresh restarts paging: with isLoadMore false and an empty bookmark, the page that
			// arrives replaces the list. The transparent overlay shown here is hidden again in
			// onPostExecute.
			isLoadMore = false;
			bookmark = "";
			getView().findViewById(R.id.img_transparent).setVisibility(View.VISIBLE);
			new AsynchronousTask(getActivity(), this,TASK_GET_REPORTS,true).execute();
		}
		else if(v.getId() == R.id.btnSubHeaderRH){
			Intent intent=new Intent(getActivity(), ReportFilteringActivity.class);
			startActivityForResult(intent, BaseFragmentActivity.REQUEST_FILTER);
		}
		else if(v.getId() == R.id.rlReportRow){
			// The row view's tag is read as its index into reportList.
			int position =  (Integer) v.getTag();
			ReportVO vo = reportList.get(position);
			if(vo != null)
			{	
				currentReport = vo;
				if(currentReport != null)
					new AsynchronousTask(getActivity(), this,TASK_SET_REPORT_READ).execute();
				
			}
		}
		else if(v.getId() == R.id.btnLoadMore){
			new AsynchronousTask(getActivity(), this,TASK_LOAD_MORE_REPORTS,true).execute();
		}
	}

	
	@Override
	public void onPreExecute(Integer taskId) {
	}

	@Override
	public void doInBackground(Integer taskId) throws Exception {
		// GlobalVariables.processing lets one task run at a time across the app; when it is
		// already set this task does no work, and onPostExecute clears the flag.
		if(!GlobalVariables.processing){
            GlobalVariables.processing = true;
            if(Utility.isNetworkAvailable(getActivity())){
                noNetwork = false;
                if(taskId == TASK_GET_REPORTS)
                    getReports();
                else if(taskId == TASK_LOAD_MORE_REPORTS)
                    getReports();
                else if(taskId == TASK_SET_REPORT_READ)
                {
                	setReportRead();
                }
            }
            else{
                noNetwork = true;
            }
        }
		
	}

	private void setReportRead() {
		try {
			// A failure here is only printed, so the report is still opened afterwards and only
			// the unread count stays unchanged.
			JSONObject jsonResponse = AtlasWebServiceUtility.setReportRead(getActivity(),currentReport.getReportRowId(), GlobalVariables.user.getSessionID());
			if (jsonResponse != null) {
				GlobalVariables.setUnreadCount(getActivity(), jsonResponse.optString("UnreadCount"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getReports() throws Exception {
		Boolean isAbnormal = false;
		if(GlobalVariables.getFilterAbnormal(getActivity()))
		{
			isAbnormal = true;
		}
		Boolean isUnread = false;
		if(GlobalVariables.getFilterUnread(getActivity()))
		{
			isUnread = true;
		}
		// The filtering physician takes precedence over the default one; with neither set an empty
		// row id is sent.
		String physicianRowID = "";
		if(GlobalVariables.currentFilteringPhysician!=null)
		{
			physicianRowID = GlobalVariables.currentFilteringPhysician.getRowId();
		}else if(GlobalVariables.currentDefaultPhysican !=null)
		{
			physicianRowID = GlobalVariables.currentDefaultPhysican.getRowId();
		}
		
		JSONObject jsonResponse = AtlasWebServiceUtility.getReports(getActivity(),
				bookmark,"", "", physicianRowID, isAbnormal, "True", isUnread, GlobalVariables.user.getSessionID());
		if(jsonResponse != null) {
			GlobalVariables.setUnreadCount(getActivity(), jsonResponse.optString("UnreadCount"));
			
			// When BookmarkInfo is absent the previous bookmark is kept, so prepareList's choice
			// of whether more pages exist then rests on the earlier value.
			if(jsonResponse.optJSONObject("BookmarkInfo") != null){
				bookmark = jsonResponse.optJSONObject("BookmarkInfo").optString("Bookmark");
			}
			JSONArray jsonReports = jsonResponse.optJSONArray("ReportList");
			// The rows are handed to prepareList, which changes reportList on the UI thread: a
			// first page (isLoadMore false) replaces the list and a later page is appended.
			// isLoadMore is set true only by prepareList, after a page arrives with a non-empty
			// bookmark.
			List<ReportVO> reports = new ArrayList<ReportVO>();
			if(jsonReports != null && jsonReports.length() > 0){
				for(int i = 0; i < jsonReports.length();i++){
					JSONObject jsonReport = jsonReports.optJSONObject(i);
					if(jsonReport != null){
						ReportVO bean = getJsonReportVO(jsonReport);
						reports.add(bean);
					}
				}
			}
			// When jsonResponse is null this line is never reached and loadedReports keeps its
			// value (normally null after prepareList), so the list is left as it was.
			loadedReports = reports;
		}
	}
	
	/**
	 * Builds one ReportVO from a report object; org.json's optString yields "" and optBoolean
	 * false for missing keys, and the Order and Lab fields stay unset when those nested objects
	 * are absent.
	 */
	private ReportVO getJsonReportVO(JSONObject jsonReport){
		Log.d("Report List Start", ""+reportList.size());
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
		if(jsonOrder != null){
			bean.setOrderRowId(jsonOrder.optString("OrderRowId"));
			bean.setOrderNumber(jsonOrder.optString("Number"));
			bean.setEOSOrderNumber(jsonOrder.optString("EOSOrderNumber"));
			bean.setAccession(jsonOrder.optString("Accession"));
			bean.setCreatedDateTime(jsonOrder.optString("CreatedDateTime"));
		}
		JSONObject jsonLab = jsonReport.optJSONObject("Lab");
		if(jsonLab != null){
			bean.setLabID(jsonLab.optString("ID"));
			bean.setLabNumber(jsonLab.optString("Number"));
			bean.setLabName(jsonLab.optString("Name"));
			bean.setLabNPI(jsonLab.optString("NPI"));
		}
		Log.d("Report List End", ""+reportList.size());
        return bean;
	}
	
	@Override
	public void onProgressUpdate(Integer taskId) {
	}

	@Override
	public void onPostExecute(Integer taskId) {
		// The shared flag is cleared on every completion, including tasks whose doInBackground
		// skipped its work.
		GlobalVariables.processing = false;
		if(noNetwork){
			Utility.ShowDialog(getActivity(), getResources().getString(R.string.msg_title), getResources().getString(R.string.err_network_not_available));
			getView().findViewById(R.id.img_transparent).setVisibility(View.GONE);
		}
		else{
            if(getActivity() != null){
            	ParentActivityUtility.showUnreadCount(getActivity());
                if(taskId == TASK_GET_REPORTS)
                    prepareList();
                else if(taskId == TASK_LOAD_MORE_REPORTS)
                        prepareList();
                else if(taskId == TASK_SET_REPORT_READ)
        		{
        			// Recording the read state by row id lets other lists apply it later through
        			// setReportUnRead.
        			GlobalVariables.searchReport.put(currentReport.getReportRowId(),false);
        			// loadedReports is normally null here, so this call only refreshes the row
        			// views and the empty-list view.
        			prepareList();
                	currentReport.setUnreadByMe(false);
                   ((InboxActivity)getActivity()).loadFragment(TestResultReportsFragment.newInstance(currentReport), true);
        		}
                
                getView().findViewById(R.id.img_transparent).setVisibility(View.GONE);

            }
		}
	}
    private void prepareList(){
    	if(loadedReports != null){
    		// Worked case: the first page arrives with a non-empty bookmark, so isLoadMore becomes
    		// true below; tapping load more appends the second page, and if that page brings an
    		// empty bookmark isLoadMore turns false and the next fetch replaces the list again.
    		if(!isLoadMore)
    			reportList.clear();
    		reportList.addAll(loadedReports);
    		loadedReports = null;
    	}
    	if (reportList.size() > 0){
    		// A non-empty bookmark means the server has more reports to page in
    		if(bookmark.equalsIgnoreCase(""))
    			isLoadMore = false;
    		else
    		{
    			isLoadMore = true;
    		}
    		getView().findViewById(R.id.no_reports).setVisibility(View.GONE);
    		getView().findViewById(R.id.list).setVisibility(View.VISIBLE);
    		// Tells the adapter whether to offer loading more rows.
    		mAdapter.setGotFullList(isLoadMore);
    		mAdapter.notifyDataSetChanged();
    	}
    	else  {
    		// An empty list, from an empty first page or a failed load on an empty list, swaps the
    		// list for the no-reports message.
    		getView().findViewById(R.id.no_reports).setVisibility(View.VISIBLE);
    		getView().findViewById(R.id.list).setVisibility(View.GONE);
    	}
    }
    
    @Override
    public void onException(Exception e, Integer taskId) {
        GlobalVariables.processing = false;
    }

    @Override
    public String getMsg(Integer taskId) {
        return this.getResources().getString(R.string.msg_loading);
    }

	DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// CLEAR_TOP brings back the login screen and clears the activities above it; the site
			// and user are cleared so later loads and refreshData do nothing until someone signs
			// in again.
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			GlobalVariables.currentSite = null;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 
			startActivity(intent);  
			GlobalVariables.user = null;
			dialog.dismiss();
		}
	};

	DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Builds a confirm dialog from plain TextViews for the title and message, with Yes leading to
	 * listenerYes and No only closing it.
	 */
	private void ShowDialogLogout(Context ctx,String title,String msg)
	{
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(ctx);
		alertDialog.setTitle(title);
		alertDialog.setPositiveButton("Yes", listenerYes);
		alertDialog.setNegativeButton("No", listenerNo);

		TextView txtTitle= new TextView(ctx);
		txtTitle.setText(title);
		txtTitle.setBackgroundColor(Color.LTGRAY);
		txtTitle.setPadding(10, 10, 10, 10);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextColor(Color.BLACK);
		txtTitle.setTextSize(20);

		alertDialog.setCustomTitle(txtTitle);

		TextView txtTitle2= new TextView(ctx);
		txtTitle2.setText(msg);
		txtTitle2.setGravity(Gravity.CENTER);
		txtTitle2.setPadding(10, 20, 10, 20);
		txtTitle2.setTextColor(Color.WHITE);
		txtTitle2.setTextSize(18);

		alertDialog.setCustomTitle(txtTitle);
		alertDialog.setView(txtTitle2); 

		alertDialog.show();  
	}

	@Override
	public void updateAdapters() {
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void setReportUnRead() {
		if(GlobalVariables.searchReport!=null)
		for(ReportVO rep:reportList)
		{
			String reportId = rep.getReportRowId();
			
			if(GlobalVariables.searchReport.get(reportId)!=null)
			{
				rep.setUnreadByMe(GlobalVariables.searchReport.get(reportId));
			}
			
		}
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
			GlobalVariables.searchReport.clear();
	}
	
	@Override
	public void refreshData(boolean showProgress) {
		if(GlobalVariables.currentSite != null && GlobalVariables.user != null){
			isLoadMore = false;
            bookmark = "";
            reportList.clear();
			mAdapter.notifyDataSetChanged();
			setSubHeaderTitle();
			new AsynchronousTask(getActivity(), this, TASK_GET_REPORTS,showProgress).execute();
		}
	}
}
