/*
 * Sets the video container's height, as a share of its ConstraintLayout parent, from a value
 * animator on each frame. scaleVideo is static so the fullscreen-entering listener resizes the
 * container by the same rule.
 */
package home;

import android.animation.ValueAnimator;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.tv.ole.oletv.MainActivity;

/**
 * Kind 0 drives exitFullscreen's animation: the video container's height, as a share of the
 * screen, follows the animated value.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;
    public final int kind;

    public AnimationUpdateListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast to Float needs an animator built with float values.
        scaleVideo(this.activity, (Float) animation.getAnimatedValue());
    }

    public static void scaleVideo(MainActivity activity, float share) {
        ((ConstraintLayout.LayoutParams) activity.videoContainer.getLayoutParams()).matchConstraintPercentHeight = share;
        // Changing the layout params alone does not move the view; requestLayout schedules the
        // pass that applies the new share.
        activity.videoContainer.requestLayout();
    }
}
