/*
 * Static helpers shared by screens: a connectivity check, modal OK dialogs with custom-styled
 * title and message views, a fixed cache path for a PDF report, an age string from a date of
 * birth, keyboard hiding, and mapping of exceptions to user messages. The exception mapper calls
 * the connectivity check first, so a disconnected state overrides the exception type.
 */
package com.qualevel.medical.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.qualevel.medical.android.R;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class Utility {
	
	/**
	 * Dismiss-only handler for the OK button of the three-argument ShowDialog; reassigning this
	 * public field changes every later such dialog.
	 */
	public static DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	public static boolean isNetworkAvailable(Activity act) {

		boolean isNetWorkConnected = false;
		
		ConnectivityManager cm = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			// The result is true as soon as any reported network is CONNECTED; a null service or
			// null array leaves it false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isNetWorkConnected = true;
						break;
					}
				}
			}
		}
		return isNetWorkConnected;
	}

	public static void ShowDialog(Context ctx, String title, String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setTitle(title);
		// Not cancelable, so the back key does not close it; only OK does.
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("OK", listener);

		TextView txtTitle = new TextView(ctx);
		txtTitle.setText(title);
		txtTitle.setBackgroundColor(Color.LTGRAY);
		txtTitle.setPadding(10, 10, 10, 10);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextColor(Color.BLACK);
		txtTitle.setTextSize(20);
		alertDialog.setCustomTitle(txtTitle);

		TextView txtTitle2 = new TextView(ctx);
		txtTitle2.setText(msg);
		txtTitle2.setGravity(Gravity.CENTER);
		txtTitle2.setTextColor(Color.WHITE);
		txtTitle2.setTextSize(18);
		txtTitle2.setPadding(10, 20, 10, 20);

		alertDialog.setCustomTitle(txtTitle);
		alertDialog.setView(txtTitle2);
		// An exception from show() is printed instead of passed to the caller, and no dialog
		// appears.
		try {
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same layout as the three-argument form, but OK runs dialogListener instead of the shared
	 * listener.
	 */
	public static void ShowDialog(Context ctx, String title, String msg, DialogInterface.OnClickListener dialogListener) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setTitle(title);
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("OK", dialogListener);

		TextView txtTitle = new TextView(ctx);
		txtTitle.setText(title);
		txtTitle.setBackgroundColor(Color.LTGRAY);
		txtTitle.setPadding(10, 10, 10, 10);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextColor(Color.BLACK);
		txtTitle.setTextSize(20);
		alertDialog.setCustomTitle(txtTitle);

		TextView txtTitle2 = new TextView(ctx);
		txtTitle2.setText(msg);
		txtTitle2.setGravity(Gravity.CENTER);
		txtTitle2.setTextColor(Color.WHITE);
		txtTitle2.setTextSize(18);
		txtTitle2.setPadding(10, 20, 10, 20);

		alertDialog.setCustomTitle(txtTitle);
		alertDialog.setView(txtTitle2);
		try {
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static File getPDFFile(Context context){
		File cacheDir = context.getExternalCacheDir();  
		cacheDir.mkdir(); 
		// The name is fixed, so every call returns the same path and a new report replaces the
		// previous one; the file itself is not created here.
		File cacheFile = new File(cacheDir, "patient_report.pdf"); 
		return cacheFile;
	}
	
	public static String calculateAge(String reportPatientDOB) throws ParseException {
		String age = "";
		if (reportPatientDOB != null && !reportPatientDOB.equals("")) {
			
			
			Date dateDOB = new Date(reportPatientDOB);
			Date date = new Date();
			// getYear counts from 1900, so the difference is whole calendar years; e.g. born 20
			// Aug 1990 on 1 May 2024 gives 34, and the month check below drops it to 33, returned
			// as "33Y". Null or empty input returns "".
			int res = date.getYear() - dateDOB.getYear();
			
			// Birthday not reached yet this year
			if (dateDOB.getMonth() > date.getMonth()) {
				res -=1;
			} else if (dateDOB.getMonth() == date.getMonth() && dateDOB.getDate() > date.getDate()) {
				res -=1;
			}
			age = res + "Y";
		}
		return age;
	}
	
	public static void closeSoftKeyboard(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)view.getContext().
					getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Flag 0 hides the keyboard shown for the view's window; a null view is ignored.
			imm.hideSoftInputFromWindow(view.getWindowToken(),0);
		}
	}

	public static String getApropriateMessageForException(Exception e, Activity act) {
		String errorMessage = "";
		if (Utility.isNetworkAvailable(act)) {
			// MalformedURLException and UnknownHostException are IOException subclasses, so they
			// must be tested before the IOException branch or they would get its message.
			if (e instanceof java.net.MalformedURLException) {
				errorMessage = GlobalVariables.msgForMalformedURLException;
			} else if(e instanceof java.net.UnknownHostException) {
				errorMessage = "Invalid URL";
			} else if (e instanceof java.io.IOException) {
				errorMessage = GlobalVariables.msgForIOException;
			} else{
				// Any other exception yields its class text, e.g. "class
				// java.lang.NullPointerException".
				errorMessage = e.getClass().toString();
			}
		} else {
			errorMessage = act.getApplicationContext().getString(R.string.err_network_not_available);
		}

		return errorMessage;
	}
}
