package input;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns swipes on a view into the player's commands: a swipe to the right or left seeks forward
 * or backward, a swipe up or down steps to the next or previous item. Each command says whether
 * it used the swipe; taps go on to the view.
 */
public abstract class KeyHandlerBase implements View.OnTouchListener {
    public final GestureDetector detector;

    public KeyHandlerBase(Context context) {
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    return dx > 0 ? onSeekForward() : onSeekBackward();
                }
                return dy < 0 ? onPlayNext() : onPlayPrevious();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }

    public abstract boolean onPlayPrevious();

    public abstract boolean onSeekForward();

    public abstract boolean onSeekBackward();

    public abstract boolean onPlayNext();
}
