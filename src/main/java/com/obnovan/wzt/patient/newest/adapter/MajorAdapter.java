/*
 * Shows major entries as pic_item cells, each an image and a title, with a display mode fixed at
 * construction. The list starts empty and setList swaps it wholesale, so the caller refreshes the
 * adapter afterwards. In mode 1 at most six cells are shown and the divider line is hidden; any
 * other mode shows the whole list and leaves the divider alone. Images load through the
 * BitmapUtils the caller passes in, so one loader can serve several adapters.
 */
package com.obnovan.wzt.patient.newest.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;
import com.obnovan.wzt.patient.tool.DPUtil;

import java.util.ArrayList;
import java.util.List;

public class MajorAdapter extends BaseAdapter {
    private List<AttentionDataMajorInfo> list = new ArrayList<AttentionDataMajorInfo>();
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private Context context;
    /**
     * The mode flag: only the value 1 is checked, and any other value means every entry is shown.
     */
    private int type=-1;
    public MajorAdapter(Activity context, BitmapUtils bitmapUtils,int type) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.bitmapUtils = bitmapUtils;
        this.type = type;
    }

    public List<AttentionDataMajorInfo> getList() {
        return list;
    }

    public void setList(List<AttentionDataMajorInfo> list) {
        // Stores the given reference rather than a copy, so later edits to that list appear after
        // the next refresh.
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 cells.
        if (null==list||list.isEmpty()||list.size()<0){
            return 0;
        }else {
            if (1==type){
                // type 1 shows at most six items
                return Math.min(6, list.size());
            }else {
                return list.size();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        if (list==null||list.isEmpty()||list.size()<0){
            return null;
        }else {
            return list.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (list==null){
            // A null list returns -1 instead of being read.
            return -1;
        }else {
            return list.get(position).hashCode();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pic_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            viewHolder.title = (TextView)convertView.findViewById(R.id.tvTitle);
            viewHolder.line = (View)convertView.findViewById(R.id.v_major_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (null!=list){
            AttentionDataMajorInfo info = list.get(position);
            if (info!=null){
                // The mode is fixed for the adapter's lifetime, so every cell takes the same
                // branch here.
                if (1==type){
                    viewHolder.line.setVisibility(View.GONE);
                }
                ViewGroup.LayoutParams lp = viewHolder.title.getLayoutParams();
                // The title width is 68 converted by DPUtil.sp2px for this context, and it is set
                // on every bind so each cell, recycled or new, gets the same width.
                lp.width = DPUtil.sp2px(context, 68);
                viewHolder.title.setLayoutParams(lp);
                viewHolder.title.setText(info.getName());
                // A null or empty picture URL skips the image load.
                if (!TextUtils.isEmpty(info.getPic())){
                    bitmapUtils.display(viewHolder.ivPic,info.getPic());
                }
            }

        }
        return convertView;
    }
}
