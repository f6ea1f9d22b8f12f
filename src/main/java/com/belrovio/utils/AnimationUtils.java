/*
 * Builds a RotateAnimation from the given angles and pivots, sets its duration and listener, and
 * returns it unstarted for the caller to attach.
 */
package com.belrovio.utils;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

    public static RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
                                                     int pivotYType, float pivotYValue, long durationMillis,
                                                     Animation.AnimationListener listener) {
        // With pivot type Animation.RELATIVE_TO_SELF and value 0.5f on both axes, the view turns
        // about its own center.
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        animation.setDuration(durationMillis);
        animation.setAnimationListener(listener);
        return animation;
    }
}
