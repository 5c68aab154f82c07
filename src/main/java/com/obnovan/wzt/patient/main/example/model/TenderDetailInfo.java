/*
 * Holds the full detail of one tender: its text, money, times, view count, deposit, progress step
 * and payment, appraisal and order flags, plus the publisher id. Everything is kept as strings
 * with getters only.
 */
package com.obnovan.wzt.patient.main.example.model;

import java.io.Serializable;

/**
 * One tender as /tender/getTender returns it in data. Serializable: TenderDetailActivity hands it to
 * SubjectDetailActivity under "tenderDetailInfo".
 */
public class TenderDetailInfo implements Serializable {
	/**
	 * The fixed version id keeps the object readable when one activity writes it and another reads
	 * it back.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String tag;
	private String money;
	/** 具体描述 */
	private String remark;
	private String pubtime;
	private String time;
	/** 截止时间 */
	private String endtime;
	/** 剩余时间 */
	private String livetime;
	/**
	 * browse_num and deposit are numbers in text form, so parse them before any arithmetic.
	 */
	private String browse_num;
	private String deposit;
	/** 悬赏进程 0,2..6, "null" before any step */
	private String real_deposit;
	/**
	 * isPay, isAppraise and orderStatus are string flags; compare them with equals, never with ==.
	 */
	private String isPay;
	private String isAppraise;
	private String orderStatus;
	/** 发布者uid */
	private String meId;

	public String getTitle() {
		return title;
	}
	public String getTag() {
		return tag;
	}
	public String getMoney() {
		return money;
	}
	public String getRemark() {
		return remark;
	}
	public String getPubtime() {
		return pubtime;
	}
	public String getTime() {
		return time;
	}
	public String getEndtime() {
		return endtime;
	}
	public String getLivetime() {
		return livetime;
	}
	public String getBrowse_num() {
		return browse_num;
	}
	public String getDeposit() {
		return deposit;
	}
	/**
	 * Compare with "null" as text before parsing. The literal string "null", not a Java null,
	 * marks a tender with no step yet, and Integer.parseInt("null") throws.
	 */
	public String getReal_deposit() {
		return real_deposit;
	}
	public String getIsPay() {
		return isPay;
	}
	public String getIsAppraise() {
		return isAppraise;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public String getMeId() {
		return meId;
	}
}
