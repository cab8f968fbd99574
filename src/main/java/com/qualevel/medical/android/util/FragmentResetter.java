/*
 * Callback contract asking an implementer to reload its data, given a caller-chosen flag.
 */
package com.qualevel.medical.android.util;

public interface FragmentResetter
{

    public void refreshData(boolean pullRecent);
}
