/*
 * Backs a check-box list for any entry type: subclasses supply the id, name and selected text, the
 * constructor fills isSelected once, and getView draws each box from that map rather than from the
 * entry. The map returned by getIsSelected is the same object the rows are drawn from, so changing
 * it changes what the next redraw shows.
 */
package com.obnovan.wzt.patient.main.setattention.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;

import java.util.HashMap;
import java.util.List;

/**
 * Entries (departments or symptoms) with a check box each. The checked state is kept in
 * isSelected, keyed by the entry id as an integer, and starts from each entry's "selected" flag.
 */
public abstract class AttentionCheckAdapter<T> extends BaseAdapter {
	private List<T> list;
	private LayoutInflater inflater;
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	protected AttentionCheckAdapter(Activity context, List<T> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		for (T info : list) {
			// Runs inside the base constructor, so subclass id and selected must not rely on the
			// subclass's own fields; an id that is not a whole number throws
			// NumberFormatException, and entries sharing an id share one key, the later flag
			// winning.
			isSelected.put(Integer.parseInt(id(info)), "1".equals(selected(info)));
		}
	}

	protected abstract String id(T info);

	protected abstract String name(T info);

	protected abstract String selected(T info);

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
		// A recycled row keeps its holder in the tag, so findViewById runs only for newly inflated
		// rows, while the text and check state are set again on every call.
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
		T info = list.get(position);
		holder.name.setText(name(info));
		// Boolean.TRUE.equals treats an id missing from the map (null) as unchecked instead of
		// failing on unboxing.
		holder.status.setChecked(Boolean.TRUE.equals(isSelected.get(Integer.parseInt(id(info)))));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox status;
	}
}
