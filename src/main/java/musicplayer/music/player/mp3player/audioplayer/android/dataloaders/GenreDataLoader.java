/*
 * Reads genre data from the MediaStore external volume and turns its rows into the app's model
 * objects. getAllGenres walks the cursor built by makeGenreCursor to list the genres. A genre id
 * is then passed to getGenreAlbums or getAllSongsOfGenre, or several ids to getAllSongsOfGenres.
 * Each of these queries the genre's member songs with the shared mediaProjection, and for every
 * song it runs a second query for that song's own genres, used only to build a log line. Song
 * lists are filtered through CommonUtils.removeSongsIfBlackListed, and album lists are collapsed
 * to one entry per album id.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.GenresModel;

public class GenreDataLoader {

    /**
     * Log tag used by makeGenreCursor and getAllGenres; the per-song logs use their own literal
     * tag instead.
     */
    private static  String TAG = "GenreDataLoader";

    /**
     * Columns read from each genre member row. The loaders look up every index by name with
     * getColumnIndexOrThrow, so dropping a column here makes those lookups throw
     * IllegalArgumentException.
     */
    private static String[] mediaProjection = new String[] {
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.DATA
    };

    /**
     * Columns for the per-song genre query; only NAME is read, and only for the log line.
     */
    private static String[] genresProjection = new String[] {
            MediaStore.Audio.Genres.NAME,
            MediaStore.Audio.Genres._ID
    };

    /**
     * @return Returns an Array list of the distinct albums of the songs of the passed genre.
     */
    public static ArrayList<AlbumModel> getGenreAlbums(Context context, long genresId) {

        AlbumModel album = null;
        // Members URI of one genre on the external volume; each row it returns is one song tagged
        // with that genre.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genresId);

        // No selection and no sort order are given, so rows come in the provider's order, and that
        // order decides which album object survives deduplication.
        Cursor songsCursor = context.getContentResolver().query(uri, mediaProjection, null,
                null,  null);

        // Column indexes are resolved once before the loop and reused for every row.
        final int songArtistIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
        final int songAlbumIndex =songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
        final int songAlbumIdIndex =songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
        final int songTitleIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        final int songIdIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        final int songDurationIndex =songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
        final int songDataIndex =songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

        ArrayList<AlbumModel> allAlbums = new ArrayList<>();
        // if there are any songs
        if(songsCursor.moveToFirst()){

            do {

                // songInfo is built only for the log line written at the end of each iteration.
                String songInfo = "Song " + songsCursor.getString(songTitleIndex) + " ";
                songInfo += "Duration " + songsCursor.getString(songDurationIndex) + " ";
                songInfo += "data " + songsCursor.getString(songDataIndex) + " ";
                songInfo += "from album " + songsCursor.getString(songAlbumIndex) + " ";
                songInfo += "from album id " + songsCursor.getString(songAlbumIdIndex) + " ";
                songInfo += "by " + songsCursor.getString(songArtistIndex) + ". ";

                // The song id is read as a string and parsed as an int, so an id outside int range
                // throws NumberFormatException here.
                Uri songGenresUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(songsCursor.getString(songIdIndex)));

                // One extra genre query is issued per member song; the cursor is closed at the end
                // of the same iteration.
                Cursor genreCursor = context.getContentResolver().query(songGenresUri, genresProjection, null, null, null);

                // the index of the genre name column
                int genreNameIndex = genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                String albumId = songsCursor.getString(songAlbumIdIndex);
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(albumId));

                album = new AlbumModel();

                album.setId(songsCursor.getString(songAlbumIdIndex));
                album.setAlbum(songsCursor.getString(songAlbumIndex));

                // The art field holds the DATA path that getRealPathFromURI finds for that art
                // URI, or its default when the query returns no row.
                album.setAlbumArt(getRealPathFromURI(albumArtUri, context));

                // An album is added once per song, so a genre with three songs from one album adds
                // three entries before deduplication.
                allAlbums.add(album);

                if (genreCursor.moveToFirst()) {
                    songInfo += "Genres: ";
                    do {
                        String genre_name = genreCursor.getString(genreNameIndex);
                        songInfo += genre_name + " ";
                    } while(genreCursor.moveToNext());
                }
                genreCursor.close();

                Log.e("Audio scanner", "Song info: " + songInfo);

            } while(songsCursor.moveToNext());

        }
        songsCursor.close();


        // Collapses the per-song album entries to one per album id.
        return clearListFromDuplicateFirstName(allAlbums);
    }

    /**
     * Keeps one AlbumModel per id, in order of each id's first appearance but holding the last
     * object put for it, because LinkedHashMap.put on an existing key replaces the value without
     * moving the key. For ids [5, 7, 5] the result has id 5 then id 7, and the id-5 entry is the
     * third input element. All null ids collapse into one entry.
     */
    private static ArrayList<AlbumModel> clearListFromDuplicateFirstName(ArrayList<AlbumModel> allAlbums) {

        Map<String, AlbumModel> map = new LinkedHashMap<>();

        for(int i=0;i<allAlbums.size();i++){
            map.put(allAlbums.get(i).getId(),allAlbums.get(i));
        }
        return new ArrayList<>(map.values());
    }

    /**
     * @return Returns an Array list of all the songs of the
     * passed genre.
     */
    public static ArrayList<AudioModel> getAllSongsOfGenre(Context context, long genresId) {

        AudioModel audio = null;
        // Same genre members URI as in getGenreAlbums.
        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genresId);

        // The stored sort order is passed unchanged as the query's ORDER BY, so it must be a valid
        // clause over these columns.
        String sortOrder = PreferencesUtility.getInstance(context).getGenreSongSortOrder();
        Cursor songsCursor = context.getContentResolver().query(uri, mediaProjection, null, null, sortOrder);

        final int songArtistIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
        final int songAlbumIndex =songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
        final int songAlbumIdIndex =songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
        final int songTitleIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        final int songIdIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        final int songDurationIndex =songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
        final int songDataIndex =songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

        ArrayList<AudioModel> allSongs = new ArrayList<>();
        // if there are any songs
        if(songsCursor.moveToFirst()){

            do {

                String songInfo = "Song " + songsCursor.getString(songTitleIndex) + " ";
                songInfo += "Duration" + songsCursor.getString(songDurationIndex) + " ";
                songInfo += "data " + songsCursor.getString(songDataIndex) + " ";
                songInfo += "from album " + songsCursor.getString(songAlbumIndex) + " ";
                songInfo += "from album id " + songsCursor.getString(songAlbumIdIndex) + " ";
                songInfo += "by " + songsCursor.getString(songArtistIndex) + ". ";

                Uri songGenresUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(songsCursor.getString(songIdIndex)));

                Cursor genreCursor = context.getContentResolver().query(songGenresUri, genresProjection, null, null, null);

                // the index of the genre name column
                int genreNameIndex = genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                String albumId = songsCursor.getString(songAlbumIdIndex);
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");

                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(albumId));

                audio = new AudioModel();

                audio.setPath(songsCursor.getString(songDataIndex));
                audio.setName(songsCursor.getString(songTitleIndex));
                audio.setAlbum(songsCursor.getString(songAlbumIndex));
                audio.setDuration(songsCursor.getString(songDurationIndex));
                // Here the id is read with getLong, while the genre lookup above parses the same
                // column as an int.
                audio.setId(songsCursor.getLong(songIdIndex));
                audio.setAlbumId(songsCursor.getLong(songAlbumIdIndex));

                // A new DataBaseHelpers is created for every song. The result is dereferenced
                // without a null check, and when its name is set the stored model replaces the
                // MediaStore-built one; a null name falls back to the MediaStore model.
                AudioModel localAudioModel = new DataBaseHelpers(context).getSongsById(String.valueOf(songsCursor.getLong(songIdIndex)));
                if(localAudioModel.getName()==null){
                    allSongs.add(audio);
                }else {
                    allSongs.add(localAudioModel);
                }

                if (genreCursor.moveToFirst()) {
                    songInfo += "Genres: ";
                    do {
                        String genre_name = genreCursor.getString(genreNameIndex);
                        songInfo += genre_name + " ";
                    } while(genreCursor.moveToNext());
                }
                genreCursor.close();

                Log.e("Audio scanner", "Song info: " + songInfo);

            } while(songsCursor.moveToNext());

        }
        // The songs cursor is closed before blacklist filtering, so the list is complete when
        // filtered.
        songsCursor.close();

        // Filtering runs once over the whole list, and allSongs is then returned as it stands.
        CommonUtils.removeSongsIfBlackListed(context, allSongs);

        return allSongs;
    }

    /**
     * @return Returns an Array list of all the songs of the
     * passed genres.
     */
    public static ArrayList<AudioModel> getAllSongsOfGenres(Context context, long[] genresId) {

        AudioModel audio = null;
        // One list collects the songs of every requested genre.
        ArrayList<AudioModel> allSongs = new ArrayList<>();

        // Songs are appended genre by genre in array order. A song in two requested genres appears
        // twice, because no deduplication is done. An empty array returns an empty list.
        for(long curGenresId : genresId) {

            Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", curGenresId);

            // The sort order is applied per query, so songs are ordered within each genre, not
            // across the combined list.
            String sortOrder = PreferencesUtility.getInstance(context).getGenreSongSortOrder();
            Cursor songsCursor = context.getContentResolver().query(uri, mediaProjection, null, null, sortOrder);

            final int songArtistIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            final int songAlbumIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            final int songAlbumIdIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            final int songTitleIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            final int songIdIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            final int songDurationIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            final int songDataIndex = songsCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            // if there are any songs
            if (songsCursor.moveToFirst()) {

                do {

                    String songInfo = "Song " + songsCursor.getString(songTitleIndex) + " ";
                    songInfo += "Duration" + songsCursor.getString(songDurationIndex) + " ";
                    songInfo += "data " + songsCursor.getString(songDataIndex) + " ";
                    songInfo += "from album " + songsCursor.getString(songAlbumIndex) + " ";
                    songInfo += "from album id " + songsCursor.getString(songAlbumIdIndex) + " ";
                    songInfo += "by " + songsCursor.getString(songArtistIndex) + ". ";

                    Uri songGenresUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(songsCursor.getString(songIdIndex)));

                    Cursor genreCursor = context.getContentResolver().query(songGenresUri, genresProjection, null, null, null);

                    // the index of the genre name column
                    int genreNameIndex = genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                    String albumId = songsCursor.getString(songAlbumIdIndex);
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");

                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(albumId));

                    audio = new AudioModel();

                    audio.setPath(songsCursor.getString(songDataIndex));
                    audio.setName(songsCursor.getString(songTitleIndex));
                    audio.setAlbum(songsCursor.getString(songAlbumIndex));
                    audio.setDuration(songsCursor.getString(songDurationIndex));
                    audio.setId(songsCursor.getLong(songIdIndex));
                    audio.setAlbumId(songsCursor.getLong(songAlbumIdIndex));

                    // Unlike getAllSongsOfGenre, no local database lookup is made here; the
                    // MediaStore-built model is always added.
                    allSongs.add(audio);

                    if (genreCursor.moveToFirst()) {
                        songInfo += "Genres: ";
                        do {
                            String genre_name = genreCursor.getString(genreNameIndex);
                            songInfo += genre_name + " ";
                        } while (genreCursor.moveToNext());
                    }
                    genreCursor.close();

                    Log.e("Audio scanner", "Song info: " + songInfo);

                } while (songsCursor.moveToNext());

            }
            songsCursor.close();

        }

        // Blacklist filtering runs once, after every genre has been read.
        CommonUtils.removeSongsIfBlackListed(context, allSongs);

        return allSongs;
    }

    /**
     * Queries the given content URI for its DATA column and returns the first row's value. If the
     * query returns null or no rows, the initial value of res is returned unchanged.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {

        String res = "";

        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri,
                proj, null, null,
                null);
        // The count check guarantees that moveToFirst lands on a row before getString is called.
        if (cursor != null && cursor.getCount() > 0) {

            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            res = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }


    /**
     * Queries every genre on the external volume with the columns _id then name, in that order,
     * which getAllGenres reads by position. Selection and args are passed through unchanged. Any
     * exception from the query is logged and turned into a null return, so callers must
     * null-check.
     */
    public static Cursor makeGenreCursor(Context context, String selection,
                                  String[] selectionArgs) {

        // Genres are listed alphabetically by name.
        final String sortOrder = "name ASC";

        Cursor cursor;

        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] {
                            "_id", "name"
                    }, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            Log.e(TAG, "Exception == " +e.getMessage());
            cursor = null;
        }

        return cursor;
    }

    public static ArrayList<GenresModel> getAllGenres(Context context,String selection,
                                                      String[] selectionArgs) {

        ArrayList<GenresModel> genresList = new ArrayList<>();
        GenresModel genres = null;

        Cursor cursor = makeGenreCursor(context, selection, selectionArgs);

        if(cursor != null) {
            // moveToNext from the initial before-first position visits every row, starting with
            // the first.
            while (cursor.moveToNext()) {
                {
                    genres = new GenresModel();

                    // Positions 0 and 1 match the _id and name projection in makeGenreCursor;
                    // reordering that projection swaps these values.
                    String id = cursor.getString((0));
                    String name = cursor.getString((1));

                    genres.setId(id);
                    genres.setGenre(name);

                    Log.e(TAG,"id :"+id+  " genres :"+name);

                    genresList.add(genres);
                }
            }
            cursor.close();
        }

        return genresList;
    }

}
