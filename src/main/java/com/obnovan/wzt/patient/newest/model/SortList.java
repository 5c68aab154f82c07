/*
 * One sort option: a label with accessors and a public isSelect flag read and set directly.
 */
package com.obnovan.wzt.patient.newest.model;

public class SortList {
	/*排序选项*/
	private String sortName;
	/** 是否选中 */
	public boolean isSelect;

	public String getSortName() {
		return sortName;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}
