/*
 * Wraps one doctor's profile. The reply's data maps to the nested DoctorInfo, which getData()
 * returns, or null when the reply has no data object.
 */
package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

/**
 * Reply of /Patient/getDoctorInfo: one doctor's profile.
 */
public class DoctorResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private DoctorInfo data;

	public DoctorInfo getData() {
		return data;
	}

	/**
	 * Static nested, so it can be created without an outer instance. It has getters only, so code
	 * here never sets its six fields.
	 */
	public static class DoctorInfo {
		private String realname;
		/** 科室 */
		private String major;
		/** 职称 */
		private String title;
		private String hospital;
		/** 擅长 */
		private String adept;
		/** 简介 */
		private String resume;

		public String getRealname() {
			return realname;
		}
		public String getMajor() {
			return major;
		}
		public String getTitle() {
			return title;
		}
		public String getHospital() {
			return hospital;
		}
		public String getAdept() {
			return adept;
		}
		public String getResume() {
			return resume;
		}
	}
}
