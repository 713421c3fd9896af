/*
 * Serializable record of one song: media id, file path, display fields, duration as text, lyrics,
 * album and artist ids, and a checked flag. Equality and hash depend on the id alone. Sets, maps
 * and list lookups therefore merge two objects whose other fields differ.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

import java.io.Serializable;

public class AudioModel implements Serializable {
    private long id;
    private String path;
    private String name;
    private String album;
    private String artist;
    private String albumArt;
    private String duration;
    private String lyrics;
    private long albumId;
    private long artistId;
    /**
     * The selection state travels with the object through serialization but takes no part in
     * equality.
     */
    private boolean isChecked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    // Copies of one song loaded from different places share its media id
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioModel)) return false;
        // Only the id is compared. Two objects with id 7 and different paths are equal, and so are
        // any two objects whose id was never set and is still 0.
        return id == ((AudioModel) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so equal ids always
        // give equal hashes, as equals requires.
        return (int) (id ^ (id >>> 32));
    }
}
