/*
 * Tap and long-press callbacks for a list row and its position.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

import android.view.View;

public interface RecyclerItemClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
