/*
 * Serializable playlist identity: id and name, set once in the constructor and read-only after.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

import java.io.Serializable;

public class Playlist implements Serializable {
    private long id;
    private String name;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
