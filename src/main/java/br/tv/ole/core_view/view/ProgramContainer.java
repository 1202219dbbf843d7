package br.tv.ole.core_view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the programme guide. A horizontal swipe across it moves the timeline one hour: to the
 * left forward, to the right back. Its children get every touch as usual.
 */
public class ProgramContainer extends RelativeLayout {
    public interface SwipeListener {
        void onSwipe(int hours);
    }

    public SwipeListener swipeListener;
    public float downX, downY;

    public ProgramContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.downX = event.getX();
            this.downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && this.swipeListener != null) {
            float dx = event.getX() - this.downX;
            // A swipe is a move of at least a fifth of the width that is more across than down.
            if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(event.getY() - this.downY)) {
                this.swipeListener.onSwipe(dx < 0 ? 1 : -1);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
