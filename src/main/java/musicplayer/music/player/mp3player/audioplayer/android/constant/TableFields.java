/*
 * Column names shared across the app's tables. The constants are not grouped by table, so one name
 * such as ID or NAME can appear in any table's schema. Each value is the literal column identifier
 * used in queries, so renaming a value changes which column is read.
 */
package musicplayer.music.player.mp3player.audioplayer.android.constant;

public class TableFields {
    public static final String ID = "id";
    public static final String NAME = "name";
    /**
     * Folder name and path columns pair with the blocked-folders table name in TableConstant.
     */
    public static final String FOLDER_NAME = "folder_name";
    public static final String FOLDER_PATH = "folder_path";
    public static final String ARTIST_ID = "artist_id";
    public static final String ALBUM_ID = "album_id";
    public static final String GENRE = "genre";
    public static final String ALBUM = "album";
    public static final String ALBUM_ART = "album_art";
    public static final String ARTIST = "artist";
    public static final String PATH = "path";
    public static final String DURATION = "duration";
    public static final String LYRICS = "lyrics";
    /**
     * Count columns hold numbers of songs, albums or tracks rather than references to other rows.
     */
    public static final String NUM_OF_SONGS = "num_of_songs";
    public static final String NUM_OF_ALBUMS = "num_of_albums";
    public static final String NUM_OF_TRACKS = "num_of_tracks";
    public static final String CREATED_AT = "created_at";
}
