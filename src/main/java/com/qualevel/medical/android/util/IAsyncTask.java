/*
 * Callback set for a background job; the Integer status passed to each method identifies the
 * operation.
 */
package com.qualevel.medical.android.util;

public interface IAsyncTask {
	public void onException(Exception e,Integer status);
	public void doInBackground(Integer status) throws Exception;
	public void onPreExecute(Integer status);
	public void onPostExecute(Integer status);
	public void onProgressUpdate(Integer status);
	public String getMsg(Integer status);

}
