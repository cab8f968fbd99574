/*
 * Single-method callback; each implementer defines what readNotify does.
 */
package com.qualevel.medical.android.util;

public interface ReadNotifier {
	public void readNotify();
}
