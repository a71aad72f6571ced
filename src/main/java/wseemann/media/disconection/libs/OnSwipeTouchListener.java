/*
 * Touch listener that turns horizontal flings into onSwipeRight or onSwipeLeft calls; both do
 * nothing unless a subclass overrides them.
 */
package wseemann.media.disconection.libs;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the detector receiving the gesture; without it,
                // onFling never fires.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // Only mostly-horizontal moves of at least 100 px at 100 px/s count. For example,
                // 300 px to the left in 40 ms is a left swipe.
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < 100 || Math.abs(velocityX) < 100) {
                    return false;
                }
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
