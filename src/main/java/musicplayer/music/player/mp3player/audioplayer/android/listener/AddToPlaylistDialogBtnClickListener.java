/*
 * Callback for a picked item with its position, id and name.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface AddToPlaylistDialogBtnClickListener {
    void onItemClick(int position, long id, String name);
}
