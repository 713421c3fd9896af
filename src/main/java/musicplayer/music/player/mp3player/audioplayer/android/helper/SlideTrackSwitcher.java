/*
 * Turns a horizontal swipe on the attached view into a call to onSwipeLeft or onSwipeRight. Both
 * methods are empty here, so a subclass supplies the action. The position at the down event is
 * compared with the position at the up event.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.view.MotionEvent;
import android.view.View;

public class SlideTrackSwitcher implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD_DP = 50;
    private float downX, downY;

    public void attach(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float diffX = event.getX() - downX;
            float diffY = event.getY() - downY;
            // The 50 dp limit is converted to pixels. At density 2.0 a swipe must move more than
            // 100 px, and must move more sideways than up or down.
            float threshold = SWIPE_THRESHOLD_DP * v.getResources().getDisplayMetrics().density;
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > threshold) {
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
            }
        }
        // Returning true claims every event, the down included, so the later up still arrives
        // here. It also means the view's own onTouchEvent, click handling included, never runs.
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
