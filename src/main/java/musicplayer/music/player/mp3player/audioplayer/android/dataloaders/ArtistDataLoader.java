/*
 * Reads artists from MediaStore into ArtistModel objects, keeping only artists for whom
 * DataBaseHelpers.getSongsListByArtistId returns at least one song, then drops artists that match
 * blocked songs. makeArtistCursor runs the query and both list builders read it by column index.
 * getSongsForArtist also clears and refills TABLE_ARTISTS, while getSongsForArtistMain only builds
 * the list. Each artist row costs one extra song lookup through a new DataBaseHelpers instance.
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
import musicplayer.music.player.mp3player.audioplayer.android.model.ArtistModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableConstant.TABLE_ARTISTS;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.ARTIST;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.ID;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.NUM_OF_ALBUMS;
import static musicplayer.music.player.mp3player.audioplayer.android.constant.TableFields.NUM_OF_TRACKS;

public class ArtistDataLoader {

    private static String TAG = ArtistDataLoader.class.getSimpleName();

    /**
     * Queries artists on external storage with the caller's selection, sorted by the artist order
     * saved in PreferencesUtility. Returns null when the query throws or gives no cursor; the
     * caller closes the result.
     */
    public static Cursor makeArtistCursor(final Context context, String selection, final String[] selectionArgs) {
        String sortOrder = PreferencesUtility.getInstance(context).getArtistSortOrder();
        Log.e(TAG, "artistSortOrder === " + sortOrder);
        Uri EXTERNAL_URI = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

        // Column order matters: callers read 0 id, 1 artist, 2 album count, 3 track count.
        String[] projection = new String[]{MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };

        Cursor mCursor = null;
        try {
            mCursor = context.getContentResolver().query(EXTERNAL_URI, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e(TAG, "Exception == " + e.getMessage());
        }
        return mCursor;
    }

    /**
     * Clears TABLE_ARTISTS, stores one row per MediaStore artist with a recounted track total, and
     * returns only artists with songs that are not blocked.
     */
    public static ArrayList<ArtistModel> getSongsForArtist(Context mContext, String selection, final String[] selectionArgs) {

        ArrayList<AudioModel> musicList = CommonUtils.getBlockedSongList(mContext);

        ArrayList<ArtistModel> artistList = new ArrayList<>();
        DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(mContext);
        dataBaseHelpers.deleteTableData(TABLE_ARTISTS);
        Cursor cursor = makeArtistCursor(mContext, selection, selectionArgs);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                ArtistModel artistModel = new ArtistModel();
                String id = cursor.getString(0);
                String artist = cursor.getString(1);
                String numOfAlbum = cursor.getString(2);
                // MediaStore's track count is only logged; the track count set on the model and
                // stored in the table comes from the song lookup below.
                String numOfTracks = cursor.getString(3);
                artistModel.setId(id);
                artistModel.setArtist(artist);
                artistModel.setNumOfAlbums(numOfAlbum);
                Log.e(TAG, "id :" + id + " artist :" + artist);
                Log.e(TAG, " numOfAlbum :" + numOfAlbum);
                Log.e(TAG, " numOfTracks :" + numOfTracks);
                // The count is the size of the song list DataBaseHelpers returns for this artist
                // id. If MediaStore reports 12 tracks but the lookup returns 9, the model shows
                // "9". If it returns 0, the artist is left out of the list.
                int numOfSong = new DataBaseHelpers(mContext).getSongsListByArtistId(mContext, id).size();
                if (numOfSong > 0) {
                    artistList.add(artistModel);
                    artistModel.setNumOfTracks(String.valueOf(numOfSong));
                }
                Log.e(TAG, "numOfSong == " + numOfSong);
                ContentValues values = new ContentValues();
                values.put(ID, id);
                values.put(ARTIST, artist);
                values.put(NUM_OF_ALBUMS, numOfAlbum);
                values.put(NUM_OF_TRACKS, numOfSong);
                // The insert runs for every cursor row, so artists with zero songs are still
                // stored, with a track count of 0.
                dataBaseHelpers.insertDataToTable(values, TABLE_ARTISTS);

            }
            cursor.close();
        }

        // Each blocked song removes at most one artist, the first whose name equals the song's
        // artist ignoring case. The break ends the for-each right after the removal, before it can
        // step over the changed list.
        if (musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                for (ArtistModel model : artistList) {
                    if (model.getArtist().equalsIgnoreCase(musicList.get(i).getArtist())) {
                        artistList.remove(model);
                        break;
                    }
                }
            }
        }
        return artistList;
    }

    /**
     * Builds the same filtered artist list as getSongsForArtist, with the same per-artist song
     * count, but writes nothing to TABLE_ARTISTS.
     */
    public static ArrayList<ArtistModel> getSongsForArtistMain(Context mContext, String selection, final String[] selectionArgs) {

        ArrayList<AudioModel> musicList = CommonUtils.getBlockedSongList(mContext);
        ArrayList<ArtistModel> artistList = new ArrayList<>();
        Cursor cursor = makeArtistCursor(mContext, selection, selectionArgs);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                ArtistModel artistModel = new ArtistModel();
                String id = cursor.getString(0);
                String artist = cursor.getString(1);
                String numOfAlbum = cursor.getString(2);
                String numOfTracks = cursor.getString(3);
                artistModel.setId(id);
                artistModel.setArtist(artist);
                artistModel.setNumOfAlbums(numOfAlbum);
                Log.e(TAG, "id :" + id + " artist :" + artist);
                Log.e(TAG, " numOfAlbum :" + numOfAlbum);
                Log.e(TAG, " numOfTracks :" + numOfTracks);
                int numOfSong = new DataBaseHelpers(mContext).getSongsListByArtistId(mContext, id).size();
                if (numOfSong > 0) {
                    artistList.add(artistModel);
                    artistModel.setNumOfTracks(String.valueOf(numOfSong));
                }
                Log.e(TAG, "numOfSong == " + numOfSong);
                ContentValues values = new ContentValues();
                values.put(ID, id);
                values.put(ARTIST, artist);
                values.put(NUM_OF_ALBUMS, numOfAlbum);
                values.put(NUM_OF_TRACKS, numOfSong);

            }
            cursor.close();
        }

        // Same one-removal-per-blocked-song filter as in getSongsForArtist.
        if (musicList.size() > 0) {
            for (int i = 0; i < musicList.size(); i++) {
                for (ArtistModel model : artistList) {
                    if (model.getArtist().equalsIgnoreCase(musicList.get(i).getArtist())) {
                        artistList.remove(model);
                        break;
                    }
                }
            }
        }
        return artistList;
    }

    /**
     * Fetches songs with a non-empty title for one artist id, sorted by the artist-song order from
     * preferences. The id is joined into the selection, so for id "7" the selection is "title!=''
     * AND artist_id=7".
     */
    private static ArrayList<AudioModel> getArtistSongsById(Context mContext, String id) {

        PreferencesUtility pref = PreferencesUtility.getInstance(mContext);
        String sortOrder = pref.getArtistSongSortOrder();
        return SongDataLoader.getAllAudioFromDevice(mContext, "title!='' AND artist_id" + "=" + id, null, sortOrder);
    }
}
