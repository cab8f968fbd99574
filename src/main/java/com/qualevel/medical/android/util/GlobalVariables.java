/*
 * Holds app-wide mutable state in static fields, shared by every screen in the process, plus
 * helpers that persist small settings in shared preferences through SharedPrefUtility. The network
 * layer writes idlStartTime and ParentActivityUtility reads it together with configQueryResponse
 * to decide session timeout. saveApp and loadApp copy the session fields into and out of a Bundle
 * so they survive activity recreation, and they must agree on the same key names. The preference
 * helpers pair up by key: each getter reads exactly the key its setter writes, so renaming one
 * side silently loses stored values.
 */
package com.qualevel.medical.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.qualevel.medical.android.bean.OrderingPhysicianVO;
import com.qualevel.medical.android.bean.PatientDetailsVO;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.bean.SiteVO;
import com.qualevel.medical.android.bean.TestLResultListReportVO;
import com.qualevel.medical.android.bean.TestListReportVO;
import com.qualevel.medical.android.bean.UserVO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalVariables {
	public static UserVO user = null;
	public static List<SiteVO> siteList = new ArrayList<SiteVO>();
	public static SiteVO currentSite = null;
	public static boolean inSearchtab = false;
	public static boolean inInboxTab = false;
	public static PhysicianVO currentDefaultPhysican = null;

	public static final String msgForUnknownHostException = "Host not found";
	public static final String msgForMalformedURLException = "Invalid URL";
	public static final String msgForIOException ="Unable to contact server at this time, Please try again later. ";
	public static final String msgForError = "Error";
	public static boolean searchRestart = false;
    /**
     * Map from a string key to a flag; nothing in these files reads or writes it.
     */
    public static Map<String, Boolean> searchReport = new HashMap<String, Boolean>();
    /**
     * Keyed by TestListReportVO, so lookups depend on that class's equals and hashCode.
     */
    public static Map<TestListReportVO, List<TestLResultListReportVO>> testReportResultList = new HashMap<TestListReportVO, List<TestLResultListReportVO>>();
	public static List<PatientDetailsVO> detailsList = new ArrayList<PatientDetailsVO>();
    public static List<PatientDetailsVO> patientDetailsList = new ArrayList<PatientDetailsVO>();
    public static PatientDetailsVO currentPatientDetail = null;
    public static List<OrderingPhysicianVO> orderingPhysicianList = new ArrayList<OrderingPhysicianVO>();
    public static OrderingPhysicianVO currentOrderingPhysician = null;
    public static boolean processing = false;
    /**
     * Server configuration values keyed by AtlasConstants names. ParentActivityUtility sets it to
     * null when the idle timeout expires, so readers must handle null as well as empty.
     */
    public static Map<String,String> configQueryResponse = new HashMap<String,String>();
    /**
     * Epoch milliseconds of the last JSON request, written by
     * HttpUtility.getHttpResponseInStringBuffer(JSONObject form) and compared by
     * ParentActivityUtility.validateSession.
     */
    public static long idlStartTime = 0L;
    public static boolean isLoggedOut = false;

	/**
	 * Only written to preferences by setMenuType, so assign this field before calling it.
	 */
	public static String currentMenuType = AtlasConstants.MENU_INBOX;
	
    public static void setUserName(Context context, String userName) {
        SharedPrefUtility.putValues(context, "username", userName);
    }

    public static String getUserName(Context context) {
        SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
        // Returns null when no user name has been stored yet.
        return prefs.getString("username",null);
    }

    public static void removeUserName(Context context) {
        SharedPrefUtility.removeValueForKey(context, "username");
    }
    
    public static void setPassword(Context context, String password) {
        SharedPrefUtility.putValues(context, "password", password);
    }

    public static String getPassword(Context context) {
        SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
        return prefs.getString("password",null);
    }
    
/**
 * The count is stored as text. ParentActivityUtility.showUnreadCount treats null and "0" as no
 * badge.
 */
public static void setUnreadCount(Context context, String count) {
        SharedPrefUtility.putValues(context, "unread_count", count);
    }

    public static String getUnreadCount(Context context) {
        SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
        return prefs.getString("unread_count",null);
    }

    public static void setExpand(Context context, Boolean isExpand) {
        SharedPrefUtility.putValues(context, "expand", isExpand);
    }

    public static Boolean getExpand(Context context) {
        SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
        // All the boolean getters below default to false when their key was never written.
        return prefs.getBoolean("expand", false);
    }

    public static void setDefaultAbnormal(Context context, Boolean isAbnormal) {
        SharedPrefUtility.putValues(context, "default_abnormal", isAbnormal);
    }

    public static Boolean getDefaultAbnormal(Context context) {
        SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
        return prefs.getBoolean("default_abnormal", false);
    }

    public static void setDefaultUnread(Context context, Boolean isUnread) {
        SharedPrefUtility.putValues(context, "default_unread", isUnread);
    }

    public static Boolean getDefaultUnread(Context context) {
        SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
        return prefs.getBoolean("default_unread", false);
    }

    public static void setFilterAbnormal(Context context, Boolean isAbnormal) {
        SharedPrefUtility.putValues(context, "filter_abnormal", isAbnormal);
    }

    public static Boolean getFilterAbnormal(Context context) {
        SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
        return prefs.getBoolean("filter_abnormal", false);
    }

    public static void setFilterUnread(Context context, Boolean isUnread) {
        SharedPrefUtility.putValues(context, "filter_unread", isUnread);
    }

    public static Boolean getFilterUnread(Context context) {
        SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
        return prefs.getBoolean("filter_unread", false);
    }
    
    /**
     * Stores the physician as Gson JSON under a per-site key, for example siteId "7" gives key
     * "current_physician_7". A null physician is stored as the empty string, which is what
     * getOrderingPhyscian treats as "none".
     */
    public static void setOrderingPhyscian(Context context, String siteId,  PhysicianVO physician) {
		Gson gson = new Gson();
		
		if( physician == null )
			SharedPrefUtility.putValues(context, "current_physician_"+ siteId, "");
		else 
		{
			String phy = gson.toJson(physician);
			SharedPrefUtility.putValues(context, "current_physician_"+ siteId, phy);
		}
	}

	public static PhysicianVO getOrderingPhyscian(Context context, String siteId) {
		Gson gson = new Gson();
		PhysicianVO physician = null;
		SharedPreferences prefs = SharedPrefUtility
				.getSharedPreferences(context);
		String physicianStr = prefs.getString(
				"current_physician_"+ siteId, "");
		// An absent key also yields "" through the default, so both the never-set and the cleared
		// cases return null.
		if(physicianStr.equals(""))
			return physician;
		else 
		{
			physician = gson.fromJson(physicianStr, PhysicianVO.class);
			return physician;
		}
		
	}
    
	/**
	 * Lists are flattened into indexed keys plus a size key. For example, two sites become
	 * "siteList_size"=2, "siteList_0" and "siteList_1". Elements must be Serializable for
	 * putSerializable to accept them.
	 */
	public static void saveApp(Bundle savedInstanceState) {
		savedInstanceState.putSerializable("user", user);
		savedInstanceState.putSerializable("currentSite", currentSite);
		savedInstanceState.putInt("siteList_size", siteList.size());
		savedInstanceState.putInt("patientDetailsList_size", patientDetailsList.size());
		savedInstanceState.putSerializable("currentPatientDetail", currentPatientDetail);
		savedInstanceState.putSerializable("currentOrderingPhysician", currentOrderingPhysician);
		int size = siteList.size();
		for (int i = 0; i < size; i++) {
			savedInstanceState.putSerializable("siteList_" + i, siteList.get(i));
		}
		size = patientDetailsList.size();
		for (int i = 0; i < size; i++) {
			savedInstanceState.putSerializable("patientDetailsList_" + i, patientDetailsList.get(i));
		}
	}

	/**
	 * Replaces siteList and patientDetailsList with new list objects, so references to the old
	 * lists held elsewhere stop seeing updates. A missing size key reads as 0 and gives an empty
	 * list.
	 */
	public static void loadApp(Bundle savedInstanceState) {
		user = (UserVO) savedInstanceState.getSerializable("user");
		currentSite = (SiteVO) savedInstanceState.getSerializable("currentSite");
		currentPatientDetail = (PatientDetailsVO) savedInstanceState
				.getSerializable("currentPatientDetail");
		int size = savedInstanceState.getInt("siteList_size");
		siteList = new ArrayList<SiteVO>();
		for (int i = 0; i < size; i++) {
			SiteVO site = (SiteVO) savedInstanceState
					.getSerializable("siteList_" + i);
			siteList.add(site);
		}
		size = savedInstanceState.getInt("patientDetailsList_size");
		patientDetailsList = new ArrayList<PatientDetailsVO>();
		for (int i = 0; i < size; i++) {
			PatientDetailsVO patientDetails = (PatientDetailsVO) savedInstanceState
					.getSerializable("patientDetailsList_" + i);
			patientDetailsList.add(patientDetails);
		}
		currentOrderingPhysician = (OrderingPhysicianVO) savedInstanceState.getSerializable("currentOrderingPhysician");
	}

	public static void setMenuType(Activity c) {
		// Persists the static currentMenuType, not a parameter, so the field must already hold the
		// wanted value.
		SharedPrefUtility.putValues(c, "currentMenuType", currentMenuType);
	}
	
	public static String getMenuType(Activity c) {
		SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(c);
        // Falls back to the inbox menu when nothing was saved.
        return prefs.getString("currentMenuType",AtlasConstants.MENU_INBOX);
	}
	public static boolean getIsSitePhysicianSet(Context context, String siteRowId)
	{
		SharedPreferences prefs = SharedPrefUtility.getSharedPreferences(context);
		// Per-site flag keyed like "site_physician_" plus the row id. It is false until
		// setSitePhysician runs; there is no method here that clears it.
		return prefs.getBoolean("site_physician_"+siteRowId, false);
		
	}
	
	public static void setSitePhysician(Context context, String siteRowId)
	{
		SharedPrefUtility.putValues(context, "site_physician_"+siteRowId, true);
	}
	
	public static PhysicianVO currentFilteringPhysician = null;
	

}
