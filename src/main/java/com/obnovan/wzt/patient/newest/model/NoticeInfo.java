/*
 * Serializable notice record holding category, title, latest message, sender, unread count, times
 * and a NoticeParam of ids. The string constants give the category codes, plus two page-level
 * codes for consultation and tender. Fields are public and unchecked.
 */
package com.obnovan.wzt.patient.newest.model;

import java.io.Serializable;

public class NoticeInfo implements Serializable {
	
	/*通知对象*/
	public static final String Type_Consulation = "2";		//会诊
	public static final String Type_Appointment = "4";		//预约
	public static final String Type_Tender = "3";			//招标
	public static final String Type_Publication = "1";		//公告
	public static final String Type_Consulation_page = "21";	//会诊
	public static final String Type_Tender_page = "31";		//招标

	private static final long serialVersionUID = 1L;
	
	public String cate;
	public String time;
	public String title;
	public String latestMsg;
	public String senderName;
	public int unReadCount;
	/**
	 * Numeric time kept apart from the string time field, so it can be compared directly.
	 */
	public long latestTime;
	public NoticeParam param;
	public String content;
}
