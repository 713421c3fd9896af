/*
 * Mutable holder for one album entry: id, title, artist, art path and song count, all kept as
 * strings, plus a highlight flag for its row.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

public class AlbumModel {
    private String id;
    private String album;
    private String artist;
    private String albumArt;
    /**
     * The count is text, so callers must parse it before doing arithmetic; a null or non-numeric
     * value fails there.
     */
    private String numOfSongs;
    private boolean isHighlightRow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getNumOfSongs() {
        return numOfSongs;
    }

    public void setNumOfSongs(String numOfSongs) {
        this.numOfSongs = numOfSongs;
    }

    public boolean isHighlightRow() {
        return isHighlightRow;
    }

    public void setHighlightRow(boolean highlightRow) {
        isHighlightRow = highlightRow;
    }
}
