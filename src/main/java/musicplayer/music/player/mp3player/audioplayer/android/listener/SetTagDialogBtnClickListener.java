/*
 * Callbacks for the album art tap and for a picked item.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface SetTagDialogBtnClickListener {
    void onAlbumArtClick();

    void onItemClick(int position, long id, String name);
}
