package com.obnovan.wzt.patient.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Pass-through: the real TabActivity finds the layout's TabHost. */
@Implements(TabActivity.class)
public class TabActivityShadow extends ActivityGroupShadow {
}
