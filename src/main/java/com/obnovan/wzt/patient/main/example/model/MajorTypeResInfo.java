/*
 * Wraps one page of departments together with the lastPage flag. Each department is an id and a
 * name in the nested MajorTypeInfo.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of Constant.majorList: one page of departments.
 */
public class MajorTypeResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String lastPage;
	private List<MajorTypeInfo> data;

	public String getLastPage() {
		return lastPage;
	}
	public List<MajorTypeInfo> getData() {
		return data;
	}

	/**
	 * Static, so list elements can be created without an outer MajorTypeResInfo; id and name are
	 * both plain strings.
	 */
	public static class MajorTypeInfo {
		private String id;
		private String name;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}
}
