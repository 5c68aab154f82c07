/*
 * Serializable message record whose public string fields are read and written directly; nothing
 * checks them, so any field may be null.
 */
package com.obnovan.wzt.patient.newest.model;

import java.io.Serializable;

public class MessageEntry implements Serializable {

    /*消息对象*/
	private static final long serialVersionUID = 1L;
    public String pic_url;
    public String avatar;
    public String message;
    public String time;
    public String timeFormat;
    public String role;
    public String thumb_avatar;
    public String userName;
    public String uid;
    public String id;
}
