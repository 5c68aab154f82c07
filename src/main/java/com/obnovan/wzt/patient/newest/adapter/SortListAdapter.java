/*
 * Lists sort options in hospital_list_item rows, hiding the count view and using the row
 * background to mark the selected option. Selection lives in each SortList entry's isSelect field,
 * so the caller changes that flag and refreshes the adapter to move the highlight. The context is
 * kept so colour resources can be resolved while rows are bound.
 */
package com.obnovan.wzt.patient.newest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.newest.model.SortList;

import java.util.List;

public class SortListAdapter extends BaseAdapter{
    private List<SortList> sortList;
    private LayoutInflater inflater;

    Context context;
    public SortListAdapter(Context context, List<SortList> sortListInfo) {
        sortList=sortListInfo;
        this.context=context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rows; otherwise the count is the list size.
        return (sortList.isEmpty()||sortList.size()==0)?0:sortList.size();
    }

    @Override
    public Object getItem(int position) {
        return (sortList.isEmpty()||sortList.size()==0)?null:sortList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's hashCode is the row id.
        return sortList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.hospital_list_item,null);
            viewHolder = new ViewHolder();
            // bg is looked up as a plain View because only its background colour is changed.
            viewHolder.bg = convertView.findViewById(R.id.bg);
            viewHolder.tvHosptalName = (TextView)convertView.findViewById(R.id.tvHosptalName);
            viewHolder.tvCount = (TextView)convertView.findViewById(R.id.tvCount);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SortList sortEntry = sortList.get(position);
        // Hidden on every bind since the shared layout's count view is unused here.
        viewHolder.tvCount.setVisibility(View.GONE);
        viewHolder.tvHosptalName.setText(sortEntry.getSortName());
        // Both branches set a colour, so a recycled row never keeps the previous row's highlight.
        if (sortEntry.isSelect){
            viewHolder.bg.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
        }else {
            viewHolder.bg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        return convertView;
    }
    class ViewHolder {
        View bg;
        public TextView tvHosptalName;
        public TextView tvCount;
    }
}
