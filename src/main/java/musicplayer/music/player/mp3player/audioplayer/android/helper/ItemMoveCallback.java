/*
 * Lets the user reorder RecyclerView rows by long-press dragging them up or down, with swiping
 * off, and forwards each move and each drag start and end to the contract passed in at
 * construction. ItemTouchHelper calls these in order: onSelectedChanged when a drag starts, onMove
 * for each position the row crosses, then clearView on release. The select and clear callbacks
 * fire only for NowPlayingAdapter.SongsViewHolder rows.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import musicplayer.music.player.mp3player.audioplayer.android.adapter.NowPlayingAdapter;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(NowPlayingAdapter.SongsViewHolder myViewHolder);

        void onRowClear(NowPlayingAdapter.SongsViewHolder myViewHolder);

    }

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract mAdapter) {
        this.mAdapter = mAdapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Vertical drags only. A swipe flag of zero, together with swiping disabled, means
        // onSwiped is never reached.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true reports the move as already applied, so the contract must reorder its
        // data inside onRowMoved.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When a drag ends, the idle state arrives here with a null holder; that case is handled
        // in clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof NowPlayingAdapter.SongsViewHolder) {
                NowPlayingAdapter.SongsViewHolder myViewHolder = (NowPlayingAdapter.SongsViewHolder) viewHolder;
                mAdapter.onRowSelected(myViewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the helper's default drag visuals first, before the contract
        // restores its own row appearance.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof NowPlayingAdapter.SongsViewHolder) {
            NowPlayingAdapter.SongsViewHolder myViewHolder = (NowPlayingAdapter.SongsViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }
    }

}
