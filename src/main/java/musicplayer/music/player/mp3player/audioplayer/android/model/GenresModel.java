/*
 * Plain holder for a genre's name and its id, kept as a String.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

public class GenresModel {
    private String id;
    private String genre;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
