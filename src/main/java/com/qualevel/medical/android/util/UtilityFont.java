/*
 * Loads typefaces from the app's assets once per file name and caches them in a static map, so
 * repeated requests for the same font reuse one Typeface.
 */
package com.qualevel.medical.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class UtilityFont {
	
	public static HashMap<String, Typeface> TYPE_FACE_MAP = new HashMap<String, Typeface>();

	private static Typeface getTypeface(Context context, String fileName) {
		// Rebuilds the map if the public field was set to null.
		if (TYPE_FACE_MAP == null) {
			TYPE_FACE_MAP = new HashMap<String, Typeface>();
		}
		Typeface typeface = TYPE_FACE_MAP.get(fileName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), fileName);
			TYPE_FACE_MAP.put(fileName, typeface);
		}
		return typeface;
	}

	public static Typeface getArialBold(Context context) {
		return getTypeface(context, "ARIALBD.TTF");
	}
}
