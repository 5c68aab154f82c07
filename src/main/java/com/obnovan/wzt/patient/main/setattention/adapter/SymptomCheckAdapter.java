package com.obnovan.wzt.patient.main.setattention.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Symptoms with a check box each. The checked state is kept in isSelected, keyed by the
 * symptom id as an integer, and starts from each entry's "selected" flag.
 */
public class SymptomCheckAdapter extends BaseAdapter {
	private List<AttentionDataSymptomInfo> list;
	private LayoutInflater inflater;
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public SymptomCheckAdapter(Activity context, List<AttentionDataSymptomInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		for (AttentionDataSymptomInfo info : list) {
			isSelected.put(Integer.parseInt(info.getId()), "1".equals(info.getSelected()));
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.check_major_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id._item_tv);
			holder.status = (CheckBox) convertView.findViewById(R.id._item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AttentionDataSymptomInfo info = list.get(position);
		holder.name.setText(info.getName());
		holder.status.setChecked(Boolean.TRUE.equals(isSelected.get(Integer.parseInt(info.getId()))));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox status;
	}
}
