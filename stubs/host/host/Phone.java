// Stands in for the parts of a phone Robolectric lacks: the media provider (MediaStoreProvider), the
// user granting the permissions the manifest asks for, the media player and metadata retriever
// knowing each audio file's length and tags, the running of the app's services (Services), and the
// lyrics web service (LyricsService); each install is a new phone, so it also resets Glide.
package host;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import host.lyrics.LyricsService;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    private static HttpServer lyricsServer;

    public static void install(Context ctx) {
        Application app = (Application) ctx.getApplicationContext();
        try {
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) {
                shadowOf(app).grantPermissions(permissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // each run is a new phone: Glide's singleton (its caches) would outlive the application of an earlier one
        Glide.tearDown();
        Services.install(app, app.getPackageName() + ".service.MusicForeGroundService");
        // the lyrics web service the app asks, serving the files put in the cache's lyrics folder
        if (lyricsServer != null) {
            lyricsServer.stop(0);
        }
        try {
            lyricsServer = LyricsService.start(new File(app.getCacheDir(), "lyrics"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // the first read of the storage gives the player each file's length
        app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
    }

    // Called by the provider for each audio file it reads: the path and file:// forms the app
    // plays and reads (MediaPlayer.create(ctx, uri) and setDataSource(String) both look up the uri's text)
    static void media(File file, ContentValues row) {
        int duration = row.getAsInteger("duration");
        for (String source : new String[]{file.getPath(), Uri.fromFile(file).toString()}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(duration, 0));
            DataSource dataSource = DataSource.toDataSource(source);
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(duration));
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_TITLE, row.getAsString("title"));
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_ARTIST, row.getAsString("artist"));
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_ALBUM, row.getAsString("album"));
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_GENRE, row.getAsString("genre"));
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_YEAR, row.getAsString("year"));
            ShadowMediaMetadataRetriever.addMetadata(dataSource, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER,
                    row.getAsString("track"));
        }
    }
}
