/*
 * Screen that scans external storage for audio files, passes them to the media scanner and reports
 * how many files were found and how many new songs appeared. ScanTask walks the folders off the UI
 * thread. On the UI thread it then stores filesCount, reports once and starts
 * MediaScannerConnection.scanFile. Each completion bumps scannedCount on the UI thread, and when
 * the count reaches filesCount, addNewSongs reports again and hides the loading image.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.BaseActivity;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AddNewFiles;

public class FragScanMedia extends BaseActivity {

    private String TAG = FragScanMedia.class.getSimpleName();
    private Context mContext;
    private TextView txtTitle, txtMessage;
    private ImageView imgLoader;
    private LinearLayout llDone;
    /**
     * filesCount is set once by ScanTask, scannedCount counts finished scans, and newSongsCount
     * adds up the sizes returned by every addNewSongs call.
     */
    private int filesCount = 0, scannedCount = 0, newSongsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_media);
        mContext = this;

        txtTitle = findViewById(R.id.dialog_scanner_txt_title);
        txtMessage = findViewById(R.id.dialog_scanner_txt_msg);
        imgLoader = findViewById(R.id.img_gif_loader);
        llDone = findViewById(R.id.dialog_scanner_ll_done);

        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtMessage.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtMessage.setText(R.string.scan_media_scanning);
        // Glide plays the raw loading animation until addNewSongs hides it.
        Glide.with(mContext).load(R.raw.loading).into(imgLoader);

        llDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        new ScanTask().execute();
    }

    private class ScanTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            ArrayList<String> paths = new ArrayList<>();
            // Runs on a background thread because the walk covers the whole external storage tree.
            walkDir(Environment.getExternalStorageDirectory(), paths);
            return paths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            filesCount = paths.size();
            // songs the media store already knows, then those the scanner adds
            addNewSongs();
            // With no files there is nothing to scan, and the addNewSongs call above has already
            // hidden the loader because 0 equals 0.
            if (filesCount == 0)
                return;
            MediaScannerConnection.scanFile(getApplicationContext(), paths.toArray(new String[0]), null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e(TAG, "onScanCompleted === " + path + " -> " + uri);
                            // Scan callbacks arrive off the UI thread; posting the increment keeps
                            // scannedCount and the views on one thread. With 3 paths, the third
                            // callback makes 3 == 3 and triggers the final report.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scannedCount++;
                                    if (scannedCount == filesCount)
                                        addNewSongs();
                                }
                            });
                        }
                    });
        }
    }

    // the same audio files AppDialogHelper.showScanMediaDialog scans
    private void walkDir(File file, ArrayList<String> paths) {
        // listFiles is null for unreadable folders, which are skipped; hidden entries are not
        // filtered here.
        File[] listFile = file.listFiles();
        if (listFile != null) {
            for (File actFile : listFile) {
                if (actFile.isDirectory()) {
                    walkDir(actFile, paths);
                } else {
                    // Lower-cased only for the extension test; the added path keeps its original
                    // case.
                    String path = actFile.getAbsolutePath().toLowerCase();
                    if (path.endsWith(".mp3") || path.endsWith(".amr") || path.endsWith(".aac") || path.endsWith(".wav")
                            || path.endsWith(".midi") || path.endsWith(".ogg") || path.endsWith(".aiff") || path.endsWith(".m4a")) {
                        paths.add(actFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    private void addNewSongs() {
        newSongsCount += AddNewFiles.getLastAddedSongs(mContext).size();
        // The message shows the number of files found and the running total of new songs.
        txtMessage.setText(getString(R.string.scan_media_result, filesCount, newSongsCount));
        // The loader is hidden only once every path has been scanned, so the first report leaves
        // it visible while scans are pending.
        if (scannedCount == filesCount)
            imgLoader.setVisibility(View.GONE);
    }
}
