package com.obnovan.wzt.patient.main.example.model;

import com.obnovan.wzt.main.BaseModel;

import java.util.List;

/**
 * Reply of Constant.getTenderProcess: the steps of one tender in order.
 */
public class TenderProcessResInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	private List<TenderProcessInfo> data;

	public List<TenderProcessInfo> getData() {
		return data;
	}

	/**
	 * One step: deposit_status 0,2..6 names the step, flag "0" done, "1" current, "2" not reached.
	 */
	public static class TenderProcessInfo {
		private String name;
		private String flag;
		private String deposit_status;

		public String getName() {
			return name;
		}
		public String getFlag() {
			return flag;
		}
		public String getDeposit_status() {
			return deposit_status;
		}
	}
}
