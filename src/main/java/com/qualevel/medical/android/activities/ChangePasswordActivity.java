/*
 * Lets the user replace their password and, when the old one had expired, finishes signing them
 * in. The Done action copies the three fields into instance fields, checks them locally, then runs
 * a TASK_SUBMIT background task that calls the change-password service and stores the outcome in
 * title and msg for onPostExecute to show. If the password had expired and the change succeeded,
 * dismissing the success dialog starts TASK_RELOGIN. That task loads configuration, sites and, for
 * a single site, the default physician into GlobalVariables. It then routes to the inbox or the
 * site list, unless an update dialog takes over. The background and UI phases pass state only
 * through instance fields and GlobalVariables.
 */
package com.qualevel.medical.android.activities;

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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualevel.medical.android.R;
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

/**
 * One instance is the listener for the header buttons, the clear icons, the editor Done action,
 * focus changes and the success dialog's buttons. The two onClick overloads are separate:
 * onClick(View) handles taps on views and onClick(DialogInterface, int) handles dialog buttons.
 */
public class ChangePasswordActivity extends BaseActivity implements IAsyncTask,
		View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener,
		DialogInterface.OnClickListener  {

	TextView tvClearConfirmPwd;
	TextView tvClearNewPwd;
	TextView tvClearOldPwd;
	private Button btnHeaderLH = null;
	private Button btnHeaderRH = null;
	/**
	 * doInBackground and onPostExecute treat any task id other than this one as the relogin path,
	 * which is how TASK_RELOGIN (2) is routed.
	 */
	private int TASK_SUBMIT = 0;
	private EditText etOldPassword = null;
	private EditText etNewPassword = null;
	private EditText etConfirmPassword = null;
	/**
	 * Trimmed snapshots of the three fields, taken at submit time, so the background thread reads
	 * these strings rather than the EditTexts.
	 */
	private String oldPassword = "";
	private String newPassword = "";
	private String confirmPassword = "";
	/**
	 * Also acts as the success flag: onPostExecute compares it to "Password Changed", so the text
	 * set in doInBackground must match that string exactly.
	 */
	private String title = "";
	private String msg = "";
	/**
	 * A non-empty bookmark from the sites reply sets loadMoreSites, and both are handed to
	 * SitesActivity.
	 */
	private String bookmark = "";
	private boolean loadMoreSites;
	/**
	 * Read once in onCreate, so it stays true after a successful change clears the user's own
	 * expired flag; the dialog callback relies on this to start the relogin.
	 */
	private Boolean userExpired;
	/**
	 * Set only in onPostExecute after a successful change, and read by the dialog callback to
	 * decide whether to relogin.
	 */
	private boolean passwordChanged;

	private static final int TASK_RELOGIN = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		headerTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		subHeaderTitle = (TextView) findViewById(R.id.tvSubHeaderTitle);
		headerTitle.setText(R.string.settings_change_password);
		headerTitle.setTypeface(UtilityFont.getArialBold(ChangePasswordActivity.this));

		btnHeaderLH = (Button) findViewById(R.id.btnHeaderLH);
		btnHeaderLH.setText(R.string.cancel);
		btnHeaderLH.setBackgroundResource(R.drawable.cancel);
		btnHeaderLH.setOnClickListener(this);

		btnHeaderRH = (Button) findViewById(R.id.btnHeaderRH);
		btnHeaderRH.setText(getResources().getString(R.string.done));
		btnHeaderRH.setOnClickListener(this);

		etOldPassword = (EditText) findViewById(R.id.et_oldPassword);
		etOldPassword.setOnEditorActionListener(this);
		etOldPassword.setOnFocusChangeListener(this);
		etNewPassword = (EditText) findViewById(R.id.et_newPassword);
		etNewPassword.setOnEditorActionListener(this);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirmPassword);
		etConfirmPassword.setOnEditorActionListener(this);
		etConfirmPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

		tvClearOldPwd = (TextView) findViewById(R.id.imgOldPwdClear);
		tvClearOldPwd.setOnClickListener(this);

		tvClearNewPwd = (TextView) findViewById(R.id.imgNewPwdClear);
		tvClearNewPwd.setOnClickListener(this);

		tvClearConfirmPwd = (TextView) findViewById(R.id.imgConfirmPwdClear);
		tvClearConfirmPwd.setOnClickListener(this);

		// Asks for the soft keyboard to be shown as soon as the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Each clear icon is hidden before an edit and shown again only if text remains
		// afterwards. For example, deleting the last character leaves the icon hidden.
		etOldPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				tvClearOldPwd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {

				if(s.length() > 0) {

					tvClearOldPwd.setVisibility(View.VISIBLE);
				}
			}
		});

		etNewPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				tvClearNewPwd.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {

				if(s.length() > 0) {

					tvClearNewPwd.setVisibility(View.VISIBLE);
				}
			}
		});

		etConfirmPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Unlike the other two fields, the confirm icon is hidden only when the field had
				// text before the edit.
				if(s.length() > 0) {

					tvClearConfirmPwd.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				if(s.length() > 0) {

					tvClearConfirmPwd.setVisibility(View.VISIBLE);
				}
			}
		});
		// GlobalVariables.user must be set before this screen starts; the Boolean it returns is
		// unboxed here.
		userExpired= GlobalVariables.user.getPasswordExpired();
		if (userExpired) {
			findViewById(R.id.tvChangeReason).setVisibility(View.VISIBLE);

			// An exception message containing "Password Expired" selects the expired-specific
			// prompt; any other message selects the generic create-new-password prompt.
			if (GlobalVariables.user.getExceptionMessage().contains("Password Expired"))
			{

				((TextView) findViewById(R.id.tvChangeReason)).setText(R.string.msg_expired_create_new_pwd);
			}
			else {

				((TextView) findViewById(R.id.tvChangeReason)).setText(R.string.msg_create_new_pwd);
			}
		}

	}

	@Override
	public void onPreExecute(Integer taskId) {
	}

	@Override
	public void doInBackground(Integer taskId) throws Exception {
		// Without a network connection neither task does any work; noNetwork tells onPostExecute
		// to show only the network error.
		if (Utility.isNetworkAvailable(ChangePasswordActivity.this)) {
			noNetwork = false;
			if (taskId.intValue() == TASK_SUBMIT) {
				// Sends the stored user name together with the trimmed old and new passwords.
				JSONObject jsonResponse = AtlasWebServiceUtility.changePassword(ChangePasswordActivity.this, getString(R.string.source_system),
						"", "", GlobalVariables.getUserName(ChangePasswordActivity.this), this.oldPassword, this.newPassword);
				String jsonError = "";
				if (jsonResponse != null) {

					// On success, the saved password and session ID are replaced and the expired
					// flag is cleared. Because of that, Back and Cancel then just close the
					// screen.
					if (jsonResponse.optBoolean("PasswordChanged") == true) {
						this.title="Password Changed";
						GlobalVariables.setPassword(ChangePasswordActivity.this,newPassword);
						this.msg = jsonResponse.optString("PasswordChangeMessage");
						GlobalVariables.user.setSessionID(jsonResponse.optString("SessionID"));
						GlobalVariables.user.setPasswordExpired(false);
						GlobalVariables.user.setExceptionMessage("");
					} else {
						this.title="Password Change Failed";
						jsonError = jsonResponse.optString("Message");
						if (!jsonError.equals("")) {
							// Only the text after the last '|' is shown; for example "E1|Too
							// short" becomes "Too short", and a message with no '|' is kept whole.
							int index = jsonError.lastIndexOf("|");
							if (index != -1){
								jsonError = jsonError.substring(index+1);
							}
							this.msg=jsonError;
						} else {
							// If there is no Message, the code falls back to
							// CatalogException.ExceptionMessage, and then to the generic retry
							// text.
							JSONObject jsonObjExc = jsonResponse
									.optJSONObject("CatalogException");
							if (jsonObjExc != null) {
								this.msg = jsonObjExc
										.optString("ExceptionMessage");

							} else
								this.msg = "Try again later!";
						}
					}
				} else {
					// No reply at all is a failed change too, with the generic retry text.
					this.title = "Password Change Failed";
					this.msg = "Try again later!";
				}
			} else {

				// Relogin path: fetch four configuration keys, then the sites. With exactly one
				// site, it becomes current, the site is selected on the server, and the
				// idle-timeout and physician-lookup keys are fetched again. getDefaultPhysician
				// must run last because it reads currentSite.
				getConfiguartion(AtlasConstants.CONFIGURATION_VERSION_REQUIRED, AtlasConstants.CONFIGURATION_VERSION_AVAILABLE,
						AtlasConstants.CONFIGURATION_IDLE_TIMEOUT, AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION);
				getSites();
				if (GlobalVariables.siteList.size() == 1) {
					GlobalVariables.currentSite = GlobalVariables.siteList.get(0);
					AtlasWebServiceUtility.getSelctedSites(
							ChangePasswordActivity.this, GlobalVariables.currentSite
									.getSiteRowId(),
							GlobalVariables.user.getSessionID());
					getConfiguartion("", "", AtlasConstants.CONFIGURATION_IDLE_TIMEOUT, AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION);
					getDefaultPhysician();

				}
			}
		} else {
			noNetwork = true;
		}
	}

	/**
	 * Method used to validate password fields
	 *
	 * @return Boolean
	 */
	private Boolean validateData() {

		// Checks run in order and only the first failure is reported. For example, old "a", new
		// "b", confirm "c" fails the match check, shows a dialog, clears the confirm field and
		// returns false.
		Boolean b = true;
		if (this.oldPassword.equals("")) {
			Utility.ShowDialog(ChangePasswordActivity.this, getResources().getString(R.string.msg_missing_field),
					getResources().getString(R.string.msg_enter_old_password));
			b = false;
		} else if (this.newPassword.equals("")) {
			Utility.ShowDialog(ChangePasswordActivity.this, getResources().getString(R.string.msg_missing_field),getResources().getString(R.string.msg_enter_new_password));
			b = false;
		} else if (!this.newPassword.equals(confirmPassword)) {
			Utility.ShowDialog(ChangePasswordActivity.this,
					getResources().getString(R.string.msg_old_wrong),
					getResources().getString(R.string.msg_confirm));
			etConfirmPassword.getText().clear();
			b = false;
		}
		return b;
	}

	@Override
	public void onProgressUpdate(Integer taskId) {

	}

	@Override
	public void onPostExecute(Integer taskId) {

		// noNetwork holds the result from the most recent doInBackground run.
		if (noNetwork) {

			Utility.ShowDialog(ChangePasswordActivity.this, getResources()
					.getString(R.string.msg_title), getResources()
					.getString(R.string.err_network_not_available));
		} else {

			if (taskId.intValue() == TASK_SUBMIT) {
				if (this.title.equals("Password Changed")) {
					// The success dialog gets this activity as its listener, so pressing its
					// button leads to onClick(DialogInterface, int); the failure dialog has no
					// listener.
					passwordChanged=true;

					Utility.ShowDialog(ChangePasswordActivity.this,
							this.title, this.msg,ChangePasswordActivity.this);

				} else {
					Utility.ShowDialog(ChangePasswordActivity.this,
							this.title, this.msg);
				}
				// All three fields are cleared after either outcome, so a retry starts empty.
				etConfirmPassword.getText().clear();
				etNewPassword.getText().clear();
				etOldPassword.getText().clear();

			} else {
				// Login Service
				if (!(checkUpdateRequired() || suggestUpdate())) {
					gotoNextActivity();
				}
			}
		}
	}

	@Override
	public void onException(Exception excep, Integer taskId) {

		// Any exception from either task ends in this message dialog and no navigation.
		Utility.ShowDialog(ChangePasswordActivity.this, getResources()
				.getString(R.string.msg_title), Utility
				.getApropriateMessageForException(excep,
						ChangePasswordActivity.this));

	}

	@Override
	public String getMsg(Integer taskId) {
		return getResources().getString(R.string.msg_loading);
	}

	@Override
	public void onBackPressed() {
		// While the password is still expired, Back returns to LoginActivity instead of the
		// previous screen. Unlike Cancel, it leaves GlobalVariables.user in place.
		if (GlobalVariables.user.getPasswordExpired())
		{
			Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
		else{
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnHeaderRH) {
			Utility.closeSoftKeyboard(v);
			// Done in the header submits the form, the same as the keyboard Done action.
			atlasChangePassword();
		} else if (v.getId() == R.id.btnHeaderLH) {
			if (GlobalVariables.user.getPasswordExpired())
			{   GlobalVariables.user=null;
				Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
			else{
				finish();
			}

		} else if (v.getId() == R.id.imgOldPwdClear)
		{
			etOldPassword.getText().clear();
			tvClearOldPwd.setVisibility(View.INVISIBLE);
		}
		else if (v.getId() == R.id.imgNewPwdClear)
		{
			etNewPassword.getText().clear();
			tvClearNewPwd.setVisibility(View.INVISIBLE);
		}
		else if (v.getId() == R.id.imgConfirmPwdClear)
		{
			etConfirmPassword.getText().clear();
			tvClearConfirmPwd.setVisibility(View.INVISIBLE);
		}
	}

	private void atlasChangePassword() {
		// Trimming means surrounding spaces are never part of a password; for example " pw " is
		// sent as "pw".
		this.oldPassword = etOldPassword.getText().toString().trim();
		this.newPassword = etNewPassword.getText().toString().trim();
		this.confirmPassword = etConfirmPassword.getText().toString().trim();
		Boolean validLogin = validateData();
		if (validLogin) {
			new AsynchronousTask(ChangePasswordActivity.this,
					TASK_SUBMIT).execute();
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId,
								  KeyEvent event) {
		boolean handled = false;
		// Only the Done action submits. Other actions return false, so the system handles them,
		// for example by moving to the next field.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			Utility.closeSoftKeyboard(v);
			atlasChangePassword();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only etOldPassword registers this listener, so a focus change there hides all three
		// clear icons.
		tvClearOldPwd.setVisibility(View.INVISIBLE);
		tvClearNewPwd.setVisibility(View.INVISIBLE);
		tvClearConfirmPwd.setVisibility(View.INVISIBLE);
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {

		// If the password was not expired when the screen opened, the screen closes. If it was, a
		// relogin follows only after a successful change.
		if(!userExpired)
		{
			finish();
		}
		else{

		if (passwordChanged)
		{
			new AsynchronousTask(ChangePasswordActivity.this,TASK_RELOGIN , true).execute();

		}

		}
	}




	private void getConfiguartion(String configVersionRequired,
								  String configVersionAvailable, String configIdleTimeout,
								  String configPhysician) throws Exception {

		// The service gets the four keys in this fixed order; empty strings are passed for keys
		// the caller does not want.
		List<String> configQuery = new ArrayList<String>();
		configQuery.add(configVersionRequired);
		configQuery.add(configVersionAvailable);
		configQuery.add(configIdleTimeout);
		configQuery.add(configPhysician);
		JSONObject jsonConfigurationResponse = AtlasWebServiceUtility
				.getConfiguration(ChangePasswordActivity.this,
						GlobalVariables.user.getSessionID(), configQuery);
		if (jsonConfigurationResponse != null) {
			JSONArray jsonConfigArray = jsonConfigurationResponse
					.optJSONArray("ConfigOutputList");
			// The map is replaced whenever a reply arrives, even one with an empty list; with no
			// reply the previous map stays.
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
		// The list is cleared first, so a missing reply leaves it empty and gotoNextActivity then
		// opens SitesActivity.
		GlobalVariables.siteList.clear();
		JSONObject jsonResponse = AtlasWebServiceUtility.getSites(this, "",
				GlobalVariables.user.getSessionID());

		if (jsonResponse != null) {

			// bookmark is overwritten only when BookmarkInfo is present, and loadMoreSites is only
			// ever set to true here.
			if (jsonResponse.optJSONObject("BookmarkInfo") != null)
				bookmark = jsonResponse.optJSONObject("BookmarkInfo")
						.optString("Bookmark");

			if (!bookmark.equals("")) {
				loadMoreSites = true;
			}

			JSONArray siteArray = jsonResponse.optJSONArray("SiteList");

			if ((siteArray != null && siteArray.length() > 0)) {
				for (int i = 0; i < siteArray.length(); i++) {

					JSONObject jsonSite = siteArray.optJSONObject(i);
					// Entries that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if (jsonSite != null) {
						SiteVO bean = new SiteVO();
						bean.set_type(jsonSite
								.optString("__type"));
						bean.setAddress1(jsonSite
								.optString("Address1"));
						bean.setAddress2(jsonSite
								.optString("Address2"));
						bean.setAddress3(jsonSite
								.optString("Address3"));
						bean.setID(jsonSite.optString("ID"));
						bean.setSiteRowId(jsonSite
								.optString("SiteRowId"));
						bean.setName(jsonSite
								.optString("Name"));
						bean.setNamespace(jsonSite
								.optString("Namespace"));
						bean.setIsActive(jsonSite
								.optBoolean("IsActive"));
						bean.setIsLiveSite(jsonSite
								.optBoolean("IsLiveSite"));
						bean.setIsPSCSite(jsonSite
								.optBoolean("IsPSCSite"));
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
			// The display line is built from the bean, so it must come after every field is set.
			bean.setLine1(ParentActivityUtility.getDisplayText(bean));

			GlobalVariables.currentDefaultPhysican = bean;
			// The physician is saved under the current site's row id, so currentSite must already
			// be set, as doInBackground does.
			GlobalVariables
					.setOrderingPhyscian(ChangePasswordActivity.this,
							GlobalVariables.currentSite.getSiteRowId(),
							GlobalVariables.currentDefaultPhysican);
			GlobalVariables.currentFilteringPhysician = GlobalVariables.currentDefaultPhysican;
		}
	}




	/**
	 * Method used to exit from app.
	 */
	private void exitApplication() {
		// Brings the home screen to the front; this activity is not finished.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
	}
	/**
	 * Method to show software update suggestion.
	 *
	 * @return Boolean
	 */

	private Boolean suggestUpdate() {
		try {
			// If the check throws, the code treats it as no update available, so login goes on.
			Boolean isUpdateAvailable = ParentActivityUtility.checkSuggestedUpdate(this);
			if (isUpdateAvailable) {
				ShowDialogSuggestUpdate(ChangePasswordActivity.this, getResources().getString(R.string.msg_update_suggest_title), getResources().getString(R.string.msg_update_suggest));
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Method to show required software update prompt.
	 *
	 * @return Boolean
	 */

	private Boolean checkUpdateRequired() {
		try {
			// As in suggestUpdate, an exception from the check counts as no update required.
			Boolean isUpdateRequired = ParentActivityUtility.checkRequiredUpdate(this);
			if (isUpdateRequired) {
				ShowDialogUpdate(ChangePasswordActivity.this, getResources().getString(R.string.msg_update_required_title), getResources().getString(R.string.msg_update_required));
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}


	/**
	 * The required-update dialog cannot be cancelled and offers only Upgrade or Exit, so login
	 * cannot go on past it. The message text is set as the dialog's body view.
	 */
	private void ShowDialogUpdate(final Context ctx, final String title, final String msg) {
		try {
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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The suggested-update dialog also cannot be cancelled; declining it continues to
	 * gotoNextActivity.
	 */
	private void ShowDialogSuggestUpdate(final Context ctx, final String title, final String msg) {
		try {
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

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Method callback used when the suggested upgrade is declined.
	 */
	DialogInterface.OnClickListener listenerSuggestUpgradeNO = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Declining the suggestion resumes login exactly where onPostExecute would have gone.
			dialog.dismiss();
			gotoNextActivity();
		}
	};


	/**
	 * Method callback used to exit the app instead of upgrading.
	 */
	DialogInterface.OnClickListener listenerSuggestUpgradeExit = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The password fields are cleared before the app is sent to the background.
			etConfirmPassword.getText().clear();
			etNewPassword.getText().clear();
			etOldPassword.getText().clear();
			dialog.dismiss();
			exitApplication();
		}
	};

	/**
	 * Method callback used when upgrade to new software.
	 */
	DialogInterface.OnClickListener listenerUpgradeYes = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			etConfirmPassword.getText().clear();
			etNewPassword.getText().clear();
			etOldPassword.getText().clear();
			Intent intent;
			try {
				// The store link is tried first; if no app can handle it, the fallback web link is
				// opened instead.
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.upgrade_url_play_store)));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} catch (ActivityNotFoundException exception) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.upgrade_url))));
			}
		}
	};


	private void gotoNextActivity() {
		// With exactly one site, the inbox opens after the menu, unread count and filter defaults
		// are reset and the idle timer is started. With any other count, currentSite is cleared
		// and SitesActivity receives the bookmark and the load-more flag.
		if (GlobalVariables.siteList.size() == 1) {
			if (GlobalVariables.currentSite != null) {
				GlobalVariables.currentMenuType = AtlasConstants.MENU_INBOX;
				GlobalVariables.setMenuType(ChangePasswordActivity.this);
				GlobalVariables.setUnreadCount(ChangePasswordActivity.this, "0");
				GlobalVariables.setFilterAbnormal(ChangePasswordActivity.this, GlobalVariables.getDefaultAbnormal(ChangePasswordActivity.this));
				GlobalVariables.setFilterUnread(ChangePasswordActivity.this, GlobalVariables.getDefaultUnread(ChangePasswordActivity.this));
				Intent intent = new Intent(getApplicationContext(),
						InboxActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				GlobalVariables.idlStartTime = new Date().getTime();
				startActivity(intent);
			}
		} else {
			GlobalVariables.currentSite = null;
			Intent intent = new Intent(getApplicationContext(),
					SitesActivity.class);
			intent.putExtra(AtlasConstants.SITE_BOOKMARK, bookmark);
			intent.putExtra(AtlasConstants.SITE_LOAD_MORE, loadMoreSites);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
	}

}
