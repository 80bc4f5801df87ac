package com.flyco.animation.FlipEnter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/**
 * Stand-in for FlycoAnimation's entrance: the view swings in about its horizontal axis.
 */
public class FlipVerticalSwingEnter extends BaseAnimatorSet {
    @Override
    protected Animator createAnimator(View view) {
        return ObjectAnimator.ofFloat(view, "rotationX", 90, -15, 15, 0).setDuration(500);
    }
}
