/*
 * Pairs a numeric sort choice with a direction flag. Both start at 0 and false, and false reads as
 * ascending.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

public class GetSortByData {
    private int sortById;
    private boolean sortOrderDesc;

    public int getSortById() {
        return sortById;
    }

    public void setSortById(int sortById) {
        this.sortById = sortById;
    }

    public boolean isSortOrderDesc() {
        return sortOrderDesc;
    }

    public void setSortOrderDesc(boolean sortOrderDesc) {
        this.sortOrderDesc = sortOrderDesc;
    }
}
