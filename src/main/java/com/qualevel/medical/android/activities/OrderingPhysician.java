/*
 * Shows the site's ordering physicians as a paged list and lets the user pick one, either as the
 * stored default (settings mode) or as the report filter (filter mode), as chosen by the
 * REPORT_PHYSICIAN extra. Each network call runs through AsynchronousTask, which calls back
 * doInBackground off the UI thread and onPostExecute on it. A page fetch fills the fetched list in
 * the background, then populateList appends it to GlobalVariables.orderingPhysicianList, the list
 * the adapter reads. The bookmark field carries the paging cursor from one fetch to the next.
 */
package com.qualevel.medical.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.adapter.OrderingPhysicianAdapter;
import com.qualevel.medical.android.bean.OrderingPhysicianVO;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.util.AsynchronousTask;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.AtlasWebServiceUtility;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.IAsyncTask;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.Utility;
import com.qualevel.medical.android.util.UtilityFont;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives row clicks through the adapter, and task callbacks as the IAsyncTask handed to each
 * AsynchronousTask.
 */
public class OrderingPhysician extends BaseActivity implements View.OnClickListener,
		IAsyncTask {

	/** The list. */
	ListView list;

	/** The adapter. */
	OrderingPhysicianAdapter adapter;

	/**
	 * Header is the top title of the activity.
	 */
	TextView header;

	/**
	 * Back button in the header; closes the current activity.
	 */
	Button btnSettings;

	/** Task id for loading the site physicians. */
	private int TASK_GET_SITE_PHYSICIAN = 0;

	/** Task id for setting the default physician. */
	private int TASK_SET_SITE_PHYSICIAN = 1;

	/*
	 * Json object instance
	 */
	private JSONObject jsonObject;

	/**
	 * Paging cursor sent with each fetch. It starts empty for the first page and is replaced from
	 * BookmarkInfo.Bookmark, but a response without BookmarkInfo leaves the previous value in
	 * place.
	 */
	private String bookmark = "";
	/**
	 * Set after each page to true when the bookmark is non-empty, and passed to
	 * adapter.setGotFullList.
	 */
	private Boolean isLoadMore = false;

	/** The page just fetched; populateList appends it on the UI thread, where the adapter reads. */
	private ArrayList<OrderingPhysicianVO> fetched = new ArrayList<OrderingPhysicianVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordering_physician);
		header = (TextView) findViewById(R.id.tvHeaderTitle);
		header.setTypeface(UtilityFont.getArialBold(this));

		btnSettings = (Button) findViewById(R.id.btnHeaderLH);
		btnSettings.setOnClickListener(this);
		Intent intent = getIntent();

		btnSettings.setBackgroundResource(R.drawable.back_btn_selector);

		// If the extra matches neither mode, the header title and back label keep their layout
		// text.
		if (intent != null) {
			if (intent.getStringExtra(AtlasConstants.REPORT_PHYSICIAN).equals(
					AtlasConstants.REPORT_SETTINGS)) {
				header.setText(R.string.settings_physician);
				btnSettings.setText(R.string.hdr_Settings);
			} else if (intent.getStringExtra(AtlasConstants.REPORT_PHYSICIAN).equals(
					AtlasConstants.REPORT_FILTER)) {
				header.setText(R.string.filter_physician);
				btnSettings.setText(R.string.hdr_Filter);
			}
		}
		findViewById(R.id.btnHeaderRH).setVisibility(View.GONE);
		// Each launch starts a new shared list, so earlier selections or pages are dropped. The
		// null entry at index 0 stays ahead of every fetched page because populateList only
		// appends.
		GlobalVariables.orderingPhysicianList = new ArrayList<OrderingPhysicianVO>();
		GlobalVariables.orderingPhysicianList.add(0, null);
		list = (ListView) findViewById(R.id.list);
		// The last argument is true only in settings mode.
		adapter = new OrderingPhysicianAdapter(this,
				R.layout.ordering_physician_list_row,
				GlobalVariables.orderingPhysicianList, this,
				(getIntent() != null && getIntent()
						.getStringExtra(AtlasConstants.REPORT_PHYSICIAN).equals(
								AtlasConstants.REPORT_SETTINGS)));

		list.setAdapter(adapter);
		list.setDivider(null);

		// The first page is loaded once here; later pages only through Load More.
		new AsynchronousTask(this, TASK_GET_SITE_PHYSICIAN, true).execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	/**
	 * Returns 0 when either side or either UPIN is null, and 0 if comparing throws. An empty left
	 * UPIN returns 1, so it sorts after the right one. An empty right UPIN with a non-empty left
	 * returns 0. Otherwise it is plain string order, for example "A12" against "B01" is negative.
	 */
	class OrderingPhysicianComparator implements Comparator<OrderingPhysicianVO> {
		@Override
		public int compare(OrderingPhysicianVO left, OrderingPhysicianVO right) {
			int responseCode = 0;
			if (right != null && right.getUPINNumber() != null && left != null
					&& left.getUPINNumber() != null)
				try {
					String leftUpin = left.getUPINNumber();
					String rightUpin = right.getUPINNumber();
					Log.d("Comparing", leftUpin + ", " + rightUpin);
					if (leftUpin.equals("")) {
						responseCode = 1;
					} else if (!rightUpin.equals("")) {
						responseCode = leftUpin.compareTo(rightUpin);
					}
				} catch (Exception e) {
				}
			return responseCode;
		}
	}

	/**
	 * The header's left button closes the screen; any other view is treated as a list row whose
	 * tag holds its OrderingPhysicianVO.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnHeaderLH) {
			this.finish();
		} else {
			if (getIntent() != null) {
				if (getIntent().getStringExtra(AtlasConstants.REPORT_PHYSICIAN).equals(
						AtlasConstants.REPORT_SETTINGS)) {
					if (v.getTag() == null) {
						// An untagged view sends an empty row id to setDefaultPhysician.
						GlobalVariables.currentOrderingPhysician = null;
					} else {
						GlobalVariables.currentOrderingPhysician = (OrderingPhysicianVO) v
								.getTag();
					}
					// The server call runs after this handler returns, so the null assigned below
					// is seen first. setDefaultPhysician sets the default again when a response
					// arrives, and onPostExecute then closes the screen.
					new AsynchronousTask(this, TASK_SET_SITE_PHYSICIAN, true)
							.execute();
					// When a new default physician is set, the current
					// default physician becomes null
					GlobalVariables.currentDefaultPhysican = null;
				} else if (getIntent().getStringExtra(AtlasConstants.REPORT_PHYSICIAN)
						.equals(AtlasConstants.REPORT_FILTER)) {

					// Filter mode keeps the nested PhysicianVO and closes right away, with no
					// server call.
					if (v.getTag() != null) {
						OrderingPhysicianVO vo = (OrderingPhysicianVO) v
								.getTag();
						GlobalVariables.currentFilteringPhysician = vo
								.getPhysicicanVO();
					} else {
						GlobalVariables.currentFilteringPhysician = null;
					}
					// When a new filter physician is set, the current
					// default physician becomes null
					GlobalVariables.currentDefaultPhysican = null;
					this.finish();
				}
			}
		}
	}

	@Override
	public void onPreExecute(Integer taskId) {

	}

	@Override
	public void doInBackground(Integer taskId) throws Exception {
		// noNetwork is read in onPostExecute on the UI thread to decide between the error dialog
		// and the task's result step.
		if (Utility.isNetworkAvailable(this)) {
			noNetwork = false;
			if (taskId == TASK_GET_SITE_PHYSICIAN) {
				getMorePhysician();
			} else if (taskId == TASK_SET_SITE_PHYSICIAN) {
				setDefaultPhysician();
			}
		} else {
			noNetwork = true;
		}
	}

	/**
	 * Fetches one page of site physicians, which populateList appends to the shared list. If a
	 * default physician is set, its active and unknown flags filter the query. Otherwise the query
	 * asks for active, known physicians.
	 */
	private void getMorePhysician() throws Exception {

		// Without a stored default, the query asks for active, known physicians.
		Boolean isActive = true;
		Boolean isUnkown = false;

		if (GlobalVariables.currentDefaultPhysican != null) {
			isUnkown = GlobalVariables.currentDefaultPhysican.getIsunknown();
			isActive = GlobalVariables.currentDefaultPhysican.getIsactive();
		}

		JSONObject jsonResponse = AtlasWebServiceUtility.getSitePhysician(this,
				GlobalVariables.user.getSessionID(), bookmark, isActive,
				isUnkown);

		// With a null response nothing is added, and populateList then appends an empty page.
		if (jsonResponse != null) {
			if (jsonResponse.optJSONObject("BookmarkInfo") != null) {

				bookmark = jsonResponse.optJSONObject("BookmarkInfo")
						.optString("Bookmark");
			}

			JSONArray jsonArray = jsonResponse
					.optJSONArray("PhysicianList");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// jsonObject is a field, so it holds the last entry parsed after the loop.
					jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject != null) {
						OrderingPhysicianVO bean = new OrderingPhysicianVO();
						bean.setFullName(jsonObject.optString("FullName"));
						bean.setUPINNumber(jsonObject.optString("UPINNumber"));
						bean.setRowId(jsonObject.optString("RowID"));

						// The nested PhysicianVO carries the full record that filter mode stores
						// as the filtering physician.
						PhysicianVO physicicanVO = getPhysicianVO(jsonObject);
						bean.setPhysicicanVO(physicicanVO);
						fetched.add(bean);
					}
				}
			}
		}

	}

	/**
	 * Maps one JSON physician onto a PhysicianVO. Missing keys become "" through optString and
	 * false through optBoolean. Line1 is computed last, from the fields already set, so it must
	 * stay after them.
	 */
	private PhysicianVO getPhysicianVO(JSONObject jsonPhysician) {

		PhysicianVO bean = new PhysicianVO();
		bean.setRowId(jsonPhysician.optString("RowID"));
		bean.setAddress1(jsonPhysician.optString("Address1"));
		bean.setAddress2(jsonPhysician.optString("Address2"));
		bean.setDateofbirth(jsonPhysician.optString("DateOfBirth"));
		bean.setDea(jsonPhysician.optString("DEA"));
		bean.setEmail(jsonPhysician.optString("Email"));
		bean.setFaxnumber(jsonPhysician.optString("FaxNumber"));
		bean.setFirstName(jsonPhysician.optString("FirstName"));
		bean.setProvidernumber(jsonPhysician.optString("ProviderNumber"));
		bean.setFullname(jsonPhysician.optString("FullName"));
		bean.setGender(jsonPhysician.optString("Gender"));
		bean.setHomecity(jsonPhysician.optString("HomeCity"));
		bean.setHomephonenumber(jsonPhysician.optString("HomePhoneNumber"));
		bean.setHomestate(jsonPhysician.optString("HomeState"));
		bean.setHomezip(jsonPhysician.optString("HomeZIP"));
		bean.setId(jsonPhysician.optString("ID"));
		bean.setIsactive(jsonPhysician.optBoolean("IsActive"));
		bean.setIsunknown(jsonPhysician.optBoolean("IsUnknown"));
		bean.setUpinnumber(jsonPhysician.optString("UPINNumber"));
		bean.setNpi(jsonPhysician.optString("NPI"));
		bean.setTitle(jsonPhysician.optString("Title"));
		bean.setLine1(ParentActivityUtility.getDisplayText(bean));

		return bean;
	}

	@Override
	public void onProgressUpdate(Integer taskId) {

	}

	@Override
	public void onPostExecute(Integer taskId) {
		// With no network, neither result step runs: no page is appended, and in settings mode the
		// screen stays open.
		if (noNetwork) {
			Utility.ShowDialog(OrderingPhysician.this, getResources()
					.getString(R.string.msg_title), getResources().getString(
					R.string.err_network_not_available));
		} else if (taskId == TASK_GET_SITE_PHYSICIAN) {
			populateList();
		} else if (taskId == TASK_SET_SITE_PHYSICIAN) {
			finish();
		}
	}

	/**
	 * Sends the chosen row id, or "" when none is chosen. The returned Physician object becomes
	 * currentDefaultPhysican and is saved through setOrderingPhyscian under the current site's row
	 * id. A null response changes neither.
	 */
	private void setDefaultPhysician() throws Exception {

		JSONObject jsonResponse = AtlasWebServiceUtility.setDefaultPhysician(
				this, GlobalVariables.user.getSessionID(),
				GlobalVariables.currentOrderingPhysician == null ? ""
						: GlobalVariables.currentOrderingPhysician.getRowId());

		if (jsonResponse != null) {
			PhysicianVO bean = new PhysicianVO();
			JSONObject jsonPhysician = jsonResponse.optJSONObject("Physician");
			bean.setRowId(jsonPhysician.optString("RowID"));
			bean.setAddress1(jsonPhysician.optString("Address1"));
			bean.setAddress2(jsonPhysician.optString("Address2"));
			bean.setDateofbirth(jsonPhysician.optString("DateOfBirth"));
			bean.setDea(jsonPhysician.optString("DEA"));
			bean.setEmail(jsonPhysician.optString("Email"));
			bean.setFaxnumber(jsonPhysician.optString("FaxNumber"));
			bean.setFirstName(jsonPhysician.optString("FirstName"));
			bean.setFullname(jsonPhysician.optString("FullName"));
			bean.setGender(jsonPhysician.optString("Gender"));
			bean.setHomecity(jsonPhysician.optString("HomeCity"));
			bean.setHomephonenumber(jsonPhysician
					.optString("HomePhoneNumber"));
			bean.setHomestate(jsonPhysician.optString("HomeState"));
			bean.setHomezip(jsonPhysician.optString("HomeZIP"));
			bean.setId(jsonPhysician.optString("ID"));
			bean.setProvidernumber(jsonPhysician
					.optString("ProviderNumber"));
			bean.setIsactive(jsonPhysician.optBoolean("IsActive"));
			bean.setIsunknown(jsonPhysician.optBoolean("IsUnknown"));
			bean.setUpinnumber(jsonPhysician.optString("UPINNumber"));
			bean.setTitle(jsonPhysician.optString("Title"));
			bean.setNpi(jsonPhysician.optString("NPI"));

			bean.setLine1(ParentActivityUtility.getDisplayText(bean));

			GlobalVariables.currentDefaultPhysican = bean;
			GlobalVariables.setOrderingPhyscian(this,
					GlobalVariables.currentSite.getSiteRowId(),
					GlobalVariables.currentDefaultPhysican);
		}
	}

	/**
	 * Runs on the UI thread after a page fetch. It moves fetched into the adapter's list and
	 * clears it, so the next fetch does not append the same page again.
	 */
	private void populateList() {
		// Appending keeps the null placeholder at index 0.
		GlobalVariables.orderingPhysicianList.addAll(fetched);
		fetched.clear();
		// An empty bookmark, e.g. the last page returned no cursor, sets isLoadMore false; any
		// other value sets it true.
		if (bookmark.equalsIgnoreCase("")) {
			isLoadMore = false;
		} else {
			isLoadMore = true;
		}

		if (GlobalVariables.orderingPhysicianList.size() > 0) {
			findViewById(R.id.no_reports).setVisibility(View.GONE);
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			// notifyDataSetChanged is needed because the adapter's list was changed in place.
			adapter.setGotFullList(isLoadMore);
			adapter.notifyDataSetChanged();
		} else {

			findViewById(R.id.no_reports).setVisibility(View.VISIBLE);
			findViewById(R.id.list).setVisibility(View.GONE);
		}
	}

	@Override
	public void onException(Exception e, Integer taskId) {
		// Shows the mapped error message; the list and the chosen physician are left as they were.
		Utility.ShowDialog(OrderingPhysician.this, getResources().getString(
				R.string.msg_title), Utility
				.getApropriateMessageForException(e, OrderingPhysician.this));
	}

	@Override
	public String getMsg(Integer taskId) {
		// Page fetches show the loading text and the set-default call shows the updating text.
		return taskId == TASK_GET_SITE_PHYSICIAN ? getResources().getString(
				R.string.msg_loading) : getResources().getString(
				R.string.msg_updating);
	}

	/**
	 * Fetches the next page with the stored bookmark; each call appends one page.
	 */
	public void onLoadMorePhysiciansClicked(View v) {
		new AsynchronousTask(this, TASK_GET_SITE_PHYSICIAN, true).execute();
	}
}
