/*
 * Holds the shared string keys this app uses across screens and network calls: configuration
 * codes, physician lookup labels, report and menu keys, the web service address and its method
 * paths, and intent extra names. Every member is a public static final constant, so other code
 * reads them directly without creating an instance.
 */
package com.qualevel.medical.android.util;

public class AtlasConstants {
	
	// Physician Lookup options 
	public final static String CONFIGURATION_PHYSICIAN_LOOKUP_OPTION 	= "3939";
	/**
	 * Display labels for the lookup options; code that compares against them must match the exact
	 * spelling and capitalisation.
	 */
	public final static String NATIONAL_PROVIDER_INDEX 					= "National Provider Index";
	public final static String PROVIDER_NUMBER							= "Provider Number";
	public final static String PHYSICIAN_NAME							= "Physician Name";
	public final static String ALTERNATE_ID								= "Alternate ID";
	public final static String UPIN_NUMBER								= "UPIN Number";
	
	
	/**
	 * Configuration keys are numeric codes kept as strings, like the lookup option key above, so
	 * they compare with equals rather than as numbers.
	 */
	public final static String CONFIGURATION_IDLE_TIMEOUT 					= "4222";
	public final static String CONFIGURATION_VERSION_REQUIRED				= "5352";
	public final static String CONFIGURATION_VERSION_AVAILABLE				= "5353";
	public final static Boolean SESSION_TIMEOUT							= true;
	
	

	// Report Lookup options 
	public final static String REPORT_ACT								= "Report_Act";
	public final static String REPORT_PHYSICIAN							= "Report_Physician";
	public final static String REPORT_TEST_DETAILS						= "Test_Details";
	public final static String REPORT_TEST_RESULT_DETAILS				= "Test_Result_Details";
	/**
	 * Has the same value as MENU_SETTINGS, so a lookup keyed by "Settings" cannot tell the two
	 * apart.
	 */
	public final static String REPORT_SETTINGS							= "Settings";
	public final static String REPORT_FILTER							= "Filter";
	
	// WEB SERVICES URL
	public final static String HTTP_URL 								= "https://services.example";
	/**
	 * Built from HTTP_URL at class load, so changing the host moves every service call. It ends
	 * without a slash, and each METHOD_ path starts with one, so a plain concatenation forms a
	 * valid address.
	 */
	public final static String REST_WEB_URL								= HTTP_URL + "/lwwebapps/WLWservices/WLWAtlasServiceBus/AtlasServiceBus.asmx";
	
	// WEBSERVICE METHODS
	public final static String METHOD_USER_LOGIN 						= "/Authenticate";
	public final static String METHOD_GET_CONFIGURATIONS 				= "/GetConfigurations";
	public final static String METHOD_GET_DEFAULT_PHYSICIAN		 		= "/GetDefaultPhysician";
	public final static String METHOD_SET_DEFAULT_PHYSICIAN		 		= "/SetDefaultPhysician";
	public final static String METHOD_GET_SITES	 						= "/GetSites";
	public final static String METHOD_GET_SITE_PHYSICIANS 				= "/GetSitePhysicians";
	public final static String METHOD_SEARCH_PATIENT				 	= "/DoPatientSearch";
	public final static String METHOD_GET_PATIENT_DETAILS				= "/GetPatientDetail";
	public final static String METHOD_GET_REPORT_PDF 					= "/GetReportPDF";
	public final static String METHOD_GET_REPORTS 						= "/GetReports";				
	public final static String METHOD_GET_REPORT_DETAILS 				= "/GetReportDetail";
	public final static String METHOD_GET_TEST_RESULT_DETAILS 			= "/GetTestResultDetails";
	public final static String METHOD_GET_REPORT_TEST_DETAILS 			= "/GetReportTestDetail";
	public final static String METHOD_GET_SELECT_SITES 					= "/SelectSite";
	public final static String METHOD_CHANGE_PASSWORD					= "/ChangePassword";
	public final static String METHOD_SET_READ_REPORT 					= "/SetReportRead";
	public final static String METHOD_SET_UNREAD_REPORT 				= "/SetReportUnread";

	// Menu indices
	public final static String MENU_TYPE								= "MenuIndex";
	public final static String MENU_INBOX								= "Inbox";
	public final static String MENU_SEARCH								= "Search";
	public final static String MENU_SETTINGS							= "Settings";

	// Intent objects
	public final static String CHILD_DETAILS							= "Child_Details";
	public final static String LAB_DETAILS								= "Lab_Details";
	public final static String RESULT_DETAILS							= "Result_Details";
	public final static String GROUP_DETAILS							= "Group_Details";
	public final static String REPORT_DETAILS							= "Report_Details";
	/**
	 * Shares the value "Result_Details" with RESULT_DETAILS, so an intent extra stored under
	 * either key is read back by the other.
	 */
	public final static String REPORT_RESULT_DETAILS					= "Result_Details";
	public final static String SESSION									= "Session";
	/**
	 * Keys for passing group and child positions of an expandable list between screens.
	 */
	public final static String EXP_GROUP_POS 							= "Group_Pos";
	public final static String EXP_CHILD_POS 							= "Child_Pos";
	public final static String EXP_DETAILS								= "Exp_Details";
	
	// Site bookmark extra
	public final static String SITE_LOAD_MORE							= "loadMore";
	public final static String SITE_BOOKMARK							= "bookmark";
	
}
