// Stands in for the phone's media scanner behind MediaScannerConnection.scanFile: Robolectric's own shadow
// only records the paths (kept here too) and never calls back. This one also has the media provider read
// each file, then reports the path and its content uri from a background thread, as the phone does.
// Registered in src/test/resources/robolectric.properties (shadows=host.ShadowMediaScanner).
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    Uri uri = MediaStore.scanFile(context.getContentResolver(), new File(path));
                    if (callback != null) {
                        callback.onScanCompleted(path, uri);
                    }
                }
            }
        });
    }
}
