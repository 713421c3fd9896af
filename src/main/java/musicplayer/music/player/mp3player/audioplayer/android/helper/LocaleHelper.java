/*
 * Applies the stored language to a context. onAttach reads the code saved under
 * LanguagePreference's key, falling back to the caller's default, and setLocale installs it.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    public static Context onAttach(Context context, String defaultLanguage) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LanguagePreference.KEY_LANGUAGE, defaultLanguage);
        return setLocale(context, language);
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Works on a copy, so the change reaches the resources only through updateConfiguration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        // Callers should use the returned context, which is built from the new configuration.
        return context.createConfigurationContext(configuration);
    }
}
