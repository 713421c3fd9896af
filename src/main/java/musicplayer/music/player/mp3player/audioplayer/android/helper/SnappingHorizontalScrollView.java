/*
 * Shows a row of full-width pages in a horizontal scroller and settles on one whole page after
 * each drag. Because every page is as wide as the view, page n starts at scroll x of n times the
 * width. On release, the touch handler picks a page from the release position or from the fling
 * speed. setCurrentScreen then clamps that page, scrolls to it and reports it to the listener.
 * currentScreen is the state they share, and layout reapplies it after a size change.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class SnappingHorizontalScrollView extends HorizontalScrollView {
    private int currentScreen = 0;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnScreenSwitchListener onScreenSwitchListener;

    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    public SnappingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
        this.onScreenSwitchListener = onScreenSwitchListener;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(int screen, boolean animate) {
        ViewGroup pages = (ViewGroup) getChildAt(0);
        // Expects the child at index 0 to be the ViewGroup holding the pages. With 3 pages, a
        // request for 5 becomes 2 and a request for -1 becomes 0.
        currentScreen = Math.max(0, Math.min(screen, pages.getChildCount() - 1));
        if (animate) {
            smoothScrollTo(currentScreen * getWidth(), 0);
        } else {
            scrollTo(currentScreen * getWidth(), 0);
        }
        // The listener is told even when the page did not change, such as a drag that snaps back.
        if (onScreenSwitchListener != null) {
            onScreenSwitchListener.onScreenSwitched(currentScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each page of the single child takes the whole width of this view
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Skipped until a real width is known and the page container has been added, so no zero
        // width is written into each page's layout params.
        if (width > 0 && getChildCount() > 0) {
            ViewGroup pages = (ViewGroup) getChildAt(0);
            for (int i = 0; i < pages.getChildCount(); i++) {
                pages.getChildAt(i).getLayoutParams().width = width;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a size change such as a rotation, the old scroll x was measured against the old
        // width, so the current page is reapplied.
        if (changed) {
            scrollTo(currentScreen * getWidth(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker is obtained at the first event of a gesture and recycled at its up or
        // cancel, so each gesture starts with a fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The 1000 asks for pixels per second, the same unit as the scaled minimum fling
            // velocity.
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            int width = getWidth();
            // Rounds to the nearest page. With width 1000 and scroll x 1600, (1600 + 500) / 1000
            // gives page 2.
            int screen = (getScrollX() + width / 2) / width;
            if (Math.abs(velocityX) > minFlingVelocity) {
                // A fast fling moves exactly one page from the current one, whatever the position.
                // A negative velocity (finger moving left) goes to the next page, and
                // setCurrentScreen clamps the result at the ends.
                screen = velocityX < 0 ? currentScreen + 1 : currentScreen - 1;
            }
            setCurrentScreen(screen, true);
            return true;
        }
        return handled;
    }
}
