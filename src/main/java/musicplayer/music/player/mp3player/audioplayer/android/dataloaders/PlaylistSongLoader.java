/*
 * Loads a MediaStore playlist's members as AudioModel objects. For each member it first asks
 * DataBaseHelpers for the stored record by audio id, and fills a record from the cursor only when
 * that record is empty. Blacklisted songs are dropped before the list is returned.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class PlaylistSongLoader {

    // The songs of a MediaStore playlist in play order, the tbl_songs copy preferred
    public static ArrayList<AudioModel> getSongsInPlaylist(Context context, long playlistId) {
        ArrayList<AudioModel> songs = new ArrayList<>();

        // Members are filtered by MUSIC_ONLY_SELECTION, and the members' default sort order keeps
        // the playlist's own play order.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), new String[]{
                        MediaStore.Audio.Playlists.Members.DATA,
                        MediaStore.Audio.Playlists.Members.TITLE,
                        MediaStore.Audio.Playlists.Members.ALBUM,
                        MediaStore.Audio.Playlists.Members.ARTIST,
                        MediaStore.Audio.Playlists.Members.DURATION,
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.ALBUM_ID,
                        MediaStore.Audio.Playlists.Members.ARTIST_ID
                }, CommonUtils.MUSIC_ONLY_SELECTION, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            DataBaseHelpers dataBaseHelpers = new DataBaseHelpers(context);
            while (cursor.moveToNext()) {
                // Index 5 is AUDIO_ID, the song's id in the audio table, which is used as the key
                // for the stored record.
                AudioModel audioModel = dataBaseHelpers.getSongsById(String.valueOf(cursor.getLong(5)));
                // A null name is taken to mean no stored record. The cursor values then fill the
                // model, with indices 0 to 7 in projection order; for example, index 4 is
                // DURATION, stored as a string.
                if (audioModel.getName() == null) {
                    audioModel.setPath(cursor.getString(0));
                    audioModel.setName(cursor.getString(1));
                    audioModel.setAlbum(cursor.getString(2));
                    audioModel.setArtist(cursor.getString(3));
                    audioModel.setDuration(cursor.getString(4));
                    audioModel.setId(cursor.getLong(5));
                    audioModel.setAlbumId(cursor.getLong(6));
                    audioModel.setArtistId(cursor.getLong(7));
                }
                songs.add(audioModel);
            }
            cursor.close();
        }

        //Remove blacklisted songs
        CommonUtils.removeSongsIfBlackListed(context, songs);
        return songs;
    }
}
