/*
 * Callback for BasicAsyncTask: receives the response text and the caller's type tag.
 */
package com.obnovan.wzt.patient.http;

public interface BasicTaskListeren {

	public void serverResult(String result, String type);
}
