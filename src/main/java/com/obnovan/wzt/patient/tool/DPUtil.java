/*
 * Converts dp and sp sizes to whole pixels from the display metrics, rounding to the nearest
 * pixel.
 */
package com.obnovan.wzt.patient.tool;

import android.content.Context;

public class DPUtil {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 3 dp at density 1.5 gives 4.5 + 0.5, cast to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** sp 转 px */
	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
