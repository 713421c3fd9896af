/*
 * One-shot background task. The constructor snapshots the list, and after the caller runs
 * execute(), doInBackground passes the snapshot to CommonUtils.addAllSongToPlayQueue.
 */
package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

/**
 * Writes the list that is about to be played as the play queue (tbl_play_queue).
 */
public class PerformInsertTask extends AsyncTask<Void, Void, Void> {
    private ArrayList<AudioModel> audioModelArrayList = new ArrayList<>();
    private Context context;

    public PerformInsertTask(ArrayList<AudioModel> audioModelArrayList, Context context) {
        // Copying means later edits to the caller's list do not change what is written.
        this.audioModelArrayList.addAll(audioModelArrayList);
        // The application context outlives the calling screen.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        CommonUtils.addAllSongToPlayQueue(context, audioModelArrayList);
        return null;
    }
}
