/*
 * Manages a single progress dialog shared across the app through one static field.
 * startProgressDialog replaces any current dialog with a new non-cancelable one, and
 * stopProgressDialog dismisses it if it is showing and always clears the field. getProgressDialog
 * creates a dialog lazily when none exists.
 */
package com.qualevel.medical.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogHandler {
	private static ProgressDialog processDialog = null;

	public static ProgressDialog getProgressDialog(Activity activity) {
		if (processDialog == null)
			processDialog = new ProgressDialog(activity);
		return processDialog;
	}

	public static void startProgressDialog(Activity activity, String msg) {
		stopProgressDialog();
		// Set directly so that the getProgressDialog calls below configure this dialog rather than
		// creating another one.
		processDialog = new ProgressDialog(activity);
		getProgressDialog(activity).setCancelable(false);
		getProgressDialog(activity).setCanceledOnTouchOutside(false);
		getProgressDialog(activity).setMessage(msg);
		getProgressDialog(activity).show();
	}

	public static void stopProgressDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			try {
				processDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		processDialog = null;
	}

	@Override
	protected void finalize() throws Throwable {
		stopProgressDialog();
		super.finalize();
	}

	public static boolean isShowing(Activity activity) {
		// With no current dialog, this creates an unshown one and so returns false.
		return getProgressDialog(activity).isShowing();
	}

}
