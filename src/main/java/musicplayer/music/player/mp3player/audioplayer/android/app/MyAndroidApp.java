/*
 * Application subclass that stores itself in a static field when it is created, so code without a
 * Context can reach the app object and its context. It loads four typefaces from assets on first
 * request and caches each one. Before onCreate, attachBaseContext wraps the base context through
 * LocaleHelper with the English language code.
 */
package musicplayer.music.player.mp3player.audioplayer.android.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import musicplayer.music.player.mp3player.audioplayer.android.helper.LocaleHelper;

import static musicplayer.music.player.mp3player.audioplayer.android.constant.Constant.LANGUAGE_CODE_EN;

public class MyAndroidApp extends Application {

    public boolean isComeFromFileManager = false;

    public static MyAndroidApp singleton;

    private Typeface regularFont, boldFont, italicFont, boldItalicFont;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyAndroidApp getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only after super.onCreate(), so getContext() called before this point throws a
        // NullPointerException.
        singleton = this;
    }

    /**
     * Returns the application context
     *
     * @return application context
     */
    public static Context getContext() {
        return singleton.getApplicationContext();
    }

    /**
     * Each typeface getter builds its Typeface once and returns the same object on later calls.
     */
    public Typeface getItalicFont() {
        if (italicFont == null)
            italicFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICBI.TTF");
        return italicFont;
    }

    public Typeface getRegularFont() {
        if (regularFont == null)
            regularFont = Typeface.createFromAsset(getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
        return regularFont;
    }

    public Typeface getBoldFont() {
        if (boldFont == null) boldFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICB.TTF");
        return boldFont;
    }

    public Typeface getBoldItalicFont() {
        if (boldItalicFont == null) boldItalicFont = Typeface.createFromAsset(getAssets(), "fonts/GOTHICBI.TTF");
        return boldItalicFont;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Android calls this before onCreate, so the locale wrapping is in place before any
        // resource lookup in onCreate.
        super.attachBaseContext(LocaleHelper.onAttach(base, LANGUAGE_CODE_EN));
    }
}
