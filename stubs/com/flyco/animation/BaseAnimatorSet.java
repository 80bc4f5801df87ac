package com.flyco.animation;

import android.animation.Animator;
import android.view.View;

/**
 * Stand-in for FlycoAnimation, which no registry serves: an animation that a dialog plays on
 * its content view.
 */
public abstract class BaseAnimatorSet {

    protected abstract Animator createAnimator(View view);

    public void playOn(View view, Animator.AnimatorListener listener) {
        Animator animator = createAnimator(view);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
