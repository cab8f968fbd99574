/*
 * Builds JSON request bodies for a remote service bus, posts each one to its operation's endpoint
 * through HttpUtility, and parses the text reply into a JSONObject. Every public method follows
 * the same path. It nests the caller's values under operation-specific keys and wraps them in one
 * top-level request key. It logs all or part of the request and the raw response through
 * JSONUtility, then parses the response. If the parsed reply holds an object under "d", that inner
 * object is returned; otherwise checkTimeout inspects the whole reply, which is then returned
 * unchanged. checkTimeout touches shared state in GlobalVariables: it sets isLoggedOut and clears
 * currentSite before sending the user to LoginActivity.
 */
package com.qualevel.medical.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.activities.LoginActivity;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Has only static methods and no fields, so calls share no state here beyond the GlobalVariables
 * values that checkTimeout reads and writes.
 */
public class AtlasWebServiceUtility {

	/**
	 * User login service
	 * 
	 * @param activity
	 * @param userName
	 * @param password
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws PackageManager.NameNotFoundException
	 */
	public static JSONObject userLogin(Activity activity, String userName,
			String password) throws JSONException, IOException, SAXException,
			ParserConfigurationException, PackageManager.NameNotFoundException {

		// Reads this app's own package info so the login can report the installed version; flags 0
		// requests no extra data, and NameNotFoundException is declared because getPackageInfo
		// declares it.
		PackageInfo pinfo = activity.getPackageManager().getPackageInfo(
				activity.getPackageName(), 0);

		String versionName = pinfo.versionName;
		// The login fields are nested under "connection", so the posted body looks like
		// {"connection":{"userName":...,"password":...,"SourceSystem":...,"ServiceProviderID":"","SourceSystemVersion":...}}.
		JSONObject connectionObject = new JSONObject();

		// Request params
		JSONObject loginParams = new JSONObject();

		loginParams.put("userName", userName);
		loginParams.put("password", password);
		// SourceSystem comes from the source_system string resource rather than from a parameter,
		// unlike changePassword where the caller passes it in.
		loginParams.put("SourceSystem",
				activity.getString(R.string.source_system));
		// ServiceProviderID is always sent as an empty string on login.
		loginParams.put("ServiceProviderID", "");
		// versionName can be null when the manifest declares none; with org.json, putting null
		// removes the key, so SourceSystemVersion would then be missing from the request.
		loginParams.put("SourceSystemVersion", versionName);

		connectionObject.put("connection", loginParams);

		// Log the request without the password
		JSONObject loggedParams = new JSONObject(loginParams.toString());
		// Re-parsing loginParams.toString() gives an independent copy, so removing "password" here
		// leaves the object that is actually posted untouched.
		loggedParams.remove("password");
		JSONUtility.printJSONtoString("/AuthenticateRequest", loggedParams);

		// The whole "connection" envelope is posted, not loginParams alone, with "POST" as the
		// method; the reply comes back as raw text and is parsed below.
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/Authenticate",
				connectionObject, false, "", "", "POST");

		JSONUtility.printJSONString("/AuthenticateResponse", result);
		// If the reply text is not a JSON object, this constructor throws JSONException, which
		// propagates to the caller before checkTimeout can run.
		JSONObject obj = new JSONObject(result);

		// A reply shaped like {"d":{...}} is unwrapped so the caller gets the inner object. Any
		// other shape, such as a body carrying "Message", is kept whole and checked for a
		// session-expiry message.
		if (obj != null && obj.optJSONObject("d") != null) {
			obj = obj.optJSONObject("d");
		} else {
			// Even when checkTimeout starts LoginActivity, this method still returns the unwrapped
			// reply, so callers receive that object either way.
			checkTimeout(activity, obj);
		}

		return obj;
	}

	/**
	 * Redirects to login when a reply reports an expired session. It acts only if the reply is
	 * non-null, no logout is recorded yet, "Message" is non-empty and contains '|', and the text
	 * after the last '|' contains "invalid or expired". Example: "Fault|Session invalid or
	 * expired" has its last '|' at index 5; the substring from 6 is "Session invalid or expired",
	 * which matches. The same text without any '|' does not redirect.
	 */
	private static void checkTimeout(Activity activity, JSONObject obj) {
		// Once isLoggedOut is true, this whole check is skipped, so later matching replies start
		// no further LoginActivity.
		if (obj != null && !GlobalVariables.isLoggedOut) {
			// optString yields "" when "Message" is absent, so a reply without a message ends the
			// check here instead of throwing.
			String message = obj.optString("Message");
			if (!message.equals("")) {
				// Only the segment after the last '|' is tested, so the phrase appearing in an
				// earlier segment does not trigger a redirect.
				int index = message.lastIndexOf("|");
				if (index != -1) {
					String lastPart = message.substring(index + 1);
					if (lastPart.contains("invalid or expired")) {
						// Set before the activity is started so that any later matching reply sees
						// the logout and does not launch the login screen again.
						GlobalVariables.isLoggedOut = true;
						Intent intent = new Intent(activity,
								LoginActivity.class);
						// Drops the selected site from shared state along with the expired
						// session.
						GlobalVariables.currentSite =null;
						// The SESSION extra set to SESSION_TIMEOUT tells LoginActivity why it was
						// opened.
						intent.putExtra(AtlasConstants.SESSION,
								AtlasConstants.SESSION_TIMEOUT);
						// If a LoginActivity already sits in the task, CLEAR_TOP finishes the
						// activities above it instead of stacking a new copy on top; NO_ANIMATION
						// suppresses the transition.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						// Launched from the caller's activity; control then returns normally to
						// the request method that called checkTimeout.
						activity.startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * COMMON GetSites
	 * 
	 * @param activity
	 * @param bookmark
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getSites(Activity activity, String bookmark,
			String sessionId) throws JSONException, IOException, SAXException,
			ParserConfigurationException {
		// The finished body is
		// {"getSitesRequest":{"BookmarkInfo":{"Bookmark":bookmark},"Session":{"SessionID":sessionId}}}.
		JSONObject getSiteObject = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();
		JSONObject bookmarkParams = new JSONObject();
		// With org.json, a null bookmark removes the key, so "BookmarkInfo" is then sent as an
		// empty object.
		bookmarkParams.put("Bookmark", bookmark);
		params.put("BookmarkInfo", bookmarkParams);

		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		getSiteObject.put("getSitesRequest", params);
		// Only the session object is passed to the log, not the bookmark or the full envelope.
		JSONUtility.printJSONtoString("/GetSitesRequest" ,sessionObj);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetSites",
				getSiteObject,
				false, "", "", "POST");

		JSONUtility.printJSONString("/GetSitesResponse", result);
		JSONObject object = new JSONObject(result);
		// This unwrap-or-check step ends every request method in the class; a reply that failed to
		// parse has already thrown above, so checkTimeout only ever sees parsed JSON.
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}

		return object;
	}

	/**
	 * COMMON GetSelctedSites
	 * 
	 * @param activity
	 * @param siteRowId
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getSelctedSites(Activity activity,
			String siteRowId, String sessionId) throws JSONException,
			IOException, SAXException, ParserConfigurationException {
		// The body is
		// {"selectSiteRequest":{"Site":{"SiteRowId":siteRowId},"Session":{"SessionID":sessionId}}},
		// posted to the SelectSite endpoint.
		JSONObject getSelectedSite = new JSONObject();
		// Request params
		JSONObject params = new JSONObject();
		JSONObject siteRowIdObj = new JSONObject();
		siteRowIdObj.put("SiteRowId", siteRowId);
		params.put("Site", siteRowIdObj);
		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);
		getSelectedSite.put("selectSiteRequest", params);
		
		// As in getSites, only the session object reaches the log.
		JSONUtility.printJSONtoString("/SelectSiteRequest" ,sessionObj );

		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/SelectSite",
				getSelectedSite, false, "", "", "POST");

		JSONUtility.printJSONString("/SelectSiteResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetConfiguration
	 * 
	 * @param activity
	 * @param sessionId
	 * @param configQueryListInfo
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getConfiguration(Activity activity,
			String sessionId, List<String> configQueryListInfo)
			throws JSONException, IOException, SAXException,
			ParserConfigurationException {
		// The configuration IDs become an array of {"ID":...} objects under "ConfigQueryList",
		// next to the usual "Session" object, all wrapped in "getConfigurationsRequest".
		JSONObject getConfiguartion = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();
		JSONArray configQueryList = new JSONArray();

		// Empty strings are skipped and order is kept, e.g. ["A","","B"] becomes
		// [{"ID":"A"},{"ID":"B"}]. A null list throws NullPointerException at size(), and a null
		// entry throws at equalsIgnoreCase.
		for (int count = 0; count < configQueryListInfo.size(); count++) {
			if (!configQueryListInfo.get(count).equalsIgnoreCase("")) {
				JSONObject idList = new JSONObject();
				idList.put("ID", configQueryListInfo.get(count));
				
				configQueryList.put(idList);
			}
		}

		// The array is added even when every entry was empty, so "ConfigQueryList" is always
		// present, possibly as [].
		params.put("ConfigQueryList", configQueryList);
		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);
		getConfiguartion.put("getConfigurationsRequest", params);
		
		// Only the session object is logged, not the list of requested IDs.
		JSONUtility.printJSONtoString("/GetConfigurationsRequest" ,sessionObj);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetConfigurations",
				getConfiguartion, false, "", "", "POST");

		JSONUtility.printJSONString("/GetConfigurationsResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON SetDefaultPhysician
	 * 
	 * @param activity
	 * @param sessionId
	 * @param rowId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject setDefaultPhysician(Activity activity,
			String sessionId, String rowId) throws JSONException, IOException,
			SAXException, ParserConfigurationException {
		// The body is
		// {"setDefaultPhysicianRequest":{"Session":{"SessionID":sessionId},"Physician":{"RowID":rowId}}}.
		JSONObject setDefaultPhysician = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();
		JSONObject defaultPhysicians = new JSONObject();
		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		// The physician is keyed "RowID" here, the same spelling getReports uses for its physician
		// filter, while reports, patients and sites use keys ending in "RowId".
		defaultPhysicians.put("RowID", rowId);

		params.put("Physician", defaultPhysicians);

		setDefaultPhysician.put("setDefaultPhysicianRequest", params);
		// The whole envelope, including the physician row ID, is logged.
		JSONUtility.printJSONtoString("/GetDefaultPhysicianRequest" ,setDefaultPhysician);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/SetDefaultPhysician",
				setDefaultPhysician, false, "", "", "POST");

		JSONUtility.printJSONString("/SetDefaultPhysicianResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetDefaultPhysician
	 * 
	 * @param activity
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getDefaultPhysician(Activity activity,
			String sessionId) throws JSONException, IOException, SAXException,
			ParserConfigurationException {
		// Only the session is sent, so which physician comes back depends on the session alone.
		JSONObject getDefaultPhysician = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();
		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		getDefaultPhysician.put("getDefaultPhysicianRequest", params);
		// Unlike the session-only logging in getSites, the full envelope is logged here.
		JSONUtility.printJSONtoString("/GetDefaultPhysicianRequest" ,getDefaultPhysician);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetDefaultPhysician",
				getDefaultPhysician, false, "", "", "POST");

		JSONUtility.printJSONString("/GetDefaultPhysicianResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetReports
	 * 
	 * @param activity
	 * @param bookmark
	 * @param reportRowId
	 * @param patientRowId
	 * @param physicianRowId
	 * @param isAbnormalOnly
	 * @param isConciseResponse
	 * @param unreadOnly
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getReports(Activity activity, String bookmark,
			String reportRowId, String patientRowId, String physicianRowId,
			Boolean isAbnormalOnly, String isConciseResponse,
			Boolean unreadOnly, String sessionId) throws JSONException,
			IOException, SAXException, ParserConfigurationException {
		// Each ID goes into its own nested object ("BookmarkInfo", "Report", "Patient",
		// "Physician"), while the three flags sit directly in the request, e.g.
		// {"getReportsRequest":{"BookmarkInfo":{...},"Report":{...},"Patient":{...},"Physician":{...},"AbnormalOnly":true,"ConciseResponse":"...","UnreadOnly":false,"Session":{...}}}.
		JSONObject getReports = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();
		JSONObject bookMark = new JSONObject();
		// With org.json, a null bookmark or null ID removes its key, leaving an empty nested
		// object rather than a JSON null.
		bookMark.put("Bookmark", bookmark);
		params.put("BookmarkInfo", bookMark);

		JSONObject report = new JSONObject();
		report.put("ReportRowId", reportRowId);
		params.put("Report", report);

		JSONObject patient = new JSONObject();
		patient.put("PatientRowId", patientRowId);
		params.put("Patient", patient);

		JSONObject physician = new JSONObject();
		physician.put("RowID", physicianRowId);
		params.put("Physician", physician);

		// isAbnormalOnly and unreadOnly are boxed Booleans, so a null leaves that key out
		// entirely; true or false goes out as a JSON boolean. ConciseResponse is a String and is
		// sent as quoted text.
		params.put("AbnormalOnly", isAbnormalOnly);
		params.put("ConciseResponse", isConciseResponse);
		params.put("UnreadOnly", unreadOnly);

		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		getReports.put("getReportsRequest", params);
		// The whole request, with every filter and the session, is logged.
		JSONUtility.printJSONtoString("/GetReportsRequest" ,getReports);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetReports",
				getReports,
				false, "", "", "POST");

		JSONUtility.printJSONString("/GetReportsResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetReportDetails
	 * 
	 * @param activity
	 * @param reportRowId
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getReportDetails(Activity activity,
			String reportRowId, String sessionId) throws JSONException,
			IOException, SAXException, ParserConfigurationException {
		// The body is
		// {"getReportDetailRequest":{"Report":{"ReportRowId":reportRowId},"Session":{"SessionID":sessionId}}},
		// posted to GetReportDetail.
		JSONObject getReportDetails = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();

		JSONObject reportRowIdObj = new JSONObject();
		reportRowIdObj.put("ReportRowId", reportRowId);
		params.put("Report", reportRowIdObj);

		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		getReportDetails.put("getReportDetailRequest", params);
		JSONUtility.printJSONtoString("/GetReportDetailRequest" ,getReportDetails);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetReportDetail",
				getReportDetails, false, "", "", "POST");

		JSONUtility.printJSONString("/GetReportsResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetReportTestDetails
	 * 
	 * @param activity
	 * @param testRowId
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getReportTestDetails(Activity activity,
			String testRowId, String sessionId) throws JSONException,
			IOException, SAXException, ParserConfigurationException {
		// Same shape as getReportDetails but keyed by test:
		// {"getReportTestDetailRequest":{"Test":{"TestRowId":testRowId},"Session":{...}}}.
		JSONObject getReportTestDetails = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();

		JSONObject testRowIdObj = new JSONObject();
		testRowIdObj.put("TestRowId", testRowId);
		params.put("Test", testRowIdObj);

		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		getReportTestDetails.put("getReportTestDetailRequest", params);
		JSONUtility.printJSONtoString("/GetReportTestDetailRequest" ,getReportTestDetails);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetReportTestDetail",
				getReportTestDetails, false, "", "", "POST");

		JSONUtility.printJSONString("/GetReportTestDetailResponse",
				result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetTestResultDetails
	 * 
	 * @param activity
	 * @param reportTestResultRowId
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getTestResultDetails(Activity activity,
			String reportTestResultRowId, String sessionId)
			throws JSONException, IOException, SAXException,
			ParserConfigurationException {
		// The caller's reportTestResultRowId is sent under the key "ResultRowId" inside "Result",
		// wrapped in "getTestResultDetailsRequest".
		JSONObject getTestResultDetails = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();

		JSONObject resultRowIdObj = new JSONObject();
		resultRowIdObj.put("ResultRowId",
				reportTestResultRowId);
		params.put("Result", resultRowIdObj);

		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		getTestResultDetails.put("getTestResultDetailsRequest", params);
		JSONUtility.printJSONtoString("/GetTestResultDetailsRequest" ,getTestResultDetails);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetTestResultDetails",
				getTestResultDetails, false, "", "", "POST");

		JSONUtility.printJSONString("/GetTestResultDetailsResponse",
				result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetReportDetailsPDF
	 * 
	 * @param activity
	 * @param reportRowId
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getReportDetailsPDF(Activity activity,
			String reportRowId, String sessionId) throws JSONException,
			IOException, SAXException, ParserConfigurationException {
		// The request matches getReportDetails field for field; only the envelope key
		// "getReportPDFRequest" and the endpoint differ. The reply is still read as text and
		// parsed as JSON, so any document content has to arrive inside that JSON.
		JSONObject getReportDetailsPDF = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();

		JSONObject reportRowIdObj = new JSONObject();
		reportRowIdObj.put("ReportRowId", reportRowId);
		params.put("Report", reportRowIdObj);
		
		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		getReportDetailsPDF.put("getReportPDFRequest", params);
		JSONUtility.printJSONtoString("/GetReportPDFRequest" ,getReportDetailsPDF);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetReportPDF",
				getReportDetailsPDF, false, "", "", "POST");

		JSONUtility.printJSONString("/GetReportPDFResponse",
				result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON SetReportUnread
	 * 
	 * @param activity
	 * @param reportRowId
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject setReportUnread(Activity activity,
			String reportRowId, String sessionId) throws JSONException,
			IOException, SAXException, ParserConfigurationException {
		// setReportUnread and setReportRead send identical bodies apart from the envelope key and
		// the endpoint, so the operation is chosen only by which method is called.
		JSONObject setReportUnread = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();

		JSONObject reportRowIdObj = new JSONObject();
		reportRowIdObj.put("ReportRowId", reportRowId);
		params.put("Report", reportRowIdObj);
		
		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		setReportUnread.put("setReportUnreadRequest", params);
		JSONUtility.printJSONtoString("/SetReportUnreadRequest" ,setReportUnread);
		
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/SetReportUnread",
				setReportUnread, false, "", "", "POST");

		JSONUtility.printJSONString("/SetReportUnreadResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON SetReportRead
	 * 
	 * @param activity
	 * @param reportRowId
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject setReportRead(Activity activity,
			String reportRowId, String sessionId) throws JSONException,
			IOException, SAXException, ParserConfigurationException {
		// Mirror of setReportUnread; the body is
		// {"setReportReadRequest":{"Report":{"ReportRowId":reportRowId},"Session":{...}}}.
		JSONObject setReportRead = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();

		JSONObject reportRowIdObj = new JSONObject();
		reportRowIdObj.put("ReportRowId", reportRowId);
		params.put("Report", reportRowIdObj);
		
		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		setReportRead.put("setReportReadRequest", params);
		
		JSONUtility.printJSONtoString("/SetReportReadRequest" ,setReportRead);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/SetReportRead",
				setReportRead, false, "", "", "POST");

		JSONUtility.printJSONString("/SetReportReadResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetPatientDetails
	 * 
	 * @param activity
	 * @param patientRowId
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getPatientDetails(Activity activity,
			String patientRowId, String sessionId) throws JSONException,
			IOException, SAXException, ParserConfigurationException {
		// The body is
		// {"getPatientDetailRequest":{"Patient":{"PatientRowId":patientRowId},"Session":{...}}},
		// posted to GetPatientDetail.
		JSONObject getPatientDetails = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();

		JSONObject patientRowIdObj = new JSONObject();
		patientRowIdObj.put("PatientRowId", patientRowId);
		params.put("Patient", patientRowIdObj);

		JSONObject sessionObj = new JSONObject();
		sessionObj.put("SessionID", sessionId);
		params.put("Session", sessionObj);

		getPatientDetails.put("getPatientDetailRequest", params);
		
		JSONUtility.printJSONtoString("/GetPatientDetailRequest" ,getPatientDetails);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetPatientDetail",
				getPatientDetails, false, "", "", "POST");

		JSONUtility.printJSONString("/GetPatientDetailResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON ChangePassword
	 * 
	 * @param activity
	 * @param sourceSystem
	 * @param SourceSystemVersion
	 * @param ServiceProviderID
	 * @param userName
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */

	public static JSONObject changePassword(Activity activity,String sourceSystem,String SourceSystemVersion,String ServiceProviderID,
			String userName, String oldPassword, String newPassword)
			throws JSONException, IOException, SAXException,
			ParserConfigurationException {
		// Unlike userLogin, there is no "connection" wrapper and no session: the fields sit
		// directly under "changePasswordRequest". The caller supplies SourceSystem, its version
		// and ServiceProviderID instead of having them read from resources and package info.
		JSONObject changePWd = new JSONObject();

		// Request params
		JSONObject params = new JSONObject();

		params.put("userName", userName);
		params.put("OldPassword", oldPassword);
		params.put("NewPassword", newPassword);
		params.put("SourceSystem", sourceSystem);
		params.put("ServiceProviderID",ServiceProviderID);
		params.put("SourceSystemVersion", SourceSystemVersion);

		changePWd.put("changePasswordRequest", params);
		// No request is logged for this call; only the response passes through JSONUtility.
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/ChangePassword",
				changePWd, false, "", "", "POST");
		JSONUtility.printJSONString("/ChangePasswordResponse", result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			// An error reply that is not a session-expiry message comes back to the caller
			// unchanged, so the caller has to read it for the outcome.
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetSearchPatient
	 * 
	 * @param activity
	 * @param patientName
	 * @param bookMark
	 * @param sessionId
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getSearchPatient(Activity activity,
			String patientName, String bookMark, String sessionId)
			throws JSONException, IOException, SAXException,
			ParserConfigurationException {

		// Paged by bookmark like getSites, with the search text placed under "SearchByText" at the
		// top level of "doPatientSearchRequest".
		JSONObject searchPatient = new JSONObject();
		JSONObject params = new JSONObject();

		JSONObject book = new JSONObject();
		book.put("Bookmark", bookMark);
		params.put("BookmarkInfo", book);

		JSONObject sess = new JSONObject();
		sess.put("SessionID", sessionId);
		params.put("Session", sess);
		// patientName is sent exactly as given; nothing here trims it or rejects an empty value.
		params.put("SearchByText", patientName);
		searchPatient.put("doPatientSearchRequest", params);
		
		// Only the session object is logged, not the search text or the bookmark.
		JSONUtility.printJSONtoString("/DoPatientSearchRequest" ,sess);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/DoPatientSearch",
				searchPatient, false, "", "", "POST");

		JSONUtility.printJSONString("/DoPatientSearchResponse",
				result);
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}

	/**
	 * COMMON GetSitePhysician
	 * 
	 * @param activity
	 * @param sessionId
	 * @param bookMark
	 * @param isActive
	 * @param isUnknown
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public static JSONObject getSitePhysician(Activity activity,
			String sessionId, String bookMark, boolean isActive,
			boolean isUnknown) throws JSONException, IOException, SAXException,
			ParserConfigurationException {
		// Paged by bookmark; IsActive and IsUnknown are primitive booleans, so unlike the Boolean
		// flags in getReports, both are always sent as true or false.
		JSONObject siteRequest = new JSONObject();
		JSONObject params = new JSONObject();

		JSONObject book = new JSONObject();
		book.put("Bookmark", bookMark);
		params.put("BookmarkInfo", book);

		JSONObject sess = new JSONObject();
		sess.put("SessionID", sessionId);
		params.put("Session", sess);

		params.put("IsActive", isActive);
		params.put("IsUnknown", isUnknown);
		siteRequest.put("getSitePhysiciansRequest", params);
		
		// The whole request, including both flags and the bookmark, is logged.
		JSONUtility.printJSONtoString("/GetSitePhysiciansRequest" ,siteRequest);
		String result = HttpUtility.getHttpResponseInStringBuffer(
				"https://devtest1.services.example/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx/GetSitePhysicians",
				siteRequest, false, "", "", "POST");
		
		
		JSONUtility.printJSONString("/DoPatientSearchResponse", result);
		// The reply is parsed and then either unwrapped from "d" or passed to checkTimeout and
		// returned whole, like every other call in this class.
		JSONObject object = new JSONObject(result);
		if (object != null && object.optJSONObject("d") != null) {
			object = object.optJSONObject("d");
		} else {
			checkTimeout(activity, object);
		}
		return object;
	}
}
