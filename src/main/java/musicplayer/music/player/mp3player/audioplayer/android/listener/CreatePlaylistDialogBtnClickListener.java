/*
 * Callback for the OK button, given the entered name.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface CreatePlaylistDialogBtnClickListener {
    void onOkBtnClick(String name);
}
