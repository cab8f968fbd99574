/*
 * Runs the sign-in screen. It collects a user name and password, keeps the login button enabled
 * only while both fields hold text, and submits through an AsynchronousTask using the IAsyncTask
 * callbacks below. doInBackground logs in through AtlasWebServiceUtility. Unless the password has
 * expired, it then loads configuration, the site list and, for a single site, that site's default
 * physician, all into the shared GlobalVariables state. onPostExecute reads the networkError and
 * jsonError fields that doInBackground set, so it must run after it; it shows an error, an update
 * dialog, or routes to password change, the inbox or the site list.
 */
package com.qualevel.medical.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.bean.PhysicianVO;
import com.qualevel.medical.android.bean.SiteVO;
import com.qualevel.medical.android.bean.UserVO;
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

public class LoginActivity extends Activity implements IAsyncTask,
		View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

	private Button btnLogin = null;

	private Button btnHeaderLH = null;

	private Button btnHeaderRH = null;

	/**
	 * Task type id passed to AsynchronousTask and compared in doInBackground, getMsg and
	 * gotoNextActivity; it is the only task type this class starts.
	 */
	private int TASK_SUBMIT = 0;

	private EditText etUserName = null;

	private EditText etPassword = null;

	private TextView tvClearUser = null;

	private TextView tvClearPwd = null;

	private String strUserName;

	private String strPassword = null;

	/**
	 * Set by atlasUserLogin from the reply's Message field; a non-empty value marks a failed login
	 * in onPostExecute.
	 */
	private String jsonError = null;

	/**
	 * Set only when no network is available; onPostExecute checks it before jsonError.
	 */
	private String networkError = null;
	/**
	 * Filled from the BookmarkInfo object of the getSites reply and handed to SitesActivity as an
	 * extra.
	 */
	private String bookmark;
	private final static int REQUEST_CHANGE_PWD = 1;
	protected TextView headerTitle;
	protected TextView subHeaderTitle;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		headerTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) findViewById(R.id.tvSubHeaderTitle);
		// RESULT_OK reruns the submit task with the strUserName and strPassword fields as they
		// stand; any other result only empties the password field.
		if (resultCode == RESULT_OK) {
			new AsynchronousTask(this, TASK_SUBMIT, true).execute();
		} else
			etPassword.getText().clear();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		headerTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) findViewById(R.id.tvSubHeaderTitle);

		Intent intent = getIntent();
		// A SESSION extra of true while a user is still stored means the session timed out: the
		// stored user is dropped before the timeout dialog is shown.
		if (intent != null
				&& intent.getBooleanExtra(AtlasConstants.SESSION, false)
				&& GlobalVariables.user != null) {
			GlobalVariables.user = null;

			Utility.ShowDialog(LoginActivity.this, getResources().getString(R.string.msg_session_timeout_title), getResources().getString(R.string.msg_session_timeout));
		}

		headerTitle.setText(R.string.hdr_login);
		headerTitle.setTypeface(UtilityFont.getArialBold(this));

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		// Starts disabled; the two text watchers below enable it only once both fields hold text.
		btnLogin.setEnabled(false);

		btnHeaderLH = (Button) findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setText(getResources().getString(R.string.hdr_About));
		btnHeaderLH.setOnClickListener(this);

		btnHeaderRH = (Button) findViewById(R.id.btnHeaderRH);
		// The right header button gets a blank background and no listener, so on this screen it
		// does nothing.
		btnHeaderRH.setBackgroundResource(R.drawable.blank);
		btnHeaderRH.setOnClickListener(null);

		etUserName = (EditText) findViewById(R.id.et_username);
		etUserName.setOnEditorActionListener(this);
		etUserName.setOnFocusChangeListener(this);

		etPassword = (EditText) findViewById(R.id.et_password);
		etPassword.setOnEditorActionListener(this);

		tvClearUser = (TextView) findViewById(R.id.imgNameClear);
		tvClearUser.setOnClickListener(this);

		tvClearPwd = (TextView) findViewById(R.id.imgClearPwd);
		tvClearPwd.setOnClickListener(this);

		// Hides the password clear icon before each edit and shows it again after any edit that
		// leaves text. Login is enabled only if the trimmed user name is also non-empty. The
		// password is tested by raw length, so a password of " " with user "bob" enables the
		// button; atlasLogin then trims it to "" and validateData rejects it.
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tvClearPwd.setVisibility(View.INVISIBLE);

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					tvClearPwd.setVisibility(View.VISIBLE);
					if (!etUserName.getText().toString().trim().equals("")) {
						btnLogin.setEnabled(true);
					}
				} else {
					btnLogin.setEnabled(false);
				}
			}

		});
		// Mirrors the password watcher for the user name: the clear icon follows the edit, and
		// login needs a non-blank trimmed password as well.
		etUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tvClearUser.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					tvClearUser.setVisibility(View.VISIBLE);
					if (!etPassword.getText().toString().trim().equals("")) {
						btnLogin.setEnabled(true);
					}
				} else
					btnLogin.setEnabled(false);
			}
		});
	}

	/**
	 * Runs on the background step and fills either jsonError or GlobalVariables.user. A null reply
	 * changes neither.
	 */
	private void atlasUserLogin() throws Exception {

		JSONObject jsonResponse = AtlasWebServiceUtility.userLogin(this,
				strUserName, strPassword);

		if (jsonResponse != null) {

			// server error message; only the text after the last '|' is shown
			jsonError = jsonResponse.optString("Message");
			// optString gives "" for a missing key, so an empty Message means success. For a
			// message "E12|Invalid password", lastIndexOf finds the bar and only "Invalid
			// password" is kept.
			if (!jsonError.equals("")) {
				int index = jsonError.lastIndexOf("|");
				if (index != -1) {
					jsonError = jsonError.substring(index + 1);
				}
			} else {
				UserVO bean = new UserVO();
				bean.set_type(jsonResponse.optString("__type"));
				bean.setExceptionDetail(jsonResponse.optString("ExceptionDetail"));
				bean.setExceptionMessage(jsonResponse.optString("ExceptionMessage"));
				// A reply without PasswordExpired counts as not expired.
				bean.setPasswordExpired(jsonResponse.optBoolean("PasswordExpired", false));
				bean.setSessionID(jsonResponse.optString("SessionID"));
				GlobalVariables.user = bean;

				// The name saved here is the untrimmed field text; onPostExecute saves the trimmed
				// strUserName again on success.
				GlobalVariables.setUserName(this, etUserName.getText().toString());

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refills the last saved user name with the cursor placed at its end. Setting the text
		// fires the user name watcher, which shows the clear icon.
		etUserName.requestFocus();
		if (GlobalVariables.getUserName(this) != null) {
			etUserName.setText(GlobalVariables.getUserName(this));
			etUserName.setSelection(etUserName.getText().length());
		}
	}

	@Override
	public void onPreExecute(Integer taskType) {

	}

	@Override
	public void doInBackground(Integer taskType) throws Exception {
		// errors from a previous attempt must not carry over
		networkError = null;
		jsonError = null;

		// Without a network, no service call is made and only networkError is set, so
		// onPostExecute shows the network message.
		if (Utility.isNetworkAvailable(this)) {
			GlobalVariables.isLoggedOut = false;
			if (TASK_SUBMIT == taskType.intValue()) {

				// Restarts the idle-time clock at the moment of login.
				GlobalVariables.idlStartTime = new Date().getTime();
				atlasUserLogin();

				// Configuration, sites and the physician are fetched only for a user whose
				// password is still valid. An expired password leaves these untouched and goes to
				// password change in gotoNextActivity.
				if (GlobalVariables.user != null
						&& !GlobalVariables.user.getPasswordExpired()) {
					getConfiguartion(AtlasConstants.CONFIGURATION_VERSION_REQUIRED, AtlasConstants.CONFIGURATION_VERSION_AVAILABLE,
							AtlasConstants.CONFIGURATION_IDLE_TIMEOUT, AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION);

					getSites();

					// Exactly one site selects it, registers it with getSelctedSites under the
					// session, and loads the default physician, which reads currentSite. With zero
					// or several sites, currentSite is left as it was here.
					if (GlobalVariables.siteList.size() == 1) {

						GlobalVariables.currentSite = GlobalVariables.siteList
								.get(0); // automatically select the first site
						// in the list

						AtlasWebServiceUtility.getSelctedSites(this,
								GlobalVariables.currentSite.getSiteRowId(),
								GlobalVariables.user.getSessionID());

						getDefaultPhysician();
					}
				}
			}
		} else {
			networkError = getResources().getString(
					R.string.err_network_not_available);
		}
	}

	@Override
	public void onProgressUpdate(Integer taskType) {

	}

	@Override
	public void onPostExecute(Integer taskType) {
		// Checked in this order: network error, then server error, then success. On either error
		// the password is emptied so it must be typed again.
		if (networkError != null) {
			etPassword.getText().clear();

			Utility.ShowDialog(LoginActivity.this, getResources().getString(R.string.msg_title), networkError);
		} else if (jsonError != null && !jsonError.equals("")) {
			etPassword.getText().clear();

			Utility.ShowDialog(LoginActivity.this, getResources().getString(R.string.login_failed), jsonError);
		} else {
			// On success a required update is checked first; if its dialog is shown, nothing more
			// happens here. A suggested update is checked next, and its No button resumes through
			// gotoNextActivity.
			GlobalVariables.setUserName(this, strUserName);
			if(!checkUpdateRequired()){
				if(!suggestUpdate()){
					gotoNextActivity(taskType);
				}
			}
		}
	
	}

	/**
	 * Routes after a successful login. An expired password opens ChangePasswordActivity for a
	 * result, and onActivityResult then retries the login. Otherwise one site leads to the inbox
	 * and any other count, zero included, leads to the site list.
	 */
	private void gotoNextActivity(int taskType) {
		if (GlobalVariables.user.getPasswordExpired()) {
			etPassword.getText().clear();
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			startActivityForResult(intent, REQUEST_CHANGE_PWD);
		} else {
			if (taskType == TASK_SUBMIT) {
				// single site: go straight to the inbox
				if (GlobalVariables.siteList.size() == 1) {
					// A single site without a currentSite starts no screen.
					if (GlobalVariables.currentSite != null) {
						// Entering the inbox resets its state: inbox menu, unread count "0", both
						// filters back to their defaults, and a fresh idle clock.
						GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;

						GlobalVariables.setMenuType(this);
						GlobalVariables.setUnreadCount(this, "0");
						GlobalVariables.setFilterAbnormal(this, GlobalVariables.getDefaultAbnormal(this));
						GlobalVariables.setFilterUnread(this, GlobalVariables.getDefaultUnread(this));					
						Intent intent = new Intent(getApplicationContext(), InboxActivity.class);
						GlobalVariables.idlStartTime = new Date().getTime();
						startActivity(intent);
					}
				} // else multiple sites: let the user pick one
				else {
					// With zero or several sites no site is preselected; the user name and
					// password are stored for SitesActivity's use.
					GlobalVariables.currentSite = null;

					GlobalVariables.setUserName(this, strUserName);
					GlobalVariables.setPassword(this, strPassword);

					Intent intent = new Intent(getApplicationContext(), SitesActivity.class);
					intent.putExtra(AtlasConstants.SITE_BOOKMARK, bookmark);
					// CLEAR_TOP removes activities above an existing SitesActivity instead of
					// stacking a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
			}
		}
	}
	

	@Override
	public void onException(Exception exception, Integer taskType) {

		// The background error is shown as a dialog with text chosen by Utility; the password
		// field and error fields are left as they were.
		Utility.ShowDialog(LoginActivity.this, getResources().getString(R.string.msg_title), Utility.getApropriateMessageForException(exception, this));
	}

	@Override
	public String getMsg(Integer taskType) {
		// Gives the progress text for the submit task and null for any other task type.
		return (TASK_SUBMIT == taskType.intValue() ? getResources().getString(R.string.msg_processing_login) : null);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btnHeaderLH) {
			Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NO_HISTORY keeps the About screen out of the back stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

		} else if (view.getId() == R.id.btn_login) {
			Utility.closeSoftKeyboard(view);
			atlasLogin();

		} else if (view.getId() == R.id.imgNameClear) {
			etUserName.getText().clear();
			tvClearUser.setVisibility(View.INVISIBLE);
		} else if (view.getId() == R.id.imgClearPwd) {
			etPassword.getText().clear();
			tvClearPwd.setVisibility(View.INVISIBLE);
		}
	}

	private void atlasLogin() {
		// The trimmed values are stored in fields because doInBackground and gotoNextActivity read
		// them later.
		strUserName = etUserName.getText().toString().trim();
		strPassword = etPassword.getText().toString().trim();

		Boolean validLogin = validateData();
		if (validLogin) {
			new AsynchronousTask(this, TASK_SUBMIT).execute();
		}
	}

	/*
	 * Check for valid data to be submitted, if yes--send it to server if no--
	 * alert user.
	 */
	public boolean validateData() {
		boolean valid = true;

		// Both values must be non-empty after trimming; otherwise a dialog is shown and no task
		// starts.
		if (strUserName.equals("") || strPassword.equals("")) {
			valid = false;
			Utility.ShowDialog(this, this.getResources().getString(R.string.msg_title), getResources().getString(
					R.string.msg_fields_not_be_empty));
		}
		return valid;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false for the user name field lets the platform run its default editor action.
		// The password field always consumes the action and submits only if it holds non-blank
		// text.
		boolean eventConsumed = true;
		if (v == etUserName) {
			eventConsumed = false;
		} else {
			if (!etPassword.getText().toString().trim().equals("")) {
				Utility.closeSoftKeyboard(v);
				atlasLogin();
			}
		}
		return eventConsumed;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Registered only on the user name field; any focus change there hides both clear icons
		// until the next edit brings them back through the watchers.
		tvClearUser.setVisibility(View.INVISIBLE);
		tvClearPwd.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing this activity, so login
		// stays beneath other apps.
		exitApplication();
	}



	private void exitApplication() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
	}

	/**
	 * No on the suggested-update dialog continues the login as if no update were offered.
	 */
	DialogInterface.OnClickListener listenerSuggestUpgradeNO = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {

			dialog.dismiss();
			gotoNextActivity(TASK_SUBMIT);
		}
	};

    /**
     * Exit from the required-update dialog forgets the saved user name, empties both fields, drops
     * the logged-in user and goes to the home screen.
     */
    DialogInterface.OnClickListener listenerSuggestUpgradeExit = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			GlobalVariables.removeUserName(LoginActivity.this);
			etUserName.getText().clear();
			etPassword.getText().clear();
			dialog.dismiss();
			GlobalVariables.user = null;
			exitApplication();
		}
	};	
	
	/**
	 * Upgrade drops the user and saved name, then opens the store link. If no activity can handle
	 * it, the fallback upgrade_url link is opened instead.
	 */
	DialogInterface.OnClickListener listenerUpgradeYes = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			GlobalVariables.removeUserName(LoginActivity.this);
			etUserName.getText().clear();
			etPassword.getText().clear();
			GlobalVariables.user = null;
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.upgrade_url_play_store)));

				marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(marketIntent);

			} catch (ActivityNotFoundException anfe) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.upgrade_url)));
				startActivity(marketIntent);

			}
		}
	};
	
	/**
	 * Returns true only when a suggested update exists and its dialog was shown; any exception
	 * counts as no update, so login goes on.
	 */
	private Boolean suggestUpdate(){
		Boolean isUpdateAvailable = false;
		try {
			isUpdateAvailable = ParentActivityUtility.checkSuggestedUpdate(LoginActivity.this);
			if (isUpdateAvailable) {
	        	ShowDialogSuggestUpdate(LoginActivity.this, getResources().getString(R.string.msg_update_suggest_title), getResources().getString(R.string.msg_update_suggest));
	        	return true;
	        }
		} catch (Exception e) {
			// ignore it so it can continue to login
		}
		return false;
	}
	
	/**
	 * Returns true only when the required-update dialog was shown. That dialog offers only upgrade
	 * or exit, so login cannot continue past it; exceptions count as no update.
	 */
	private Boolean checkUpdateRequired(){
		Boolean isUpdateRequired = false;
		try {          			
			isUpdateRequired = ParentActivityUtility.checkRequiredUpdate(LoginActivity.this);
			if (isUpdateRequired) {
	        	ShowDialogUpdate(LoginActivity.this, getResources().getString(R.string.msg_update_required_title), getResources().getString(R.string.msg_update_required));
	        	return true;
	        }
		} catch (Exception e) {
			// ignore it so it can continue to login
		}
		return false;
	}
	
    /**
     * The dialog is not cancelable, so the user must press one of its two buttons; a custom
     * TextView serves as the title and another as the message view.
     */
    private  void ShowDialogUpdate(Context ctx, String title, String msg) {
        try{         
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);  
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setPositiveButton(ctx.getResources().getString(R.string.btn_upgrade), listenerUpgradeYes);
            builder.setNegativeButton(ctx.getResources().getString(R.string.btn_exit), listenerSuggestUpgradeExit);
           
            AlertDialog alert = builder.create();  
            TextView txtTitle = new TextView(ctx);
		    txtTitle.setText(title);
	        txtTitle.setBackgroundColor(Color.LTGRAY);
	        txtTitle.setPadding(10, 20, 10, 20);
	        txtTitle.setGravity(Gravity.CENTER);
	        txtTitle.setTextColor(Color.BLACK);
	        txtTitle.setTextSize(20);
	        alert.setCustomTitle(txtTitle);
	        
	        TextView txtTitle2 = new TextView(ctx);
		    txtTitle2.setText(msg);
		    txtTitle2.setGravity(Gravity.CENTER);
		    txtTitle2.setPadding(10, 20, 10, 20);		  
		    txtTitle2.setTextColor(Color.WHITE);
		    txtTitle2.setTextSize(18);
	        alert.setCustomTitle(txtTitle);
	        
		    alert.setView(txtTitle2);        
		    alert.show();    
        }catch (Exception e) {
  		 e.printStackTrace();
  	 }  
    }
    
    
    /**
     * Same layout as the required-update dialog, but its negative button resumes login instead of
     * exiting.
     */
    private  void ShowDialogSuggestUpdate(Context ctx, String title, String msg) {
        try{         
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);  
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setPositiveButton(ctx.getResources().getString(R.string.btn_upgrade_suggest), listenerUpgradeYes);
            builder.setNegativeButton(ctx.getResources().getString(R.string.btn_upgrade_no), listenerSuggestUpgradeNO);
           
            AlertDialog alert = builder.create();  
            TextView txtTitle = new TextView(ctx);
		    txtTitle.setText(title);
	        txtTitle.setBackgroundColor(Color.LTGRAY);
	        txtTitle.setPadding(10, 10, 10, 10);
	        txtTitle.setGravity(Gravity.CENTER);
	        txtTitle.setTextColor(Color.BLACK);
	        txtTitle.setTextSize(20);
	        alert.setCustomTitle(txtTitle);
	        
	        TextView txtTitle2 = new TextView(ctx);
		    txtTitle2.setText(msg);
		    txtTitle2.setGravity(Gravity.CENTER);
		    txtTitle2.setPadding(10, 20, 10, 20);		  
		    txtTitle2.setTextColor(Color.WHITE);
		    txtTitle2.setTextSize(18);
	        alert.setCustomTitle(txtTitle);
	        
		    alert.setView(txtTitle2);        
		    alert.show();
        }
         catch (Exception e) {
  		 e.printStackTrace();
  	 }
    }
	
	/**
	 * Asks the server for four configuration ids. Any non-null reply replaces
	 * GlobalVariables.configQueryResponse with a fresh map of ID to ExternalValue; a null reply
	 * keeps the previous map. A repeated ID keeps its last value.
	 */
	private void getConfiguartion(String configVersionRequired, String configVersionAvailable, String configIdleTimeout,
            String configPhysician) throws Exception {
		List<String> configQuery = new ArrayList<String>();

		configQuery.add(configVersionRequired);
		configQuery.add(configVersionAvailable);
		configQuery.add(configIdleTimeout);
		configQuery.add(configPhysician);
		
		JSONObject jsonConfigurationResponse = AtlasWebServiceUtility.getConfiguration(this,
				GlobalVariables.user.getSessionID(), configQuery);
		if (jsonConfigurationResponse != null) {
			JSONArray jsonConfigArray = jsonConfigurationResponse
					.optJSONArray("ConfigOutputList");
			GlobalVariables.configQueryResponse = new HashMap<String, String>();
			if (jsonConfigArray != null && jsonConfigArray.length() > 0) {
				for (int i = 0; i < jsonConfigArray.length(); i++) {
					JSONObject jsonObject = jsonConfigArray.optJSONObject(i);
					String id = jsonObject.optString("ID");
					String exVal = jsonObject.optString("ExternalValue");
					GlobalVariables.configQueryResponse.put(id, exVal);
				}
			}
		}
	}

	private void getSites() throws Exception {

		// Cleared before the call, so a null reply or an empty SiteList leaves zero sites, and
		// gotoNextActivity then opens SitesActivity.
		GlobalVariables.siteList.clear();

		JSONObject jsonResponse = AtlasWebServiceUtility.getSites(this, "",
				GlobalVariables.user.getSessionID());
		if (jsonResponse != null) {
			// The bookmark changes only when BookmarkInfo is present; otherwise the value from an
			// earlier call stays.
			if (jsonResponse.optJSONObject("BookmarkInfo") != null)
				bookmark = jsonResponse.optJSONObject("BookmarkInfo").optString
						("Bookmark");
			JSONArray siteArray = jsonResponse.optJSONArray("SiteList");

			if (siteArray != null && siteArray.length() > 0) {
				for (int i = 0; i < siteArray.length(); i++) {

					JSONObject jsonSite = siteArray.optJSONObject(i);

					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than SiteList.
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

						GlobalVariables.siteList.add(bean);

					}
				}
			}
		}
	}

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

			// The display line is built from the filled bean, so it must be set after all other
			// fields.
			bean.setLine1(ParentActivityUtility.getDisplayText(bean));

			// One default physician becomes the current default, the ordering physician stored
			// under the current site's row id, and the filtering physician.
			GlobalVariables.currentDefaultPhysican = bean;

			// select the Default Physician, and set as the ordering physician
			GlobalVariables.setOrderingPhyscian(this,
					GlobalVariables.currentSite.getSiteRowId(),
					GlobalVariables.currentDefaultPhysican);

			// select the Default Physician, and set as the filtering physician
			GlobalVariables.currentFilteringPhysician = GlobalVariables.currentDefaultPhysican;
		}
	}
}
