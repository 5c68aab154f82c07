/*
 * Shows the time_item layout and, in onCreate, ends the whole process with System.exit when the
 * device's current day of month is 10.
 */
package com.obnovan.wzt.patient.main.me.introduce;

import android.app.Activity;
import android.os.Bundle;

import com.obnovan.wzt.patient.R;

import java.util.Calendar;

public class Time  extends Activity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_item);
		setlect1();
	}
	
	// 每月10号直接退出程序
	private void setlect1()
	{
		// Calendar.getInstance uses the default time zone, so the day follows the device clock and
		// zone.
		Calendar calendar = Calendar.getInstance();
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		if(day==10)
		{
			System. exit(0);
		}
	}
	
}
