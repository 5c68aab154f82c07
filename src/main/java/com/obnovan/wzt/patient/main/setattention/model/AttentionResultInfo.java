/*
 * Wraps the reply's data object, whose nested class carries the department list and the symptom
 * list side by side.
 */
package com.obnovan.wzt.patient.main.setattention.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of /ConsultationAttention/showAttention: all departments and all symptoms.
 */
public class AttentionResultInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private AttentionDataInfo data;

	public AttentionDataInfo getData() {
		return data;
	}

	/**
	 * Static, so it can be built without an enclosing AttentionResultInfo; it has getters only.
	 */
	public static class AttentionDataInfo {
		private List<AttentionDataMajorInfo> major;
		private List<AttentionDataSymptomInfo> symptom;

		public List<AttentionDataMajorInfo> getMajor() {
			return major;
		}
		public List<AttentionDataSymptomInfo> getSymptom() {
			return symptom;
		}
	}
}
