/*
 * Shows the bookable time slots for one doctor on one day and lets the user pick one. onCreate
 * reads the day, week, schedule id, fee and doctor record from the launching Intent, and sets up a
 * ListView with a footer. Every onResume posts the day and id to the visitDetail endpoint, and a
 * successful reply replaces dataList, which TimeAdapter renders. A bookable row opens
 * VisitConfirmActivity with the doctor, the chosen slot and the fee. A click on a view with the
 * footer id opens DoctorMapActivity for the first slot's address.
 */
package com.obnovan.wzt.patient.newest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnovan.wzt.patient.Logg;
import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.example.model.NearMapInfo;
import com.obnovan.wzt.patient.map.DoctorMapActivity;
import com.obnovan.wzt.patient.newest.model.DoctorListInfo;
import com.obnovan.wzt.patient.newest.model.VisitTimeInfo;
import com.obnovan.wzt.patient.newest.model.VisitTimeResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.List;

public class VisitDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * All of these are read once in onCreate; id and date go out with every request, while
	 * visitAmount is only passed on to the confirm screen.
	 */
	String id, visitAmount;
	DoctorListInfo doctorInfo;

	ListView listView;
	View fooder;
	HttpUtils httpUtils;
	/**
	 * Filled only by updateData and read by TimeAdapter and the footer click; it stays empty until
	 * the first successful reply.
	 */
	List<VisitTimeInfo> dataList = new ArrayList<VisitTimeInfo>();
	TimeAdapter adapter;
	String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitdetail);

		httpUtils = new HttpUtils();
		doctorInfo = (DoctorListInfo) getIntent().getSerializableExtra("doctorInfo");
		listView = (ListView) findViewById(R.id.listview);
		fooder = getLayoutInflater().inflate(R.layout.list_fooder_visit_detail,
				null);
		fooder.setOnClickListener(this);
		// The footer is added before the adapter is set, which ListView on older Android versions
		// requires; it shows the first slot's address once data arrives.
		listView.addFooterView(fooder);
		listView.setAdapter(adapter = new TimeAdapter());

		date = getIntent().getStringExtra("day");
		id = getIntent().getStringExtra("id");
		visitAmount = getIntent().getStringExtra("visitAmount");
		String week = getIntent().getStringExtra("week");

		((TextView) findViewById(R.id.top_title)).setText(date + " " + week);
	}
	
  @Override
  protected void onResume() {
  	super.onResume();
  	// Reloading on every resume means the free counts are fetched again whenever the user comes
  	// back to this screen.
  	updateData();
  }

	void updateData() {
		final RequestParams params = new RequestParams();
		// uid and token are inherited from BaseActivity; dayTime is the string the caller passed
		// as the "day" extra.
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("token", token);
		params.addBodyParameter("dayTime", date);
		params.addBodyParameter("id", id);

		final String url = Constant.url + "/VisitPatient/visitDetail";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String response = arg0.result;
						Logg.d("url:" + url + " {" + params.toString() + "}");
						Logg.i("result: " + response);

						VisitTimeResInfo resultInfo = DataHelper.getInstance()
								.parserJsonToObj(response,
										VisitTimeResInfo.class);

						// An unparsable reply leaves the current rows and footer untouched.
						if (resultInfo == null)
							return;

						try {
							// Only status "1" together with the success message replaces the list;
							// any other reply keeps the old rows and address.
							if ("1".equals(resultInfo.getStatus())
									&& Constant.SUCCESS.equals(resultInfo
											.getMsg())) {

								dataList.clear();
								dataList.addAll(resultInfo.getData());
								adapter.notifyDataSetChanged();

								// With no slots the footer keeps whatever address it showed
								// before.
								if (dataList.size() > 0) {
									((TextView) fooder
											.findViewById(R.id.address))
											.setText(dataList.get(0)
													.getAddress());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Rows map one-to-one to dataList; the footer is not part of getCount.
	 */
	class TimeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the slot; getView and the click handlers read
			// dataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflate only when no recycled row is offered, caching both TextViews in the
			// ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_visit_detail, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.status = (TextView) convertView
						.findViewById(R.id.status);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final VisitTimeInfo entry = dataList.get(position);
			String startTime = entry.getStartTime();

			// For a start of "08:30" the hour 8 is below 12, so with an end of "09:00" the row
			// reads 上午 08:30-09:00; a start whose text before the colon is not a number throws
			// from here.
			String time;
			// Start times from 12:00 on get the afternoon label; earlier ones are labelled morning.
			if (Integer.parseInt(startTime.split(":")[0]) >= 12)
				time = "下午 " + startTime + "-" + entry.getEndTime();
			else
				time = "上午 " + startTime + "-" + entry.getEndTime();
			
			holder.time.setText(time);

			String availableSource = entry.getAvailableSource();
			String source = entry.getSource();
			String count = " ";
			try {
				count = (Integer.parseInt(source) - Integer
				    .parseInt(availableSource))
				    + "";
			} catch (Exception e) {
			};

			// availableSource is compared directly, so it must not be null; the text "0" marks a
			// fully booked slot.
			if (availableSource.equals("0")) {
				String info = "约满";
				holder.status.setText(info);
				// Clearing the listener matters because a recycled row may still carry the booking
				// listener of an earlier free slot.
				convertView.setOnClickListener(null);
			} else {
				// For 3 free of 10 the text is "3/10" and the span covers index 0 up to 1,
				// colouring only the "3" red.
				String info = availableSource + "/" + source;
				SpannableString spanInfo = new SpannableString(info);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						Color.RED);
				spanInfo.setSpan(colorSpan, 0, availableSource.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.status.setText(spanInfo);

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(VisitDetailActivity.this,
								VisitConfirmActivity.class);
						intent.putExtra("doctorInfo", doctorInfo);
						// entry is the slot captured for this row, so each listener books the slot
						// it was built for, even after the row view is recycled.
						intent.putExtra("visitTimeInfo", entry);
						intent.putExtra("visitAmount", visitAmount);
						startActivity(intent);
					}
				});
			}

			return convertView;
		}

		class ViewHolder {
			TextView time, status;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer:
			// The map details come from the first slot only, so nothing opens before a reply has
			// filled the list.
			if (dataList.isEmpty())
				return;

			NearMapInfo info = new NearMapInfo();
			VisitTimeInfo entry = dataList.get(0);
			info.setAddress(entry.getAddress());
			info.setMap(entry.getMap());
			info.setTel(entry.getPhone());

			Intent intent = new Intent(this, DoctorMapActivity.class);
			intent.putExtra("info", info);
			startActivity(intent);

			break;
		case R.id.top_left:
			finish();
			break;
		}
	}
}
