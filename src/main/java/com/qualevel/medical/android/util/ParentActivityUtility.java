/*
 * Provides static UI and session helpers shared by activities, and reads most of its inputs from
 * GlobalVariables. The unread badge comes from the stored unread count, physician labels and
 * timeout checks come from configQueryResponse, and update checks compare the installed
 * versionName against configured versions through compareVersionNames. validateSession depends on
 * idlStartTime, which HttpUtility's JSON requests refresh.
 */
package com.qualevel.medical.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qualevel.medical.android.R;
import com.qualevel.medical.android.bean.PhysicianVO;

import java.util.Date;

public class ParentActivityUtility {
	
	public static void showUnreadCount(Activity activity)
	{
		if(activity!=null){
			if(activity.findViewById(R.id.unreadCount)!=null){
				// Hides the badge first, so that a zero or missing count leaves it hidden.
				activity.findViewById(R.id.unreadCount).setVisibility(View.GONE);
				
				if( GlobalVariables.getUnreadCount(activity.getApplicationContext())!=null && !GlobalVariables.getUnreadCount(activity.getApplicationContext()).equalsIgnoreCase("0") )
				{
					activity.findViewById(R.id.unreadCount).setVisibility(View.VISIBLE);
					((TextView)activity.findViewById(R.id.unreadCount)).setText(GlobalVariables.getUnreadCount(activity.getApplicationContext()));
				}
			}
		}
	}
	
	/**
	 * Shortens the text once, after the first layout, because line count and line ends are known
	 * only then. The listener removes itself before setText, so the relayout that setText causes
	 * does not run it again.
	 */
	public static void setHeaderTitle(final TextView headerTitle) {
		ViewTreeObserver vto = headerTitle.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = headerTitle.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				int count = headerTitle.getLineCount();
				if (count > 1) {
					int len = headerTitle.getLayout().getLineEnd(0);
					CharSequence str = headerTitle.getText().subSequence(0, len - 4) + "...";
					headerTitle.setText(str);

				}
			}
		});
	}
	
	/**
	 * The label format follows the configured physician lookup option, matched ignoring case. Any
	 * other value falls back to the id and the name. The result is "" when bean is null or the
	 * option is absent, including after validateSession has nulled the config.
	 */
	public static String getDisplayText(PhysicianVO bean){
		
		String line1 = "";
		if (bean != null) 
		{
			if (GlobalVariables.configQueryResponse != null
					&& GlobalVariables.configQueryResponse
							.containsKey(AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION)) 
			{
				
				if (GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION).equalsIgnoreCase(
						AtlasConstants.PHYSICIAN_NAME)) 
				{
					line1 = bean.getFullname()+" - "+bean.getNpi();
					
				} 
				else if (GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION).equalsIgnoreCase(
						AtlasConstants.PROVIDER_NUMBER)) 
				{
					line1 = (bean.getProvidernumber()+" - "+bean.getFullname());
					
				} 
				else if (GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION).equalsIgnoreCase(
						AtlasConstants.UPIN_NUMBER)) 
				{
					line1 = (bean.getUpinnumber()+" - "+bean.getFullname());
					
				} 
				else if (GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_PHYSICIAN_LOOKUP_OPTION).equalsIgnoreCase(
						AtlasConstants.NATIONAL_PROVIDER_INDEX)) 
				{
					line1 = (bean.getNpi()+" - "+bean.getFullname());
					
				} 
				else
				{
					line1 = (bean.getId()+" - "+bean.getFullname());
				}
			}
			
		}
		
		return line1;
	}
	
	/**
	 * The configured idle timeout is in seconds. With "900", a session is expired once more than
	 * 900000 ms have passed since the last JSON request. On expiry the config map is nulled, so
	 * later calls return false until the config is loaded again.
	 */
	public static Boolean validateSession(Context ctx) {
		// Timeout response
		if(GlobalVariables.configQueryResponse != null && GlobalVariables.configQueryResponse.size() > 0) {
			// Assumes the timeout key is present whenever the map is non-empty; a missing or
			// non-numeric value makes parseLong throw.
			long idlTimeout = Long.parseLong(GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_IDLE_TIMEOUT));
			long currentTime = new Date().getTime();
			Log.d("Timeout",""+(currentTime - GlobalVariables.idlStartTime));
			if( currentTime - GlobalVariables.idlStartTime > idlTimeout*1000 ) {
				GlobalVariables.configQueryResponse = null;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when the required version is strictly newer than the installed
	 * versionName. A missing or empty required version means no update is needed.
	 */
	public static Boolean checkRequiredUpdate(Context ctx) throws PackageManager.NameNotFoundException {
		PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
		String currentVersion = pinfo.versionName;
		if(GlobalVariables.configQueryResponse != null && GlobalVariables.configQueryResponse.size() > 0) {
			if( GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_VERSION_REQUIRED) != null &&
					!GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_VERSION_REQUIRED).equalsIgnoreCase("")) {
				String requiredVersion = GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_VERSION_REQUIRED);
				if(ParentActivityUtility.compareVersionNames(requiredVersion, currentVersion) > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns 1 when the first argument is newer, -1 when it is older, and 0 when they are equal.
	 * Parts compare as numbers, so "1.10" vs "1.9" gives 1. When the common parts are equal, the
	 * longer name wins, so "1.2" vs "1.2.0" gives -1. Non-numeric parts make Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static int compareVersionNames(String oldVersionName, String newVersionName) {
	    int res = 0;
	 
	    String[] oldNumbers = oldVersionName.split("\\.");
	    String[] newNumbers = newVersionName.split("\\.");
	 
	    // To avoid IndexOutOfBounds
	    int maxIndex = Math.min(oldNumbers.length, newNumbers.length);
	 
	    for (int i = 0; i < maxIndex; i ++) {
	        int oldVersionPart = Integer.valueOf(oldNumbers[i]);
	        int newVersionPart = Integer.valueOf(newNumbers[i]);
	 
	        if (oldVersionPart < newVersionPart) {
	            res = -1;
	            break;
	        } else if (oldVersionPart > newVersionPart) {
	            res = 1;
	            break;
	        }
	    }
	 
	    // If versions are the same so far, but they have different length...
	    if (res == 0 && oldNumbers.length != newNumbers.length) {
	        res = (oldNumbers.length > newNumbers.length)?1:-1;
	    }
	 
	    return res;
	}
	
	/**
	 * Same test as checkRequiredUpdate, against the available version. The package lookup runs
	 * only when a version is configured.
	 */
	public static Boolean checkSuggestedUpdate(Context ctx) throws PackageManager.NameNotFoundException {
		if(GlobalVariables.configQueryResponse != null && GlobalVariables.configQueryResponse.size() > 0) {
			if( GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_VERSION_AVAILABLE) != null && 
					!GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_VERSION_AVAILABLE).equalsIgnoreCase("")) {
				String availableVersion = GlobalVariables.configQueryResponse.get(AtlasConstants.CONFIGURATION_VERSION_AVAILABLE);
				PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
				String currentVersion = pinfo.versionName;
				if(ParentActivityUtility.compareVersionNames(availableVersion, currentVersion) > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
}
