/*
 * Callback contract for fragments: mark a report unread, refresh adapters.
 */
package com.qualevel.medical.android.util;

public interface FragmentNotifier
{
    public void setReportUnRead();

    public void updateAdapters();

}
