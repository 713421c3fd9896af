/*
 * Callbacks for OK, with sort column and direction, and for cancel.
 */
package musicplayer.music.player.mp3player.audioplayer.android.listener;

public interface SortDialogBtnClickListener {
    void onOkBtnClick(String sortBy, boolean isSortOrderDescending);

    void onCancelBtnClick();
}
