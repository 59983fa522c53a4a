// Stand-in for IRecyclerView (com.aspsine:irecyclerview, not served by a registry): an
// Animator.AnimatorListener whose methods do nothing, for subclasses to override.
package com.aspsine.irecyclerview;

import android.animation.Animator;

public class SimpleAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
