// Stands in for the phone's media provider (authority "media", android.provider.MediaStore), which
// Robolectric lacks: audio media, albums, artists, artist albums, genres and members, playlists and
// members, album art and images, and the media scanner's scan_file call, answered from an in-memory
// SQLite database. Its rows come from the files under external storage, re-read on each call (tags
// through mp3agic, length through jaudiotagger); what the app inserts, updates, moves or deletes stays.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.jaudiotagger.audio.mp3.MP3AudioHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "wav", "ogg", "flac", "aac", "amr", "midi", "aiff");
    static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private static final String AUDIO_COLUMNS = "_data TEXT UNIQUE, _display_name TEXT, _size INTEGER, mime_type TEXT,"
            + " title TEXT, title_key TEXT, album TEXT, album_id INTEGER, album_key TEXT,"
            + " artist TEXT, artist_id INTEGER, artist_key TEXT, genre TEXT, genre_id INTEGER,"
            + " duration INTEGER, year INTEGER, track INTEGER, composer TEXT, date_added INTEGER, date_modified INTEGER,"
            + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
            + " is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0";

    private static final int AUDIO = 1, AUDIO_ID = 2, AUDIO_GENRES = 3, ALBUMS = 4, ALBUM_ID = 5, ARTISTS = 6,
            ARTIST_ID = 7, ARTIST_ALBUMS = 8, GENRES = 9, GENRE_ID = 10, GENRE_MEMBERS = 11, PLAYLISTS = 12,
            PLAYLIST_ID = 13, PLAYLIST_MEMBERS = 14, PLAYLIST_MEMBER_ID = 15, ALBUMART_ID = 16, IMAGES = 17, IMAGE_ID = 18;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/media/#/genres", AUDIO_GENRES);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI("media", "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUMART_ID);
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGE_ID);
    }

    private SQLiteDatabase db;
    // what each file looked like (modified time and length) when its row was last read from it
    private final Map<String, String> readStamps = new HashMap<>();
    // files whose rows the app deleted, kept out of the re-reads until they change
    private final Map<String, String> deletedStamps = new HashMap<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + AUDIO_COLUMNS + ")");
        db.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE genre_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TRIGGER audio_cleanup DELETE ON audio BEGIN"
                + " DELETE FROM playlist_map WHERE audio_id = old._id; END");
        db.execSQL("CREATE TRIGGER playlist_cleanup DELETE ON playlists BEGIN"
                + " DELETE FROM playlist_map WHERE playlist_id = old._id; END");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, MIN(artist) AS artist,"
                + " MIN(artist_id) AS artist_id, MIN(artist_key) AS artist_key, COUNT(*) AS numsongs,"
                + " MIN(year) AS minyear, MAX(year) AS maxyear,"
                + " (SELECT _data FROM album_art WHERE album_art.album_id = audio.album_id) AS album_art"
                + " FROM audio WHERE is_music = 1 GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist_id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio WHERE is_music = 1 GROUP BY artist_id");
        db.execSQL("CREATE VIEW genres AS SELECT _id, name FROM genre_names WHERE _id IN (SELECT genre_id FROM audio)");
        db.execSQL("CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM audio");
        StringBuilder memberColumns = new StringBuilder();
        for (String column : AUDIO_COLUMNS.split(",")) {
            memberColumns.append(", audio.").append(column.trim().split(" ")[0]);
        }
        db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, playlist_id, audio_id, play_order"
                + memberColumns + " FROM playlist_map JOIN audio ON audio._id = playlist_map.audio_id");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        scan();
        int match = MATCHER.match(uri);
        List<String> path = uri.getPathSegments();
        String table;
        String where = null;
        String defaultSort = null;
        switch (match) {
            case AUDIO:
                table = "audio";
                defaultSort = "title_key";
                break;
            case AUDIO_ID:
                table = "audio";
                where = "_id = " + path.get(3);
                break;
            case AUDIO_GENRES:
                table = "genres";
                where = "_id IN (SELECT genre_id FROM audio WHERE _id = " + path.get(3) + ")";
                break;
            case ALBUMS:
                table = "albums";
                defaultSort = "album_key";
                break;
            case ALBUM_ID:
                table = "albums";
                where = "_id = " + path.get(3);
                break;
            case ARTISTS:
                table = "artists";
                defaultSort = "artist_key";
                break;
            case ARTIST_ID:
                table = "artists";
                where = "_id = " + path.get(3);
                break;
            case ARTIST_ALBUMS:
                table = "albums";
                where = "_id IN (SELECT album_id FROM audio WHERE artist_id = " + path.get(3) + ")";
                defaultSort = "album_key";
                break;
            case GENRES:
                table = "genres";
                defaultSort = "name";
                break;
            case GENRE_ID:
                table = "genres";
                where = "_id = " + path.get(3);
                break;
            case GENRE_MEMBERS:
                table = "genre_members";
                where = "genre_id = " + path.get(3);
                defaultSort = "title_key";
                break;
            case PLAYLISTS:
                table = "playlists";
                defaultSort = "name";
                break;
            case PLAYLIST_ID:
                table = "playlists";
                where = "_id = " + path.get(3);
                break;
            case PLAYLIST_MEMBERS:
                table = "playlist_members";
                where = "playlist_id = " + path.get(3);
                defaultSort = "play_order";
                break;
            case PLAYLIST_MEMBER_ID:
                table = "playlist_members";
                where = "playlist_id = " + path.get(3) + " AND _id = " + path.get(5);
                break;
            case ALBUMART_ID:
                table = "album_art";
                where = "album_id = " + path.get(3);
                break;
            case IMAGES:
                table = "images";
                break;
            case IMAGE_ID:
                table = "images";
                where = "_id = " + path.get(3);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(table, projection, and(where, selection), selectionArgs, null, null,
                TextUtils.isEmpty(sortOrder) ? defaultSort : sortOrder);
        cursor.getCount();
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        scan();
        List<String> path = uri.getPathSegments();
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                ContentValues row = new ContentValues();
                String data = values.getAsString(MediaStore.MediaColumns.DATA);
                File file = data == null ? null : new File(data);
                if (file != null && file.isFile()) {
                    row = read(file);
                    readStamps.put(file.getPath(), stamp(file));
                    deletedStamps.remove(file.getPath());
                }
                row.putAll(values);
                id = db.insert("audio", null, withIds(row));
                break;
            case PLAYLISTS:
                ContentValues playlist = new ContentValues(values);
                long now = System.currentTimeMillis() / 1000;
                playlist.put("date_added", now);
                playlist.put("date_modified", now);
                id = db.insert("playlists", null, playlist);
                break;
            case PLAYLIST_MEMBERS:
                ContentValues member = new ContentValues(values);
                member.put("playlist_id", Long.parseLong(path.get(3)));
                id = db.insert("playlist_map", null, member);
                break;
            default:
                // In this stub only audio, playlist and playlist member URIs accept inserts, and
                // an insert under the images URI throws. The platform's media provider adds an
                // image row for it instead.
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        scan();
        List<String> path = uri.getPathSegments();
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                count = db.update("audio", withIds(values), selection, selectionArgs);
                break;
            case AUDIO_ID:
                count = db.update("audio", withIds(values), and("_id = " + path.get(3), selection), selectionArgs);
                break;
            case PLAYLISTS:
                count = db.update("playlists", values, selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                count = db.update("playlists", values, and("_id = " + path.get(3), selection), selectionArgs);
                break;
            case PLAYLIST_MEMBERS:
                count = db.update("playlist_map", values, and("playlist_id = " + path.get(3), selection), selectionArgs);
                break;
            case PLAYLIST_MEMBER_ID:
                if ("true".equals(uri.getQueryParameter("move"))) {
                    count = move(Long.parseLong(path.get(3)), Integer.parseInt(path.get(5)),
                            values.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
                } else {
                    count = db.update("playlist_map", values, and("_id = " + path.get(5), selection), selectionArgs);
                }
                break;
            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        List<String> path = uri.getPathSegments();
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
                String where = MATCHER.match(uri) == AUDIO_ID ? and("_id = " + path.get(3), selection) : selection;
                Cursor rows = db.query("audio", new String[]{"_data"}, where, selectionArgs, null, null, null);
                while (rows.moveToNext()) {
                    File file = new File(rows.getString(0));
                    if (file.isFile()) {
                        deletedStamps.put(file.getPath(), stamp(file));
                    }
                }
                rows.close();
                count = db.delete("audio", where, selectionArgs);
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                count = db.delete("playlists", and("_id = " + path.get(3), selection), selectionArgs);
                break;
            case PLAYLIST_MEMBERS:
                count = db.delete("playlist_map", and("playlist_id = " + path.get(3), selection), selectionArgs);
                break;
            case PLAYLIST_MEMBER_ID:
                count = db.delete("playlist_map", and("playlist_id = " + path.get(3) + " AND _id = " + path.get(5),
                        selection), selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI has a null type in this stub. The platform's media provider answers directory
        // and item MIME types for its audio, playlist and image URIs.
        return null;
    }

    // MediaStore.scanFile, as MediaScannerConnection calls it: the file's row is read, its uri returned
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        scan();
        Bundle out = new Bundle();
        Cursor cursor = db.query("audio", new String[]{"_id"}, "_data = ?", new String[]{arg}, null, null, null);
        if (cursor.moveToFirst()) {
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
        return out;
    }

    // Playlists.Members.moveItem: the member at position from goes to position to; the play orders are kept
    private int move(long playlistId, int from, int to) {
        Cursor cursor = db.query("playlist_map", new String[]{"_id", "play_order"}, "playlist_id = " + playlistId,
                null, null, null, "play_order");
        List<Long> ids = new ArrayList<>();
        List<Integer> orders = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
            orders.add(cursor.getInt(1));
        }
        cursor.close();
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("play_order", orders.get(i));
            db.update("playlist_map", values, "_id = " + ids.get(i), null);
        }
        return 1;
    }

    // Re-reads the files under external storage: new and changed files are read, rows of gone files dropped
    private void scan() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            String stamp = stamp(file);
            if (IMAGE_EXTENSIONS.contains(extension(file))) {
                if (readStamps.get(file.getPath()) == null) {
                    ContentValues image = new ContentValues();
                    image.put("_data", file.getPath());
                    image.put("_display_name", file.getName());
                    image.put("_size", file.length());
                    image.put("mime_type", "image/" + extension(file).replace("jpg", "jpeg"));
                    image.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
                    image.put("date_added", file.lastModified() / 1000);
                    image.put("date_modified", file.lastModified() / 1000);
                    db.insert("images", null, image);
                    readStamps.put(file.getPath(), stamp);
                }
                continue;
            }
            if (stamp.equals(deletedStamps.get(file.getPath())) || stamp.equals(readStamps.get(file.getPath()))) {
                continue;
            }
            deletedStamps.remove(file.getPath());
            ContentValues row = withIds(read(file));
            if (db.update("audio", row, "_data = ?", new String[]{file.getPath()}) == 0) {
                db.insert("audio", null, row);
            }
            readStamps.put(file.getPath(), stamp);
        }
        for (String table : new String[]{"audio", "images"}) {
            Cursor cursor = db.query(table, new String[]{"_id", "_data"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                if (cursor.getString(1) == null || !new File(cursor.getString(1)).exists()) {
                    db.delete(table, "_id = " + cursor.getLong(0), null);
                    readStamps.remove(cursor.getString(1));
                }
            }
            cursor.close();
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, files);
            } else if (AUDIO_EXTENSIONS.contains(extension(child)) || IMAGE_EXTENSIONS.contains(extension(child))) {
                files.add(child);
            }
        }
    }

    // The row of an audio file as the phone's media scanner makes it
    private ContentValues read(File file) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        row.put("mime_type", "mp3".equals(extension(file)) ? "audio/mpeg" : "audio/" + extension(file));
        row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put("artist", MediaStore.UNKNOWN_STRING);
        row.put("album", file.getParentFile().getName());
        row.put("duration", 0);
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        byte[] art = null;
        try {
            Mp3File mp3 = new Mp3File(file.getPath());
            // as a phone's MP3 extractor: a VBR header's frame count, else the audio bytes at the bitrate (MPEG-1, 2, 2.5)
            MP3AudioHeader header = new MP3AudioHeader(file);
            row.put("duration", header.isVariableBitRate() ? Math.round(header.getPreciseTrackLength() * 1000)
                    : 8 * (file.length() - header.getMp3StartByte()) / header.getBitRateAsNumber());
            if (mp3.hasId3v2Tag()) {
                ID3v2 tag = mp3.getId3v2Tag();
                put(row, "title", tag.getTitle());
                put(row, "artist", tag.getArtist());
                put(row, "album", tag.getAlbum());
                put(row, "genre", tag.getGenreDescription());
                put(row, "year", tag.getYear());
                put(row, "track", tag.getTrack());
                put(row, "composer", tag.getComposer());
                art = tag.getAlbumImage();
            } else if (mp3.hasId3v1Tag()) {
                ID3v1 tag = mp3.getId3v1Tag();
                put(row, "title", tag.getTitle());
                put(row, "artist", tag.getArtist());
                put(row, "album", tag.getAlbum());
                put(row, "genre", tag.getGenreDescription());
                put(row, "year", tag.getYear());
                put(row, "track", tag.getTrack());
            }
        } catch (Exception e) {
            // not an MP3 mp3agic can read: the file name and folder stand in for the tags
        }
        String year = row.getAsString("year");
        if (year != null && !year.matches("\\d{4}.*")) {
            row.remove("year");
        } else if (year != null) {
            row.put("year", year.substring(0, 4));
        }
        if (row.getAsString("track") != null) {
            row.put("track", row.getAsString("track").replaceFirst("/.*", ""));
        }
        if (art != null) {
            saveAlbumArt(idFor("album_names", row.getAsString("album")), art);
        }
        Phone.media(file, row);
        return row;
    }

    private void saveAlbumArt(long albumId, byte[] art) {
        File file = new File(getContext().getCacheDir(), "albumthumbs/" + albumId);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(art);
            ContentValues values = new ContentValues();
            values.put("album_id", albumId);
            values.put("_data", file.getPath());
            db.insertWithOnConflict("album_art", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // no album art then
        }
    }

    // Sort keys and album/artist/genre ids follow the names
    private ContentValues withIds(ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (row.containsKey("title")) {
            row.put("title_key", MediaStore.Audio.keyFor(row.getAsString("title")));
        }
        if (row.containsKey("album")) {
            row.put("album_key", MediaStore.Audio.keyFor(row.getAsString("album")));
            row.put("album_id", idFor("album_names", row.getAsString("album")));
        }
        if (row.containsKey("artist")) {
            row.put("artist_key", MediaStore.Audio.keyFor(row.getAsString("artist")));
            row.put("artist_id", idFor("artist_names", row.getAsString("artist")));
        }
        if (row.getAsString("genre") != null) {
            row.put("genre_id", idFor("genre_names", row.getAsString("genre")));
        }
        return row;
    }

    private long idFor(String table, String name) {
        String key = name == null ? "" : name;
        Cursor cursor = db.query(table, new String[]{"_id"}, "name = ?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("name", key);
        return db.insert(table, null, values);
    }

    private static void put(ContentValues row, String column, String value) {
        if (value != null && !value.trim().isEmpty()) {
            row.put(column, value.trim());
        }
    }

    private static String and(String where, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return where;
        }
        return where == null ? selection : where + " AND (" + selection + ")";
    }

    private static String stamp(File file) {
        return file.lastModified() + ":" + file.length();
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
