package com.obnovan.wzt.patient.tool.cache;

import android.app.Activity;

public class AppConfig {
	/** The login screen, set when it starts. */
	public static Activity MAIN;
}
