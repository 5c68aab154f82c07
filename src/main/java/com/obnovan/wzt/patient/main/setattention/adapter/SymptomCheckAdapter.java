/*
 * Binds AttentionDataSymptomInfo to the shared check list: the symptom id keys its check state,
 * the name labels the row, and selected "1" starts it checked.
 */
package com.obnovan.wzt.patient.main.setattention.adapter;

import android.app.Activity;

import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;

import java.util.List;

/**
 * Symptoms with a check box each.
 */
public class SymptomCheckAdapter extends AttentionCheckAdapter<AttentionDataSymptomInfo> {

	public SymptomCheckAdapter(Activity context, List<AttentionDataSymptomInfo> list) {
		super(context, list);
	}

	/**
	 * Must be integer text, since the base class parses it into the map key.
	 */
	@Override
	protected String id(AttentionDataSymptomInfo info) {
		return info.getId();
	}

	@Override
	protected String name(AttentionDataSymptomInfo info) {
		return info.getName();
	}

	@Override
	protected String selected(AttentionDataSymptomInfo info) {
		return info.getSelected();
	}
}
