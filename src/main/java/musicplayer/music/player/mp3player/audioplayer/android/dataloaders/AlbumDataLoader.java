/*
 * Reads the device's album list from MediaStore into AlbumModel objects and drops albums that
 * match blocked songs. makeAlbumCursor runs the query, and both list builders read its cursor by
 * column index. getAllAlbums also clears and refills the TABLE_ALBUMS table through
 * DataBaseHelpers, so calling it replaces whatever album rows were stored before. getAllAlbumsMain
 * builds the same list without writing to the table.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableConstant.TABLE_ALBUMS;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.ALBUM;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.ALBUM_ART;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.ARTIST;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.ID;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.NUM_OF_SONGS;

public class AlbumDataLoader {

    /**
     * Log tag shared by every log call in this class.
     */
    private static String TAG = AlbumDataLoader.class.getSimpleName();

    /**
     * Queries albums on external storage with the caller's selection and arguments, sorted by the
     * order saved in PreferencesUtility. Returns null if the query throws or the provider gives no
     * cursor, and the caller must close any cursor it gets back.
     */
    public static Cursor makeAlbumCursor(final Context context, String selection, final String[] selectionArgs) {
        String sortOrder = PreferencesUtility.getInstance(context).getAlbumSortOrder();
        Uri EXTERNAL_URI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

        // Callers read these columns by position (0 id, 1 album, 2 artist, 3 art, 4 song count),
        // so changing this order changes what every reader gets.
        String[] projection = new String[]{MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};

        Cursor mCursor = null;
        // A failed query is only logged, so callers see it as a null cursor rather than an
        // exception.
        try {
            mCursor = context.getContentResolver().query(EXTERNAL_URI, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e(TAG, "Exception == " + e.getMessage());
        }
        return mCursor;
    }

    /**
     * Rebuilds the stored album table from MediaStore and returns the albums, minus those matching
     * a blocked song.
     */
    public static ArrayList<AlbumModel> getAllAlbums(Context mContext, String selection, String[] selectionArgs) {
        ArrayList<AudioModel> musicList = CommonUtils.getBlockedSongList(mContext);
        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        // The table is cleared before the loop so only rows from this query remain; if the cursor
        // is null the table stays empty and the returned list may be empty too.
        dataBaseHelpers.deleteTableData(TABLE_ALBUMS);
        ArrayList<AlbumModel> albumList = new ArrayList<>();
        Cursor cursor = makeAlbumCursor(mContext, selection, selectionArgs);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                AlbumModel objAlbum = new AlbumModel();
                // Indexes follow the projection order in makeAlbumCursor.
                String albumId = cursor.getString(0);
                String album = cursor.getString(1);
                String artist = cursor.getString(2);
                String albumArt = cursor.getString(3);
                String numOfSongs = cursor.getString(4);
                objAlbum.setId(albumId);
                objAlbum.setAlbum(album);
                objAlbum.setArtist(artist);
                objAlbum.setAlbumArt(albumArt);
                objAlbum.setNumOfSongs(numOfSongs);
                ContentValues values = new ContentValues();
                values.put(ID, albumId);
                values.put(ALBUM, album);
                // Only the stored row loses apostrophes; the model keeps the artist as read. For
                // example, "Guns N' Roses" is stored as "Guns N Roses".
                values.put(ARTIST, artist.replaceAll("'", ""));
                values.put(ALBUM_ART, albumArt);
                values.put(NUM_OF_SONGS, numOfSongs);
                // One insert per cursor row, so the table holds every album MediaStore returned,
                // including ones the blocked-song filter removes below.
                dataBaseHelpers.insertDataToTable(values, TABLE_ALBUMS);
                Log.e(TAG, "id :" + albumId + " Album :" + album);
                Log.e(TAG, "albumArt :" + albumArt + " Artist :" + artist);
                Log.e(TAG, " numOfSongs :" + numOfSongs);
                albumList.add(objAlbum);
            }
            cursor.close();
        }
        // Each blocked song removes at most one album, the first whose title equals the song's
        // album ignoring case. The break stops the for-each right after the removal, so the loop
        // never advances over the changed list. Two blocked songs from one album remove it once,
        // but two albums sharing a title need two blocked songs to remove both.
        if (musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                for (AlbumModel model : albumList) {
                    if (model.getAlbum().equalsIgnoreCase(musicList.get(i).getAlbum())) {
                        albumList.remove(model);
                        break;
                    }
                }
            }
        }

        return albumList;
    }

    /**
     * Same query, model mapping and blocked-song filter as getAllAlbums, but it leaves
     * TABLE_ALBUMS untouched.
     */
    public static ArrayList<AlbumModel> getAllAlbumsMain(Context mContext, String whereClause, String[] selectionArgs) {
        ArrayList<AudioModel> musicList = CommonUtils.getBlockedSongList(mContext);
        ArrayList<AlbumModel> albumList = new ArrayList<>();
        Cursor cursor = makeAlbumCursor(mContext, whereClause, selectionArgs);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                AlbumModel objAlbum = new AlbumModel();
                String albumId = cursor.getString(0);
                String album = cursor.getString(1);
                String artist = cursor.getString(2);
                String albumArt = cursor.getString(3);
                String numOfSongs = cursor.getString(4);
                objAlbum.setId(albumId);
                objAlbum.setAlbum(album);
                objAlbum.setArtist(artist);
                objAlbum.setAlbumArt(albumArt);
                objAlbum.setNumOfSongs(numOfSongs);
                ContentValues values = new ContentValues();
                values.put(ID, albumId);
                values.put(ALBUM, album);
                values.put(ARTIST, artist.replaceAll("'", ""));
                values.put(ALBUM_ART, albumArt);
                values.put(NUM_OF_SONGS, numOfSongs);
                Log.e(TAG, "id :" + albumId + " Album :" + album);
                Log.e(TAG, "albumArt :" + albumArt + " Artist :" + artist);
                Log.e(TAG, " numOfSongs :" + numOfSongs);
                albumList.add(objAlbum);
            }
            cursor.close();
        }
        // Same one-removal-per-blocked-song filter as in getAllAlbums.
        if (musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                for (AlbumModel model : albumList) {
                    if (model.getAlbum().equalsIgnoreCase(musicList.get(i).getAlbum())) {
                        albumList.remove(model);
                        break;
                    }
                }
            }
        }
        return albumList;
    }
}
