/*
 * Serializable message-list response that pairs status and msg strings with paging and flag
 * strings and a list of MessageEntry items in data.
 */
package com.obnovan.wzt.patient.newest.model;

import java.io.Serializable;
import java.util.List;

public class MessageListInfo implements Serializable {

	/*消息列表信息*/
	private static final long serialVersionUID = 1L;
	
	public String msg;
	public String status;
	public String ifBest;
	public String lastPage;
	public List<MessageEntry> data;
}
