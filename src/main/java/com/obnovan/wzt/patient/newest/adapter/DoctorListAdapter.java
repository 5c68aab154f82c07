/*
 * Feeds a list of doctor records to a list widget, one list_item row per record. The constructor
 * keeps the caller's list by reference and creates a BitmapUtils loader from the activity. getView
 * reuses recycled rows through a ViewHolder stored as the view's tag, then fills the row from the
 * record at that position: avatar, name, hospital, bookable count, major and title.
 */
package com.obnovan.wzt.patient.newest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.widget.CircleImageView;
import com.obnovan.wzt.patient.newest.model.DoctorListInfo;

import java.util.List;

public class DoctorListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DoctorListInfo> doctorListInfo;

    public DoctorListAdapter(Activity context, List<DoctorListInfo> list) {
        // One loader serves the whole adapter, and getView calls display on it for every bound
        // row, so it must exist before the first row is drawn.
        imageLoader = new BitmapUtils(context);
        doctorListInfo = list;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // An empty list yields 0, so no row is ever requested; otherwise the count equals the list
        // size.
        return (doctorListInfo.isEmpty() || doctorListInfo.size() == 0) ? 0 : doctorListInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return (doctorListInfo.isEmpty() || doctorListInfo.size() == 0) ? null : doctorListInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's hashCode, so records that compare equal share an id.
        return doctorListInfo.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a fresh one is inflated and
        // its child views are cached in a holder set as the tag; later reuse then skips every
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvHospital = (TextView) convertView.findViewById(R.id.tvHospital);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.tvMajor = (TextView) convertView.findViewById(R.id.tvMajor);
            viewHolder.tvTechnical = (TextView) convertView.findViewById(R.id.tvTechnical);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DoctorListInfo doctorInfo = doctorListInfo.get(position);
        // A null entry leaves the row showing whatever the recycled view last held.
        if (null != doctorInfo) {

            imageLoader.display(viewHolder.ivHead, doctorInfo.getAvatar());

            viewHolder.tvName.setText(doctorInfo.getReal_name());
            viewHolder.tvHospital.setText(doctorInfo.getHospital());
            // The count is turned into text with a fixed suffix appended, so 3 becomes "3"
            // followed by the suffix.
            viewHolder.tvNumber.setText(doctorInfo.getAvailableSourceTotal() + "个号源可预约");
            viewHolder.tvMajor.setText(doctorInfo.getMajor());
            viewHolder.tvTechnical.setText(doctorInfo.getTitle());
        }


        return convertView;
    }

    class ViewHolder {
        public CircleImageView ivHead;
        public TextView tvName;
        public TextView tvHospital;
        public TextView tvNumber;
        public TextView tvMajor;
        public TextView tvTechnical;
    }

    /**
     * Created in the constructor and used by every getView call.
     */
    BitmapUtils imageLoader;
}
