/*
 * Popup that lists sort options and reports the chosen option's name to a SelectSortListener.
 * Construction inflates hospital_list_dialog. initView then clears every option's isSelect flag,
 * hides the sub_time_list view and binds a SortListAdapter, initData configures the window and
 * initEvent handles taps. Tapping any row except the last reports that row's sort name and closes
 * the popup. Tapping the last row instead marks it selected, shows a second list with four fixed
 * day ranges and refreshes the adapter. Picking one of those ranges reports the last option's sort
 * name and closes the popup.
 */
package com.obnovan.wzt.patient.newest.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.newest.adapter.SortListAdapter;
import com.obnovan.wzt.patient.newest.model.SortList;

import java.util.ArrayList;
import java.util.List;

public class SortPopWindow extends PopupWindow {

	private Activity mContext;
	private View mMenuView;
	private ListView mListView;
	private ListView subTimeListView;
	private List<SortList> sortListInfo; 
	private SortListAdapter mAdapter;
	public interface SelectSortListener {
		void getSortId(String sortName);
	}
	
	private SelectSortListener listeren;

	@SuppressLint("InlinedApi")
	public SortPopWindow(Activity context, List<SortList> list_sort, SelectSortListener listeren) {
		super(context);
		mContext = context;
		sortListInfo = list_sort;
		this.listeren = listeren;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.hospital_list_dialog, null);
		initView();
		initData();
		// Must follow initView, which sets mListView, subTimeListView and mAdapter used by the
		// click handler.
		initEvent();
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only the last option opens the sub-list: with 3 options, position 2 does, while
				// positions 0 and 1 report and dismiss.
				if(position == sortListInfo.size()-1){
					// Marks the row on the shared SortList object so that notifyDataSetChanged
					// below redraws it from the updated data.
					sortListInfo.get(position).isSelect = true;
					subTimeListView.setVisibility(View.VISIBLE);
					showSubTimeList();
					mAdapter.notifyDataSetChanged();
				}else{
					// Hides the sub-list before the popup closes on an ordinary option.
					subTimeListView.setVisibility(View.GONE);
					listeren.getSortId(sortListInfo.get(position).getSortName());
					dismiss();
				}
			}
		});
	}
	
	private void showSubTimeList(){
		// A new list and adapter are built each time the last row is tapped; the four labels are
		// fixed.
		final List<String> subTimeList = new ArrayList<String>();
		subTimeList.add("1天");
		subTimeList.add("2天");
		subTimeList.add("3天");
		subTimeList.add("3天以上");
		
		subTimeListView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so a row is inflated only when convertView is null; the label
				// and listener are reset on every call so a reused row shows the right text.
				if(convertView==null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_time_list_item, null);
				}
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setText(subTimeList.get(position));
				
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Every range row reports the same value, the last option's sort name,
						// whichever range was tapped.
						listeren.getSortId(sortListInfo.get(sortListInfo.size()-1).getSortName());
						dismiss();
					}
				});
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				// The adapter has no real item ids or items; rows read their text straight from
				// subTimeList by position.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// Always 4, the number of fixed labels added above.
				return subTimeList.size();
			}
		});
	}

	private void initData() {
		// 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimPopwin);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x90000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
	}

	private void initView() {
		mListView = (ListView) mMenuView.findViewById(R.id.lv_hospital_list);
		subTimeListView = (ListView) mMenuView.findViewById(R.id.sub_time_list);
		// Starts hidden; only a tap on the last option shows it.
		subTimeListView.setVisibility(View.GONE);
		
		// The caller's SortList objects are used as they are, not copied, so this clears any
		// isSelect flag set by an earlier tap on the same list.
		for(SortList sortList:sortListInfo){
			sortList.isSelect = false;
		}
		mAdapter = new SortListAdapter(mContext, sortListInfo);
		mListView.setAdapter(mAdapter);
	}
}
