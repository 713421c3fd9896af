/*
 * Table names for the app's stored data: songs, albums, artists, genres, favorites, play queue,
 * most and last played history, and blocked folders. Callers use these constants so every query
 * spells each table the same way.
 */
package musicplayer.music.player.mp3player.audioplayer.android.constant;

public class TableConstant {
    public static final String TABLE_SONGS = "tbl_songs";
    public static final String TABLE_ALBUMS = "tbl_albums";
    public static final String TABLE_ARTISTS = "tbl_artists";
    public static final String TABLE_GENRES = "tbl_genres";
    public static final String TABLE_FAVORITE = "tbl_favorites";
    public static final String TABLE_PLAY_QUEUE = "tbl_play_queue";
    public static final String TABLE_MOST_PLAYED = "tbl_most_played";
    public static final String TABLE_LAST_PLAYED = "tbl_last_played";
    public static final String TABLE_BLOCKED_FOLDERS = "tbl_blocked_folders";
}
