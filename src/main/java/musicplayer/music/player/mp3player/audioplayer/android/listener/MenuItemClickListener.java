/*
 * Callbacks for three row actions: edit tags, set ringtone, remove.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface MenuItemClickListener {
    void onEditTagClicked();

    void onSetRingtoneClicked();

    void onRemoveFromListClicked();
}
