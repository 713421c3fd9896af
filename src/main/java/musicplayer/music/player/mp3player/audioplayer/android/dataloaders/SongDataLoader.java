/*
 * Reads audio entries from the Android MediaStore external audio table into AudioModel objects.
 * makeSongCursor builds the shared query, whose eight columns (path, title, album, artist,
 * duration, id, album id, artist id) are read by position. getSongFromPath repeats that same
 * column order in its own query, so the projections and the getString/getLong indices must change
 * together. getAllAudioFromDevice prefers a database copy of each song and then applies the
 * blacklist. fetchAllSongsFromDevice instead attaches lyrics read from each song's file.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.lyricshelper.LyricsExtractor;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class SongDataLoader {

    /**
     * Log tag used by most calls here; the row loops log with ad hoc tags built from the values
     * instead.
     */
    private static String TAG = "SongDataLoader";

    /**
     * Queries the external audio table with the given selection and sort order and returns a
     * cursor over eight columns in a fixed order. selectionArgs is not forwarded to the query, so
     * the selection must carry its own values rather than ? placeholders. Any exception from the
     * resolver is logged and turned into a null return, so callers must null-check, and the caller
     * owns the cursor and must close it.
     */
    private static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs,
                                         String sortOrer) {

        String selectionStatement = selection;

        Uri copyPathUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // This order defines indices 0 to 7 read in getAllAudioFromDevice and
        // fetchAllSongsFromDevice; reordering it means updating every positional read.
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
        };
        final ContentResolver resolver = context.getContentResolver();
        Cursor returnCursor;

        try {
            returnCursor = resolver.query(copyPathUri, projection,
                    selectionStatement, null, sortOrer);
        } catch (Exception e) {
            returnCursor = null;
            Log.e(TAG, "Exception == " + e.getMessage());
        }
        return returnCursor;
    }

    /**
     * Builds an AudioModel from the first row only and closes the cursor whether or not a row was
     * read, so the cursor cannot be reused afterwards. A null or empty cursor yields an AudioModel
     * with nothing set. It expects the column order used by makeSongCursor.
     */
    public static AudioModel getSongForCursor(Cursor audioCursor) {
        AudioModel audioModel = new AudioModel();
        // Only the first row is read
        if ((audioCursor != null) && (audioCursor.moveToFirst())) {
            String path = audioCursor.getString(0);
            String name = audioCursor.getString(1);
            String album = audioCursor.getString(2);
            String artist = audioCursor.getString(3);
            // Duration is kept as text; the fragment later runs Long.parseLong on it, so it must
            // hold numeric text.
            String songDuration = audioCursor.getString(4);
            long id = audioCursor.getLong(5);
            long albumId = audioCursor.getLong(6);
            long artistId = audioCursor.getLong(7);

            audioModel.setName(name);
            audioModel.setAlbum(album);
            audioModel.setArtist(artist);
            audioModel.setPath(path);
            audioModel.setDuration(songDuration);
            audioModel.setId(id);
            audioModel.setAlbumId(albumId);
            audioModel.setArtistId(artistId);
            Log.e(TAG, "name === " + name);
            Log.e(TAG, "path === " + path);
            Log.e(TAG, "id === " + id);
            Log.e(TAG, "albumId === " + albumId);
            Log.e(TAG, "artistId === " + artistId);
        }
        if (audioCursor != null) {
            audioCursor.close();
        }
        return audioModel;
    }

    /**
     * Finds a song whose stored path contains songPath anywhere, using LIKE with % on both sides.
     * If several rows match, they are sorted by title and the first wins. For example, for
     * "song.mp3", both "/a/song.mp3" titled "Beta" and "/b/mysong.mp3" titled "Alpha" match, and
     * "Alpha" is returned. Any % or _ inside songPath also acts as a wildcard. With no match, an
     * empty AudioModel comes back.
     */
    public static AudioModel getSongFromPath(String songPath, Context context) {

        ContentResolver cr = context.getContentResolver();

        String selection = MediaStore.Audio.Media.DATA;

        Log.e(TAG, "songPath === " + songPath);

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        Log.e(TAG, "uri === " + uri.getPath());

        String[] selectionarg = {"%" + songPath + "%"};

        Cursor cur = cr.query(uri, new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID
                }, selection + " like ? ", selectionarg,
                MediaStore.Audio.Media.TITLE + " ASC");


        // A match is handed to getSongForCursor, which reads only the first row of the
        // title-sorted result.
        if (cur != null && cur.getCount() > 0) {
            Log.e(TAG, "count === " + cur.getCount());
            AudioModel model = getSongForCursor(cur);
            cur.close();
            return model;
        } else {
            if (cur != null) {
                cur.close();
            }
            return new AudioModel();
        }

    }

    //get all audio list from device
    public static ArrayList<AudioModel> getAllAudioFromDevice(final Context context, String selection, String[] selectionArgs,
                                                              String sortOrer) {

        // Stays empty when the query failed and returned null, but still goes through the
        // blacklist step below.
        ArrayList<AudioModel> audioModelArrayList = new ArrayList<>();

        Cursor mCursor = makeSongCursor(context, selection, selectionArgs, sortOrer);
        if (mCursor != null) {

            while (mCursor.moveToNext()) {

                AudioModel audioModel = new AudioModel();

                String path = mCursor.getString(0);
                String name = mCursor.getString(1);
                String album = mCursor.getString(2);
                String artist = mCursor.getString(3);
                String songDuration = mCursor.getString(4);
                long id = mCursor.getLong(5);
                long albumId = mCursor.getLong(6);
                long artistId = mCursor.getLong(7);

                audioModel.setName(name);
                audioModel.setAlbum(album);
                audioModel.setArtist(artist);
                audioModel.setPath(path);
                audioModel.setDuration(songDuration);
                audioModel.setId(id);
                audioModel.setAlbumId(albumId);
                audioModel.setArtistId(artistId);
                Log.e("Name :" + name, " Album :" + album);
                Log.e("Path :" + path, " Artist :" + artist);
                Log.e(" id :", String.valueOf(id));
                Log.e(" albumId :", String.valueOf(albumId));
                Log.e(" artistId :", String.valueOf(artistId));

                // Rows without a file path are dropped. For the rest, the app database is checked
                // by MediaStore id. If it has no name for that id, the MediaStore model is used;
                // otherwise the database copy is added instead, so its values win. A new
                // DataBaseHelpers is created for each row.
                if (path != null) {

                    DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(context);
                    AudioModel model = dataBaseHelpers.getSongsById(String.valueOf(id));
                    if (model.getName() == null) {
                        audioModelArrayList.add(audioModel);
                    } else {
                        audioModelArrayList.add(model);
                    }
                }
            }
            mCursor.close();

        }

        //Remove blacklisted songs
        CommonUtils.removeSongsIfBlackListed(context, audioModelArrayList);

        // Any return value of the blacklist call is discarded, so its effect can only come through
        // changes to this list itself.
        return audioModelArrayList;
    }

    /**
     * Walks every row like getAllAudioFromDevice, but skips the database lookup and the blacklist
     * step and adds lyrics to each model. Resolving a path and reading lyrics happens for every
     * row, including rows later dropped for a null path, so this is the costly part of a full
     * scan.
     */
    public static ArrayList<AudioModel> fetchAllSongsFromDevice(final Context context, String selection, String[] selectionArgs,
                                                                String sortOrer) {

        ArrayList<AudioModel> audioModelArrayList = new ArrayList<>();
        Log.e(TAG, "======== I am calling ============");
        Cursor mCursor = makeSongCursor(context, selection, selectionArgs, sortOrer);

        if (mCursor != null) {

            while (mCursor.moveToNext()) {


                String path = mCursor.getString(0);
                String name = mCursor.getString(1);
                String album = mCursor.getString(2);
                String artist = mCursor.getString(3);
                String songDuration = mCursor.getString(4);
                long id = mCursor.getLong(5);
                long albumId = mCursor.getLong(6);
                long artistId = mCursor.getLong(7);
                // Content URI for this row: for id 42, the external audio URI with "/42" appended.
                // It is resolved to a filesystem path so the file itself can be opened for lyrics.
                Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id);

                String absolutePath = CommonUtils.getRealPathFromURI(context, uri);

                File file = new File(absolutePath);
                String lyrics = LyricsExtractor.getLyrics(file);

                // Only rows with a MediaStore path are added; each added model carries the lyrics
                // read above.
                if (path != null) {

                    ContentValues values = new ContentValues();
                    values.put("id", id);
                    values.put("path", path);
                    values.put("name", name);
                    values.put("album", album);
                    values.put("artist", artist);
                    values.put("duration", songDuration);
                    values.put("album_id", albumId);
                    values.put("artist_id", artistId);
                    values.put("lyrics", lyrics);

                    AudioModel audioModel = new AudioModel();
                    audioModel.setId(id);
                    audioModel.setPath(path);
                    audioModel.setName(name);
                    audioModel.setAlbum(album);
                    audioModel.setArtist(artist);
                    audioModel.setDuration(songDuration);
                    audioModel.setAlbumId(albumId);
                    audioModel.setArtistId(artistId);
                    audioModel.setLyrics(lyrics);

                    audioModelArrayList.add(audioModel);


                }

                Log.e("Name :" + name, " Album :" + album);
                Log.e("Path :" + path, " Artist :" + artist);
                Log.e(" id :", String.valueOf(id));
                Log.e(" albumId :", String.valueOf(albumId));
                Log.e(" artistId :", String.valueOf(artistId));
            }
            mCursor.close();

        }

        // The list keeps the cursor's order, so sortOrer alone decides the order callers see.
        return audioModelArrayList;
    }


}
