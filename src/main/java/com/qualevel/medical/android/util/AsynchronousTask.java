package com.qualevel.medical.android.util;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Runs IAsyncTask callbacks on AsyncTask's threads. Every callback gets taskId, so one object can
 * serve several tasks.
 */
public final class AsynchronousTask extends AsyncTask<Object, Object, Object> {

	private Integer			taskId				= null;
	private IAsyncTask		callingObject		= null;
	private Activity		callingActivity		= null;
	private Boolean			isProcessDialogRequired = Boolean.TRUE;

	/**
	 * Asynchronous task for calling long running processes in background
	 * 
	 * @param callingActivity
	 * @param callingObject
	 * @param taskId
	 */
	public AsynchronousTask(Object callingActivity, IAsyncTask callingObject, Integer taskId) {
		init(callingActivity, callingObject, taskId, null);
	}
	
	public AsynchronousTask(Object callingActivity, IAsyncTask callingObject, Integer taskId, Boolean isProcessDialogRequired) {
		init(callingActivity, callingObject, taskId, isProcessDialogRequired);
	}

	public AsynchronousTask(Object callingActivity, Integer taskId) {
		init(callingActivity, taskId, null);
	}

	public AsynchronousTask(Object callingActivity, Integer taskId, Boolean isProcessDialogRequired) {
		init(callingActivity, taskId, isProcessDialogRequired);
	}

	// --------------------------------------------------------------
	// Constructor helpers for initializing instance variables
	// --------------------------------------------------------------
	private void init(Object activity, Integer taskId, Boolean isProcessDialogRequired) {
		// This form needs an object that is both an Activity and an IAsyncTask; otherwise a
		// ClassCastException is thrown here.
		this.callingObject = (IAsyncTask) activity;
		this.callingActivity = (Activity) activity;
		this.taskId = taskId;
		// A null flag keeps the default of TRUE, so the progress dialog is shown unless false is
		// passed.
		if (isProcessDialogRequired != null) {
			this.isProcessDialogRequired = isProcessDialogRequired;
		}
	}
		
	private void init(Object activity, IAsyncTask callingObject, Integer taskId, Boolean isProcessDialogRequired) {
		this.callingObject = callingObject;
		this.callingActivity = (Activity) activity;
		this.taskId = taskId;
		if (isProcessDialogRequired != null) {
			this.isProcessDialogRequired = isProcessDialogRequired;
		}
	}

	/**
	 * This is the starting point of the asynchronous task
	 */
	public void execute() {
		// The callback is passed as the task's parameter; doInBackground reads only the first
		// copy.
		super.execute(callingObject, callingObject, callingObject);
	}

	/**
	 * Called when asynchronous task starts
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.isProcessDialogRequired) {
			ProgressDialogHandler.startProgressDialog(this.callingActivity, this.callingObject.getMsg(this.taskId));
		}
		
		this.callingObject.onPreExecute(this.taskId);
	}

	/**
	 * Called when asynchronous task is running in background
	 */
	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			// Call back method to allow bgThread to perform its
			// action(connecting/downloading something from server/doing
			// some processing)
			((IAsyncTask) params[0]).doInBackground(this.taskId);
			// On success the callback itself becomes the result, so onPostExecute can call it on
			// the UI thread.
			result = params[0];
		} 
		catch (Exception ex) {
			// Exceptions are returned rather than thrown, so they reach onException on the UI
			// thread instead of ending the worker.
			result = ex;
			printExceptionInLogCat(ex);
		}
		return result;
	}

	/**
	 * Called on the UI thread when progress is published
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		((IAsyncTask) values[0]).onProgressUpdate(this.taskId);
	}

	/**
	 * Called when asynchronous task is finished
	 */
	@Override
	protected void onPostExecute(Object result) {
		if (isExceptionObject(result)) {
			final Exception exception = (Exception) result;
			this.callingObject.onException(exception, this.taskId);
		}
		else {
			((IAsyncTask) result).onPostExecute(this.taskId);
		}
			
		// The dialog is closed only after onPostExecute or onException has run.
		if (this.isProcessDialogRequired) {
			ProgressDialogHandler.stopProgressDialog();
		}
	}
	
	/**
	 * Check to see if it is an instance of Exception
	 * @param result
	 * @return
	 */
	private boolean isExceptionObject(Object result) {
		return 	(result != null && 
				 result instanceof Exception);
	}

	private void printExceptionInLogCat(Exception ex) {
		ex.printStackTrace();
	}
}
