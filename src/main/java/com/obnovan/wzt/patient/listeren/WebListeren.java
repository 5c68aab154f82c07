/*
 * Receives the two strings a web page passes through JavaScriptInterface.realy.
 */
package com.obnovan.wzt.patient.listeren;

public interface WebListeren {
	
	public void realy(String tid,String pid);
}
