/*
 * Serializable set of id strings that a NoticeInfo carries as its param; every field is public and
 * may be null.
 */
package com.obnovan.wzt.patient.newest.model;

import java.io.Serializable;

public class NoticeParam implements Serializable {

    /*通知参数对象*/
	private static final long serialVersionUID = 1L;
	
	public String info_id;
	public String id;
	public String doctorId;
	public String patientId;
	public String userId;
	public String groupId;
}
