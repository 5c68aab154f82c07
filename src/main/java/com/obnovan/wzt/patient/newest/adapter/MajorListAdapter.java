/*
 * Lists major names as plain text rows, reusing the hospital_list_item layout with its count view
 * hidden. The constructor keeps the list by reference, and rows recycle through a ViewHolder
 * stored as the view's tag.
 */
package com.obnovan.wzt.patient.newest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;

import java.util.List;

public class MajorListAdapter extends BaseAdapter {

    private List<AttentionDataMajorInfo> majorList;
    private LayoutInflater inflater;

    public MajorListAdapter(Context context, List<AttentionDataMajorInfo> majorListInfo) {
        majorList = majorListInfo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rows; otherwise the count is the list size.
        return (majorList.isEmpty() || majorList.size() == 0) ? 0 : majorList.size();
    }

    @Override
    public Object getItem(int position) {
        return (majorList.isEmpty() || majorList.size() == 0) ? null : majorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's hashCode is the row id, so equal entries share an id.
        return majorList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its views are cached only when no recycled row is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hospital_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvHosptalName = (TextView) convertView.findViewById(R.id.tvHosptalName);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Hidden on every bind because the borrowed layout holds a count view this list never
        // fills.
        viewHolder.tvCount.setVisibility(View.GONE);
        AttentionDataMajorInfo majorInfo = majorList.get(position);
        // A null entry leaves the recycled row's previous name in place.
        if (null != majorInfo) {
            viewHolder.tvHosptalName.setText(majorInfo.getName());


        }

        return convertView;
    }

    class ViewHolder {
        public TextView tvHosptalName;
        public TextView tvCount;
    }
}
