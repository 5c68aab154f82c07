package com.obnovan.wzt.patient.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Pass-through: the real TabHost starts each tab's activity. */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
