package com.flyco.animation.FlipExit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

/**
 * Stand-in for FlycoAnimation's exit: the view flips away about its horizontal axis.
 */
public class FlipVerticalExit extends BaseAnimatorSet {
    @Override
    protected Animator createAnimator(View view) {
        return ObjectAnimator.ofFloat(view, "rotationX", 0, 90).setDuration(300);
    }
}
