/*
 * Mutable holder for one artist entry: id, name, album name, and album and track counts. Every
 * field is a String, so counts must be parsed before arithmetic.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

public class ArtistModel {
    private String id;
    private String artist;
    private String album;
    private String numOfAlbums;
    private String numOfTracks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getNumOfAlbums() {
        return numOfAlbums;
    }

    public void setNumOfAlbums(String numOfAlbums) {
        this.numOfAlbums = numOfAlbums;
    }

    public String getNumOfTracks() {
        return numOfTracks;
    }

    public void setNumOfTracks(String numOfTracks) {
        this.numOfTracks = numOfTracks;
    }
}
