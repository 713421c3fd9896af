/*
 * Static helpers for a music player app, all in one class. They cover four areas: time and
 * progress math for the seek bar; bitmap blurring and image loading; MediaStore work for
 * playlists, track deletion and ringtones; and popup menus that send each user action to the
 * queue, playlist, favorite, share, ringtone or delete helpers. Lists are kept in two places: as
 * Gson JSON strings in PreferencesUtility (now playing, most played, blocked folders, blocked
 * songs) and as rows in DataBaseHelpers tables (tbl_play_queue, tbl_favorites, tbl_songs,
 * tbl_albums, tbl_artists). The readers getCurrentSongList, getFavoriteSongList and
 * getMostPlayedList pass their results through removeSongsIfBlackListed. After most changes, every
 * fragment singleton that getInstance returns as non-null is reloaded. The one mutable static
 * field is the ContentValues cache: makeInsertItems fills it and addToPlaylist then bulk-inserts
 * it, once per batch.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActAlbumDetail;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.FolderLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAddMoreSongs;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumsList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragFolderList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragGenreDetail;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragGenresList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragPlaylist;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AddToPlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.AlertDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.CreatePlaylistDialogBtnClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.MenuClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.MenuItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.listener.PopWindowItemClickListener;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.ArtistModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.BlockListModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.GetSortByData;
import musicplayer.music.player.mp3player.audioplayer.android.model.Playlist;
import musicplayer.music.player.mp3player.audioplayer.android.ringdroid.RingdroidEditActivity;

/**
 * Every member is static, so callers use the class only through its static methods and never
 * create an instance. Most methods need a Context that is really an Activity, because they show
 * snackbars or start activities.
 */
public class CommonUtils {
    /**
     * A MediaStore selection clause that keeps only rows flagged as music and having a non-empty
     * title. getSongCountForPlaylist uses it so that non-music members are left out of the count.
     */
    public static final String MUSIC_ONLY_SELECTION = "is_music=1 AND title != ''";
    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * A reusable batch of rows for playlist inserts. makeInsertItems reallocates it whenever the
     * batch length changes, and addToPlaylist passes it straight to bulkInsert. Because it is
     * static and shared, two playlist inserts must not run on different threads at the same time.
     */
    private static ContentValues[] mContentValuesCache;

    /**
     * Built-in playlists that have no MediaStore row. Each one carries a negative id, which keeps
     * it apart from the positive row ids MediaStore assigns, and a string resource id for its
     * title.
     */
    public enum PlaylistType {
        LastAdded(-1, R.string.playlist_last_added),
        RecentlyPlayed(-2, R.string.playlist_last_played),
        LastPlayed(-3, R.string.playlist_most_played),
        Favorite(-4, R.string.playlist_favorite),
        PlayQueue(-5, R.string.play_queue);

        public int mTitleId;
        public long mId;

        /**
         * The id is taken as a long and kept in mId. The title resource is kept in mTitleId so the
         * UI can build a label without a database lookup.
         */
        PlaylistType(long id, int titleId) {
            mId = id;
            mTitleId = titleId;
        }
    }

    /**
     * Formats a duration as m:ss, or as h:mm:ss once it reaches an hour. For example, 3725000 ms
     * gives 1 hour, 2 minutes and 5 seconds, which formats as "1:02:05". 65000 ms gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Each unit is computed from the remainder left by the larger unit, so minutes stay in 0
        // to 59 and seconds in 0 to 59. Hours are not capped.
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Minutes get a leading zero only when an hour prefix is present. Without hours the
        // minutes stay unpadded, for example 427000 ms gives "7:07".
        if (hours > 0) {
            finalTimerString = hours + ":" + (minutes < 10 ? "0" : "");
        }

        // Seconds are always padded to two digits, so 5 becomes "05" and 42 stays "42".
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Converts a playback position into a whole percentage of the track. Both values are first cut
     * down to whole seconds, then divided, then multiplied by 100, and the result is truncated by
     * intValue. For example, 45500 ms of 180000 ms gives 45 / 180 = 0.25, which returns 25.
     */
    public static int getProgressPercentage(long currentDuration,
                                            long totalDuration) {
        Double percentage = (double) 0;

        // Dropping the millisecond part means the percentage only changes when a full second has
        // passed. Both values are first narrowed to int seconds, which for long inputs limits the
        // range to what an int can hold.
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress - This must be in range of 0-100
     * @param totalDuration
     * @returns current duration in milliseconds
     * */
    public static int progressToTimer(int progress, int totalDuration) {
        // Turns a 0 to 100 seek-bar value back into milliseconds. The result is always a whole
        // number of seconds, multiplied by 1000.
        int currentDuration = 0;
        // Integer division drops the partial second, so a total of 180500 ms becomes 180 s.
        totalDuration = totalDuration / 1000;
        // With progress 25 and 180 s, this gives 0.25 * 180 = 45 s, so the method returns 45000
        // ms.
        currentDuration = (int) (((double) progress / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Blurs a bitmap with the RenderScript intrinsic blur and returns a new ARGB_8888 bitmap of
     * the same size. The input is copied into 32-bit ARGB first, because the U8_4 element the blur
     * uses expects four bytes per pixel. A RenderScript context is created and destroyed on every
     * call.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {

        try {
            // The conversion always makes a fresh ARGB_8888 copy, even when the input already uses
            // that format. If the conversion throws, the stack trace is printed and the original
            // bitmap goes on to the blur.
            smallBitmap = RGB565toARGB888(smallBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The output bitmap is allocated at the source size and config so the output allocation
        // can wrap it directly.
        Bitmap bitmap = Bitmap.createBitmap(
                smallBitmap.getWidth(), smallBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Each call builds its own RenderScript context and frees it at the end. Nothing is cached
        // between calls, so every blur pays the setup cost.
        RenderScript renderScript = RenderScript.create(context);

        // The input allocation wraps the converted source, and the output allocation is backed by
        // the new bitmap. Both must use the same dimensions for forEach to cover every pixel.
        Allocation blurInput = Allocation.createFromBitmap(renderScript, smallBitmap);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        blur.setInput(blurInput);
        blur.setRadius(radius); // radius must be 0 < r <= 25
        // forEach runs the blur over every cell of the output allocation. It reads the
        // neighbouring pixels from the input set just above.
        blur.forEach(blurOutput);

        // The result lives in the allocation until this copy. It must run before the context is
        // destroyed on the next line.
        blurOutput.copyTo(bitmap);
        renderScript.destroy();

        return bitmap;

    }

    /**
     * Copies any bitmap into an ARGB_8888 bitmap of the same size. getPixels always returns 32-bit
     * ARGB ints whatever the source format is, and setPixels writes them into the new bitmap. It
     * needs width times height ints in memory: a 1000x1000 image uses a 4 MB int array on top of
     * the 4 MB result.
     */
    public static Bitmap RGB565toARGB888(Bitmap img) throws Exception {
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];

        //Get the bitmap pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

    /**
     * Sends a broadcast that names only an action, with no extras and no target package or
     * component. Receivers must match on the action alone.
     */
    public static void broadCastApp(Context mContext, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends an implicit intent as one explicit broadcast per matching receiver. It asks
     * PackageManager for every receiver that resolves the intent and addresses each one by package
     * and class. This reaches manifest-declared receivers on Android versions that no longer
     * deliver implicit broadcasts to them. When nothing matches, no broadcast is sent.
     */
    public static void sendImplicitBroadcast(Context ctxt, Intent i)
    {
        PackageManager pm = ctxt.getPackageManager();
        // Flags are 0, so the query uses the default resolution rules. The result can be empty, in
        // which case the loop does nothing.
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches)
        {
            // Each target gets its own copy of the intent, so setting the component does not
            // change the caller's intent or the intent used for the other targets.
            Intent explicit = new Intent(i);
            ComponentName cn =
                    new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                            resolveInfo.activityInfo.name);

            explicit.setComponent(cn);
            ctxt.sendBroadcast(explicit);
        }
    }

    /**
     * Loads an image from a URL or path string into the view through Glide. The album placeholder
     * shows while loading. The request is tied to the given context's lifecycle.
     */
    public static void loadImageWithGlide(final ImageView imageView, String url, Context context) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_album_placeholder);

        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Same as loadImageWithGlide, except that it also sets a separate error drawable for loads
     * that fail, so albums without art show that image.
     */
    public static void loadImageWithGlideAlbum(final ImageView imageView, String url, Context context) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_album_placeholder)
                .error(R.mipmap.random_22);

        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Stores the current epoch time in milliseconds as the last-added cutoff in preferences. Later
     * readers of that preference see only what is compared against this moment.
     */
    public static void clearLastAdded(Context context) {
        PreferencesUtility preferences = PreferencesUtility.getInstance(context);
        preferences.setLastAddedCutoff(System.currentTimeMillis());
    }

    /**
     * Counts the members of a MediaStore playlist that pass MUSIC_ONLY_SELECTION. Only the _ID
     * column is requested, to keep the query light. It returns 0 when the resolver returns a null
     * cursor or no rows.
     */
    public static final int getSongCountForPlaylist(final Context context, final long id) {
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", id), new String[]{
                        MediaStore.Audio.Playlists.Members._ID
                }, MUSIC_ONLY_SELECTION, null, null
        );
        if (c != null) {
            int count = 0;
            // When moveToFirst fails, the cursor is empty and the count stays 0. Otherwise
            // getCount gives the number of matching members.
            if (c.moveToFirst()) {
                count = c.getCount();
            }
            c.close();
            return count;
        }
        return 0;
    }

    /**
     * Shows a long snackbar pinned to the top of the activity content with the app's regular font
     * and colours. The context must be an Activity, because it is cast twice. The work is posted
     * with runOnUiThread, so callers on background threads can use it too.
     */
    public static void showSnackBarWithoutView(final String message, final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                int color = ContextCompat.getColor(context, R.color.colorWhite);
                // The snackbar is attached to android.R.id.content, so no view from the caller is
                // needed. That is what lets helpers that hold only a Context show messages.
                Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);

                View snackbarView = snackbar.getView();
                // snackbar_text is the design library's id for the message TextView inside the
                // snackbar layout. It is restyled here because Snackbar has no direct setters for
                // font or alignment.
                TextView textView =  (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setTypeface(MyAndroidApp.getInstance().getRegularFont());
                snackbarView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorTransBlack40));
                textView.setTextColor(color);

                // The cast requires the snackbar view's parent to use FrameLayout layout params.
                // Changing gravity to TOP moves the bar from the bottom to the top of the screen.
                FrameLayout.LayoutParams params= (FrameLayout.LayoutParams)snackbarView.getLayoutParams();
                params.gravity = Gravity.TOP;
                snackbarView.setLayoutParams(params);

                snackbar.show();
            }
        });

    }

    /**
     * Appends tracks to a MediaStore playlist after its current last item and then shows how many
     * were added. It reads max(play_order) to find where to start, then inserts in batches of 1000
     * through makeInsertItems and bulkInsert. For example, 2500 ids produce three batches, at
     * offsets 0, 1000 and 2000, with lengths 1000, 1000 and 500.
     */
    public static void addToPlaylist(final Context context, final long[] ids,
                                     final long playlistid) {
        int size = ids.length;
        ContentResolver resolver = context.getContentResolver();
        // need to determine the highest play_order currently in the playlist,
        // so the new items are appended after it.
        String[] cols = new String[]{
                "max(play_order)"
        };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistid);
        Cursor cur = null;
        int base = 0;

        try {
            // An aggregate query returns a single row holding the highest play_order. Adding one
            // puts the new items after it.
            cur = resolver.query(uri, cols, null, null, null);

            // When the cursor is null or has no row, base stays 0 and numbering starts from 0.
            if (cur != null && cur.moveToFirst()) {
                base = cur.getInt(0) + 1;
            }

        } finally {
            // The cursor is closed in finally, so a failing getInt still releases it.
            if (cur != null) {
                cur.close();
            }
        }

        int numinserted = 0;
        // The step of 1000 matches the len passed to makeInsertItems, and the last batch is
        // shortened there. With base 7, the id at index 1500 gets play_order 1507.
        for (int offSet = 0; offSet < size; offSet += 1000) {
            makeInsertItems(ids, offSet, 1000, base);
            // bulkInsert returns the number of rows actually inserted. The sum, not ids.length,
            // drives the message, so rejected rows are not counted.
            numinserted += resolver.bulkInsert(uri, mContentValuesCache);
        }
        // The plural resource picks its wording from numinserted and also takes that number as the
        // format argument.
        String message = context.getResources().getQuantityString(
                R.plurals.NNNtrackstoplaylist, numinserted, numinserted);
        showSnackBarWithoutView(message, context);
    }

    /**
     * Fills the shared cache with PLAY_ORDER and AUDIO_ID for the ids[offset .. offset+len) slice.
     * The play order of each item is base + offset + i, which keeps numbering continuous across
     * batches. For example, with base 3 and offset 1000, the first item of the slice gets order
     * 1003.
     */
    public static void makeInsertItems(final long[] ids, final int offset,
                                       int len,
                                       final int base) {
        // adjust 'len' if would extend beyond the end of the source array
        if (offset + len > ids.length) {
            // Shortens the last batch so the loop never reads past the array. With 2500 ids,
            // offset 2000 and len 1000, len becomes 500.
            len = ids.length - offset;
        }

        // allocate the ContentValues array, or reallocate if it is the
        // wrong size
        if (mContentValuesCache == null
                || mContentValuesCache.length != len) {
            // bulkInsert inserts every element of the array, so its length must equal the batch
            // length exactly. A 1000-element array would insert stale rows in a 500-item batch.
            // Reallocating on any size change keeps this true.
            mContentValuesCache = new ContentValues[len];
        }

        // fill in the ContentValues array with the right values for
        // this pass
        for (int i = 0; i < len; i++) {

            // Existing ContentValues are reused. Both keys are overwritten below on every pass, so
            // earlier values never leak into a new batch.
            if (mContentValuesCache[i] == null) {
                mContentValuesCache[i] = new ContentValues();
            }

            // The order offset includes the batch offset as well as the loop index. Without it,
            // each batch would restart numbering at base.
            mContentValuesCache[i].put(
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + offset + i);
            mContentValuesCache[i].put(
                    MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[offset + i]);
        }
    }

    /**
     * Creates a MediaStore playlist and returns its new id. It returns -1 when the name is null or
     * empty, or when a playlist with exactly that name already exists. Callers use -1 to show the
     * "unable to create" toast.
     */
    public static final long createPlaylist(final Context context, final String name) {
        if (name != null && name.length() > 0) {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[]{
                    MediaStore.Audio.PlaylistsColumns.NAME
            };
            String selection = MediaStore.Audio.PlaylistsColumns.NAME + " = ?";
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection,
                    new String[]{name}, null);
            // A count of zero means no playlist has this exact name. Only in that case is a row
            // inserted.
            if (cursor.getCount() <= 0) {
                cursor.close();
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
                Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        values);
                // The insert returns a URI ending in the new row id. For example, a URI whose last
                // segment is "42" makes the method return 42.
                return Long.parseLong(uri.getLastPathSegment());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Hides the soft keyboard for whatever view currently has focus in the activity. The context
     * must be an Activity. When no view has focus there is no window token to use, so nothing
     * happens.
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = ((Activity) context).getCurrentFocus();
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Appends each song to the end of tbl_play_queue through addSingleSongToPlayQueue. Songs whose
     * id is already queued are skipped, each with its own toast. The confirmation snackbar is
     * shown afterwards even if every song was skipped.
     */
    public static void playQueue(Context context, ArrayList<AudioModel> audioModelArrayList) {
        for (AudioModel model : audioModelArrayList) {
            addSingleSongToPlayQueue(context, model);
        }

        showSnackBarWithoutView(context.getResources().getString(R.string.song_added_to_play_queue), context);
    }

    /**
     * Puts songs right after the last played position, so they play next. The queue is loaded from
     * the database, then the same songs are removed from the part after that position so they
     * appear only once there, then the songs are inserted, and the whole table is rewritten. For
     * example, queue [A,B,C,D] at position 1 with songs [D]: the tail [C,D] becomes [C], the list
     * becomes [A,B,C], and inserting D at index 2 gives [A,B,D,C].
     */
    public static void playNextToQueue(Context context, ArrayList<AudioModel> audioModelArrayList) {
        DataBaseHelpers databaseHelpers = new DataBaseHelpers(context);
        ArrayList<AudioModel> playQueueList = databaseHelpers.getPlayQueueList(context);
        int position = PreferencesUtility.getInstance(context).getLastPlayedPosition();

        // removeAll on a subList view removes the items from the backing queue list. It relies on
        // AudioModel equality. The stored position must be less than the queue size, because
        // subList and addAll throw otherwise.
        playQueueList.subList(position + 1, playQueueList.size()).removeAll(audioModelArrayList);
        playQueueList.addAll(position + 1, audioModelArrayList);
        // addAllSongToPlayQueue empties the table and inserts the reordered list. For an id that
        // occurs twice, only the later occurrence keeps a row.
        addAllSongToPlayQueue(context, playQueueList);
        // The running service is updated only when the host is ActHome or ActAlbumDetail and its
        // service is not null. The list is read back from the database so the service gets the
        // version as stored.
        if (context instanceof ActHome && ((ActHome) context).getService() != null) {
            ((ActHome) context).getService().updateMovedItemAudioList(databaseHelpers.getPlayQueueList(context));
        } else if (context instanceof ActAlbumDetail && ((ActAlbumDetail) context).getService() != null) {
            ((ActAlbumDetail) context).getService().updateMovedItemAudioList(databaseHelpers.getPlayQueueList(context));
        }
        showSnackBarWithoutView(context.getResources().getString(R.string.song_added_to_play_queue), context);
    }

    /**
     * Deletes tracks from MediaStore, removes their rows from tbl_songs and deletes their files.
     * The paths must be read before the MediaStore rows are deleted, so the query runs first. The
     * selection is built as an IN list, so ids [5,9,12] become "_id IN (5,9,12)". The method
     * always returns true, and the message counts the requested ids, not the rows found.
     */
    public static boolean deleteTracks(final Context context, final long[] list) {
        String[] projection = new String[] {
                BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID
        };
        StringBuilder selection = new StringBuilder();
        selection.append(BaseColumns._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            selection.append(list[i]);
            if (i < list.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");

        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection.toString(), null, null);

        if (c != null) {
            // Moving to the first row before the delete makes the cursor fetch its data while the
            // rows still exist. The second moveToFirst after the delete rewinds it for the loop.
            c.moveToFirst();
            // Step 1: Remove selected tracks from the database
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    selection.toString(), null);
            // Step 2: Remove files from card
            c.moveToFirst();
            // Each row removes the tbl_songs entry matching the MediaStore id and then the file at
            // its DATA path. A failed delete is only logged.
            while (!c.isAfterLast()) {
                String name = c.getString(1);
                File f = new File(name);
                new DataBaseHelpers(context).deleteRowFromTable("tbl_songs", "id", c.getString(0));
                Log.e("MusicUtils", "name " + name);
                // moveToNext is called in both the success path and the catch block. Without it, a
                // SecurityException on one file would repeat forever on the same row.
                try { // File.delete can throw a security exception
                    if (!f.delete()) {
                        Log.e("MusicUtils", "Failed to delete file " + name);
                    }
                    c.moveToNext();
                } catch (SecurityException ex) {
                    c.moveToNext();
                }
            }
            c.close();
        }
        // Uses the requested count both to choose the plural form and as the number shown.
        String message = context.getResources().getQuantityString(R.plurals.NNNtracksdeleted, list.length, list.length);
        showSnackBarWithoutView(message, context);
        return true;
    }

    /**
     * Runs the same query-then-delete steps and file removal as deleteTracks. It does not touch
     * tbl_songs and shows no snackbar, so it suits callers that report results themselves. It
     * always returns true.
     */
    public static boolean deleteTracksWithoutMsg(final Context context, final long[] list) {
        String[] projection = new String[] {
                BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID
        };
        StringBuilder selection = new StringBuilder();
        selection.append(BaseColumns._ID + " IN (");
        for (int i = 0; i < list.length; i++) {
            selection.append(list[i]);
            if (i < list.length - 1) {
                selection.append(",");
            }
        }
        selection.append(")");

        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                selection.toString(), null, null);

        if (c != null) {
            c.moveToFirst();
            // Step 1: Remove selected tracks from the database
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    selection.toString(), null);
            // Step 2: Remove files from card
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String name = c.getString(1);
                File f = new File(name);
                Log.e("MusicUtils", "name " + name);
                try { // File.delete can throw a security exception
                    if (!f.delete()) {
                        Log.e("MusicUtils", "Failed to delete file " + name);
                    }
                    c.moveToNext();
                } catch (SecurityException ex) {
                    c.moveToNext();
                }
            }
            c.close();
        }
        return true;
    }

    /**
     * Turns a stored ORDER BY string into a sort index and a descending flag. The indexes are 0
     * for title, 1 for artist, 2 for album, 3 for duration, 4 for date added and 5 for year. Any
     * string not listed falls through to index 0 ascending. sortOrder must not be null, because a
     * switch on a null string throws.
     */
    public static GetSortByData getSongsSortOrder(Context context, String sortOrder) {
        int sortById = 0;
        boolean desc = false;

        switch (sortOrder) {
            case "title_key":
                sortById = 0;
                desc = false;
                break;
            case "title_key DESC":
                sortById = 0;
                desc = true;
                break;
            case "artist":
                sortById = 1;
                desc = false;
                break;
            case "artist DESC":
                sortById = 1;
                desc = true;
                break;
            case "album":
                sortById = 2;
                desc = false;
                break;
            case "album DESC":
                sortById = 2;
                desc = true;
                break;
            case "duration":
                sortById = 3;
                desc = false;
                break;
            case "duration DESC":
                sortById = 3;
                desc = true;
                break;
            case "date_added":
                sortById = 4;
                desc = false;
                break;
            case "date_added DESC":
                sortById = 4;
                desc = true;
                break;
            case "year":
                sortById = 5;
                desc = false;
                break;
            case "year DESC":
                sortById = 5;
                desc = true;
                break;
        }
        GetSortByData sortByData = new GetSortByData();
        sortByData.setSortById(sortById);
        sortByData.setSortOrderDesc(desc);
        return sortByData;
    }

    /**
     * Reads the album sort preference and maps it to an index and direction. Here index 1 means
     * album and 0 means artist, unlike the song numbering. Unknown values keep the default of 1
     * ascending.
     */
    public static GetSortByData getAlbumSortOrder(Context context) {
        PreferencesUtility utility = PreferencesUtility.getInstance(context);
        String sort_album = utility.getAlbumSortOrder();
        int sortById = 1;
        boolean desc = false;
        switch (sort_album) {
            case "album_key":
                sortById = 1;
                desc = false;
                break;
            case "album_key DESC":
                sortById = 1;
                desc = true;
                break;
            case "artist":
                sortById = 0;
                desc = false;
                break;
            case "artist DESC":
                sortById = 0;
                desc = true;
                break;
        }
        GetSortByData sortByData = new GetSortByData();
        sortByData.setSortById(sortById);
        sortByData.setSortOrderDesc(desc);
        return sortByData;
    }

    /**
     * Maps the artist sort preference. Both known values give index 0, so only the descending flag
     * can change. Unknown values give 0 ascending.
     */
    public static GetSortByData getArtistSortOrder(Context context) {
        PreferencesUtility utility = PreferencesUtility.getInstance(context);
        String sort_artist = utility.getArtistSortOrder();
        int sortById = 0;
        boolean desc = false;
        switch (sort_artist) {
            case "artist_key":
                sortById = 0;
                desc = false;
                break;
            case "artist_key DESC":
                sortById = 0;
                desc = true;
                break;
        }
        GetSortByData sortByData = new GetSortByData();
        sortByData.setSortById(sortById);
        sortByData.setSortOrderDesc(desc);
        return sortByData;
    }

    /**
     * Returns this package's versionName. It returns an empty string if the package lookup throws.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the _data file path of the first row behind a content URI. The URI must resolve to a
     * cursor with at least one row that has that column. The query result is not null-checked.
     */
    public static String getPath(Uri uri, Context mContext) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Rebuilds the now-playing list from the JSON stored in preferences. It keeps only entries
     * with a non-null path whose file still exists, then removes blocked songs in place. Gson
     * returns null for null or empty JSON, and in that case the method returns an empty list.
     */
    public static ArrayList<AudioModel> getCurrentSongList(Context mContext) {
        Gson gson = new Gson();
        String songs = PreferencesUtility.getInstance(mContext).getNowPlayingList();
        // The TypeToken subclass keeps the generic element type at runtime, so Gson builds
        // AudioModel objects instead of maps.
        Type type = new TypeToken<ArrayList<AudioModel>>() {
        }.getType();
        Log.e(mContext.getClass().getSimpleName(), "getCurrentSongListsongs === " + songs);
        ArrayList<AudioModel> songModelArrayList = gson.fromJson(songs, type);
        ArrayList<AudioModel> validSongModelArrayList = new ArrayList<>();
        if (songModelArrayList != null) {
            for (AudioModel model : songModelArrayList) {
                // Checking existence drops songs whose files were deleted or moved since the list
                // was saved.
                if (model.getPath() != null && new File(model.getPath()).exists()){
                    validSongModelArrayList.add(model);
                    Log.e(TAG, "name = " + model.getPath());
                }
            }
        }

        removeSongsIfBlackListed(mContext, validSongModelArrayList);
        return validSongModelArrayList;
    }

    /**
     * Serializes a copy of the list to JSON and overwrites the stored now-playing list. The order
     * of the songs is kept.
     */
    public static void saveCurrentSongList(Context mContext, ArrayList<AudioModel> songList) {
        ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>(songList);
        Gson gson = new Gson();
        String json = gson.toJson(mAudioModelArrayList);
        PreferencesUtility.getInstance(mContext).setSaveNowPlayingList(json);
        Log.e(mContext.getClass().getSimpleName(), " saveCurrentSongListsongs === " + json);
    }

    /**
     * Reads the favorites from the database and removes blocked songs from that list before
     * returning it.
     */
    public static ArrayList<AudioModel> getFavoriteSongList(Context mContext) {
        DataBaseHelpers databaseHelpers = new DataBaseHelpers(mContext);
        ArrayList<AudioModel> favoriteSongsList = databaseHelpers.getFavoriteSongsList(mContext);
        removeSongsIfBlackListed(mContext, favoriteSongsList);
        return favoriteSongsList;
    }

    /**
     * Adds a song to tbl_favorites unless a row with its id already exists, in which case it shows
     * a toast. The row copies the same ten columns that the play queue uses. When a folder menu
     * calls this in a loop, every duplicate shows its own toast.
     */
    public static void addToFavoriteList(Context mContext, AudioModel audioModel) {
        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        String field = "id";
        String value = String.valueOf(audioModel.getId());
        String tblName = "tbl_favorites";
        if (dataBaseHelpers.checkRecordExists(tblName, field, value)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.song_exist_favorite_lis), Toast.LENGTH_SHORT).show();
        } else {
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", audioModel.getId());
            contentValues.put("path", audioModel.getPath());
            contentValues.put("name", audioModel.getName());
            contentValues.put("album", audioModel.getAlbum());
            contentValues.put("album_id", audioModel.getAlbumId());
            contentValues.put("album_art", audioModel.getAlbumArt());
            contentValues.put("artist", audioModel.getArtist());
            contentValues.put("artist_id", audioModel.getArtistId());
            contentValues.put("duration", audioModel.getDuration());
            contentValues.put("lyrics", audioModel.getLyrics());

            dataBaseHelpers.insertDataToTable(contentValues, tblName);
            showSnackBarWithoutView(mContext.getResources().getString(R.string.song_added_to_fav_list), mContext);
        }
    }

    /**
     * Records one play by adding the song at the front of the JSON history in preferences. Every
     * call adds an entry, even for a song already present, and nothing here trims the list.
     * getMostPlayedList later turns the repeats into play counts. The stored preference must not
     * be null, because trim is called on it.
     */
    public static void addToMostPlayedList(Context mContext, AudioModel audioModel) {
        Gson gson = new Gson();
        String mostPlayed = PreferencesUtility.getInstance(mContext).getMostPlayedList();
        Log.e(TAG, "mostPlayed === " + mostPlayed);
        ArrayList<AudioModel> songModelArrayList = new ArrayList<>();
        if (!mostPlayed.trim().isEmpty()) {
            Type type = new TypeToken<ArrayList<AudioModel>>() {
            }.getType();
            songModelArrayList = gson.fromJson(mostPlayed, type);
        }
        // Inserting at index 0 keeps the newest play first, and getMostPlayedList uses that order
        // to break ties.
        songModelArrayList.add(0, audioModel);
        PreferencesUtility.getInstance(mContext).setMostPlayedList(gson.toJson(songModelArrayList));
    }

    /**
     * Builds a top-25 list from the play history. Plays are counted per song with AudioModel
     * equality, songs whose files are gone are dropped, the list is sorted by count with ties kept
     * newest first, blocked songs are removed, and the first 25 are kept. For example, history
     * [B,A,B,C,A,B] gives counts B=3, A=2, C=1, so the result is [B,A,C].
     */
    public static ArrayList<AudioModel> getMostPlayedList(Context mContext) {
        Gson gson = new Gson();
        String mostPlayed = PreferencesUtility.getInstance(mContext).getMostPlayedList();
        Log.e(TAG, "mostPlayed === " + mostPlayed);
        java.lang.reflect.Type type = new TypeToken<ArrayList<AudioModel>>() {
        }.getType();
        ArrayList<AudioModel> songModelArrayList = gson.fromJson(mostPlayed, type);
        if (songModelArrayList != null) {
            ArrayList<AudioModel> songs =new ArrayList<>(songModelArrayList);

            //Removing all the duplicates, counting the plays of each song (latest played first)
            final Map<AudioModel, Integer> plays = new LinkedHashMap<>();
            // A LinkedHashMap keeps each song at its first-seen position, which is its most recent
            // play, while counting repeats.
            for (AudioModel song : songs) {
                plays.put(song, plays.containsKey(song) ? plays.get(song) + 1 : 1);
            }

            Log.e("Common", "Employee List(Unique)");
            songModelArrayList.clear();
            // Only the unique keys are copied back into the cleared list, and only if the file at
            // the song's path exists.
            for (AudioModel song : plays.keySet()) {
                if (new File(song.getPath()).exists()) {
                    songModelArrayList.add(song);
                    Log.e("Common", "name === " + song.getName());
                }
            }

            // Most played first
            Collections.sort(songModelArrayList, new Comparator<AudioModel>() {
                // Collections.sort is stable, so songs with equal counts keep the recency order
                // from the map.
                @Override
                public int compare(AudioModel ml1, AudioModel ml2) {
                    // Subtracting second from first gives descending counts. The counts are small
                    // positive numbers, so the subtraction cannot overflow.
                    return plays.get(ml2) - plays.get(ml1);
                }
            });
        }

        // Blocked songs are removed after sorting, so the cap of 25 applies to what remains.
        removeSongsIfBlackListed(mContext, songModelArrayList);

        ArrayList<AudioModel> validSongModelArrayList = new ArrayList<>();
        if (songModelArrayList != null) {
            // The cap is 25. Any list shorter than that is returned whole.
            int counter = 25;
            for (int i = 0;i < songModelArrayList.size(); i ++) {
                if (i < counter) {
                    validSongModelArrayList.add(songModelArrayList.get(i));
                }
            }
        }

        return validSongModelArrayList;
    }

    /**
     * Deletes the tbl_favorites row with this id and always shows the removed snackbar, even when
     * no row matched.
     */
    public static void removeFromFavoriteList(Context mContext, long songId) {

        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        String field = "id";
        String value = String.valueOf(songId);
        String tblName = "tbl_favorites";
        dataBaseHelpers.deleteRowFromTable(tblName, field, value);
        showSnackBarWithoutView(mContext.getResources().getString(R.string.removed_from_fav_list), mContext);
    }

    /**
     * Turns on the shuffle preference, shuffles a copy of the list so the caller's order is
     * untouched, hands the copy to PerformInsertTask, and opens the player at position 0. The
     * player receives the shuffled list, so its first item plays first. Putting the list into the
     * intent requires AudioModel to be serializable.
     */
    public static void playShuffleSongs(Context mContext, ArrayList<AudioModel> audioList) {
        PreferencesUtility.getInstance(mContext).setShuffleState(true);

        ArrayList<AudioModel> mAudioModelArrayList = new ArrayList<>(audioList);
        Collections.shuffle(mAudioModelArrayList);

        new PerformInsertTask(mAudioModelArrayList, mContext).execute();

        Intent intent = new Intent(mContext, ActMediaPlayer.class);
        int currentPosition = 0;
        intent.putExtra("current_position", currentPosition);
        intent.putExtra("song_list", mAudioModelArrayList);
        mContext.startActivity(intent);
    }

    /**
     * Shows the per-song toolbar popup and wires each item to a helper or to the caller's
     * listener. Most items dismiss the popup after running, but share and ringtone maker leave it
     * open. Placement depends on where the anchor sits: anchors in the lower third of the screen
     * get the popup shifted upward.
     */
    public static void showPopupWindow(final Context context, View anchorView, final AudioModel audioModel, final PopWindowItemClickListener listener) {
        Log.e(TAG, ">>> showPopupWindow <<<");
        final String filePath = audioModel.getPath();
        final PopupWindow popUpWindow = new PopupWindow(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_window_toolbar, null, false);

        HorizontalScrollView rootLayout = popupView.findViewById(R.id.root_pop_up_window);

        LinearLayout ln_play = popupView.findViewById(R.id.pop_up_menu_play);
        LinearLayout ln_play_next = popupView.findViewById(R.id.pop_up_menu_play_next);
        LinearLayout ln_add_to_playlist = popupView.findViewById(R.id.pop_up_menu_add_to_playlist);
        LinearLayout ln_create_playlist = popupView.findViewById(R.id.pop_up_menu_create_playlist);
        LinearLayout ln_edit_tags = popupView.findViewById(R.id.pop_up_menu_edit_tags);
        LinearLayout ln_set_ringtone = popupView.findViewById(R.id.pop_up_menu_set_as_ringtone);
        LinearLayout ln_delete = popupView.findViewById(R.id.pop_up_menu_delete);
        LinearLayout ln_share = popupView.findViewById(R.id.pop_up_menu_share);
        LinearLayout pop_up_menu_ringtone_maker = popupView.findViewById(R.id.pop_up_menu_ringtone_maker);

        // The popup background follows the overlay colour chosen in preferences.
        rootLayout.setBackgroundColor(CommonUtils.getOverlayColor(context));

        ln_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMenuPlayClicked();
                popUpWindow.dismiss();
            }
        });

        ln_play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This item adds the song to the end of the stored queue through addSongToQueue.
                addSongToQueue(context, audioModel);
                popUpWindow.dismiss();
            }
        });

        ln_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told at once, while the playlist dialog is still open, so it
                // cannot depend on what the user picks.
                addSongToPlayList(context, audioModel);
                listener.onMenuAddToPlaylistClicked();
                popUpWindow.dismiss();
            }
        });

        ln_create_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id array is built when the item is clicked and captured by the dialog
                // callback, which runs later when OK is pressed.
                final long[] songIds = new long[] { audioModel.getId() } ;
                AppDialogHelper.showCreatePlaylistDialog(context, new CreatePlaylistDialogBtnClickListener() {
                    @Override
                    public void onOkBtnClick(String playlistName) {
                        long playlistId = CommonUtils.createPlaylist(context, playlistName);
                        // A -1 from createPlaylist means an empty or duplicate name, and leads to
                        // the toast. The playlist fragment is refreshed in both cases.
                        if (playlistId != -1) {
                            addToPlaylist(context, songIds, playlistId);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.unable_to_create_playlist), Toast.LENGTH_SHORT).show();
                        }

                        if(FragPlaylist.getInstance() != null){
                            FragPlaylist.getInstance().reloadAdapter();
                        }
                    }
                });

                listener.onMenuCreatePlaylistClicked();
                popUpWindow.dismiss();
            }
        });

        ln_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteSongById only opens a confirmation dialog. The listener and dismiss run
                // right away, before the user confirms or cancels.
                deleteSongById(context, audioModel.getId());

                listener.onMenuDeleteClicked();
                popUpWindow.dismiss();
            }
        });

        ln_edit_tags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMenuEditTagClicked();
                popUpWindow.dismiss();
            }
        });

        ln_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareAudio(context, filePath);
            }
        });

        ln_set_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the id-based ringtone path, which updates MediaStore flags and the system
                // setting directly.
                setAsRingtone(context, audioModel.getId());

                popUpWindow.dismiss();
            }
        });

        pop_up_menu_ringtone_maker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRingtoneCutter(context, audioModel);
            }
        });

        popUpWindow.setContentView(popupView);
        // A focusable popup takes key input such as back while it is shown.
        popUpWindow.setFocusable(true);
        int[] location = new int[2];

        //set the location of popup window so that it doesn't overlap more with it's anchor view
        anchorView.getLocationInWindow(location);
        // location[1] is the anchor's top edge in window coordinates, in pixels.
        int positionY = location[1];

        System.out.println("Position Y:" + positionY);
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The threshold is two thirds of the screen height. On a 1920 px screen it is 1280.
        height = (height * 2) / 3;
        System.out.println("Height:" + height);

        // An anchor below the threshold shows the popup 370 px above its normal drop-down spot so
        // it stays on screen. For example, an anchor at y=1500 on a 1920 px screen gets offset
        // -370.
        if (positionY > height) {
            popUpWindow.showAsDropDown(anchorView, 0, -370);
        } else {
            popUpWindow.showAsDropDown(anchorView, 0, 0);
        }
    }

    /**
     * Opens the app's ringtone editor activity for the song. The file path is passed as the intent
     * data with ACTION_EDIT and the activity is named by class. The extra tells the editor it was
     * not started from a get-content request. Any failure to start is caught and logged.
     */
    public static void openRingtoneCutter(final Context mContext, final AudioModel audioModel) {
        String filename = audioModel.getPath();

        try {
            // Start ringdroid editor activity
            Intent intent = new Intent(
                    Intent.ACTION_EDIT, Uri.parse(filename));
            intent.putExtra("was_get_content_intent", false);
            intent.setClassName(mContext, RingdroidEditActivity.class.getName());
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("Ringdroid", "Couldn't start editor");
            Log.e("Ringdroid", e.getMessage());
        }
    }

    /**
     * Asks for confirmation and, on OK, deletes the single track through deleteTracks. After that
     * it reloads every list and detail fragment whose singleton is not null. Since deleteTracks
     * always returns true, the reloads always run after OK. Cancel does nothing.
     */
    public static void deleteSongById(final Context context, long songId) {
        final long[] songIds = new long[] { songId } ;

        AppDialogHelper.showAlertDialog(context, songIds, new AlertDialogBtnClickListener() {
            @Override
            public void onOkBtnClick() {
                boolean isdeleter = deleteTracks(context, songIds);
                if(isdeleter){
                    Log.e(TAG,"isdeleter == "+isdeleter);
                    if(FragArtistList.getInstance() != null){
                        FragArtistList.getInstance().reloadAdapter();
                    }
                    if(FragGenresList.getInstance() != null){
                        FragGenresList.getInstance().reloadAdapter();
                    }
                    if(FragAlbumsList.getInstance() != null){
                        FragAlbumsList.getInstance().reloadAdapter();
                    }
                    if(FragSongsList.getInstance() != null){
                        FragSongsList.getInstance().reloadSongList();
                    }

                    if(FragPlaylist.getInstance() != null){
                        FragPlaylist.getInstance().reloadAdapter();
                    }

                    if(FragArtistDetail.getInstance() != null){
                        FragArtistDetail.getInstance().reloadSongList();
                    }

                    if(FragGenreDetail.getInstance() != null){
                        FragGenreDetail.getInstance().reloadAdapter();
                    }

                    if(FragAlbumDetail.getInstance() != null){
                        FragAlbumDetail.getInstance().reloadAdapter();
                    }

                    if(FragFolderList.getInstance() != null){
                        FragFolderList.getInstance().reloadFolderTab();
                    }
                }
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
    }

    /**
     * Opens the add-to-playlist dialog for one song. Position 0 adds the song to the play queue,
     * position 1 opens the create dialog and adds the song to the new playlist, and any other
     * position adds it to the playlist id passed by the dialog. The id array is created up front
     * so both callbacks can use it.
     */
    public static void addSongToPlayList(final Context context, AudioModel audioModel) {
        final long[] songIds = new long[] { audioModel.getId() } ;
        AppDialogHelper.showAddToPlaylistDialog(context, new AddToPlaylistDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long playlistId, String name) {
                Log.e(TAG, "position === " + position + " id === " + playlistId + " name === " + name);
                if (position == 0) {
                    ArrayList<AudioModel> audioList = new ArrayList<>();
                    audioList.add(audioModel);
                    playQueue(context, audioList);
                } else if (position == 1) {
                    AppDialogHelper.showCreatePlaylistDialog(context, new CreatePlaylistDialogBtnClickListener() {
                        @Override
                        public void onOkBtnClick(String playlistName) {
                            long playlistId = CommonUtils.createPlaylist(context, playlistName);
                            if (playlistId != -1) {
                                addToPlaylist(context, songIds, playlistId);
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.unable_to_create_playlist), Toast.LENGTH_SHORT).show();
                            }

                            if(FragPlaylist.getInstance() != null){
                                FragPlaylist.getInstance().reloadAdapter();
                            }
                        }
                    });
                } else {
                    // For existing playlists, the dialog's own playlist id is used, not the
                    // position.
                    addToPlaylist(context, songIds, playlistId);
                }
            }
        });
    }

    /**
     * Wraps one song in a list so it goes through the same queue path and snackbar as multi-song
     * adds.
     */
    public static void addSongToQueue(Context context, AudioModel audioModel) {
        ArrayList<AudioModel> audioList = new ArrayList<>();
        audioList.add(audioModel);

        playQueue(context, audioList);
    }

    /**
     * Maps the overlay colour name from preferences to a colour resource. "blue" maps to the basil
     * colour resource. Unknown names fall back to black. The preference must not be null, because
     * switching on a null string throws.
     */
    public static int getOverlayColor(Context context) {
        String color = PreferencesUtility.getInstance(context).getAppScreenOverlayColor();
        switch (color) {
            case "black":
                return ContextCompat.getColor(context, R.color.colorOverlayBlack);
            case "blue":
                return ContextCompat.getColor(context, R.color.colorOverlayPurpleBasil);
            case "red":
                return ContextCompat.getColor(context, R.color.colorOverlayRustyRed);
            case "yellow":
                return ContextCompat.getColor(context, R.color.colorOverlayCapitalYellow);
            case "tarmac":
                return ContextCompat.getColor(context, R.color.colorOverlayTarmac);
            case "brown":
                return ContextCompat.getColor(context, R.color.colorOverlayFlatBrown);
            default:
                return ContextCompat.getColor(context, R.color.colorOverlayBlack);
        }
    }

    /**
     * Shares one file through a FileProvider content URI and a chooser, and grants the receiving
     * app read access to the URI. The authority must match the provider declared in the manifest.
     * The file must lie under a path configured for that provider, otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    public static void shareAudio(Context context, String filePath) {
        Uri uri = FileProvider.getUriForFile(context, "musicplayer.music.player.mp3player.audioplayer.android.provider",
                new File(filePath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
    }

    /**
     * Builds one content URI per song, in list order, and sends them together with
     * ACTION_SEND_MULTIPLE. The same authority and path rules as shareAudio apply to each file.
     */
    public static void shareMultipleAudio(Context context, ArrayList<AudioModel> mAudioModelArrayList) {
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        for (int i = 0;i < mAudioModelArrayList.size();i ++) {
            AudioModel model = mAudioModelArrayList.get(i);
            Uri uri = FileProvider.getUriForFile(context, "musicplayer.music.player.mp3player.audioplayer.android.provider",
                    new File(model.getPath()));
            uriArrayList.add(uri);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("audio/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share)));
    }

    /**
     * Looks for a running service whose class name matches serviceClass. Integer.MAX_VALUE asks
     * for every entry ActivityManager will report, and on recent Android versions that still
     * includes the app's own services. It returns false when no entry matches.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes an image file and re-encodes it as JPEG at quality 70, returning the bytes. The path
     * must decode to a bitmap, because the result of decodeFile is used without a null check.
     */
    public static byte[] getBytesFromImageFile(String imgPath) {
        Bitmap bitmapImage = BitmapFactory.decodeFile(imgPath);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compress image to lower quality scale 1 - 100
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    /**
     * Keeps only songs whose duration is at least the threshold stored in preferences. The
     * duration string is parsed as a long for each song, so a non-numeric value throws
     * NumberFormatException. For example, with threshold 30000, durations "25000" and "180000"
     * keep only the second song.
     */
    public static ArrayList<AudioModel> getFilteredSongs(Context mContext, ArrayList<AudioModel> audioModelList) {
        ArrayList<AudioModel> songsList = new ArrayList<>();
        for (int i = 0; i < audioModelList.size(); i++) {
            AudioModel audioModel = audioModelList.get(i);
            if (Long.parseLong(audioModel.getDuration()) >= PreferencesUtility.getInstance(mContext).getDurationThreshold()) {
                songsList.add(audioModel);
            }
        }

        return songsList;
    }

    /**
     * Registers a file as a ringtone in MediaStore and makes it the default. Any existing row for
     * the same path is deleted first, a new row flagged ringtone-only is inserted, a media scan is
     * triggered, and the default is set. On Android M and later, setting the default needs the
     * write-settings permission. Without it, the settings screen opens and the user must repeat
     * the action after granting.
     */
    public static void setAsRingtone(Context mContext, String filePath) {
        // Set Ringtone
        File sourceFile = new File(filePath);
        ContentValues values = new ContentValues();
        long timestamp = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sourceFile.getName());
        // DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000. For example,
        // 5500 ms becomes 5.
        values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (timestamp / 1000));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, "cssounds");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        // Only IS_RINGTONE is true, so music lists that filter on is_music leave this row out.
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
        // Deleting any row with the same DATA path before inserting keeps a single MediaStore
        // entry for the file.
        mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getAbsolutePath()});
        Uri newUri = mContext.getContentResolver().insert(uri, values);
        ScanMedia(mContext, newUri);
        Log.e(TAG, "file path === " + sourceFile.getAbsolutePath());
        Log.e(TAG, "newUri path === " + newUri);
        // canWrite reports whether the user has granted write-settings access, which changing the
        // default ringtone needs from Android M onward. Earlier versions set it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                makeAsDefaultRingtone(mContext, newUri);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package URI opens the write-settings screen for this app only.
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                mContext.startActivity(intent);
            }
        } else {
            makeAsDefaultRingtone(mContext, newUri);
        }
    }

    /**
     * Asks the media scanner to pick up a change. From KitKat on it sends a scan request for the
     * given URI. Before KitKat it sends a media-mounted broadcast for the external storage root,
     * which rescans everything.
     */
    public static void ScanMedia(Context mContext, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            mContext.sendBroadcast(mediaScanIntent);
        } else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
        }

        Log.e(TAG, "Scan media === " + uri.getPath());
    }

    /**
     * Copies a file into the My Ringtones folder on external storage as name.mp3, registers it in
     * MediaStore as a ringtone and makes it the default, following the same permission flow as
     * setAsRingtone. The whole file is read into memory first. Any read or write failure shows the
     * save-failed toast and stops before MediaStore is touched.
     */
    public static void saveRing(Context mContext, String name, String filePath) {
        // Copy the source file into the ringtone folder and set it as ringtone

        byte[] buffer = null;
        InputStream fIn;

        File sourceFile = new File(filePath);

        try {
            fIn = new FileInputStream(sourceFile);
            try {
                // For a file stream, available() gives the remaining byte count, which is used as
                // the buffer size.
                int size = fIn.available();
                buffer = new byte[size];
                fIn.read(buffer);
            } finally {
                // The input stream is closed in finally, so a failed read does not leak it.
                fIn.close();
            }
        } catch (IOException e) {

            e.printStackTrace();
            Toast.makeText(mContext, R.string.ringtone_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }


        // The target folder is fixed under the external storage root, and the extension is always
        // .mp3, whatever format the source has.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/My Ringtones/";
        String file = name + ".mp3";

        // mkdirs also creates any missing parent folders.
        if (!(new File(path).exists())) {
            File saveFile = new File(path);
            saveFile.mkdirs();
        }


        // Write file to SDCard
        try {
            String path2 = path + file;
            FileOutputStream save = new FileOutputStream(path2);
            try {
                save.write(buffer);
                save.flush();
            } finally {
                // Closing in finally releases the output file even when write or flush throws.
                save.close();
            }
        } catch (FileNotFoundException e) {
            Toast.makeText(mContext, R.string.ringtone_save_failed, Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            Toast.makeText(mContext, R.string.ringtone_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + file)));

        File soundFile = new File(path, file);
        long timestamp = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (timestamp / 1000));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, "cssounds");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);


        Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());

        // Deleting an existing row for the same path first means saving the same name twice leaves
        // one entry.
        mContext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{soundFile.getAbsolutePath()});
        Uri newUri = mContext.getContentResolver().insert(uri, values);
        Log.e(TAG, "file path === " + soundFile.getAbsolutePath());
        Log.e(TAG, "newUri path === " + newUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(mContext)) {
                makeAsDefaultRingtone(mContext, newUri);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                mContext.startActivity(intent);
            }
        } else {
            makeAsDefaultRingtone(mContext, newUri);
        }

    }

    /**
     * Sets the given URI as the system default ringtone and shows the success toast. It needs
     * write-settings permission, which callers check on Android M and later before calling it.
     */
    private static void makeAsDefaultRingtone(Context mContext, Uri newUri) {
        RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, newUri);
        // Toast Message
        Toast.makeText(mContext, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
    }


    //Ringtone code
    public static void setAsRingtone(final Context context, final long songId) {
        // Delegates to setRingtone, which works from the MediaStore id instead of a file path.
        setRingtone(context, songId);
    }

    /**
     * Marks a MediaStore track as ringtone and alarm, then writes its content URI into the system
     * ringtone setting and shows the success toast. If the update throws
     * UnsupportedOperationException, it returns early. The setting is written only when a query by
     * _ID finds exactly one row. A SecurityException from writing settings without permission is
     * swallowed, so the toast does not appear in that case.
     */
    public static void setRingtone(@NonNull Context context, final long songId) {
        // Get the URI of the song
        final ContentResolver resolver = context.getContentResolver();
        // The content URI is built from the id alone, so it is valid only for tracks in external
        // audio media.
        final Uri uri = getSongFileUri(songId);
        try {
            // Set the flag in the database to mark this as a ringtone
            final ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, "1");
            // No selection is needed because the URI already names a single row.
            resolver.update(uri, values, null, null);
        } catch (final UnsupportedOperationException ignored) {
            // If the song (based on URI) doesn't exist in the database
            // for some reason, this will throw an exception.
            return;
        }
        try {
            // Try finding the song in the database
            final Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.MediaColumns.TITLE
                    }, MediaStore.MediaColumns._ID + "=?", new String[]{
                            String.valueOf(songId)
                    }, null);
            try {
                // If we get a result, the song is in the database
                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    // Set it as the system ringtone
                    Settings.System.putString(resolver, Settings.System.RINGTONE, uri.toString());

                    Toast.makeText(context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                }
            } finally {
                // The cursor is closed in finally, so a failing putString still releases it.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (final SecurityException ignored) {
            // Fails without permission to modify the Settings database.
        }
    }

    /**
     * Appends the id to the external audio media URI. For example, id 42 gives the same URI with
     * "/42" at the end.
     */
    public static Uri getSongFileUri(final long songId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    }

    /**
     * Opens the create-playlist dialog for a list of songs. On OK, the ids are added to the new
     * playlist. With an empty list, only a "playlist created" toast is shown. A -1 from
     * createPlaylist gives the failure toast. The playlist fragment is reloaded in every case.
     */
    public static void openCreatePlaylistDialog(final Context mContext, ArrayList<AudioModel> audioModelArrayList) {
        // Ids are collected before the dialog opens, so later changes to the list do not affect
        // what is added.
        final long[] songIds = getSongsIds(audioModelArrayList);

        AppDialogHelper.showCreatePlaylistDialog(mContext, new CreatePlaylistDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(String playlistName) {
                long playlistId = createPlaylist(mContext, playlistName);
                if (playlistId != -1) {
                    if (songIds.length != 0) {
                        addToPlaylist(mContext, songIds, playlistId);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.playlist_created), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.unable_to_create_playlist), Toast.LENGTH_SHORT).show();
                }

                if (FragPlaylist.getInstance() != null) {
                    FragPlaylist.getInstance().reloadAdapter();
                }
            }
        });
    }

    /**
     * Opens the playlist picker that has no play-queue entry. Here position 0 is "create
     * playlist", unlike addSongToPlayList where 0 is the queue and 1 is create. Other positions
     * add all songs to the picked playlist id.
     */
    public static void openAddToPlaylistDialog(final Context mContext, final ArrayList<AudioModel> audioModelArrayList) {
        AppDialogHelper.showAddToPlaylistDialogWithoutPlayQueue(mContext, new AddToPlaylistDialogBtnClickListener() {
            @Override
            public void onItemClick(int position, long id, String name) {
                if (position == 0) {
                    openCreatePlaylistDialog(mContext, audioModelArrayList);
                } else {
                    addToPlaylist(mContext, getSongsIds(audioModelArrayList), id);
                }
            }
        });

    }

    /**
     * Asks for confirmation and deletes every song in the list through deleteTracks. On OK it
     * reloads the album, artist, genre and song list fragments that exist. Cancel does nothing.
     */
    public static void openDeleteSongsDialog(final Context mContext, ArrayList<AudioModel> audioModelArrayList) {
        final long[] songIds = getSongsIds(audioModelArrayList);

        AppDialogHelper.showAlertDialog(mContext, songIds, new AlertDialogBtnClickListener() {
            @Override
            public void onOkBtnClick() {
                boolean isDeleted = deleteTracks(mContext, songIds);
                if (isDeleted) {
                    if (FragAlbumsList.getInstance() != null) {
                        FragAlbumsList.getInstance().reloadAdapter();
                    }

                    if (FragArtistList.getInstance() != null) {
                        FragArtistList.getInstance().reloadAdapter();
                    }

                    if (FragGenresList.getInstance() != null) {
                        FragGenresList.getInstance().reloadAdapter();
                    }

                    if(FragSongsList.getInstance() != null){
                        FragSongsList.getInstance().reloadSongList();
                    }
                }
            }

            @Override
            public void onCancelBtnClick() {

            }
        });
    }

    /**
     * Collects the song ids in list order. An empty list gives an empty array.
     */
    private static long[] getSongsIds(ArrayList<AudioModel> audioModelArrayList) {
        long[] songIds = new long[audioModelArrayList.size()];
        for (int i =0;i < audioModelArrayList.size(); i ++) {
            AudioModel audioModel = audioModelArrayList.get(i);
            songIds[i] = audioModel.getId();
        }

        return songIds;
    }

    /**
     * Shows the list options menu for a group of songs. Every action needs a non-null, non-empty
     * list. Otherwise a "no songs" snackbar is shown and the click is reported as unhandled. Play
     * replaces the whole queue, while add-to-queue and play-next change the stored queue in place.
     */
    public static void showMenu(final Context mContext, View view, final ArrayList<AudioModel> mAudioModelArrayList) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
                    switch (item.getItemId()) {
                        case R.id.action_play:
                            CommonUtils.playAlbumSongs(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.action_play_next:
                            playNextToQueue(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.action_add_to_queue:
                            playQueue(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.action_shuffle:
                            playShuffleSongs(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.action_create_playlist:
                            openCreatePlaylistDialog(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.action_add_to_playlist:
                            openAddToPlaylistDialog(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.action_delete:
                            openDeleteSongsDialog(mContext, mAudioModelArrayList);
                            return true;
                        default:
                            break;
                    }
                } else {
                    CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                            , mContext);
                }
                return false;
            }
        });
        // The menu is inflated after the listener is attached, and both must happen before show.
        popupMenu.inflate(R.menu.menu_list_options);
        popupMenu.show();
    }

    /**
     * Replaces tbl_play_queue with the given songs and opens the player at position 0 with the
     * same list as an extra.
     */
    private static void playAlbumSongs(Context context, ArrayList<AudioModel> mAudioModelArrayList) {
        addAllSongToPlayQueue(context, mAudioModelArrayList);

        Log.e(TAG, "mAudioModelArrayList === " + mAudioModelArrayList.size());
        Intent intent = new Intent(context, ActMediaPlayer.class);
        int currentPosition = 0;
        intent.putExtra("current_position", currentPosition);
        intent.putExtra("song_list", mAudioModelArrayList);
        context.startActivity(intent);
    }

    /**
     * Same as playAlbumSongs, but starts at songPosition. The position should be a valid index
     * into the list the player receives.
     */
    private static void playSongs(Context context, ArrayList<AudioModel> mAudioModelArrayList, int songPosition) {
        addAllSongToPlayQueue(context, mAudioModelArrayList);

        Log.e(TAG, "mAudioModelArrayList === " + mAudioModelArrayList.size());
        Intent intent = new Intent(context, ActMediaPlayer.class);
        intent.putExtra("current_position", songPosition);
        intent.putExtra("song_list", mAudioModelArrayList);
        context.startActivity(intent);
    }

    /**
     * Menu for built-in playlists. Each play and queue action checks that the list is non-empty
     * before running. The click listener is attached only when the list is not null. With a null
     * list the menu still shows, but its items do nothing.
     */
    public static void showDefaultPlaylistMenu(final Context mContext, View view, final Playlist playlist, final ArrayList<AudioModel> mAudioModelArrayList) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        if (mAudioModelArrayList != null) {
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.default_playlist_action_add_to_queue:
                            if (mAudioModelArrayList.size() > 0) {
                                playQueue(mContext, mAudioModelArrayList);
                            } else {
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                                        , mContext);
                            }
                            return true;

                        case R.id.default_playlist_action_shuffle:
                            if (mAudioModelArrayList.size() > 0) {
                                CommonUtils.playShuffleSongs(mContext, mAudioModelArrayList);
                            } else {
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                                        , mContext);
                            }
                            return true;

                        case R.id.default_playlist_action_play:
                            if (mAudioModelArrayList.size() > 0) {
                                CommonUtils.playAlbumSongs(mContext, mAudioModelArrayList);
                            } else {
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                                        , mContext);
                            }
                            return true;

                        case R.id.default_playlist_action_play_next:
                            if (mAudioModelArrayList.size() > 0) {
                                playNextToQueue(mContext, mAudioModelArrayList);
                            } else {
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                                        , mContext);
                            }
                            return true;

                        case R.id.default_playlist_action_share:
                            shareMultipleAudio(mContext, mAudioModelArrayList);
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
        popupMenu.inflate(R.menu.menu_list_default_playlist);
        popupMenu.show();
    }

    /**
     * Menu for user playlists. It adds actions that do not need songs: add more songs, which opens
     * FragAddMoreSongs only when the host is ActHome, plus delete and rename by the playlist's id.
     * The queue and play actions check that the list is non-empty, as in the default playlist
     * menu.
     */
    public static void showPlaylistMenu(final Context mContext, View view, final Playlist playlist, final ArrayList<AudioModel> mAudioModelArrayList) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        if (mAudioModelArrayList != null) {
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.playlist_action_add_more_songs:
                            if (mContext instanceof ActHome) {
                                FragAddMoreSongs fragAddMoreSongs = new FragAddMoreSongs();
                                // The fragment gets its target playlist through a public field set
                                // before the switch, not through arguments.
                                fragAddMoreSongs.playlistModel = playlist;
                                ((ActHome) mContext).switchContent(fragAddMoreSongs, FragAddMoreSongs.class.getSimpleName(), true);
                            }
                            return true;

                        case R.id.playlist_action_add_to_queue:
                            if (mAudioModelArrayList.size() > 0) {
                                playQueue(mContext, mAudioModelArrayList);
                            } else {
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                                        , mContext);
                            }
                            return true;

                        case R.id.playlist_action_shuffle:
                            if (mAudioModelArrayList.size() > 0) {
                                CommonUtils.playShuffleSongs(mContext, mAudioModelArrayList);
                            } else {
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                                        , mContext);
                            }
                            return true;

                        case R.id.playlist_action_play:
                            if (mAudioModelArrayList.size() > 0) {
                                CommonUtils.playAlbumSongs(mContext, mAudioModelArrayList);
                            } else {
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                                        , mContext);
                            }
                            return true;

                        case R.id.playlist_action_play_next:
                            if (mAudioModelArrayList.size() > 0) {
                                playNextToQueue(mContext, mAudioModelArrayList);
                            } else {
                                CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                                        , mContext);
                            }
                            return true;

                        case R.id.playlist_action_share:
                            shareMultipleAudio(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.playlist_action_delete_playlist:
                            deletePlaylist(mContext, String.valueOf(playlist.getId()));
                            return true;

                        case R.id.playlist_action_edit_playlist:
                            renamePlaylist(mContext, String.valueOf(playlist.getId()), playlist.getName());
                            return true;
                    }
                    return false;
                }
            });
        }
        popupMenu.inflate(R.menu.menu_list_playlist);
        popupMenu.show();
    }

    /**
     * Menu for one row of a song list. Every action on a single song indexes the list with
     * position, so position must be a valid index. Edit tag and set ringtone are handed to the
     * caller's listener, and play replaces the queue and starts at position.
     */
    public static void showSongListMenu(final Context mContext, View view, final int position, final ArrayList<AudioModel> mAudioModelArrayList
            , final MenuClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
                    switch (item.getItemId()) {

                        case R.id.mnu_song_action_edit_tag:
                            listener.onEditTagClicked();
                            return true;

                        case R.id.mnu_song_action_set_ringtone:
                            listener.onSetAdRingtoneClicked();
                            return true;

                        case R.id.mnu_song_action_play:
                            playSongs(mContext, mAudioModelArrayList, position);
                            return true;

                        case R.id.mnu_song_action_add_to_favorites:
                            addToFavoriteList(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_song_action_add_to_queue:
                            addSongToQueue(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_song_action_play_next:
                            ArrayList<AudioModel> audioModelList = new ArrayList<>();
                            audioModelList.add(mAudioModelArrayList.get(position));
                            playNextToQueue(mContext, audioModelList);
                            return true;

                        case R.id.mnu_song_action_add_to_playlist:
                            addSongToPlayList(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_song_action_edit_song:
                            openRingtoneCutter(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_song_action_share:
                            shareAudio(mContext, mAudioModelArrayList.get(position).getPath());
                            return true;

                        case R.id.mnu_song_action_delete:
                            deleteSongById(mContext, mAudioModelArrayList.get(position).getId());
                            return true;
                        default:
                            break;
                    }
                } else {
                    CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                            , mContext);
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_song_list);
        popupMenu.show();
    }

    /**
     * Album-detail version of the song row menu. It has no play or favorite entry, and the rest
     * works like showSongListMenu.
     */
    public static void showAlbumSongListMenu(final Context mContext, View view, final int position, final ArrayList<AudioModel> mAudioModelArrayList
            , final MenuClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
                    switch (item.getItemId()) {

                        case R.id.mnu_album_song_action_edit_tag:
                            listener.onEditTagClicked();
                            return true;

                        case R.id.mnu_album_song_action_set_ringtone:
                            listener.onSetAdRingtoneClicked();
                            return true;

                        case R.id.mnu_album_song_action_add_to_queue:
                            addSongToQueue(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_album_song_action_play_next:
                            ArrayList<AudioModel> audioModelList = new ArrayList<>();
                            audioModelList.add(mAudioModelArrayList.get(position));
                            playNextToQueue(mContext, audioModelList);
                            return true;

                        case R.id.mnu_album_song_action_add_to_playlist:
                            addSongToPlayList(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_album_song_action_edit_song:
                            openRingtoneCutter(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_album_song_action_share:
                            shareAudio(mContext, mAudioModelArrayList.get(position).getPath());
                            return true;

                        case R.id.mnu_album_song_action_delete:
                            deleteSongById(mContext, mAudioModelArrayList.get(position).getId());
                            return true;
                        default:
                            break;
                    }
                } else {
                    CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                            , mContext);
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_album_song_list);
        popupMenu.show();
    }

    /**
     * Menu for an album card. Edit tag opens a dialog whose callback carries the new album name.
     * That name is written to tbl_albums by album id and to the five tables that store songs,
     * matched by album_id. Only the app database is changed, not MediaStore. Afterwards the album
     * list and song list reload.
     */
    public static void showAlbumMenu(final Context mContext, View view, final AlbumModel albumModel, final ArrayList<AudioModel> mAudioModelArrayList) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
                    switch (item.getItemId()) {
                        case R.id.mnu_album_action_play:
                            CommonUtils.playAlbumSongs(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_edit_tag:
                            AppDialogHelper.showEditAlbumTagDialog(mContext, albumModel
                                    , new CreatePlaylistDialogBtnClickListener() {
                                @Override
                                public void onOkBtnClick(String playlistName) {
                                    // One ContentValues with only the album column is reused for
                                    // every table. Each update sets that column alone.
                                    ContentValues contentValues = new ContentValues();
                                    String tblName = "tbl_albums";
                                    contentValues.put("album", playlistName);
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            tblName, "id", albumModel.getId());

                                    String songTblName = "tbl_songs";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            songTblName, "album_id", albumModel.getId());

                                    String favTblName = "tbl_favorites";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            favTblName, "album_id", albumModel.getId());

                                    String lastPlayTblName = "tbl_last_played";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            lastPlayTblName, "album_id", albumModel.getId());

                                    String mostPlayTblName = "tbl_most_played";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            mostPlayTblName, "album_id", albumModel.getId());

                                    String playQueueBlName = "tbl_play_queue";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            playQueueBlName, "album_id", albumModel.getId());

                                    Toast.makeText(mContext, "Album name updated!", Toast.LENGTH_SHORT).show();
                                    if (FragAlbumsList.getInstance() != null) {
                                        FragAlbumsList.getInstance().reloadAdapter();
                                    }

                                    if (FragSongsList.getInstance() != null) {
                                        FragSongsList.getInstance().reloadSongList();
                                    }
                                }
                            });

                            return true;

                        case R.id.mnu_album_action_share:
                            shareMultipleAudio(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_add_to_queue:
                            playQueue(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_play_next:
                            playNextToQueue(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_shuffle:
                            playShuffleSongs(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_add_to_playlist:
                            openAddToPlaylistDialog(mContext, mAudioModelArrayList);
                            return true;
                        default:
                            break;
                    }
                } else {
                    CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                            , mContext);
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_list_album);
        popupMenu.show();
    }

    /**
     * Menu for an artist card. It reuses the album menu resource and item ids. Edit tag writes the
     * new name to tbl_artists by id, to tbl_albums by matching the old artist name held in the
     * model, and to the five song tables by artist_id.
     */
    public static void showArtistMenu(final Context mContext, View view, final ArtistModel artistModel, final ArrayList<AudioModel> mAudioModelArrayList) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
                    switch (item.getItemId()) {
                        case R.id.mnu_album_action_play:
                            CommonUtils.playAlbumSongs(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_edit_tag:
                            AppDialogHelper.showEditArtistTagDialog(mContext, artistModel
                                    , new CreatePlaylistDialogBtnClickListener() {
                                @Override
                                public void onOkBtnClick(String playlistName) {
                                    ContentValues contentValues = new ContentValues();
                                    String tblName = "tbl_artists";
                                    contentValues.put("artist", playlistName);
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            tblName, "id", artistModel.getId());

                                    // Albums have no artist id column here, so they are matched by
                                    // the current artist text from the model.
                                    String albumTblName = "tbl_albums";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            albumTblName, "artist", artistModel.getArtist());


                                    String songTblName = "tbl_songs";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            songTblName, "artist_id", artistModel.getId());

                                    String favTblName = "tbl_favorites";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            favTblName, "artist_id", artistModel.getId());

                                    String lastPlayTblName = "tbl_last_played";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            lastPlayTblName, "artist_id", artistModel.getId());

                                    String mostPlayTblName = "tbl_most_played";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            mostPlayTblName, "artist_id", artistModel.getId());

                                    String playQueueBlName = "tbl_play_queue";
                                    new DataBaseHelpers(mContext).updateDataToTable(contentValues,
                                            playQueueBlName, "artist_id", artistModel.getId());

                                    Toast.makeText(mContext, "Artist name updated!", Toast.LENGTH_SHORT).show();
                                    if (FragArtistList.getInstance() != null) {
                                        FragArtistList.getInstance().reloadAdapter();
                                    }

                                    if (FragSongsList.getInstance() != null) {
                                        FragSongsList.getInstance().reloadSongList();
                                    }
                                }
                            });

                            return true;

                        case R.id.mnu_album_action_share:
                            shareMultipleAudio(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_add_to_queue:
                            playQueue(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_play_next:
                            playNextToQueue(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_shuffle:
                            playShuffleSongs(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_album_action_add_to_playlist:
                            openAddToPlaylistDialog(mContext, mAudioModelArrayList);
                            return true;
                        default:
                            break;
                    }
                } else {
                    CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                            , mContext);
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_list_album);
        popupMenu.show();
    }

    /**
     * Menu for one song inside a built-in playlist. It acts on the single model it is given, so
     * there is no emptiness check. Edit tag and set ringtone go to the listener, and play next and
     * add to queue wrap the song in a one-item list.
     */
    public static void showDefaultPlaylistSongsMenu(final Context mContext, View view, final AudioModel audioModel, final MenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.default_playlist_songs_action_edit_tags:
                        listener.onEditTagClicked();
                        return true;

                    case R.id.default_playlist_songs_action_play_next:
                        ArrayList<AudioModel> audioModelList = new ArrayList<>();
                        audioModelList.add(audioModel);
                        playNextToQueue(mContext, audioModelList);
                        return true;

                    case R.id.default_playlist_songs_action_add_to_queue:
                        ArrayList<AudioModel> audioModels = new ArrayList<>();
                        audioModels.add(audioModel);
                        playQueue(mContext, audioModels);
                        Log.e(TAG,"=== default_playlist_action_add_to_queue ===" + audioModel.getName());
                        return true;

                    case R.id.default_playlist_songs_action_edit_song:
                        openRingtoneCutter(mContext, audioModel);
                        return true;

                    case R.id.default_playlist_songs_action_share:
                        shareAudio(mContext, audioModel.getPath());
                        return true;

                    case R.id.default_playlist_songs_action_set_as_ringtone:
                        listener.onSetRingtoneClicked();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_list_default_playlist_song);
        popupMenu.show();
    }

    /**
     * Same as the built-in playlist song menu, plus a remove-from-playlist entry that the listener
     * handles.
     */
    public static void showPlaylistSongsMenu(final Context mContext, View view, final AudioModel audioModel, final MenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.playlist_songs_action_edit_tags:
                        listener.onEditTagClicked();
                        return true;

                    case R.id.playlist_songs_action_play_next:
                        ArrayList<AudioModel> audioModelList = new ArrayList<>();
                        audioModelList.add(audioModel);
                        playNextToQueue(mContext, audioModelList);
                        return true;

                    case R.id.playlist_songs_action_add_to_queue:
                        ArrayList<AudioModel> audioModels = new ArrayList<>();
                        audioModels.add(audioModel);
                        playQueue(mContext, audioModels);
                        Log.e(TAG,"=== playlist_action_add_to_queue ===" + audioModel.getName());
                        return true;

                    case R.id.playlist_songs_action_edit_song:
                        openRingtoneCutter(mContext, audioModel);
                        return true;

                    case R.id.playlist_songs_action_share:
                        shareAudio(mContext, audioModel.getPath());
                        return true;

                    case R.id.playlist_songs_action_set_as_ringtone:
                        listener.onSetRingtoneClicked();
                        return true;

                    case R.id.playlist_songs_action_remove_from_playlist:
                        listener.onRemoveFromListClicked();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_list_playlist_song);
        popupMenu.show();
    }

    /**
     * Menu for a folder. Block folder records the folder and its songs as blocked and reloads the
     * folder tab. FragFolderList.getInstance() is used there without a null check, so that
     * fragment must exist. Add to favorites handles each song separately, so duplicates each show
     * a toast.
     */
    public static void showFolderMenu(final Context mContext, View view, final String folderName,
                                      final String folderPath, final ArrayList<AudioModel> mAudioModelArrayList) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
                    switch (item.getItemId()) {
                        case R.id.mnu_folder_action_play:
                            CommonUtils.playAlbumSongs(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_folder_action_block_folder:
                            addToBlockedFolderList(mContext, folderName, folderPath);
                            FragFolderList.getInstance().reloadFolderTab();
                            return true;

                        case R.id.mnu_folder_action_add_to_queue:
                            playQueue(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_folder_action_add_to_favorite:
                            for (AudioModel audioModel : mAudioModelArrayList) {
                                addToFavoriteList(mContext, audioModel);
                            }
                            return true;

                        case R.id.mnu_folder_action_play_next:
                            playNextToQueue(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_folder_action_shuffle:
                            playShuffleSongs(mContext, mAudioModelArrayList);
                            return true;

                        case R.id.mnu_folder_action_add_to_playlist:
                            openAddToPlaylistDialog(mContext, mAudioModelArrayList);
                            return true;
                        default:
                            break;
                    }
                } else {
                    CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                            , mContext);
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_list_folder);
        popupMenu.show();
    }

    /**
     * Menu for one song inside a folder. The list must not be null, because the logging loop at
     * the top iterates it before the click handler's own check. Play starts the whole folder list
     * at position, and the other actions work on the song at position.
     */
    public static void showFolderSongListMenu(final Context mContext, View view, final int position, final ArrayList<AudioModel> mAudioModelArrayList
            , final MenuClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);

        Log.e(TAG,"position === " + position);
        for (AudioModel audioModel : mAudioModelArrayList) {
            Log.e(TAG,"path === " + audioModel.getPath());
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (mAudioModelArrayList != null && mAudioModelArrayList.size() > 0) {
                    switch (item.getItemId()) {
                        case R.id.mnu_folder_song_action_play:
                            CommonUtils.playSongs(mContext, mAudioModelArrayList, position);
                            return true;

                        case R.id.mnu_folder_song_action_set_ringtone:
                            listener.onSetAdRingtoneClicked();
                            return true;

                        case R.id.mnu_folder_song_action_add_to_favorite:
                            addToFavoriteList(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_folder_song_action_add_to_queue:
                            addSongToQueue(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_folder_song_action_play_next:
                            ArrayList<AudioModel> audioModelList = new ArrayList<>();
                            audioModelList.add(mAudioModelArrayList.get(position));
                            playNextToQueue(mContext, audioModelList);
                            return true;

                        case R.id.mnu_folder_song_action_add_to_playlist:
                            addSongToPlayList(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_folder_song_action_edit_song:
                            openRingtoneCutter(mContext, mAudioModelArrayList.get(position));
                            return true;

                        case R.id.mnu_folder_song_action_share:
                            shareAudio(mContext, mAudioModelArrayList.get(position).getPath());
                            return true;

                        case R.id.mnu_folder_song_action_delete:
                            deleteSongById(mContext, mAudioModelArrayList.get(position).getId());
                            return true;
                        default:
                            break;
                    }
                } else {
                    CommonUtils.showSnackBarWithoutView(mContext.getResources().getString(R.string.no_songs_found)
                            , mContext);
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_folder_song_list);
        popupMenu.show();
    }

    /**
     * Menu for a saved ringtone. Set ringtone and delete are left to the listener. Edit reopens
     * the editor on the file, and share sends the file.
     */
    public static void showSavedRingtoneMenu(final Context mContext, View view, final AudioModel audioModel, final MenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mnu_saved_ringtone_action_edit_song:
                        openRingtoneCutter(mContext, audioModel);
                        return true;

                    case R.id.mnu_saved_ringtone_action_share:
                        shareAudio(mContext, audioModel.getPath());
                        return true;

                    case R.id.mnu_saved_ringtone_action_set_ringtone:
                        listener.onSetRingtoneClicked();
                        return true;

                    case R.id.mnu_saved_ringtone_action_delete:
                        listener.onRemoveFromListClicked();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.inflate(R.menu.menu_saved_ringtone);
        popupMenu.show();
    }

    /**
     * Deletes the MediaStore playlist row with this id and shows the success toast no matter how
     * many rows were removed. The playlist fragment is then reloaded if it exists.
     */
    private static void deletePlaylist(Context context, String id) {
        ContentResolver resolver = context.getContentResolver();
        String whereClause = MediaStore.Audio.Playlists._ID + "=?";
        String[] whereArgs = new String[] { id };
        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, whereClause, whereArgs);
        Toast.makeText(context, "Playlist deleted successfully!", Toast.LENGTH_SHORT).show();
        if (FragPlaylist.getInstance() != null) {
            FragPlaylist.getInstance().reloadAdapter();
        }
    }

    /**
     * Removes a track from a MediaStore playlist by audio id. Every member row with that id is
     * deleted, so a track added twice disappears completely. The snackbar is shown whatever the
     * delete count.
     */
    public static void deletePlaylistTrack(Context context, long playlistId, long trackId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String filter = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + trackId;
        Log.e(TAG,"filter ========= " + filter);
        resolver.delete(uri, filter, null);
        showSnackBarWithoutView(context.getResources().getString(R.string.song_remove_playlist), context);
    }

    /**
     * Opens the rename dialog with the current name. On OK it updates the NAME column of the
     * playlist row with this id and reloads the playlist fragment. The callback's parameter hides
     * the method's own playlistName, so the new name is the one written.
     */
    private static void renamePlaylist(final Context mContext, String id, String playlistName) {
        final String playlistId = id;
        AppDialogHelper.showRenamePlaylistDialog(mContext, playlistName, new CreatePlaylistDialogBtnClickListener() {
            @Override
            public void onOkBtnClick(final String playlistName) {
                final ContentResolver resolver = mContext.getContentResolver();
                final ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
                resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(playlistId)});
                Toast.makeText(mContext, "Playlist name updated!", Toast.LENGTH_SHORT).show();
                if (FragPlaylist.getInstance() != null) {
                    FragPlaylist.getInstance().reloadAdapter();
                }
            }


        });

    }

    /**
     * Loads a drawable resource as a Bitmap through Glide and sets it on the view when it is
     * ready. Using a custom target instead of into(imageView) means Glide does not manage the view
     * itself. The default SimpleTarget asks for the original size.
     */
    public static void loadLocalImageWithGlide(Context context, int resId, ImageView imgBackground) {
        Glide.with(context).asBitmap().load(resId).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                imgBackground.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Returns the picture embedded in the audio file, or null when there is none or it cannot be
     * decoded. A missing picture makes getEmbeddedPicture return null, which ends up in the catch
     * and leaves bitmap null. setDataSource is outside the try, so an invalid path throws to the
     * caller.
     */
    public static Bitmap getAlbumArt(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        byte[] coverBytes;
        Bitmap bitmap = null;
        try {
            coverBytes = mediaMetadataRetriever.getEmbeddedPicture();
            mediaMetadataRetriever.release();
            bitmap = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length);
        } catch (Exception e) {
            // no embedded picture
        }
        return bitmap;
    }

    /**
     * Switches the app's locale to the given language code. The code is lowercased, and the locale
     * is applied to the application resources' configuration. On Android N and later it also sets
     * the JVM default locale and updates the passed context's resources. Earlier versions update
     * only the application resources. The language must not be null.
     */
    public static void setLanguage(Context context, String language) {
        String languageToLoad = (language.toLowerCase());
        Resources activityRes = context.getApplicationContext().getResources();
        Configuration activityConf = activityRes.getConfiguration();
        Locale newLocale = new Locale(languageToLoad);
        activityConf.setLocale(newLocale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i("LocaleConfig", "Locale");
            Locale.setDefault(newLocale);
            context.getApplicationContext().createConfigurationContext(activityConf);
            context.getResources().updateConfiguration(activityConf, context.getResources().getDisplayMetrics());
        } else {
            activityRes.updateConfiguration(activityConf, null);
        }
    }

    /**
     * Returns the _data path for a content URI, or an empty string when the cursor has no rows.
     * loadInBackground runs the query on the calling thread, so this blocks like a direct query.
     * The cursor is used without a null check.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        String result = "";

        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            result = cursor.getString(column_index);
        }
        cursor.close();

        return result;
    }

    /**
     * Removes every substring matching the URL pattern with an http, https or ftp scheme and
     * returns the rest unchanged. Text around a match is kept as is, so spaces on both sides of a
     * removed URL remain next to each other. Words starting with # outside a URL are not touched.
     */
    public static String removeHashTagAndUrlFromString(String data) {

        String urlRegex = "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?";
        Pattern patt = Pattern.compile(urlRegex);
        Matcher matcher = patt.matcher(data);
        return matcher.replaceAll("");

    }

    /**
     * Adds a folder to the blocked-folder JSON list in preferences, shows a snackbar, then adds
     * every song under the folder to the blocked-song list. Entries are added without a duplicate
     * check, because getBlockedFolderList removes duplicates when reading. The stored preference
     * must not be null, because trim is called on it.
     */
    public static void addToBlockedFolderList(Context mContext, String folderName, String folderPath) {
        Gson gson = new Gson();
        String blockedFolderList = PreferencesUtility.getInstance(mContext).getBlockedFolderList();
        ArrayList<BlockListModel> blockListModels = new ArrayList<>();
        if (!blockedFolderList.trim().isEmpty()) {
            Type type = new TypeToken<ArrayList<BlockListModel>>() {
            }.getType();
            blockListModels = gson.fromJson(blockedFolderList, type);
        }

        BlockListModel blockListModel = new BlockListModel();
        blockListModel.setFolderName(folderName);
        blockListModel.setFolderPath(folderPath);
        blockListModels.add(blockListModel);

        PreferencesUtility.getInstance(mContext).setBlockedFolderList(gson.toJson(blockListModels));
        showSnackBarWithoutView(String.format("%s %s", folderName
                , mContext.getResources().getString(R.string.added_blocked_list)), mContext);
        addToBlockedSongsList(mContext, folderPath);
    }

    /**
     * Removes the first blocked-folder entry whose path equals the given one, saves the list,
     * shows a snackbar, then unblocks that folder's songs. A path match is enough, so two model
     * objects with the same path count as the same folder.
     */
    public static void removeFromBlockedList(Context mContext, BlockListModel blockListModel) {
        Gson gson = new Gson();
        String blockedFolderList = PreferencesUtility.getInstance(mContext).getBlockedFolderList();
        ArrayList<BlockListModel> blockListModels = new ArrayList<>();
        if (!blockedFolderList.trim().isEmpty()) {
            java.lang.reflect.Type type = new TypeToken<ArrayList<BlockListModel>>() {
            }.getType();
            blockListModels = gson.fromJson(blockedFolderList, type);
        }

        for (BlockListModel mBlockListModel : blockListModels) {
            if (mBlockListModel.getFolderPath().equals(blockListModel.getFolderPath())) {
                // The break right after remove is required, because continuing the for-each over a
                // list that was just changed would throw ConcurrentModificationException.
                blockListModels.remove(mBlockListModel);
                break;
            }
        }
        PreferencesUtility.getInstance(mContext).setBlockedFolderList(gson.toJson(blockListModels));
        showSnackBarWithoutView(mContext.getResources().getString(R.string.removed_blocked_list), mContext);
        removeFromBlockedSongList(mContext, blockListModel.getFolderPath());
    }

    /**
     * Returns the blocked folders without duplicates, leaving out folders that no longer exist,
     * sorted by name ignoring case. Duplicates are detected through BlockListModel equality in a
     * HashSet. Null or empty JSON gives an empty list.
     */
    public static ArrayList<BlockListModel> getBlockedFolderList(Context mContext) {
        java.lang.reflect.Type type = new TypeToken<ArrayList<BlockListModel>>() {
        }.getType();
        Gson gson = new Gson();
        String blockedFolderList = PreferencesUtility.getInstance(mContext).getBlockedFolderList();
        ArrayList<BlockListModel> blockListModels = gson.fromJson(blockedFolderList, type);
        if (blockListModels != null) {
            ArrayList<BlockListModel> folders =new ArrayList<>(blockListModels);

            //Removing all the duplicates using HashSet
            Set<BlockListModel> set = new HashSet<>(folders);

            Log.e("Common", "Employee List(Unique)");
            blockListModels.clear();
            for (BlockListModel folder : set) {
                if (new File(folder.getFolderPath()).exists()) {
                    blockListModels.add(folder);
                    Log.e("Common", "name === " + folder.getFolderName());
                }
            }

            // The HashSet has no order, so sorting by name gives a stable display order. Folder
            // names must not be null.
            Collections.sort(blockListModels, new Comparator<BlockListModel>() {
                @Override
                public int compare(BlockListModel ml1, BlockListModel ml2) {
                    String name1 = ml1.getFolderName();
                    String name2 = ml2.getFolderName();
                    return name1.compareToIgnoreCase(name2);
                }
            });

        }

        return blockListModels == null ? new ArrayList<BlockListModel>() : blockListModels;
    }

    /**
     * Scans the folder, subfolders included, and adds every song found to the blocked-song JSON
     * list, duplicates included. It then empties tbl_albums and tbl_artists and reloads the song,
     * album and artist fragments that exist.
     */
    public static void addToBlockedSongsList(Context mContext, String folderPath) {
        Gson gson = new Gson();
        String blockedSongList = PreferencesUtility.getInstance(mContext).getBlockedSongsList();
        Log.e(TAG, "blockedSongList ==== " + blockedSongList);
        ArrayList<AudioModel> songModelArrayList = new ArrayList<>();
        if (!blockedSongList.trim().isEmpty()) {
            Type type = new TypeToken<ArrayList<AudioModel>>() {
            }.getType();
            songModelArrayList = gson.fromJson(blockedSongList, type);
        }
        Log.e(TAG, "folderPath ==== " + folderPath);
        // The directory scan runs on the calling thread and can be slow for large folders.
        ArrayList<AudioModel> songsList = getSongsAllFromDirectory(mContext, new File(folderPath));
        songModelArrayList.addAll(songsList);
        Log.e(TAG, "blockedSongList ==== " + songModelArrayList.size());
        PreferencesUtility.getInstance(mContext).setBlockedSongList(gson.toJson(songModelArrayList));
        // Album and artist rows are removed so that the reloaded lists do not keep entries built
        // while these songs were still visible.
        new DataBaseHelpers(mContext).deleteTableData("tbl_albums");
        new DataBaseHelpers(mContext).deleteTableData("tbl_artists");

        if(FragSongsList.getInstance() != null){
            FragSongsList.getInstance().reloadSongList();
        }
        if (FragAlbumsList.getInstance() != null) {
            FragAlbumsList.getInstance().reloadAdapter();
        }
        if (FragArtistList.getInstance() != null) {
            FragArtistList.getInstance().reloadAdapter();
        }
    }

    /**
     * Unblocks the songs under a folder. For each song found on disk, the first blocked entry with
     * the same path, ignoring case, is removed. It then saves the list, empties tbl_albums and
     * tbl_artists, and reloads the song, album, artist and folder fragments that exist. Songs no
     * longer on disk are not matched and stay in the list.
     */
    public static void removeFromBlockedSongList(Context mContext, String folderPath) {
        Gson gson = new Gson();
        String blockedSongList = PreferencesUtility.getInstance(mContext).getBlockedSongsList();
        ArrayList<AudioModel> audioModels = getSongsAllFromDirectory(mContext, new File(folderPath));
        ArrayList<AudioModel> mAudioModelList = new ArrayList<>();
        if (!blockedSongList.trim().isEmpty()) {
            Type type = new TypeToken<ArrayList<AudioModel>>() {
            }.getType();
            mAudioModelList = gson.fromJson(blockedSongList, type);
        }
        for (int i = 0;i < audioModels.size(); i ++) {
            AudioModel audioModel = audioModels.get(i);
            for (AudioModel model : mAudioModelList) {
                if (audioModel.getPath().equalsIgnoreCase(model.getPath())) {
                    // Breaking right after remove keeps the for-each from going on over the
                    // changed list. It also means only one duplicate entry per song is removed.
                    mAudioModelList.remove(model);
                    break;
                }
            }
        }
        PreferencesUtility.getInstance(mContext).setBlockedSongList(gson.toJson(mAudioModelList));
        new DataBaseHelpers(mContext).deleteTableData("tbl_albums");
        new DataBaseHelpers(mContext).deleteTableData("tbl_artists");
        if(FragSongsList.getInstance() != null){
            FragSongsList.getInstance().reloadSongList();
        }
        if (FragAlbumsList.getInstance() != null) {
            FragAlbumsList.getInstance().reloadAdapter();
        }
        if (FragArtistList.getInstance() != null) {
            FragArtistList.getInstance().reloadAdapter();
        }
        if (FragFolderList.getInstance() != null) {
            FragFolderList.getInstance().reloadFolderTab();
        }
    }

    /**
     * Returns the blocked songs without duplicates, based on AudioModel equality. Songs whose
     * files are gone are dropped, and the rest are sorted by name ignoring case. Null or empty
     * JSON gives an empty list.
     */
    public static ArrayList<AudioModel> getBlockedSongList(Context mContext) {
        java.lang.reflect.Type type = new TypeToken<ArrayList<AudioModel>>() {
        }.getType();
        Gson gson = new Gson();
        String blockedSongList = PreferencesUtility.getInstance(mContext).getBlockedSongsList();
        ArrayList<AudioModel> audioModelArrayList = gson.fromJson(blockedSongList, type);
        if (audioModelArrayList != null) {
            ArrayList<AudioModel> songs =new ArrayList<>(audioModelArrayList);

            //Removing all the duplicates using HashSet
            Set<AudioModel> set = new HashSet<>(songs);

            Log.e("Common", "Employee List(Unique)");
            audioModelArrayList.clear();
            for (AudioModel song : set) {
                if (new File(song.getPath()).exists()) {
                    audioModelArrayList.add(song);
                    Log.e("Common", "name === " + song.getName());
                }
            }

            Collections.sort(audioModelArrayList, new Comparator<AudioModel>() {
                @Override
                public int compare(AudioModel ml1, AudioModel ml2) {
                    String name1 = ml1.getName();
                    String name2 = ml2.getName();
                    return name1.compareToIgnoreCase(name2);
                }
            });
        }

        return audioModelArrayList == null ? new ArrayList<AudioModel>() : audioModelArrayList;
    }

    /**
     * Collects AudioModels for every media file under the folder, searching subfolders
     * depth-first. Each file is looked up through SongDataLoader.getSongFromPath. Only models with
     * a non-null path are kept, and the loader must never return a null model. Results follow the
     * order FolderLoader returns.
     */
    public static ArrayList<AudioModel> getSongsAllFromDirectory(Context mContext, File folder) {
        ArrayList<AudioModel> audioList = new ArrayList<>();

        File[] files = FolderLoader.getMediaFiles(folder, true).toArray(new File[]{});
        Log.e(TAG, " ***getSongsAllFromDirectory*** ");
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are searched recursively and their songs are added before the
                // remaining files at this level.
                audioList.addAll(getSongsAllFromDirectory(mContext, file));
                continue;
            }
            Log.e("getSongsForFiles", "file --- " + file.getAbsolutePath());
            AudioModel audioModel = SongDataLoader.getSongFromPath(file.getAbsolutePath(), mContext);
            Log.e("getSongsForFiles", "audio model --- " + audioModel.getName());
            if (audioModel.getPath() != null) {
                audioList.add(audioModel);
                Log.e("getSongsForFiles", " name === " + audioModel.getName());
                Log.e("getSongsForFiles", " path === " + audioModel.getPath());
            }
        }

        return audioList;
    }

    /**
     * Removes blocked songs from the list in place, comparing paths without regard to case. For
     * each blocked entry, at most one matching item is removed. For example, list [A,A] with
     * blocked [A] leaves [A]. A null list is left alone.
     */
    public static void removeSongsIfBlackListed(Context mContext, ArrayList<AudioModel> audioModelArrayList) {
        if (audioModelArrayList != null) {
            ArrayList<AudioModel> blockedSongList = getBlockedSongList(mContext);
            if (blockedSongList != null && blockedSongList.size() > 0) {
                for (int i = 0;i < blockedSongList.size(); i ++) {
                    for (AudioModel audioModel : audioModelArrayList) {
                        if (audioModel.getPath().equalsIgnoreCase(blockedSongList.get(i).getPath())) {
                            // Breaking right after the removal prevents a
                            // ConcurrentModificationException from the for-each and moves on to
                            // the next blocked path.
                            audioModelArrayList.remove(audioModel);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole play queue with the given list, in order. The table is emptied first. The
     * per-item existence check then matters only for duplicate ids within the list: the earlier
     * row is deleted and the later occurrence is inserted.
     */
    public static void addAllSongToPlayQueue(Context context, ArrayList<AudioModel> audioModelArrayList) {

        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(context);
        dataBaseHelpers.deleteTableData("tbl_play_queue");

        for (AudioModel model:audioModelArrayList) {
            String field = "id";
            String value = String.valueOf(model.getId());
            String tblName = "tbl_play_queue";
            boolean isExist = dataBaseHelpers.checkRecordExists(tblName, field, value);
            if (isExist) {
                dataBaseHelpers.deleteRowFromTable(tblName, field, value);
            }

            ContentValues contentValues = new ContentValues();

            contentValues.put("id", model.getId());
            contentValues.put("path", model.getPath());
            contentValues.put("name", model.getName());
            contentValues.put("album", model.getAlbum());
            contentValues.put("album_id", model.getAlbumId());
            contentValues.put("album_art", model.getAlbumArt());
            contentValues.put("artist", model.getArtist());
            contentValues.put("artist_id", model.getArtistId());
            contentValues.put("duration", model.getDuration());
            contentValues.put("lyrics", model.getLyrics());

            dataBaseHelpers.insertDataToTable(contentValues, tblName);
            Log.e(TAG, "name === " + model.getName());
        }

    }

    /**
     * Appends one song to tbl_play_queue unless a row with the same id already exists, in which
     * case only a toast is shown. The ten columns match those written by addAllSongToPlayQueue.
     */
    public static void addSingleSongToPlayQueue(Context context, AudioModel model) {

        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(context);

        String field = "id";
        String value = String.valueOf(model.getId());
        String tblName = "tbl_play_queue";
        boolean isExist = dataBaseHelpers.checkRecordExists(tblName, field, value);
        if (isExist) {
            Toast.makeText(context, "Song already exists in play queue", Toast.LENGTH_SHORT).show();
        } else {
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", model.getId());
            contentValues.put("path", model.getPath());
            contentValues.put("name", model.getName());
            contentValues.put("album", model.getAlbum());
            contentValues.put("album_id", model.getAlbumId());
            contentValues.put("album_art", model.getAlbumArt());
            contentValues.put("artist", model.getArtist());
            contentValues.put("artist_id", model.getArtistId());
            contentValues.put("duration", model.getDuration());
            contentValues.put("lyrics", model.getLyrics());

            dataBaseHelpers.insertDataToTable(contentValues, tblName);
        }

    }

    /**
     * Replaces tbl_songs with the given list. Unlike the queue and favorites tables, no album_art
     * value is written.
     */
    public static void AddSong(Context mContext, ArrayList<AudioModel> audioModelArrayList) {
        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        dataBaseHelpers.deleteTableData("tbl_songs");

        for (AudioModel model:audioModelArrayList) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", model.getId());
            contentValues.put("path", model.getPath());
            contentValues.put("name", model.getName());
            contentValues.put("album", model.getAlbum());
            contentValues.put("album_id", model.getAlbumId());
            contentValues.put("artist", model.getArtist());
            contentValues.put("artist_id", model.getArtistId());
            contentValues.put("duration", model.getDuration());
            contentValues.put("lyrics", model.getLyrics());
            String tblName = "tbl_songs";
            dataBaseHelpers.insertDataToTable(contentValues, tblName);
            Log.e(TAG, "name === " + model.getName());
        }
    }

    /**
     * Replaces tbl_albums with the given albums. Single quotes are removed from the artist name
     * before it is stored, so "Rock 'n' Roll Band" becomes "Rock n Roll Band". getArtist must not
     * return null.
     */
    public static void AddAlbums(Context mContext, ArrayList<AlbumModel> albumModelArrayList) {
        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        dataBaseHelpers.deleteTableData("tbl_albums");

        for (AlbumModel model:albumModelArrayList) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", model.getId());
            contentValues.put("album", model.getAlbum());
            contentValues.put("artist", model.getArtist().replaceAll("'", ""));
            contentValues.put("album_art", model.getAlbumArt());
            contentValues.put("num_of_songs", model.getNumOfSongs());

            String tblName = "tbl_albums";
            dataBaseHelpers.insertDataToTable(contentValues, tblName);
        }
    }

    /**
     * Replaces tbl_artists with the given artists, storing the id, the name and the album and
     * track counts of each.
     */
    public static void AddArtists(Context mContext, ArrayList<ArtistModel> artistModelArrayList) {
        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        dataBaseHelpers.deleteTableData("tbl_artists");

        for (ArtistModel model:artistModelArrayList) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", model.getId());
            contentValues.put("artist", model.getArtist());
            contentValues.put("num_of_albums", model.getNumOfAlbums());
            contentValues.put("num_of_tracks", model.getNumOfTracks());

            String tblName = "tbl_artists";
            dataBaseHelpers.insertDataToTable(contentValues, tblName);
        }
    }
}
