/*
 * Builds the list of recently added songs from MediaStore's external audio table.
 * getLastAddedSongs walks the cursor from makeLastAddedCursor, which is sorted by DATE_ADDED,
 * newest first. It turns each row that has a path into an AudioModel and prefers a named record
 * from DataBaseHelpers when one exists. Songs are added only while the list holds 50 or fewer
 * entries, and blacklisted songs are removed at the end.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class LastAddedLoader {
    /**
     * @param context The {@link Context}
     * @return The last added songs
     */
    public static ArrayList<AudioModel> getLastAddedSongs(final Context context) {

        ArrayList<AudioModel> lastAddedList = new ArrayList<>();

        final Cursor cursor = makeLastAddedCursor(context);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AudioModel audioModel = new AudioModel();
                // Positions follow the projection order in makeLastAddedCursor: DATA, TITLE,
                // ALBUM, ARTIST, DURATION, _ID.
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                String album = cursor.getString(2);
                String artist = cursor.getString(3);
                String duration = cursor.getString(4);
                long songId = cursor.getLong(5);

                audioModel.setName(name);
                audioModel.setAlbum(album);
                audioModel.setArtist(artist);
                audioModel.setPath(path);
                audioModel.setDuration(duration);
                audioModel.setId(songId);

                Log.e("Name :"+name," Album :"+album);
                Log.e("Path :"+path," Artist :"+artist);
                Log.e(" id :", String.valueOf(songId));

                // Rows without a file path are skipped entirely.
                if (path != null) {
                        // The size is checked before adding. With 50 entries already in the list
                        // one more is still added, so the list can hold 51; later rows are still
                        // read and logged, but dropped.
                        if (lastAddedList.size() <= 50) {
                            AudioModel localAudioModel = new DataBaseHelpers(context).getSongsById(String.valueOf(songId));
                            // A missing stored record, or one with a null name, falls back to the
                            // MediaStore-built model.
                            if(localAudioModel==null || localAudioModel.getName() == null){
                                lastAddedList.add(audioModel);
                                Log.e("Added new song","Name :"+name+" localAudioModel==null Album :"+album);
                            }else {
                                lastAddedList.add(localAudioModel);
                                Log.e("Already Added new song","Name :"+localAudioModel.getName());
                            }

                        }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Blacklist filtering runs after the cap, so the returned list can be shorter than the
        // cap.
        CommonUtils.removeSongsIfBlackListed(context, lastAddedList);
        return lastAddedList;
    }

    /**
     * @param context The {@link Context}
     * @return The {@link Cursor} used to run the query.
     */
    public static Cursor makeLastAddedCursor(final Context context) {
        // Milliseconds are divided down to whole seconds since the epoch.
        final long currentDate = System.currentTimeMillis() / 1000;
        // 3600 * 24 * 28 = 2,419,200 seconds, which fits easily in int arithmetic before widening.
        final long thresholdDate = currentDate - 3600 * 24 * 28; // 28 days before now, in seconds
        long userCutoffTime = PreferencesUtility.getInstance(context).getLastAddedCutoff();
        final int dateRestrict;
        // Classifies the user's cutoff against the 28-day threshold: -1 when earlier, 0 when
        // equal, 1 when later.
        if (userCutoffTime < thresholdDate) {
            dateRestrict = -1;
        } else if (userCutoffTime == thresholdDate) {
            dateRestrict = 0;
        } else {
            dateRestrict = 1;
        }

        final String selection = "";
        String[] projection = new String[] {
                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST
                , MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns._ID};
        // The query returns the whole external audio table sorted newest first; only the cap in
        // getLastAddedSongs limits how many songs are used.
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }
}
