/*
 * Stand-in for com.dialog.animation.util.SheetAnimator (not served here): slides a sheet's view
 * up from the bottom edge while fading it in, and back down while fading it out.
 */
package com.dialog.animation.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class SheetAnimator {

    private static final long DURATION = 250L;

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /** Slides the view in once it is laid out (its height is known then). */
    public static void animateIn(final View view) {
        view.setAlpha(0f);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setTranslationY(view.getHeight());
                view.animate().translationY(0f).alpha(1f).setDuration(DURATION).setListener(null).start();
            }
        });
    }

    /** Slides the view out and calls listener once the animation has ended (or was cancelled). */
    public static void animateOut(View view, final AnimationEndListener listener) {
        view.animate().cancel();
        view.animate().translationY(view.getHeight()).alpha(0f).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean done;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!done) {
                            done = true;
                            if (listener != null) {
                                listener.onAnimationEnd();
                            }
                        }
                    }
                }).start();
    }
}
