package com.obnovan.wzt.patient.main.example.adapter;

import android.app.Activity;

import com.obnovan.wzt.patient.main.me.adapter.NoHttpImageAdapter;

import java.util.ArrayList;

/**
 * Grid of the pictures picked for a tender message (local file paths). The entry "add" is the
 * placeholder cell that TenderMessageActivity keeps at the end.
 */
public class TengerImageAdapter extends NoHttpImageAdapter {

	public TengerImageAdapter(Activity activity, ArrayList<String> list) {
		super(activity, list);
	}
}
