/*
 * Lets a logged-in user pick a site from a list that the server sends page by page, then opens the
 * Inbox for that site. Fetching and selecting run as AsynchronousTask jobs: doInBackground calls
 * the web services and builds the new list in a private field, and onPostExecute copies it into
 * the shared GlobalVariables.siteList that the adapter shows. When the reply holds exactly one
 * site, it is chosen without a tap. Choosing a site also reloads the configuration and the default
 * physician. Cancel and Back go to the Inbox if a site is set, or else log out to the login
 * screen.
 */
package com.qualevel.medical.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.adapter.SiteListAdapter;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.bean.SiteVO;
import com.qualevel.medical.android.util.AsynchronousTask;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.AtlasWebServiceUtility;
import com.qualevel.medical.android.util.GlobalVariables;
import com.qualevel.medical.android.util.IAsyncTask;
import com.qualevel.medical.android.util.ParentActivityUtility;
import com.qualevel.medical.android.util.Utility;
import com.qualevel.medical.android.util.UtilityFont;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SitesActivity extends BaseActivity implements IAsyncTask,
		View.OnClickListener {

	/**
	 * Task ids passed to AsynchronousTask, which hands them back to each callback to tell the jobs
	 * apart.
	 */
	private int TASK_GET_SITES = 0;

	private int TASK_SELECT_SITE = 1;

	private Button btnHeaderLH = null;

	private Button btnHeaderRH = null;

	private SiteListAdapter mAdapter;

	/**
	 * True when a bookmark is pending. The next fetch then appends its page to the sites already
	 * listed instead of replacing them.
	 */
	private Boolean isLoadMore = false;

	/**
	 * Paging cursor sent with each getSites call and replaced by the reply's BookmarkInfo; empty
	 * means start from the first page.
	 */
	private String bookmark = "";

	/**
	 * The site list as it stands with the page just fetched; onPostExecute makes it the shared list
	 * on the UI thread, where the adapter reads.
	 */
	private ArrayList<SiteVO> fetched = new ArrayList<SiteVO>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_list);
		// Cleared so that Cancel and Back treat the user as having no site until one is chosen.
		GlobalVariables.currentSite = null;

		headerTitle.setText(R.string.select_site);
		headerTitle.setTypeface(UtilityFont.getArialBold(this));

		btnHeaderLH = (Button) findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setText(getResources().getString(R.string.cancel));
		btnHeaderLH.setOnClickListener(this);

		btnHeaderRH = (Button) findViewById(R.id.btnHeaderRH);
		btnHeaderRH.setBackgroundResource(R.drawable.blank);
		btnHeaderRH.setOnClickListener(null);

		// An intent bookmark starts the screen in load-more mode. The initial fetch below is then
		// skipped, and the list already in siteList is shown.
		if (getIntent() != null) {
			bookmark = getIntent().getStringExtra(AtlasConstants.SITE_BOOKMARK);
			if (bookmark == null) {
				bookmark = "";
			}
			if (!"".equals(bookmark)) {
				isLoadMore = true;
			}
		}

		// The adapter holds the shared siteList itself, so onPostExecute refills that same object
		// in place.
		mAdapter = new SiteListAdapter(this, R.layout.site_list_row,
				GlobalVariables.siteList);
		mAdapter.setGotFullList(isLoadMore);
		ListView mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);

		// Fetches the first page only for a logged-in user who has no bookmark.
		if ((GlobalVariables.user != null) && "".equals(bookmark)) {
			new AsynchronousTask(this, TASK_GET_SITES, true).execute();
		}
	}

	public void onPreExecute(Integer task) {

	}

	public void doInBackground(Integer task) throws Exception {
		try {
			// noNetwork is set here and read by onPostExecute on the UI thread.
			if (Utility.isNetworkAvailable(this)) {
				noNetwork = false;
				GlobalVariables.searchRestart = true;
				if (TASK_GET_SITES == task) {
					// Only this first call asks for the two version keys; later calls pass empty
					// strings in their place.
					getConfiguartion(AtlasConstants.CONFIGURATION_VERSION_REQUIRED, AtlasConstants.CONFIGURATION_VERSION_AVAILABLE,
							AtlasConstants.CONFIGURATION_IDLE_TIMEOUT, AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION);
					getSites();
					// In load-more mode fetched also holds the earlier sites, so auto-select
					// happens only when the whole list has one site.
					if (fetched.size() == 1) {
						GlobalVariables.currentSite = fetched
								.get(0);
						AtlasWebServiceUtility.getSelctedSites(this,
								GlobalVariables.currentSite.getSiteRowId(),
								GlobalVariables.user.getSessionID());
						getConfiguartion("", "", AtlasConstants.CONFIGURATION_IDLE_TIMEOUT, AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION);
						getDefaultPhysician();
					}
				} else if (task == TASK_SELECT_SITE) {
					// currentSite was set by siteClicked before this task was started.
					AtlasWebServiceUtility.getSelctedSites(this,
							GlobalVariables.currentSite.getSiteRowId(),
							GlobalVariables.user.getSessionID());
					getConfiguartion("", "", AtlasConstants.CONFIGURATION_IDLE_TIMEOUT, AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION);
					getDefaultPhysician();
				}
			} else {
				noNetwork = true;
			}
		} catch (Exception e) {
			// Rethrown, so that onException shows the error and onPostExecute does not go on.
			throw e;
		}
	}

	/**
	 * Sends the four keys and reads ConfigOutputList as ID to ExternalValue pairs. Each non-null
	 * reply replaces the whole map, so only the latest reply's entries remain. A null reply leaves
	 * the earlier map in place.
	 */
	private void getConfiguartion(String configVersionRequired,
			String configVersionAvailable, String configIdleTimeout,
			String configPhysician) throws Exception {
		List<String> configQuery = new ArrayList<String>();
		configQuery.add(configVersionRequired);
		configQuery.add(configVersionAvailable);
		configQuery.add(configIdleTimeout);
		configQuery.add(configPhysician);
		JSONObject jsonConfigurationResponse = AtlasWebServiceUtility
				.getConfiguration(this, GlobalVariables.user.getSessionID(),
						configQuery);

		if (jsonConfigurationResponse != null) {
			JSONArray jsonConfigArray = jsonConfigurationResponse
					.optJSONArray("ConfigOutputList");
			GlobalVariables.configQueryResponse = new HashMap<String, String>();
			if ((jsonConfigArray != null) && (jsonConfigArray.length() > 0)) {
				for (int i = 0; i < jsonConfigArray.length(); i++) {
					JSONObject jsonObject = jsonConfigArray.optJSONObject(i);
					String id = jsonObject.optString("ID");
					String exVal = jsonObject.optString("ExternalValue");
					GlobalVariables.configQueryResponse.put(id, exVal);
				}
			}
		}
	}

	/**
	 * Builds the default physician from the reply, where a missing field reads as an empty string
	 * or false. It is then stored as the default, saved for the current site, and used as the
	 * filtering physician.
	 */
	private void getDefaultPhysician() throws Exception {
		JSONObject jsonResponse = AtlasWebServiceUtility.getDefaultPhysician(
				this, GlobalVariables.user.getSessionID());
		if (jsonResponse != null) {
			PhysicianVO bean = new PhysicianVO();
			JSONObject jsonPhysician = jsonResponse.optJSONObject("Physician");
			// A reply without a physician names none: read as an empty row id, that is all physicians.
			if (jsonPhysician == null) {
				jsonPhysician = new JSONObject();
			}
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
			bean.setHomephonenumber(jsonPhysician.optString("HomePhoneNumber"));
			bean.setHomestate(jsonPhysician.optString("HomeState"));
			bean.setHomezip(jsonPhysician.optString("HomeZIP"));
			bean.setId(jsonPhysician.optString("ID"));
			bean.setProvidernumber(jsonPhysician.optString("ProviderNumber"));
			bean.setIsactive(jsonPhysician.optBoolean("IsActive"));
			bean.setIsunknown(jsonPhysician.optBoolean("IsUnknown"));
			bean.setUpinnumber(jsonPhysician.optString("UPINNumber"));
			bean.setTitle(jsonPhysician.optString("Title"));
			bean.setNpi(jsonPhysician.optString("NPI"));
			// The display line is derived from the bean, so it is set only after every other
			// field.
			bean.setLine1(ParentActivityUtility.getDisplayText(bean));

			GlobalVariables.currentDefaultPhysican = bean;

			GlobalVariables.setOrderingPhyscian(this,
					GlobalVariables.currentSite.getSiteRowId(),
					GlobalVariables.currentDefaultPhysican);
			GlobalVariables.currentFilteringPhysician = GlobalVariables.currentDefaultPhysican;
		}
	}

	/**
	 * Fetches one page with the current bookmark and keeps the reply's new bookmark. If the reply
	 * has no BookmarkInfo, the old bookmark stays. Example: with 20 sites shown in load-more mode
	 * and a page of 20, fetched ends with 40. Null entries in SiteList are skipped.
	 */
	private void getSites() throws Exception {

		JSONObject jsonResponse = AtlasWebServiceUtility.getSites(this,
				bookmark, GlobalVariables.user.getSessionID());

		if (jsonResponse != null) {
			if (jsonResponse.optJSONObject("BookmarkInfo") != null) {
				bookmark = jsonResponse
						.optJSONObject("BookmarkInfo")
						.optString("Bookmark");
			}

			fetched = new ArrayList<SiteVO>();
			if (isLoadMore) {
				fetched.addAll(GlobalVariables.siteList);
			}

			JSONArray siteArray = jsonResponse.optJSONArray("SiteList");
			if ((siteArray != null) && (siteArray.length() > 0)) {
				for (int i = 0; i < siteArray.length(); i++) {
					JSONObject jsonSite = siteArray.optJSONObject(i);
					if (jsonSite != null) {
						SiteVO bean = new SiteVO();
						bean.set_type(jsonSite.optString("__type"));
						bean.setAddress1(jsonSite.optString("Address1"));
						bean.setAddress2(jsonSite.optString("Address2"));
						bean.setAddress3(jsonSite.optString("Address3"));
						bean.setID(jsonSite.optString("ID"));
						bean.setSiteRowId(jsonSite.optString("SiteRowId"));
						bean.setName(jsonSite.optString("Name"));
						bean.setNamespace(jsonSite.optString("Namespace"));
						bean.setIsActive(jsonSite.optBoolean("IsActive"));
						bean.setIsLiveSite(jsonSite.optBoolean("IsLiveSite"));
						bean.setIsPSCSite(jsonSite.optBoolean("IsPSCSite"));
						fetched.add(bean);
					}
				}
			}
		}
	}

	public void onProgressUpdate(Integer task) {
	}

	public void onPostExecute(Integer task) {

		// Without a network only the dialog is shown, and the list stays as it was.
		if (noNetwork) {
			Utility.ShowDialog(
					SitesActivity.this,
					getResources().getString(R.string.msg_title),
					getResources().getString(
							R.string.err_network_not_available));
		} else if (task == TASK_GET_SITES) {
			// Clear and addAll keep the object the adapter holds, rather than assigning a new
			// list.
			GlobalVariables.siteList.clear();
			GlobalVariables.siteList.addAll(fetched);
			mAdapter.notifyDataSetChanged();
			if (GlobalVariables.siteList.size() == 1) {
				// currentSite is non-null here only if doInBackground auto-selected the single
				// site.
				if (GlobalVariables.currentSite != null) {

					// Before the Inbox opens, the menu is set to Inbox, the unread count is reset
					// to 0 and both filters are reset to their defaults.
					GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;
					GlobalVariables.setMenuType(this);
					GlobalVariables.setUnreadCount(this, "0");
					GlobalVariables.setFilterAbnormal(this,
							GlobalVariables.getDefaultAbnormal(this));
					GlobalVariables.setFilterUnread(this,
							GlobalVariables.getDefaultUnread(this));
					Intent intent = new Intent(getApplicationContext(),
							InboxActivity.class);
					GlobalVariables.idlStartTime = (new Date()).getTime();
					startActivity(intent);
				}

			} else {
				// Several sites: stay here and update the load-more state.
				prepareList();
			}
		} else if (task == TASK_SELECT_SITE) {
			if (GlobalVariables.currentSite != null) {

				GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;
				GlobalVariables.setMenuType(this);
				GlobalVariables.setUnreadCount(this, "0");
				GlobalVariables.setFilterAbnormal(this,
						GlobalVariables.getDefaultAbnormal(this));
				GlobalVariables.setFilterUnread(this,
						GlobalVariables.getDefaultUnread(this));
				Intent intent = new Intent(getApplicationContext(),
						InboxActivity.class);
				GlobalVariables.idlStartTime = (new Date()).getTime();
				startActivity(intent);
			}

		}
	}

	/**
	 * Derives load-more mode from whether the last reply left a bookmark, so the next
	 * loadMoreSites call appends.
	 */
	public void prepareList() {

		if (bookmark.equalsIgnoreCase("")) {
			isLoadMore = false;
		} else {
			isLoadMore = true;
		}

		mAdapter.setGotFullList(isLoadMore);
		mAdapter.notifyDataSetChanged();
	}

	public void onException(Exception ex, Integer task) {
		Utility.ShowDialog(SitesActivity.this,
				getResources().getString(R.string.msg_title),
				Utility.getApropriateMessageForException(ex, this));
	}

	/**
	 * Gives the sites-loading text for fetches and the generic loading text for site selection.
	 */
	public String getMsg(Integer task) {
		return (TASK_GET_SITES == task) ? (getResources()
				.getString(R.string.msg_loading_sites)) : (getResources()
				.getString(R.string.msg_loading));
	}

	/**
	 * When a button gets clicked.
	 * 
	 * @param v
	 *            The clicked view
	 */
	public void onClick(View v) {
		// Runs for every click, before the code checks which view was tapped.
		GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;
		GlobalVariables.setMenuType(this);

		if (v.getId() == R.id.btnHeaderLH) {
			// With no site chosen, Cancel logs the user out by clearing user and returns to login
			// with CLEAR_TOP.
			if (GlobalVariables.currentSite == null) {
				GlobalVariables.user = null;
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);

			} else {
				Intent intent = new Intent(getApplicationContext(),
						InboxActivity.class);
				GlobalVariables.idlStartTime = (new Date()).getTime();
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	}

	/**
	 * Behaves like the Cancel button; super is not called, so this activity is not finished here.
	 */
	public void onBackPressed() {
		GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;
		GlobalVariables.setMenuType(this);

		if (GlobalVariables.currentSite == null) {
			GlobalVariables.user = null;
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

		} else {
			Intent intent = new Intent(getApplicationContext(),
					InboxActivity.class);
			GlobalVariables.idlStartTime = (new Date()).getTime();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	/**
	 * A null view picks the first site. Otherwise the view's tag must be an Integer index into
	 * siteList. notifyDataSetChanged lets the rows redraw with the new currentSite.
	 */
	public void siteClicked(View v) {

		SiteVO vo = null;
		if (v == null) {
			vo = GlobalVariables.siteList.get(0);
		} else {
			vo = GlobalVariables.siteList.get((Integer) v.getTag());
		}

		if (vo != null) {
			GlobalVariables.currentSite = vo;
			mAdapter.notifyDataSetChanged();
		}
		// Started once the site is set, since the task selects currentSite on the server.
		if (GlobalVariables.user != null) {
			new AsynchronousTask(this, TASK_SELECT_SITE, true).execute();
		}
	}

	/**
	 * Runs the fetch again with the kept bookmark and load-more mode, so the next page is
	 * appended.
	 */
	public void loadMoreSites(View v) {
		new AsynchronousTask(this, TASK_GET_SITES, true).execute();
	}

}
