/*
 * Stores the chosen app language code in the default shared preferences, defaulting to
 * LANGUAGE_CODE_EN.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import static musicplayer.music.player.mp3player.audioplayer.android.constant.Constant.LANGUAGE_CODE_EN;

public class LanguagePreference {
    /**
     * Package-visible so that LocaleHelper reads the same key.
     */
    static final String KEY_LANGUAGE = "app_language";

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, LANGUAGE_CODE_EN);
    }

    public static void setLanguage(Context context, String language) {
        // apply updates the in-memory value at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
    }
}
