/*
 * Callback for the OK button, given the time as text.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface DurationThresholdDialogBtnClickListener {
    void onOkBtnClick(String time);
}
