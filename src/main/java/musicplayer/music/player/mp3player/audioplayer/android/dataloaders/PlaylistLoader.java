/*
 * Builds the playlist list, optionally starting with four built-in entries, followed by every
 * MediaStore playlist in its default sort order, each with a song count from CommonUtils.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.model.Playlist;

public class PlaylistLoader {

    public static ArrayList<Playlist> getPlaylists(Context context, boolean withDefaults) {
        ArrayList<Playlist> playlists = new ArrayList<>();

        // Built-in lists, in the positions FragPlaylistDetail reads them (0..3)
        if (withDefaults) {
            CommonUtils.PlaylistType[] types = {CommonUtils.PlaylistType.LastAdded, CommonUtils.PlaylistType.RecentlyPlayed,
                    CommonUtils.PlaylistType.LastPlayed, CommonUtils.PlaylistType.Favorite};
            for (CommonUtils.PlaylistType type : types) {
                // Built-in entries get -1 in the slot where MediaStore playlists get their song
                // count.
                playlists.add(new Playlist(type.mId, context.getResources().getString(type.mTitleId), -1));
            }
        }

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        // With a null cursor, only the built-in entries (if requested) are returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns follow the projection: 0 is _ID and 1 is NAME.
                long id = cursor.getLong(0);
                playlists.add(new Playlist(id, cursor.getString(1), CommonUtils.getSongCountForPlaylist(context, id)));
            }
            cursor.close();
        }
        return playlists;
    }
}
