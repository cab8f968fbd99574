/*
 * Wraps the app's single private preferences file. Each write helper opens an editor, changes one
 * key and commits it synchronously, so the change is stored by the time the call returns.
 */
package com.qualevel.medical.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file, where GlobalVariables keeps what outlives a session.
 */
public class SharedPrefUtility {

	private static final String PREFS_NAME = "com.qualevel.medical.android";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putValues(Context context, String key, String value) {
		getSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void putValues(Context context, String key, boolean value) {
		getSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void removeValueForKey(Context context, String key) {
		// Removing a key that is not present still commits and changes nothing.
		getSharedPreferences(context).edit().remove(key).commit();
	}
}
