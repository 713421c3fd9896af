/*
 * Receives a broadcast, reads its "state" string extra, hands the same intent to
 * CommonUtils.sendImplicitBroadcast and logs the state. Exceptions are caught and printed, so
 * onReceive returns normally.
 */
package musicplayer.music.player.mp3player.audioplayer.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;

public class StateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Null if the extra is absent; the log line then shows "null".
            String state = intent.getStringExtra("state");
            CommonUtils.sendImplicitBroadcast(context, intent);
            Log.e(StateReceiver.class.getSimpleName(), "state === " + state);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
