package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose fling is slowed down, so the album cards snap one by one.
 */
public class SlowdownRecyclerView extends RecyclerView {
    private static final double FLING_SCALE = 0.5;

    public SlowdownRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * FLING_SCALE), (int) (velocityY * FLING_SCALE));
    }
}
