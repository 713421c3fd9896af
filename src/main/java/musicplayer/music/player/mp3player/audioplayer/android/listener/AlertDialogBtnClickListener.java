/*
 * Callback pair for a dialog's confirm and cancel buttons.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface AlertDialogBtnClickListener {
    void onOkBtnClick();

    void onCancelBtnClick();
}
