/*
 * Shows a list of hospitals, one hospital_list_item row each, with the hospital name and its
 * doctor count followed by a fixed suffix. Rows are recycled through a ViewHolder stored as the
 * view's tag, and the constructor keeps the list by reference, so later changes to it show after
 * the adapter is refreshed.
 */
package com.obnovan.wzt.patient.newest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.newest.model.HospitalListInfo;

import java.util.List;

public class HospitalListAdapter extends BaseAdapter {

    private List<HospitalListInfo> hospitalList;
    private LayoutInflater inflater;

    public HospitalListAdapter(Context context, List<HospitalListInfo> hospitalListInfo) {
        hospitalList = hospitalListInfo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // This check also covers null: a null list counts as 0 rows.
        return (hospitalList != null && hospitalList.size() > 0) ? hospitalList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (hospitalList.isEmpty() || hospitalList.size() == 0) ? null : hospitalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The record's hashCode serves as the row id, so equal records share an id.
        return hospitalList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are inflated and cached only when no recycled row is given; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hospital_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvHosptalName = (TextView) convertView.findViewById(R.id.tvHosptalName);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HospitalListInfo hospitalInfo = hospitalList.get(position);
        if (null != hospitalInfo) {
            viewHolder.tvHosptalName.setText(hospitalInfo.getHospitalName());

            // For example, a doctor count of 12 is shown as "12" with the suffix appended.
            viewHolder.tvCount.setText(hospitalInfo.getDoctorCount() + "位医生");
        }

        return convertView;
    }

    class ViewHolder {
        public TextView tvHosptalName;
        public TextView tvCount;
    }
}
