/*
 * Shows symptom names as text-only pic_item cells. Each bind hides the image, centres the title
 * and, in mode 1, hides the divider line. The list starts empty and setList replaces it by
 * reference. Mode 1 caps the cell count at eight, and any other mode shows every entry.
 */
package com.obnovan.wzt.patient.newest.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataSymptomInfo;

import java.util.ArrayList;
import java.util.List;

public class SymptomAdapter extends BaseAdapter {
    private List<AttentionDataSymptomInfo> list = new ArrayList<AttentionDataSymptomInfo>();
    private LayoutInflater inflater;
    private int type;
    public SymptomAdapter(Activity context,int type) {
        inflater = LayoutInflater.from(context);
        this.type = type;
    }

    public List<AttentionDataSymptomInfo> getList() {
        return list;
    }

    public void setList(List<AttentionDataSymptomInfo> list) {
        // Stores the given reference, not a copy, so the caller refreshes the adapter after
        // swapping lists.
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list.isEmpty()||list.size()<0){
            return 0;
        }else {
            if (type == 1) {
                // type 1 shows at most eight items
                return Math.min(8, list.size());
            } else {
                return list.size();
            }
        }

    }

    @Override
    public Object getItem(int position) {
        return (list.isEmpty()||list.size()<0)?null:list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The entry's hashCode is the cell id, so equal entries share an id.
        return list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.pic_item,null);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            viewHolder.title = (TextView)convertView.findViewById(R.id.tvTitle);
            viewHolder.line = (View)convertView.findViewById(R.id.v_major_line);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
            // Reset on every bind, recycled or new, because the shared layout includes an image
            // view this adapter never fills.
            viewHolder.ivPic.setVisibility(View.GONE);
            viewHolder.title.setGravity(Gravity.CENTER);

            AttentionDataSymptomInfo info = list.get(position);
            // A null entry keeps the recycled cell's earlier title text.
            if (null!=info){
                viewHolder.title.setText(info.getName());
            }
        // The mode is fixed at construction, so every cell of one adapter takes the same branch.
        if (type == 1) {
            viewHolder.line.setVisibility(View.GONE);
        }
        return convertView;
    }


}
