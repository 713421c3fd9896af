/*
 * Builds the list of selectable themes from three parallel arrays indexed alike: ids, name strings
 * and background drawables. The image array is one shorter, so the last id, THEME_ID_ALL, has no
 * drawable of its own. Its picture, and that of any unknown or null id, is chosen at random from
 * the other drawables.
 */
package musicplayer.music.player.mp3player.audioplayer.android.themes;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.model.ThemeModel;

public class AppThemes {
    private static final String[] THEME_IDS = {Constant.THEME_ID_DEFAULT, Constant.THEME_ID_SNOW,
            Constant.THEME_ID_WATER, Constant.THEME_ID_MOUNTAINS, Constant.THEME_ID_RETRO, Constant.THEME_ID_GOLD,
            Constant.THEME_ID_NATURE, Constant.THEME_ID_CAR, Constant.THEME_ID_WALL, Constant.THEME_ID_ALL};
    private static final int[] THEME_NAMES = {R.string.theme_default, R.string.theme_snow, R.string.theme_water,
            R.string.theme_mountains, R.string.theme_retro, R.string.theme_gold, R.string.theme_nature,
            R.string.theme_car, R.string.theme_wall, R.string.theme_all};
    private static final int[] THEME_IMAGES = {R.drawable.theme_default, R.drawable.theme_snow, R.drawable.theme_water,
            R.drawable.theme_mountains, R.drawable.theme_retro, R.drawable.theme_gold, R.drawable.theme_nature,
            R.drawable.theme_car, R.drawable.theme_wall};

    public static ArrayList<ThemeModel> getThemesList(Context context) {
        ArrayList<ThemeModel> themeModels = new ArrayList<>();
        for (int i = 0; i < THEME_IDS.length; i++) {
            // getThemeImage runs afresh on every call, so the all theme's picture can differ from
            // one list to the next.
            themeModels.add(new ThemeModel(THEME_IDS[i], context.getString(THEME_NAMES[i]), getThemeImage(THEME_IDS[i])));
        }
        return themeModels;
    }

    /**
     * The picture of a theme; the "all" theme shows a random one of the others.
     */
    public static int getThemeImage(String themeId) {
        // The loop bound is the image count, so the last id is never reached and falls through to
        // the random pick. A null id matches nothing and falls through too.
        for (int i = 0; i < THEME_IMAGES.length; i++) {
            if (THEME_IDS[i].equals(themeId)) {
                return THEME_IMAGES[i];
            }
        }
        return getRandomImageResId();
    }

    public static int getRandomImageResId() {
        // Uniform pick over every drawable, with a new Random on each call.
        return THEME_IMAGES[new Random().nextInt(THEME_IMAGES.length)];
    }

    /**
     * Sets the drawable as the image content, not as the view's background property.
     */
    public static void setRandomBackground(ImageView imageView, Context context) {
        imageView.setImageResource(getRandomImageResId());
    }
}
