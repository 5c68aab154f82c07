package com.obnovan.wzt.patient.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Pass-through: the real ActivityGroup runs its child activities. */
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ParentActivityShadow {
}
