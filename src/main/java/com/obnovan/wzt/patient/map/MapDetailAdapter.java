/*
 * Adapter that lists route legs in a ListView, one row per MapDetailInfo showing station name,
 * walking distance, stop count and time. Rows are reused through a ViewHolder kept in each view's
 * tag.
 */
package com.obnovan.wzt.patient.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.map.bean.MapDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class MapDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MapDetailInfo> mapDetailInfos = new ArrayList<MapDetailInfo>();

	public MapDetailAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<MapDetailInfo> getMapDetailInfos() {
		return mapDetailInfos;
	}

	/**
	 * Copies the given entries into the adapter's own list; it does not call notifyDataSetChanged,
	 * so the caller does that to refresh the view.
	 */
	public void setMapDetailInfos(List<MapDetailInfo> mapDetailInfos) {
		this.mapDetailInfos.clear();
		this.mapDetailInfos.addAll(mapDetailInfos);
	}

	@Override
	public int getCount() {
		// Same as the list size, 0 when empty.
		return !mapDetailInfos.isEmpty() ? mapDetailInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty list; any other out-of-range position throws.
		return !mapDetailInfos.isEmpty() ? mapDetailInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already holds its ViewHolder in the tag, so only new rows are inflated
		// and looked up.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.doctor_map_item, null);
			viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_line_distance);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_line_name);
			viewHolder.tvStation = (TextView) convertView.findViewById(R.id.tv_line_station);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_line_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MapDetailInfo detailInfo = mapDetailInfos.get(position);
		// Numbers get a unit appended, so a walking distance of 350 shows as "350米", a time of 12
		// as "12分钟" and a stop count of 4 as "4站".
		viewHolder.tvDistance.setText(new StringBuilder(String.valueOf(detailInfo.getWalkDistance())).append("米").toString());
		viewHolder.tvName.setText(detailInfo.getStationName());
		viewHolder.tvTime.setText(new StringBuilder(String.valueOf(detailInfo.getTotalTime())).append("分钟").toString());
		viewHolder.tvStation.setText(new StringBuilder(String.valueOf(detailInfo.getStationNum())).append("站").toString());
		return convertView;
	}
	static class ViewHolder {
		public TextView tvName, tvDistance,tvStation,tvTime;
	}
}
