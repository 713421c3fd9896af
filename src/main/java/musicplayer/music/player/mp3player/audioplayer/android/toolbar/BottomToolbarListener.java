/*
 * Callbacks through which BottomToolbar reports icon taps and live search text to its host screen.
 */
package musicplayer.music.player.mp3player.audioplayer.android.toolbar;


public interface BottomToolbarListener {

    void onClickOptions();
    /**
     * Called both when search opens and when it closes.
     */
    void onClickSearch();
    void onClickMultiSelect();
    void onClickSettings();
    void onClickBackMultiSelect();
    void onClickShuffle();
    void onClickSort();
    void onSearchTextChange(String searchText);
    void onClickAddToPlaylist();
    void onClickPlayQueue();
    void onClickDelete();
}
