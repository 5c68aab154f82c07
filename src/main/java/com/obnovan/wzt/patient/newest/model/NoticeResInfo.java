/*
 * Serializable response wrapper that pairs status and msg strings with a list of NoticeInfo items.
 */
package com.obnovan.wzt.patient.newest.model;

import java.io.Serializable;
import java.util.List;

public class NoticeResInfo implements Serializable {
	
	/*通知返回对象*/
	private static final long serialVersionUID = 1L;
	
	public String status;
	public String msg;
	public List<NoticeInfo> data;

}
