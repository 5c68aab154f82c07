/*
 * Adapter over an untyped list holding department entries (MajorTypeInfo) or symptom entries
 * (AttentionDataSymptomInfo); getView takes the name from whichever type a row holds. Rows follow
 * the view-holder pattern and are reset to the unselected look on every bind. A recycled row
 * therefore never carries over a highlight, and a picker's highlight lasts only until that row is
 * bound again.
 */
package com.obnovan.wzt.patient.main.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.model.MajorTypeResInfo.MajorTypeInfo;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the department picker and of the symptom picker. The name is tagged "_" + position and
 * the hidden check mark is tagged with the position, so the picker can find both in a tapped row.
 */
public class MajorTypeAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount is 0 before setList; setList stores the caller's list object
	 * itself, not a copy.
	 */
	private List<?> list = new ArrayList<Object>();
	private LayoutInflater inflater;

	public MajorTypeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<?> getList() {
		return list;
	}

	public void setList(List<?> list) {
		this.list = list;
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
			convertView = inflater.inflate(R.layout.consulation_type_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.consulation_type_item_name);
			holder.select = (ImageView) convertView.findViewById(R.id.consulation_type_item_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Tags are rewritten on every bind, because a recycled row may have shown another index.
		holder.name.setTag("_" + position);
		holder.select.setTag(position);
		holder.name.setTextColor(Color.parseColor("#000000"));
		holder.select.setVisibility(View.GONE);

		// An entry of any other type leaves the name text as the row last had it.
		Object obj = list.get(position);
		if (obj instanceof MajorTypeInfo) {
			holder.name.setText(((MajorTypeInfo) obj).getName());
		} else if (obj instanceof AttentionDataSymptomInfo) {
			holder.name.setText(((AttentionDataSymptomInfo) obj).getName());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView select;
	}
}
