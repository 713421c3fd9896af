/*
 * Lets the user reorder RecyclerView rows by dragging a handle view inside each row. One object
 * must be added as both the item decoration and the item touch listener. The decoration draws the
 * dragged row under the finger, and the scroll listener from getScrollListener keeps
 * auto-scrolling going. A down on the handle records the row's adapter position, its height and
 * where the finger took hold; each move updates fingerY and scrolls near the edges. On release,
 * the row under the floating copy's centre becomes the target and the listener receives from and
 * to. The listener must then move the data and refresh the adapter itself.
 */
package musicplayer.music.player.mp3player.audioplayer.android.widget;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    /**
     * -1 is View.NO_ID, for which findViewById gives null, so no drag can start until
     * setViewHandleId is called.
     */
    private int viewHandleId = -1;
    private OnItemMovedListener moveInterface;
    /**
     * -1 means no drag is in progress, and the handlers test it before acting.
     * RecyclerView.NO_POSITION is also -1, so an unplaced row leaves no drag behind.
     */
    private int selectedDragItemPos = -1;
    private int itemHeight;
    /**
     * grabOffsetY is how far below the row's top the finger took hold, so fingerY minus
     * grabOffsetY is the floating row's top.
     */
    private float grabOffsetY, fingerY;

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    public void setViewHandleId(int id) {
        viewHandleId = id;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        moveInterface = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, int dx, int dy) {
                // Keep scrolling while the dragged row is held over an edge
                if (selectedDragItemPos != -1 && dy != 0) {
                    recyclerView.postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the drag may have ended before the posted
                            // frame runs.
                            if (selectedDragItemPos != -1) {
                                autoScroll(recyclerView);
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // RecyclerView hands the first event after the down here, not to onTouchEvent
            if (selectedDragItemPos == -1) {
                return false;
            }
            onTouchEvent(rv, e);
            return true;
        }
        // Each down first clears any drag left over, so a lost up cannot leave a drag stuck.
        selectedDragItemPos = -1;
        View itemView = rv.findChildViewUnder(e.getX(), e.getY());
        if (itemView == null) {
            return false;
        }
        View handle = itemView.findViewById(viewHandleId);
        if (handle == null || !isOnHandle(itemView, handle, e.getX(), e.getY())) {
            return false;
        }
        selectedDragItemPos = rv.getChildAdapterPosition(itemView);
        itemHeight = itemView.getHeight();
        fingerY = e.getY();
        grabOffsetY = fingerY - itemView.getTop();
        // Returning true routes the following events of this gesture to onTouchEvent, so the list
        // itself does not scroll under the drag.
        return selectedDragItemPos != RecyclerView.NO_POSITION;
    }

    private boolean isOnHandle(View itemView, View handle, float x, float y) {
        float left = 0, top = 0;
        // Adds up the offsets from the handle through its parents to the row, then adds the row's
        // own, which gives the handle's box in list coordinates. For example, a handle at left 300
        // inside a row at top 120 has its box start at (300, 120).
        for (View v = handle; v != itemView; v = (View) v.getParent()) {
            left += v.getLeft() + v.getTranslationX();
            top += v.getTop() + v.getTranslationY();
        }
        left += itemView.getLeft() + itemView.getTranslationX();
        top += itemView.getTop() + itemView.getTranslationY();
        return x >= left && x <= left + handle.getWidth() && y >= top && y <= top + handle.getHeight();
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (selectedDragItemPos == -1) {
            return;
        }
        fingerY = e.getY();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            autoScroll(rv);
            rv.invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = selectedDragItemPos;
            int to = getDropPosition(rv, e.getX());
            selectedDragItemPos = -1;
            rv.invalidate();
            // A cancel, a drop with no target row, or a drop back on the same row only redraws,
            // and no move is reported.
            if (action == MotionEvent.ACTION_UP && to != RecyclerView.NO_POSITION && to != from && moveInterface != null) {
                moveInterface.onItemMoved(from, to);
            }
        }
    }

    private void autoScroll(RecyclerView rv) {
        // Scrolls a quarter of a row per call while the floating row sticks out. With 200 px rows,
        // it scrolls 50 px up when the row's top is above 0, or down when the row's bottom passes
        // the list's height.
        float floatingTop = fingerY - grabOffsetY;
        if (floatingTop < 0) {
            rv.scrollBy(0, -itemHeight / 4);
        } else if (floatingTop + itemHeight > rv.getHeight()) {
            rv.scrollBy(0, itemHeight / 4);
        }
    }

    private int getDropPosition(RecyclerView rv, float x) {
        // Uses the floating row's centre, not the finger. Grabbed 30 px into a 200 px row with the
        // finger at 500, the centre is 500 - 30 + 100 = 570.
        float center = fingerY - grabOffsetY + itemHeight / 2f;
        View target = rv.findChildViewUnder(x, center);
        if (target == null && rv.getChildCount() > 0) {
            // Dropped beyond the rows: the first or the last shown row
            View first = rv.getChildAt(0);
            target = center < first.getTop() ? first : rv.getChildAt(rv.getChildCount() - 1);
        }
        return target == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(target);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (selectedDragItemPos == -1) {
            return;
        }
        // The original row still draws in its place; a second copy of its view is drawn on top.
        // Once the dragged row has scrolled out and been recycled, nothing floats.
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(selectedDragItemPos);
        if (holder == null) {
            return;
        }
        // The dragged row floats under the finger
        c.save();
        // The row's view draws from its own origin, so the canvas is shifted to the row's left and
        // the floating top.
        c.translate(holder.itemView.getLeft(), fingerY - grabOffsetY);
        holder.itemView.draw(c);
        c.restore();
    }
}
