/*
 * One theme as AppThemes lists it: id, display name and drawable resource id, all fixed at
 * construction. The selection flag is the only field that can change afterwards, and it starts
 * false.
 */
package musicplayer.music.player.mp3player.audioplayer.android.model;

public class ThemeModel {
    private String id;
    private String name;
    private int image;
    private boolean isSelect;

    public ThemeModel(String id, String name, int image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
