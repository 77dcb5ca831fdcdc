package com.dalvobex.pengajiananwarzahid;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Runnable for triggering animations.
 *
 */
final class ViewAnimationTask implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    /**
     * Initializes the task.
     * @param view to animate
     * @param anim to execute
     */
    public ViewAnimationTask(View view, Animation anim) {
        super();
        // The weak reference lets the view be collected if the task is still queued after the view
        // is gone.
        viewRef = new WeakReference(view);
        animation = anim;
    }

    /**
     * Executes the task.
     */
    @Override
    public final void run() {
        final View view = (View)viewRef.get();
        final Animation stored = animation;
        if (view != null && stored != null) {
            // Views that are GONE are not animated. INVISIBLE views still get the animation.
            if (view.getVisibility() != View.GONE) {
                view.startAnimation(stored);
            }
        }
    }
}
