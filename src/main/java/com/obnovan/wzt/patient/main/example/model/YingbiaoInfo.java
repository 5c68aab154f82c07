/*
 * Read-only holder of one bid's full content: the bidder's id, name, avatar and phone, their
 * average score, the bid text, two time values, the order number and the picture paths.
 */
package com.obnovan.wzt.patient.main.example.model;

import java.util.List;

/**
 * One bid's content as /tender/bidContent returns it in data (应标详情).
 */
public class YingbiaoInfo {
	/** 应标者 */
	private String userId;
	private String nickname;
	private String avatar;
	private String mobile;
	/** 平均评分 */
	private String avg;
	/** 应标内容 */
	private String remark;
	/**
	 * tmTime and add_time are separate time strings and neither is converted here.
	 */
	private String tmTime;
	private String add_time;
	private String order;
	/** 应标图片 */
	private List<String> mid_pic;

	public String getUserId() {
		return userId;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getMobile() {
		return mobile;
	}
	/**
	 * avg is text, so parse it before comparing or rounding; parsing throws on an empty value.
	 */
	public String getAvg() {
		return avg;
	}
	public String getRemark() {
		return remark;
	}
	public String getTmTime() {
		return tmTime;
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getOrder() {
		return order;
	}
	/**
	 * May be null or empty when the bid has no pictures, so check both before iterating.
	 */
	public List<String> getMid_pic() {
		return mid_pic;
	}
}
