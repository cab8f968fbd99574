/*
 * Logs a JSONObject, pretty-printed with 4-space indentation, at debug level under the given tag.
 */
package com.qualevel.medical.android.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtility {
	public static void printJSONtoString(String s, JSONObject json) {
		try {
			Log.d(s, json.toString(4));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public static void printJSONString(String s, String jsonString) {
	}
	
	
	
}
