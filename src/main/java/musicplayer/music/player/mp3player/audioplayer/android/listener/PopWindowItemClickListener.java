/*
 * One callback per popup action: play, add to or create playlist, delete, edit tags.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface PopWindowItemClickListener {
    void onMenuPlayClicked();

    void onMenuAddToPlaylistClicked();

    void onMenuCreatePlaylistClicked();

    void onMenuDeleteClicked();

    void onMenuEditTagClicked();
}
