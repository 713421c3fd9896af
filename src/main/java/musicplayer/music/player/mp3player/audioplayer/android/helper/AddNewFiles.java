/*
 * Finds recently added device songs that the app's own song table does not yet describe, and
 * records them. getLastAddedSongs walks the last-added cursor and, for each such song, calls
 * getSongDetailById. That method queries MediaStore through makeSongCursor, reads the song's
 * lyrics from its file, inserts a row into tbl_songs, and reloads the song, album and artist list
 * fragments that currently exist. Blacklisted songs are removed from the returned list.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.AlbumDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.ArtistDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.LastAddedLoader;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumsList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragArtistList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.lyricshelper.LyricsExtractor;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

public class AddNewFiles {



    //Loading New Song from database;
    public static ArrayList<AudioModel> getLastAddedSongs(Context context) {
        ArrayList<AudioModel> audios = new ArrayList<>();
        //Retrieving new songs from database
        Cursor cursor = LastAddedLoader.makeLastAddedCursor(context);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AudioModel audioModel = new AudioModel();
                // Columns are read by index, so this order (path, title, album, artist, duration,
                // id) must match the projection of the last-added cursor.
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
                Log.e("Name :" + name, " Album :" + album);
                Log.e("Path :" + path, " Artist :" + artist);
                Log.e(" id :", String.valueOf(songId));
                // The check runs before each add and allows a size of 50 to pass, so at most 51
                // songs are collected.
                if (path != null && audios.size()<=50) {
                    AudioModel localAudioModel = new DataBaseHelpers(context).getSongsById(String.valueOf(songId));
                    // A song counts as new only when the helper returns a model whose name is
                    // null. A null model is skipped.
                    if(localAudioModel!=null && localAudioModel.getName()==null) {
                        audios.add(audioModel);
                        // Each new song gets its own query, insert and fragment reload inside this
                        // loop.
                        getSongDetailById(context, songId);
                        Log.e("Added new song", "Name :" + name + " localAudioModel==null Album :" + album);
                    }
                }
            } while (cursor.moveToNext());

        }
        if (cursor != null)
            cursor.close();
        // Blacklist filtering happens after the details were saved, so blacklisted songs are still
        // inserted into tbl_songs but are not returned.
        CommonUtils.removeSongsIfBlackListed(context, audios);
        return audios;
    }

    //Get details like album, artist, lyrics and save them to database
    public static void getSongDetailById(Context context,long id) {
        Cursor songCursor = makeSongCursor(context, MediaStore.Audio.Media._ID + "=?",
                new String[]{id + ""});
        if (songCursor != null) {
            // An empty result, for example when the id is no longer in MediaStore, inserts nothing
            // and only closes the cursor.
            if (songCursor.getCount() > 0) {
                songCursor.moveToPosition(0);
                AudioModel audioModel = new AudioModel();
                // Indexes 0 to 7 follow the projection order in makeSongCursor.
                String path = songCursor.getString(0);
                String name = songCursor.getString(1);
                String album = songCursor.getString(2);
                String artist = songCursor.getString(3);
                String duration = songCursor.getString(4);
                long songId = songCursor.getLong(5);
                long albumId = songCursor.getLong(6);
                long artistId = songCursor.getLong(7);
                // The content URI is the external audio URI plus the song id. It is turned into a
                // file path so the lyrics can be read from the file itself.
                Uri songUri = Uri
                        .parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + songId);
                String songUriPath = CommonUtils.getRealPathFromURI(context, songUri);
                File songFile = new File(songUriPath);
                String lyrics = LyricsExtractor.getLyrics(songFile);
                audioModel.setName(name);
                audioModel.setAlbum(album);
                audioModel.setArtist(artist);
                audioModel.setPath(path);
                audioModel.setDuration(duration);
                audioModel.setId(songId);
                audioModel.setAlbumId(albumId);
                audioModel.setArtistId(artistId);
                // Insert data to song table
                ContentValues cv = new ContentValues();
                // The keys are the column names of tbl_songs.
                cv.put("id", songId);
                cv.put("path", path);
                cv.put("name", name);
                cv.put("album", album);
                cv.put("artist", artist);
                cv.put("duration", duration);
                cv.put("album_id", albumId);
                cv.put("artist_id", artistId);
                cv.put("lyrics", lyrics);
                new DataBaseHelpers(context).insertDataToTable(cv, "tbl_songs");
                //Update Data to fragments
                AlbumDataLoader.getAllAlbums(context,
                        null,
                        null);
                ArtistDataLoader.getSongsForArtist(context,
                        null,
                        null);
                // Each list fragment is reloaded only if its static instance exists, so closed
                // screens are skipped.
                if (FragSongsList.getInstance() != null) {
                    FragSongsList.getInstance().reloadSongList();
                }
                if (FragAlbumsList.getInstance() != null) {
                    FragAlbumsList.getInstance().reloadAdapter();
                }
                if (FragArtistList.getInstance() != null) {
                    FragArtistList.getInstance().reloadAdapter();
                }
            }
            songCursor.close();
        }
    }

    /**
     * @param context The {@link Context} to use
     * @return The {@link Cursor} used to run the song query.
     */
    public static Cursor makeSongCursor(final Context context, final String selection,
                                        final String[] selectionArgs) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The column order here sets the indexes that getSongDetailById reads.
        String[] projection = {"_data", "title", "album", "artist", "duration", "_id", "album_id", "artist_id"};
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        } catch (Exception e) {
            Log.e("Splash", "Exception == " + e.getMessage());
            cursor = null;
        }
        return cursor;
    }


}
