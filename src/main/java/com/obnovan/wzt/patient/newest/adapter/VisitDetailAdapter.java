/*
 * Shows one visitdetail_item row per visit day, with its day, its weekday and the number of
 * bookable slots. The constructor keeps the list by reference, and rows recycle through a
 * ViewHolder stored as the view's tag. Every bound row shows the available-source text and hides
 * the tvYueMan view, so both views have a fixed state no matter what the recycled row showed
 * before.
 */
package com.obnovan.wzt.patient.newest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.newest.model.VisitDetail;

import java.util.List;

public class VisitDetailAdapter extends BaseAdapter {

    private List<VisitDetail> visitDetailInfo;
    private LayoutInflater inflater;

    public VisitDetailAdapter(Activity context, List<VisitDetail> list) {
        visitDetailInfo = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rows; otherwise the count is the list size.
        return (visitDetailInfo.isEmpty() || visitDetailInfo.size() == 0) ? 0 : visitDetailInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return (visitDetailInfo.isEmpty() || visitDetailInfo.size() == 0) ? null : visitDetailInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's hashCode is the row id, so equal entries share an id.
        return visitDetailInfo.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Four child views are cached in the holder only when a fresh row is inflated; recycled
        // rows get them back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.visitdetail_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            viewHolder.tvWeek = (TextView) convertView.findViewById(R.id.tvWeek);
            viewHolder.tvAvailableSource = (TextView) convertView.findViewById(R.id.tvAvailableSource);
            viewHolder.tvYueMan = (TextView) convertView.findViewById(R.id.tvYueMan);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        VisitDetail visitDetail = visitDetailInfo.get(position);
        // A null entry leaves the recycled row's earlier text and visibility unchanged.
        if (null!=visitDetail) {
            viewHolder.tvDay.setText(visitDetail.getDay());
            viewHolder.tvWeek.setText(visitDetail.getWeek());
            // Visibility is set on every bind so a recycled row's earlier state does not carry
            // over.
            viewHolder.tvAvailableSource.setVisibility(View.VISIBLE);
            viewHolder.tvYueMan.setVisibility(View.GONE);
            // For example, 5 available slots show as "5" followed by the fixed suffix.
            viewHolder.tvAvailableSource.setText(visitDetail.getAvailableSource() + "个号源可预约");


        }

        return convertView;
    }

    class ViewHolder {
        public TextView tvDay;
        public TextView tvWeek;
        public TextView tvAvailableSource;
        public TextView tvYueMan;
    }
}
