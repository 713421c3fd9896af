/*
 * Typed getters and setters over the app's default shared preferences, covering sort orders,
 * playback state, saved lists, block lists, and display and theme settings. Each getter returns
 * the stored value or a fixed default, and each setter writes one key with apply. getInstance
 * builds a new wrapper on every call, so instances share no state other than the preference file
 * itself.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import musicplayer.music.player.mp3player.audioplayer.android.constant.Constant;
import musicplayer.music.player.mp3player.audioplayer.android.themes.AppThemes;

public class PreferencesUtility {

    /**
     * Key names in the preference file. Renaming one leaves stored values unread, because the
     * getter then returns its default.
     */
    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String ALBUM_SORT_ORDER = "album_sort_order";
    private static final String ARTIST_SORT_ORDER = "artist_sort_order";
    private static final String ALBUM_SONG_SORT_ORDER = "album_song_sort_order";
    private static final String ARTIST_SONG_SORT_ORDER = "artist_song_sort_order";
    private static final String GENRE_SONG_SORT_ORDER = "genre_song_sort_order";
    private static final String DURATION_THRESHOLD = "duration_threshold";
    private static final String LAST_FOLDER = "last_folder";
    private static final String SHUFFLE_STATE = "shuffle_state";
    private static final String REPEAT_MODE = "repeat_mode";
    private static final String LAST_PLAYED = "last_played";
    private static final String LAST_PLAYED_POSITION = "last_played_position";
    private static final String CURRENT_SONG_ID = "current_song_id";
    private static final String LAST_ADDED_CUTOFF = "last_added_cutoff";
    private static final String NOW_PLAYING_LIST = "now_playing_list";
    private static final String MOST_PLAYED_LIST = "most_played_list";
    private static final String BLOCKED_FOLDER_LIST = "blocked_folder_list";
    private static final String BLOCKED_SONGS_LIST = "blocked_songs_list";
    private static final String APP_FULL_SCREEN = "app_full_screen";
    private static final String PAUSE_AUDIO_ON_CALL = "pause_audio_on_call";
    private static final String SCREEN_OVERLAY_COLOR = "screen_overlay_color";
    private static final String APP_BACKGROUND = "app_background";
    private static final String THEME = "theme";
    private static final String SLEEP_TIME = "sleep_time";

    /**
     * The default shared preferences of the given context, which is the same file
     * LanguagePreference uses.
     */
    private SharedPreferences mPreferences;

    public PreferencesUtility(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * No caching: each call looks up the default preferences again through the constructor.
     */
    public static PreferencesUtility getInstance(Context context) {
        return new PreferencesUtility(context);
    }

    /**
     * Sort orders default to MediaStore's own default orders, so an unset preference sorts like a
     * plain query.
     */
    public String getSongSortOrder() {
        return mPreferences.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setSongSortOrder(String value) {
        // apply updates memory at once and writes to disk in the background, so a getter called
        // right after sees the new value.
        mPreferences.edit().putString(SONG_SORT_ORDER, value).apply();
    }

    public String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSortOrder(String value) {
        mPreferences.edit().putString(ALBUM_SORT_ORDER, value).apply();
    }

    public String getArtistSortOrder() {
        return mPreferences.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    public void setArtistSortOrder(String value) {
        mPreferences.edit().putString(ARTIST_SORT_ORDER, value).apply();
    }

    public String getAlbumSongSortOrder() {
        return mPreferences.getString(ALBUM_SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSongSortOrder(String value) {
        mPreferences.edit().putString(ALBUM_SONG_SORT_ORDER, value).apply();
    }

    public String getArtistSongSortOrder() {
        return mPreferences.getString(ARTIST_SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setArtistSongSortOrder(String value) {
        mPreferences.edit().putString(ARTIST_SONG_SORT_ORDER, value).apply();
    }

    public String getGenreSongSortOrder() {
        return mPreferences.getString(GENRE_SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setGenreSongSortOrder(String value) {
        mPreferences.edit().putString(GENRE_SONG_SORT_ORDER, value).apply();
    }

    /**
     * The default comes from Constant.DEFAULT_DURATION_THRESHOLD until the user sets a value.
     */
    public int getDurationThreshold() {
        return mPreferences.getInt(DURATION_THRESHOLD, Constant.DEFAULT_DURATION_THRESHOLD);
    }

    public void setDurationThreshold(int value) {
        mPreferences.edit().putInt(DURATION_THRESHOLD, value).apply();
    }

    /**
     * Until a folder is stored, browsing starts at the external storage root.
     */
    public String getLastFolder() {
        return mPreferences.getString(LAST_FOLDER, Environment.getExternalStorageDirectory().getPath());
    }

    public void storeLastFolder(String path) {
        mPreferences.edit().putString(LAST_FOLDER, path).apply();
    }

    /**
     * Shuffle is off by default.
     */
    public boolean isShuffleEnabled() {
        return mPreferences.getBoolean(SHUFFLE_STATE, false);
    }

    public void setShuffleState(boolean value) {
        mPreferences.edit().putBoolean(SHUFFLE_STATE, value).apply();
    }

    /**
     * Repeat mode is kept as a string, REPEAT_MODE_NO_REPEAT when unset.
     */
    public String getRepeatMode() {
        return mPreferences.getString(REPEAT_MODE, Constant.REPEAT_MODE_NO_REPEAT);
    }

    public void setRepeatMode(String value) {
        mPreferences.edit().putString(REPEAT_MODE, value).apply();
    }

    /**
     * Holds JSON text supplied by callers; an empty string is returned when nothing has been
     * stored.
     */
    public String getLastPlayed() {
        return mPreferences.getString(LAST_PLAYED, "");
    }

    public void setLastPlayed(String json) {
        mPreferences.edit().putString(LAST_PLAYED, json).apply();
    }

    /**
     * -1 when no position has been saved, which is below any valid list index.
     */
    public int getLastPlayedPosition() {
        return mPreferences.getInt(LAST_PLAYED_POSITION, -1);
    }

    public void setLastPlayedPosition(int position) {
        mPreferences.edit().putInt(LAST_PLAYED_POSITION, position).apply();
    }

    /**
     * -1 when no song id has been saved.
     */
    public long getCurrentSongId() {
        return mPreferences.getLong(CURRENT_SONG_ID, -1);
    }

    public void setCurrentSongId(long id) {
        mPreferences.edit().putLong(CURRENT_SONG_ID, id).apply();
    }

    /**
     * 0 when no cutoff has been stored.
     */
    public long getLastAddedCutoff() {
        return mPreferences.getLong(LAST_ADDED_CUTOFF, 0L);
    }

    public void setLastAddedCutoff(long value) {
        mPreferences.edit().putLong(LAST_ADDED_CUTOFF, value).apply();
    }

    public String getNowPlayingList() {
        return mPreferences.getString(NOW_PLAYING_LIST, "");
    }

    public void setSaveNowPlayingList(String json) {
        mPreferences.edit().putString(NOW_PLAYING_LIST, json).apply();
    }

    public String getMostPlayedList() {
        return mPreferences.getString(MOST_PLAYED_LIST, "");
    }

    public void setMostPlayedList(String json) {
        mPreferences.edit().putString(MOST_PLAYED_LIST, json).apply();
    }

    /**
     * Block lists, like the other JSON lists, default to an empty string.
     */
    public String getBlockedFolderList() {
        return mPreferences.getString(BLOCKED_FOLDER_LIST, "");
    }

    public void setBlockedFolderList(String json) {
        mPreferences.edit().putString(BLOCKED_FOLDER_LIST, json).apply();
    }

    public String getBlockedSongsList() {
        return mPreferences.getString(BLOCKED_SONGS_LIST, "");
    }

    public void setBlockedSongList(String json) {
        mPreferences.edit().putString(BLOCKED_SONGS_LIST, json).apply();
    }

    /**
     * Both switches are off until the user turns them on.
     */
    public boolean getIsAppFullScreen() {
        return mPreferences.getBoolean(APP_FULL_SCREEN, false);
    }

    public void setIsAppFullScreen(boolean value) {
        mPreferences.edit().putBoolean(APP_FULL_SCREEN, value).apply();
    }

    public boolean getIsPauseAudioOnCall() {
        return mPreferences.getBoolean(PAUSE_AUDIO_ON_CALL, false);
    }

    public void setIsPauseAudioOnCall(boolean value) {
        mPreferences.edit().putBoolean(PAUSE_AUDIO_ON_CALL, value).apply();
    }

    /**
     * The overlay color defaults to Constant.SCREEN_OVERLAY_BLACK.
     */
    public String getAppScreenOverlayColor() {
        return mPreferences.getString(SCREEN_OVERLAY_COLOR, Constant.SCREEN_OVERLAY_BLACK);
    }

    public void setAppScreenOverlayColor(String color) {
        mPreferences.edit().putString(SCREEN_OVERLAY_COLOR, color).apply();
    }

    // One of the chosen background images, picked at random; "" when none is chosen
    public String getAppBackground() {
        // Copies the stored set into a list so it can be indexed, and so the set returned by
        // getStringSet is never modified.
        List<String> paths = new ArrayList<>(mPreferences.getStringSet(APP_BACKGROUND, new HashSet<String>()));
        if (paths.isEmpty())
            return "";
        // nextInt(size) yields 0 to size - 1. With three paths, index 0, 1 or 2 may come back, so
        // successive calls can return different images.
        return paths.get(new Random().nextInt(paths.size()));
    }

    public void setAppBackground(List<String> paths) {
        // Stored as a set, so duplicate paths collapse and order is not kept; the random pick in
        // getAppBackground does not need order.
        Set<String> set = new HashSet<>(paths);
        mPreferences.edit().putStringSet(APP_BACKGROUND, set).apply();
    }

    /**
     * The theme id defaults to Constant.THEME_ID_DEFAULT.
     */
    public String getTheme() {
        return mPreferences.getString(THEME, Constant.THEME_ID_DEFAULT);
    }

    public void setTheme(String themeId) {
        mPreferences.edit().putString(THEME, themeId).apply();
    }

    /**
     * Resolves the stored theme id, or the default, to its image through AppThemes.
     */
    public int getCurrentThemeImage(Context context) {
        return AppThemes.getThemeImage(getTheme());
    }

    /**
     * Sleep time is free text set by callers, and an empty string when unset.
     */
    public String getSleepTime() {
        return mPreferences.getString(SLEEP_TIME, "");
    }

    public void setSleepTime(String time) {
        mPreferences.edit().putString(SLEEP_TIME, time).apply();
    }
}
