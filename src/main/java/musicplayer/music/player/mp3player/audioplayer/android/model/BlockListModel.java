/*
 * Holds one folder entry of a block list by display name and path. Equality and hash use only the
 * path, compared null-safely, so one folder listed under two names counts once.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

public class BlockListModel {
    private String folderName;
    private String folderPath;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlockListModel)) return false;
        BlockListModel that = (BlockListModel) o;
        return folderPath == null ? that.folderPath == null : folderPath.equals(that.folderPath);
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null path, which agrees with equals treating two null paths as equal.
        return folderPath == null ? 0 : folderPath.hashCode();
    }
}
