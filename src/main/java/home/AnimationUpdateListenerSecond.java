/*
 * Hands each frame's animated value to AnimationUpdateListener.scaleVideo, so entering fullscreen
 * resizes the video container exactly as leaving it does; the animator must produce float values.
 */
package home;

import android.animation.ValueAnimator;

import br.tv.ole.oletv.MainActivity;

/**
 * Drives enterFullscreen's animation, the mirror of AnimationUpdateListener kind 0.
 */
public final class AnimationUpdateListenerSecond implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;

    public AnimationUpdateListenerSecond(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        AnimationUpdateListener.scaleVideo(this.activity, (Float) animation.getAnimatedValue());
    }
}
