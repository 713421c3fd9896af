/*
 * Lists the albums of one artist from MediaStore's per-artist album view as AlbumModel objects.
 * getAlbumsForArtist reads the cursor from makeAlbumForArtistCursor by column index, using the
 * same column order as AlbumDataLoader. Unlike that class, it applies no blocked-song filter and
 * writes nothing to the database.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class ArtistAlbumDataLoader {

    private static String TAG = ArtistAlbumDataLoader.class.getSimpleName();

    /**
     * Uses moveToFirst with do-while, so a null or empty cursor gives an empty list. The cursor is
     * closed before returning.
     */
    public static ArrayList<AlbumModel> getAlbumsForArtist(Context mContext, long artistId) {
        ArrayList<AlbumModel> albumList = new ArrayList<>();
        Cursor cursor = makeAlbumForArtistCursor(mContext, artistId);
        if (cursor != null && cursor.moveToFirst()) {
            do {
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
                Log.e(TAG, "id :" + albumId + " Album :" + album);
                Log.e(TAG, "albumArt :" + albumArt + " Artist :" + artist);
                Log.e(TAG, " numOfSongs :" + numOfSongs);
                albumList.add(objAlbum);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return albumList;
    }

    /**
     * An artistId of -1 returns null without a query. Results are always sorted by album title
     * rather than by a saved preference, and query exceptions are not caught here.
     */
    @SuppressWarnings("deprecation")
    public static Cursor makeAlbumForArtistCursor(Context context, long artistId) {
        if (artistId == -1L)
            return null;
        return context.getContentResolver().query(MediaStore.Audio.Artists.Albums.getContentUri("external", artistId), new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ALBUM_ART,
                MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS
        }, null, null, MediaStore.Audio.AlbumColumns.ALBUM);
    }

    /**
     * Fetches songs with a non-empty title in one album, sorted by the album-song order from
     * preferences. The id is joined straight into the selection, so for id "42" the selection is
     * "title!='' AND album_id=42" with no selection arguments.
     */
    private static ArrayList<AudioModel> getSongsByAlbumId(Context mContext, String id) {
        PreferencesUtility pref = PreferencesUtility.getInstance(mContext);
        String sortOrder = pref.getAlbumSongSortOrder();
        return SongDataLoader.getAllAudioFromDevice(mContext, "title!='' AND album_id" + "=" + id, null, sortOrder);
    }
}
