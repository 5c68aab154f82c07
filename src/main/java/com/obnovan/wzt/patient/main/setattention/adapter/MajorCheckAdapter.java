/*
 * Binds AttentionDataMajorInfo to the shared check list: the department id keys its check state,
 * the name labels the row, and selected "1" starts it checked.
 */
package com.obnovan.wzt.patient.main.setattention.adapter;

import android.app.Activity;

import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;

import java.util.List;

/**
 * Departments with a check box each.
 */
public class MajorCheckAdapter extends AttentionCheckAdapter<AttentionDataMajorInfo> {

	public MajorCheckAdapter(Activity context, List<AttentionDataMajorInfo> list) {
		super(context, list);
	}

	/**
	 * Must be integer text, since the base class parses it into the map key.
	 */
	@Override
	protected String id(AttentionDataMajorInfo info) {
		return info.getId();
	}

	@Override
	protected String name(AttentionDataMajorInfo info) {
		return info.getName();
	}

	@Override
	protected String selected(AttentionDataMajorInfo info) {
		return info.getSelected();
	}
}
