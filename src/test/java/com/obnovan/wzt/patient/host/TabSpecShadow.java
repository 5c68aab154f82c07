package com.obnovan.wzt.patient.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Pass-through: the real TabSpec keeps its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
