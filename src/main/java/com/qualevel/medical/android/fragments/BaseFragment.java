/*
 * Checks on every resume whether the session is still valid and, when it isn't, sends the user to
 * the login screen marked as a session timeout; subclasses gain this by calling super.onResume().
 */
package com.qualevel.medical.android.fragments;

import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragment;
import com.qualevel.medical.android.activities.LoginActivity;
import com.qualevel.medical.android.util.AtlasConstants;
import com.qualevel.medical.android.util.ParentActivityUtility;

public class BaseFragment extends SherlockFragment{

	protected boolean noNetwork;
	
	public void onResume() {
		super.onResume();
		ParentActivityUtility.showUnreadCount(getActivity());
		// A true result from validateSession triggers the redirect, so this branch is the
		// expired-session case.
		if(ParentActivityUtility.validateSession(getActivity())){
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			intent.putExtra(AtlasConstants.SESSION, AtlasConstants.SESSION_TIMEOUT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			getActivity().startActivity(intent);
		}
	}
}
