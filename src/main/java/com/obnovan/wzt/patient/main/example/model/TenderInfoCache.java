package com.obnovan.wzt.patient.main.example.model;

/**
 * The draft of the publish form (xUtils entity in "tenderBaseDb", one row): title, description and
 * money are kept when the form is left.
 */
public class TenderInfoCache {
	private int id;
	private String title;
	private String description;
	private String money;

	public TenderInfoCache() {
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
}
