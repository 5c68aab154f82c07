/*
 * Shadows every Activity so that getParent reads the framework's own mParent field, letting a
 * child started inside an ActivityGroup or TabActivity report that group as its parent.
 */
package com.obnovan.wzt.patient.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Lets an activity started inside an ActivityGroup answer its real parent. */
@Implements(Activity.class)
public class ParentActivityShadow extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    protected Activity getParent() {
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
