/*
 * Shows every department in a three-column grid: it reads the serialized majorList extra, feeds it
 * to MajorAdapter with type 2, and opens ConsulationActivity filtered by the tapped department.
 * initView must run before showSymptom and setListener, because both use the views it looks up.
 */
package com.obnovan.wzt.patient.newest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.example.tabhost.ConsulationActivity;
import com.obnovan.wzt.patient.main.setattention.model.AttentionDataMajorInfo;
import com.obnovan.wzt.patient.newest.adapter.MajorAdapter;

import java.util.ArrayList;
import java.util.List;

public class MajorActivity extends Activity{
	/**
	 * Display type handed to MajorAdapter; the home screen's grid passes 1 instead.
	 */
	private static final int TPYE = 2;
	private List<AttentionDataMajorInfo> majorList = new ArrayList<AttentionDataMajorInfo>();
	private TextView navi_title;
	private ImageView navi_back;
	private GridView gridView1;
	private BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systo);
		bitmapUtils = new BitmapUtils(this);
		initView();
		showSymptom();
		setListener();
	}

	private void showSymptom() {
		// Item clicks index into this list, so it must be the same list given to the adapter
		// below.
		majorList = (ArrayList<AttentionDataMajorInfo>)getIntent().getSerializableExtra("majorList");
		MajorAdapter adapter = new MajorAdapter(this, bitmapUtils, TPYE);
		gridView1.setAdapter(adapter);
		adapter.setList(majorList);
		adapter.notifyDataSetChanged();
	}
	private void setListener() {
		navi_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				Intent intent = new Intent(MajorActivity.this, ConsulationActivity.class);
				// An empty symptomId with the department id gives the same department-only filter
				// as the home screen grid.
				intent.putExtra("symptomId", "");
				intent.putExtra("majorId", majorList.get(position).getId());
				intent.putExtra("filterName", majorList.get(position).getName());
				startActivity(intent);
			}
		});
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		// Fixes the grid at three columns in code, regardless of the layout's setting.
		gridView1.setNumColumns(3);
		navi_title.setText("全部科室");
		navi_back.setImageResource(R.drawable.back);
	}
}
