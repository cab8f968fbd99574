/*
 * Shows the splash layout for about two seconds, then opens the login screen and finishes. The
 * wait runs as a TASK_INIT AsynchronousTask, so the sleep happens in doInBackground off the UI
 * thread, and the navigation happens in onPostExecute.
 */
package com.qualevel.medical.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.util.AsynchronousTask;
import com.qualevel.medical.android.util.IAsyncTask;
import com.qualevel.medical.android.util.Utility;

public class SplashActivity extends Activity implements IAsyncTask {
	
	private static final int TASK_INIT = 1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new AsynchronousTask(this, TASK_INIT, false).execute();
	}

	@Override
	public void onPreExecute(Integer task) {
		
	}
	
	@Override
	public void doInBackground(Integer task) throws Exception {
	    if(task == TASK_INIT){
            // Two thousand milliseconds, slept off the UI thread so the splash stays drawn.
            Thread.sleep(2000);
          
        }
	}
	
	@Override
	public void onProgressUpdate(Integer task) {
	}
	
	@Override
	public void onPostExecute(Integer task) {
		if (TASK_INIT == task) {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			// NO_HISTORY keeps Login out of the back stack once the user leaves it. CLEAR_TOP and
			// NEW_TASK set up the task, and NO_ANIMATION skips the transition.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// Closed, so that Back from Login does not return to a splash that nothing moves on from.
			finish();
		}
	}
	
	@Override
	public void onException(Exception e, Integer task) {
		Utility.ShowDialog (SplashActivity.this, getResources().getString(R.string.msg_title), Utility.getApropriateMessageForException(e, SplashActivity.this));
	}
	
	@Override
	public String getMsg(Integer task) {
		// No progress text is supplied for the splash wait.
		return null;
	}
}
