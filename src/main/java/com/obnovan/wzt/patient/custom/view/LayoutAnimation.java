/*
 * Animation that grows or shrinks a view's layout height linearly from a start to an end value,
 * rewriting the layout params on every frame.
 */
package com.obnovan.wzt.patient.custom.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LayoutAnimation extends Animation {
    View v;
    int startHeight, endHeight;

    public LayoutAnimation(View v, int endHeight) {
        this.v = v;
        this.endHeight = endHeight;
        this.startHeight = v.getLayoutParams().height;
    }

    public LayoutAnimation(View v, int startHeight, int endHeight) {
        this.v = v;
        this.endHeight = endHeight;
        this.startHeight = startHeight;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Height is interpolated and then truncated: going from 100 to 300, time 0.25 gives 100 +
        // 200 × 0.25 = 150.
        lp.height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        v.setLayoutParams(lp);
    }
}
