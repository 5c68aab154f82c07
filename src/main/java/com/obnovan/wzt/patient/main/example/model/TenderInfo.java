package com.obnovan.wzt.patient.main.example.model;

/**
 * One tender row of /tender/listTender. Also an xUtils entity: TenderActivity caches the rows
 * (saveOrUpdate, keyed by id) and shows the cached ones first, ordered by orderVal.
 */
public class TenderInfo {
	private int id;
	/** 排序值 */
	private long orderVal;
	/** 订单号 */
	private String order;
	private String money;
	/** 悬赏状态 0,2..6 */
	private String status;
	private String tagNum;
	private String mid;
	private String title;
	private String content;
	private String pubtime;
	private String tag;
	private String isPay;
	private String isAppraise;
	private String orderStatus;

	public String getOrder() {
		return order;
	}
	public String getMoney() {
		return money;
	}
	public String getStatus() {
		return status;
	}
	public String getTagNum() {
		return tagNum;
	}
	public String getMid() {
		return mid;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getPubtime() {
		return pubtime;
	}
	public String getTag() {
		return tag;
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
}
