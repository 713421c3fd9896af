/*
 * Callbacks for two menu actions: editing tags and onSetAdRingtoneClicked.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface MenuClickListener {
    void onEditTagClicked();

    void onSetAdRingtoneClicked();
}
