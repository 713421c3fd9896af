/*
 * Wraps a prebuilt SQLite file shipped in the app's assets and serves it as the app's local music
 * catalogue: songs, albums, artists, favorites, last and most played tracks, and the play queue.
 * createDataBase must run before the first query, because it copies the asset into the app's
 * database path and onCreate builds no tables of its own. Generic helpers insert, update, delete
 * and test rows in any table by name, while typed readers turn cursor rows into AudioModel,
 * AlbumModel and ArtistModel objects. Three song readers map a sort key to an ORDER BY clause, and
 * every reader that returns a list of songs passes it through
 * CommonUtils.removeSongsIfBlackListed.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.model.AlbumModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.ArtistModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

/**
 * Extends SQLiteOpenHelper mainly to open and close connections on the copied file; its create and
 * upgrade hooks are left empty.
 */
public class DataBaseHelpers extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; because onUpgrade is empty, raising this number would record the
     * new version without changing any table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Serves both as the asset file name to copy from and as the database file name under the
     * app's database directory, so the asset must carry exactly this name.
     */
    private static String DB_NAME = "db_wanna_play.db";

    private String TAG = DataBaseHelpers.class.getSimpleName();

    private SQLiteDatabase myDataBase;

    /**
     * Needed to open asset files, resolve the database path and build the short-lived helper
     * instances used by the write methods.
     */
    private final Context myContext;

    /**
     * Opens nothing yet; SQLiteOpenHelper only creates or opens the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DataBaseHelpers(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }


    public void createDataBase() throws IOException {
        // A failure while probing the file is printed and treated as "not present", so the copy is
        // attempted.
        boolean dbExist = false;
        try {
            dbExist = checkDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once a file exists at the path it is never copied again, so a newer asset does not reach
        // an install that already has the file.
        if (!dbExist) {
            // getReadableDatabase makes SQLiteOpenHelper create the database directory and an
            // empty file, running the empty onCreate; copyDataBase then overwrites that file with
            // the asset bytes.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                System.out.println("exception ===== " + e.getMessage());
                // The IOException becomes an Error, which catch (Exception) blocks in callers do
                // not catch, so a failed first copy stops the caller.
                throw new Error("Error copying database");
            }
        }

    }

    private boolean checkDataBase() {
        // Only checks that a file exists at the path; it does not open it or look at its tables,
        // so any file there counts as present.
        File dbFile = myContext.getDatabasePath(DB_NAME);
        return dbFile.exists();
    }

    private void copyDataBase() throws IOException {

        // Streams the asset into the database path, replacing whatever file getReadableDatabase
        // left there.
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        String outFileName = myContext.getDatabasePath(DB_NAME).getAbsolutePath();

        OutputStream myOutput = new FileOutputStream(outFileName);

        // Copies up to 1024 bytes per pass; read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[1024];
        int length;

        try {
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            Log.e(TAG, "=== Database copied ====");
            myOutput.flush();
        } finally {
            myOutput.close();
            myInput.close();
        }

    }


    /**
     * Closes the myDataBase field when it is non-null, then lets SQLiteOpenHelper close the
     * connection it manages.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    /**
     * Creates no tables; the tables this class queries have to come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Write-ahead logging is turned off on every open, so changes go through the rollback journal
     * into the main database file rather than a separate -wal file.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }


    /*
        Description   This method is used to check new column in Table
        Params        Table_name
        Params        Column_name
        Return        boolean if Exist
    */

    public boolean existsColumnInTable(String tableName, String columnToCheck) {

        Cursor cursor = null;
        // Uses this helper's shared writable connection and leaves it open afterwards.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // LIMIT 0 returns no rows, but the cursor still carries the table's column names,
            // which is all getColumnIndex needs; a missing column gives -1. Any failure, such as
            // an unknown table name, yields false, and the finally block closes the cursor in
            // every case.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;
        } catch (Exception Exp) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /*
      Description   This method is used to insert Data to Table
      Params        Content_Value
      Params        Table_name
    */

    public void UpdateTable(ContentValues values, String table_name) {
        // Inserts a new row. Like the other write methods, it opens a separate helper on the same
        // file and closes that helper's connection afterwards, leaving this helper's own
        // connection as it was; insertOrThrow raises SQLException on a constraint failure such as
        // a duplicate key instead of returning -1.
        DataBaseHelpers databaseHelper = new DataBaseHelpers(myContext);
        SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();
        myDataBase.insertOrThrow(table_name, null, values);
        myDataBase.close();
    }

    public void deleteTableData(String tableName) {
        DataBaseHelpers databaseHelper = new DataBaseHelpers(myContext);
        SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();
        // Removes every row but keeps the table; the name is joined into the SQL text, so it must
        // be an existing table name.
        String deleteQuery = "delete from " + tableName;
        myDataBase.execSQL(deleteQuery);
        myDataBase.close();
    }


    /*
       Description   This method is used to update Record in a Table
       Params        table_name
       Params        column_name
       Params        column_value
       Params        where_clause
    */

    public void updateSingleColumn(String tableName, String column, String column_value,
                                   String whereClause) {
        // Writes only when the column exists; otherwise the call does nothing and reports nothing.
        // whereClause is used as written with no bound arguments, and a null clause updates every
        // row of the table.
        if (existsColumnInTable(tableName, column)) {
            DataBaseHelpers databaseHelper = new DataBaseHelpers(myContext);
            SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(column, column_value);
            myDataBase.update(tableName, values, whereClause, null);
            myDataBase.close();
        }
    }

    /*
           Description   This method is used to update data to Table
           Params        Content_Value
           Params        Table_name
           Params        where_column_name
           Params        where_column_value
    */

    public void updateDataToTable(ContentValues value, String tableName, String where_column,
                                  String where_column_value) {
        DataBaseHelpers databaseHelper = new DataBaseHelpers(myContext);
        SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();
        // Builds "column=?" and binds the value, so the value needs no quoting; every matching row
        // is updated, not just the first.
        String where = where_column + "=?";
        myDataBase.update(tableName, value, where, new String[]{where_column_value});
        myDataBase.close();
    }

    /*
           Description   This method is used to insert data to Table
           Params        Content_Value
           Params        Table_name
    */

    public void insertDataToTable(ContentValues value, String tbl_name) {
        // Same insert as UpdateTable, followed by two log lines naming the table.
        DataBaseHelpers databaseHelper = new DataBaseHelpers(myContext);
        SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();
        myDataBase.insertOrThrow(tbl_name, null, value);
        myDataBase.close();
        Log.e(TAG, "========= Insert Data ===========");
        Log.e(TAG, "========= tbl_name ===========" + tbl_name);
    }


    /*
                Description   This method is used to insert Query Direct in DB
                Params        Query
    */

    public void insertQueryInDB(String query) {
        DataBaseHelpers databaseHelper = new DataBaseHelpers(myContext);
        SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();
        // execSQL runs any single statement that returns no rows, so this is not limited to
        // inserts.
        myDataBase.execSQL(query);
        myDataBase.close();
    }

    /*
        Description   This method is used to delete all rows of a DB Table
        Params        tbl_name
    */

    public void deleteDBTable(String tbl_name) {
        DataBaseHelpers databaseHelper = new DataBaseHelpers(myContext);
        SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();
        // Same effect as deleteTableData: all rows go, the table stays.
        String deleteQuery = "delete from " + tbl_name;
        myDataBase.execSQL(deleteQuery);
        myDataBase.close();
    }


    /*
       Description   This method is used to delete Data from Table
       Params        Table_name
       Params        column_name
       Params        column_value
       Return        boolean
    */

    public boolean deleteRowFromTable(String tableName, String column, String column_value) {
        DataBaseHelpers databaseHelper = new DataBaseHelpers(myContext);
        SQLiteDatabase myDataBase = databaseHelper.getWritableDatabase();
        String where = column + "=?";
        // delete returns the number of removed rows, so two rows holding column_value "7" give 2
        // and true, and no match gives 0 and false.
        boolean deleted = myDataBase.delete(tableName, where, new String[]{column_value}) > 0;
        myDataBase.close();
        return deleted;
    }

    // Method to check if a record exists in a given table
    public boolean checkRecordExists(String tableName, String columnName, String value) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Selects the id column, so the table must have one or rawQuery throws; the table and
        // column names are joined into the SQL text while the value is bound.
        String query = "SELECT id FROM " + tableName + " WHERE " + columnName + "=?";
        Cursor cursor = db.rawQuery(query, new String[]{value});
        if (cursor.getCount() > 0) {
            cursor.close();
            // Closes this helper's shared connection; the next getReadableDatabase or
            // getWritableDatabase call reopens it.
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();
            return false;
        }
    }

    public int getTableRowCount(String table_name) {
        // Counts rows by loading every row into a cursor, so the work grows with table size; an
        // empty table gives 0.
        String countQuery = "SELECT * FROM " + table_name;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    public Cursor getAllData(String table_name) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "Select * from " + table_name;
        // The cursor is returned open and the connection stays open; the caller must close the
        // cursor.
        return database.rawQuery(query, null);
    }

    public boolean checkIfRecordExist(String table, String fieldName, String fieldValue) {

        try {
            SQLiteDatabase myDataBase = getReadableDatabase();
            // fieldName is both the selected column and the filter. Any exception, such as an
            // unknown table or column, is logged and reported as false, the same answer as no
            // match.
            String queryString = "SELECT " + fieldName + " FROM " + table + " WHERE " + fieldName + "=?";
            Cursor cursor = myDataBase.rawQuery(queryString, new String[]{fieldValue});
            if (cursor.moveToFirst()) {
                cursor.close();
                myDataBase.close();
                Log.e("Record  Already Exists", "Table is:" + table + " ColumnName:" + fieldValue);
                return true;
            } else {
                Log.e("New Record  ", "Table is:" + table + " ColumnName:" + fieldName + " Column Value:" + fieldValue);
                cursor.close();
                myDataBase.close();
            }

        } catch (Exception e) {
            Log.e("Exception occured", "Exception occured " + e);
        }
        return false;
    }

    // Get specific row data from a table
    public Cursor getSpecificRowData(String table_name, String columnName, String value) {
        // Table and column names go into the SQL text; only the value is bound.
        String query = "SELECT * FROM " + table_name + " WHERE " + columnName + "=?";
        SQLiteDatabase db = this.getReadableDatabase();
        // Execute the query using rawQuery
        Cursor cursor = db.rawQuery(query, new String[]{value});
        // Move to the first row if the cursor exists
        if (cursor != null)
            cursor.moveToFirst();
        // Returned open and placed on the first match; with no match moveToFirst fails and the
        // cursor stays before the first row, so callers must check before reading and must close
        // it.
        return cursor;
    }

    // tbl_songs has no date_added or year column: order its rows as the device lists them
    private String getDeviceSortOrder(Context mContext, String sortOrder) {
        // Collects MediaStore's external audio ids in the order MediaStore returns them for
        // sortOrder, which must therefore be a valid MediaStore ORDER BY string such as
        // "date_added DESC"; ids 42, 7, 15 build ",42,7,15,".
        StringBuilder ids = new StringBuilder(",");
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.append(cursor.getLong(0)).append(",");
            }
            cursor.close();
        }
        // instr yields each local row's 1-based position of ",id," in that list, and the callers
        // sort by it ascending: in ",42,7,15," id 42 gives 1, 7 gives 4 and 15 gives 6, so rows
        // follow the device order. The surrounding commas stop id 5 from matching inside 15; an id
        // missing from the list gives 0 and sorts first, and a null MediaStore cursor leaves ","
        // so every row gets 0.
        return "instr('" + ids + "', ',' || id || ',')";
    }

    public ArrayList<AudioModel> getSongsListByAlbumId(Context mContext, String albumId, String sortOrder) {
        // Map the MediaStore sort key to the local table's column
        String sortOrderName = "name ASC";
        switch (sortOrder) {
            case "title_key DESC":
                sortOrderName = "name DESC";
                break;
            case "title_key":
                sortOrderName = "name ASC";
                break;
            case "artist DESC":
                sortOrderName = "artist DESC";
                break;

            case "artist":
                sortOrderName = "artist ASC";
                break;
            case "album DESC":
                sortOrderName = "album DESC";
                break;

            case "album":
                sortOrderName = "album ASC";
                break;
            case "duration DESC":
                sortOrderName = "duration DESC";
                break;

            case "duration":
                sortOrderName = "duration ASC";
                break;
            case "date_added":
            case "date_added DESC":
            case "year":
            case "year DESC":
                // The key goes to MediaStore unchanged, and the returned instr expression becomes
                // the ORDER BY term.
                sortOrderName = getDeviceSortOrder(mContext, sortOrder);
                break;

        }
        SQLiteDatabase database = getWritableDatabase();
        // Only the album id is bound; sortOrderName is spliced in, and it can only be one of the
        // fixed strings above or the expression from getDeviceSortOrder.
        String query = "SELECT * FROM tbl_songs WHERE album_id = ? ORDER BY " + sortOrderName;
        Cursor cursor = database.rawQuery(query, new String[]{albumId});
        ArrayList<AudioModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            // Runs getCount passes, and the first moveToNext moves from before the first row onto
            // row 0. Columns are found by name, so tbl_songs must have each column read here: a
            // missing one gives index -1 and the read fails.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AudioModel entitySong = new AudioModel();
                entitySong.setId(cursor.getLong(cursor.getColumnIndex("id")));
                entitySong.setPath(cursor.getString(cursor.getColumnIndex("path")));
                entitySong.setName(cursor.getString(cursor.getColumnIndex("name")));
                entitySong.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                entitySong.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                entitySong.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                entitySong.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));
                mList.add(entitySong);
            }
        }
        cursor.close();
        database.close();
        // Blacklist filtering runs on the finished list after the cursor and connection are
        // closed.
        CommonUtils.removeSongsIfBlackListed(mContext, mList);
        return mList;
    }

    public ArrayList<AudioModel> getSongsListByArtistId(Context mContext, String artistId) {
        // Same key mapping and row reading as getSongsListByAlbumId, but the key comes from the
        // saved artist-song preference and rows are filtered by artist_id.
        String sortOrder = PreferencesUtility.getInstance(mContext).getArtistSongSortOrder();
        Log.e(TAG, "sortOrder === " + sortOrder);
        String sortOrderName = "name ASC";
        switch (sortOrder) {
            case "title_key DESC":
                sortOrderName = "name DESC";
                break;
            case "title_key":
                sortOrderName = "name ASC";
                break;
            case "artist DESC":
                sortOrderName = "artist DESC";
                break;

            case "artist":
                sortOrderName = "artist ASC";
                break;
            case "album DESC":
                sortOrderName = "album DESC";
                break;

            case "album":
                sortOrderName = "album ASC";
                break;
            case "duration DESC":
                sortOrderName = "duration DESC";
                break;

            case "duration":
                sortOrderName = "duration ASC";
                break;
            case "date_added":
            case "date_added DESC":
            case "year":
            case "year DESC":
                sortOrderName = getDeviceSortOrder(mContext, sortOrder);
                break;

        }
        SQLiteDatabase database = getWritableDatabase();
        // artistId is bound; the ORDER BY part is one of the values chosen above.
        String query = "SELECT * FROM tbl_songs WHERE artist_id = ? ORDER BY " + sortOrderName;
        Cursor cursor = database.rawQuery(query, new String[]{artistId});
        ArrayList<AudioModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AudioModel entitySong = new AudioModel();
                entitySong.setId(cursor.getLong(cursor.getColumnIndex("id")));
                entitySong.setPath(cursor.getString(cursor.getColumnIndex("path")));
                entitySong.setName(cursor.getString(cursor.getColumnIndex("name")));
                entitySong.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                entitySong.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                entitySong.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                entitySong.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));
                mList.add(entitySong);
            }
        }
        cursor.close();
        database.close();
        CommonUtils.removeSongsIfBlackListed(mContext, mList);
        return mList;
    }

    public AudioModel getSongsById(String songId) {

        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_songs WHERE id = ?";
        Cursor cursor = database.rawQuery(query, new String[]{songId});
        // Returned even when nothing matches, so callers get an AudioModel with unset fields
        // rather than null; if several rows matched, the last row's values would remain.
        AudioModel entitySong = new AudioModel();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                entitySong.setId(cursor.getLong(cursor.getColumnIndex("id")));
                entitySong.setPath(cursor.getString(cursor.getColumnIndex("path")));
                entitySong.setName(cursor.getString(cursor.getColumnIndex("name")));
                entitySong.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                entitySong.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                entitySong.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                entitySong.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));
            }
        }
        cursor.close();
        database.close();
        return entitySong;
    }

    public ArrayList<AudioModel> getSongsList(Context mContext) {
        // Uses the saved song sort preference and the same key mapping as the other song readers,
        // over the whole of tbl_songs.
        String sortOrder = PreferencesUtility.getInstance(mContext).getSongSortOrder();
        Log.e(TAG, "sortOrder === " + sortOrder);
        String sortOrderName = "name ASC";
        switch (sortOrder) {
            case "title_key DESC":
                sortOrderName = "name DESC";
                break;
            case "title_key":
                sortOrderName = "name ASC";
                break;
            case "artist DESC":
                sortOrderName = "artist DESC";
                break;

            case "artist":
                sortOrderName = "artist ASC";
                break;
            case "album DESC":
                sortOrderName = "album DESC";
                break;

            case "album":
                sortOrderName = "album ASC";
                break;
            case "duration DESC":
                sortOrderName = "duration DESC";
                break;

            case "duration":
                sortOrderName = "duration ASC";
                break;
            case "date_added":
            case "date_added DESC":
            case "year":
            case "year DESC":
                sortOrderName = getDeviceSortOrder(mContext, sortOrder);
                break;

        }
        SQLiteDatabase database = getWritableDatabase();
        // No WHERE clause, so every stored song is read before the blacklist filter runs.
        String query = "SELECT * FROM tbl_songs ORDER BY " + sortOrderName;
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<AudioModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AudioModel entitySong = new AudioModel();
                entitySong.setId(cursor.getLong(cursor.getColumnIndex("id")));
                entitySong.setPath(cursor.getString(cursor.getColumnIndex("path")));
                entitySong.setName(cursor.getString(cursor.getColumnIndex("name")));
                entitySong.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                entitySong.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                entitySong.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                entitySong.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));
                mList.add(entitySong);
            }
        }
        cursor.close();
        database.close();
        CommonUtils.removeSongsIfBlackListed(mContext, mList);
        return mList;

    }

    public ArrayList<AlbumModel> getAlbumsList(Context mContext) {
        String sortOrder = PreferencesUtility.getInstance(mContext).getAlbumSortOrder();
        // Only the album and artist keys are recognised; any other saved value, including date or
        // year keys, keeps "album ASC".
        String sortOrderName = "album ASC";
        switch (sortOrder) {
            case "album_key DESC":
                sortOrderName = "album DESC";
                break;
            case "album_key":
                sortOrderName = "album ASC";
                break;
            case "artist DESC":
                sortOrderName = "artist DESC";
                break;
            case "artist":
                sortOrderName = "artist ASC";
                break;
        }
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_albums ORDER BY " + sortOrderName;
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<AlbumModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AlbumModel albumModel = new AlbumModel();
                // The numeric id is read as a long and stored on the model as text.
                albumModel.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                albumModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                albumModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                albumModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                albumModel.setNumOfSongs(cursor.getString(cursor.getColumnIndex("num_of_songs")));
                mList.add(albumModel);
            }
        }
        cursor.close();
        database.close();
        return mList;
    }

    public ArrayList<AlbumModel> getAlbumsListByArtist(Context mContext, String artistName) {

        // Single quotes are stripped because the name is placed inside a quoted SQL literal; "Rock
        // 'n' Roll" becomes "Rock n Roll" and matches only a stored artist written the same way. A
        // null name throws NullPointerException here.
        artistName = artistName.replaceAll("'", "");
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_albums WHERE artist = '" + artistName + "'" + " ORDER BY album ASC";
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<AlbumModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AlbumModel albumModel = new AlbumModel();
                albumModel.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                albumModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                albumModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                albumModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                albumModel.setNumOfSongs(cursor.getString(cursor.getColumnIndex("num_of_songs")));
                mList.add(albumModel);
            }
        }

        cursor.close();
        database.close();
        return mList;
    }

    public boolean isArtistNameExist(String artistName) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_artists WHERE artist = ?";
        // True when at least one tbl_artists row holds exactly this name; the value is bound, so
        // apostrophes need no stripping. The cursor is closed but the connection stays open.
        Cursor cursor = database.rawQuery(query, new String[]{artistName});
        Log.e(TAG, "Cursor Count : " + cursor.getCount());
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;

    }

    // Is Album exist in db
    public boolean isAlbumNameExist(String albumName) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_albums WHERE album = ?";
        // Exact, bound match on the album name, with the same open-connection behaviour as
        // isArtistNameExist.
        Cursor cursor = database.rawQuery(query, new String[]{albumName});
        Log.e(TAG, "Cursor Count : " + cursor.getCount());
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    // get Max value
    public int getMaxValueFromColumn(String tableName, String column) {
        SQLiteDatabase database = getWritableDatabase();
        // MAX over a table returns one row even when the table is empty, holding NULL, which
        // getInt reads as 0; values 3, 9 and 4 give 9, and an empty table gives 0.
        String query = "SELECT MAX(" + column + ") FROM " + tableName;
        Cursor cursor = database.rawQuery(query, null);
        Log.e(TAG, "Cursor Count : " + cursor.getCount());
        int maxValue = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxValue = cursor.getInt(0);
        }
        cursor.close();
        return maxValue;
    }

    public ArrayList<ArtistModel> getArtistList(Context mContext) {
        String sortOrder = PreferencesUtility.getInstance(mContext).getArtistSortOrder();
        // Only the two artist keys are recognised; any other saved value keeps "artist ASC".
        String sortOrderName = "artist ASC";
        switch (sortOrder) {
            case "artist_key DESC":
                sortOrderName = "artist DESC";
                break;
            case "artist_key":
                sortOrderName = "artist ASC";
                break;
        }
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_artists ORDER BY " + sortOrderName;
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<ArtistModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                ArtistModel artistModel = new ArtistModel();
                artistModel.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                artistModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                artistModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                artistModel.setNumOfAlbums(cursor.getString(cursor.getColumnIndex("num_of_albums")));
                artistModel.setNumOfTracks(cursor.getString(cursor.getColumnIndex("num_of_tracks")));
                mList.add(artistModel);
            }
        }
        cursor.close();
        database.close();
        return mList;
    }

    public ArtistModel getArtistDetailByName(String artistName) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_artists WHERE artist = ?";
        Cursor cursor = database.rawQuery(query, new String[]{artistName});
        // An absent name yields an ArtistModel with unset fields; with several matching rows the
        // last row's values remain.
        ArtistModel artistModel = new ArtistModel();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                artistModel.setId(String.valueOf(cursor.getLong(cursor.getColumnIndex("id"))));
                artistModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                artistModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                artistModel.setNumOfAlbums(cursor.getString(cursor.getColumnIndex("num_of_albums")));
                artistModel.setNumOfTracks(cursor.getString(cursor.getColumnIndex("num_of_tracks")));
            }
        }
        cursor.close();
        database.close();
        return artistModel;
    }

    public ArrayList<AudioModel> getFavoriteSongsList(Context mContext) {

        SQLiteDatabase database = getWritableDatabase();
        // Favorites ignore any saved sort preference and always come back ordered by name before
        // the blacklist filter runs.
        String query = "SELECT * FROM tbl_favorites ORDER BY name ASC";
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<AudioModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AudioModel entitySong = new AudioModel();
                entitySong.setId(cursor.getLong(cursor.getColumnIndex("id")));
                entitySong.setPath(cursor.getString(cursor.getColumnIndex("path")));
                entitySong.setName(cursor.getString(cursor.getColumnIndex("name")));
                entitySong.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                entitySong.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                entitySong.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                entitySong.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                entitySong.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                entitySong.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                entitySong.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));
                mList.add(entitySong);
            }
        }
        cursor.close();
        database.close();
        CommonUtils.removeSongsIfBlackListed(mContext, mList);
        return mList;
    }

    public ArrayList<AudioModel> getLastPlayedList(Context mContext) {
        SQLiteDatabase database = getWritableDatabase();
        // Takes the 25 newest rows by created_at, newest first; blacklist removal happens after
        // the limit, so the result can hold fewer than 25 songs.
        String query = "SELECT * FROM tbl_last_played ORDER BY created_at DESC Limit 25";
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<AudioModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AudioModel audioModel = new AudioModel();
                audioModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
                audioModel.setPath(cursor.getString(cursor.getColumnIndex("path")));
                audioModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                audioModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                audioModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                audioModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                audioModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                audioModel.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                audioModel.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                audioModel.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));
                mList.add(audioModel);
            }
        }
        cursor.close();
        database.close();
        CommonUtils.removeSongsIfBlackListed(mContext, mList);
        return mList;
    }

    public AudioModel getLastPlayedSong(Context mContext) {
        SQLiteDatabase database = getWritableDatabase();
        // Same newest-first query limited to one row; no blacklist filter is applied here, and an
        // empty table yields an AudioModel with unset fields.
        String query = "SELECT * FROM tbl_last_played ORDER BY created_at DESC Limit 1";
        Cursor cursor = database.rawQuery(query, null);
        AudioModel audioModel = new AudioModel();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                audioModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
                audioModel.setPath(cursor.getString(cursor.getColumnIndex("path")));
                audioModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                audioModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                audioModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                audioModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                audioModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                audioModel.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                audioModel.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                audioModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                audioModel.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));

            }
        }
        cursor.close();
        database.close();
        return audioModel;
    }

    public boolean isLastPlayedSong() {

        SQLiteDatabase database = getWritableDatabase();
        // Runs the one-row query only to learn whether tbl_last_played holds any row.
        String query = "SELECT * FROM tbl_last_played ORDER BY created_at DESC Limit 1";
        Cursor cursor = database.rawQuery(query, null);
        boolean hasLastPlayed = cursor.getCount() > 0;
        cursor.close();
        database.close();
        return hasLastPlayed;
    }

    public ArrayList<AudioModel> getMostLastPlayedList(Context mContext) {
        SQLiteDatabase database = getWritableDatabase();
        // Orders by name and keeps the first 50, so which songs appear depends on their names, not
        // on any count; blacklist removal happens after the limit.
        String query = "SELECT * FROM tbl_most_played ORDER BY name ASC Limit 50";
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<AudioModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AudioModel audioModel = new AudioModel();
                audioModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
                audioModel.setPath(cursor.getString(cursor.getColumnIndex("path")));
                audioModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                audioModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                audioModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                audioModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                audioModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                audioModel.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                audioModel.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                audioModel.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));
                mList.add(audioModel);
            }
        }
        cursor.close();
        database.close();
        CommonUtils.removeSongsIfBlackListed(mContext, mList);
        return mList;
    }

    public ArrayList<AudioModel> getPlayQueueList(Context mContext) {
        SQLiteDatabase database = getWritableDatabase();
        // No ORDER BY, so the query itself fixes no queue order; rows come back in whatever order
        // SQLite reads them.
        String query = "SELECT * FROM tbl_play_queue";
        Cursor cursor = database.rawQuery(query, null);
        ArrayList<AudioModel> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                AudioModel audioModel = new AudioModel();
                audioModel.setId(cursor.getLong(cursor.getColumnIndex("id")));
                audioModel.setPath(cursor.getString(cursor.getColumnIndex("path")));
                audioModel.setName(cursor.getString(cursor.getColumnIndex("name")));
                audioModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                audioModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                audioModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                audioModel.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                audioModel.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
                audioModel.setArtistId(cursor.getInt(cursor.getColumnIndex("artist_id")));
                audioModel.setLyrics(cursor.getString(cursor.getColumnIndex("lyrics")));
                mList.add(audioModel);
            }
        }
        cursor.close();
        database.close();
        CommonUtils.removeSongsIfBlackListed(mContext, mList);
        return mList;
    }

    public AlbumModel getAlbumDetailById(String id) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_albums WHERE id = ?";
        Cursor cursor = database.rawQuery(query, new String[]{id});
        // A missing id yields an AlbumModel with unset fields.
        AlbumModel albumModel = new AlbumModel();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                // The id is read as a string here, while getAlbumsList converts it from a long;
                // for an integer column both give the same decimal digits.
                albumModel.setId(cursor.getString(cursor.getColumnIndex("id")));
                albumModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                albumModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                albumModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                albumModel.setNumOfSongs(cursor.getString(cursor.getColumnIndex("num_of_songs")));

            }
        }
        cursor.close();
        database.close();
        return albumModel;
    }

    public AlbumModel getAlbumDetailByName(String albumName) {
        SQLiteDatabase database = getWritableDatabase();
        String query = "SELECT * FROM tbl_albums WHERE album = ?";
        // Album names are matched exactly and the value is bound; when several albums share a
        // name, the fields of the last row read are kept.
        Cursor cursor = database.rawQuery(query, new String[]{albumName});
        AlbumModel albumModel = new AlbumModel();
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                albumModel.setId(cursor.getString(cursor.getColumnIndex("id")));
                albumModel.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
                albumModel.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
                albumModel.setAlbumArt(cursor.getString(cursor.getColumnIndex("album_art")));
                albumModel.setNumOfSongs(cursor.getString(cursor.getColumnIndex("num_of_songs")));
            }
        }
        cursor.close();
        database.close();
        return albumModel;
    }

}
