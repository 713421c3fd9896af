/*
 * Immutable pair of a storage location's display label and its File.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

import java.io.File;

public class Storage {
    private String displayName;
    private File file;

    public Storage(String displayName, File file) {
        this.displayName = displayName;
        this.file = file;
    }

    public String getDisplayName() {
        return displayName;
    }

    public File getFile() {
        return file;
    }
}
