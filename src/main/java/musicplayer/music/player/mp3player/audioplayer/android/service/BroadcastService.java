/*
 * Runs a sleep timer as a started service. An intent with action SLEEP_TIMER and a sleep_time
 * extra in milliseconds starts a CountDownTimer, and each new start cancels the running one. Every
 * second the time left is stored in preferences as text. When the time runs out, the player
 * service gets its pause action and this service stops itself.
 */
package musicplayer.music.player.mp3player.audioplayer.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;

public class BroadcastService extends Service {
    private String TAG = BroadcastService.class.getSimpleName();
    private CountDownTimer mCountDownTimer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Cannot be bound and is only ever started, so a bind call receives no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "SLEEP_TIMER".equals(intent.getAction())) {
            // A missing extra gives 0. A timer of 0 ms finishes at once, so playback pauses right
            // away.
            long sleepTime = intent.getLongExtra("sleep_time", 0);
            Log.e(TAG, "sleep_time === " + sleepTime);
            startTimer(sleepTime);
        }
        // If the system kills the process, the service is not recreated, so a pending timer is
        // lost.
        return START_NOT_STICKY;
    }

    private void startTimer(long sleepTime) {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        final PreferencesUtility mPreferences = PreferencesUtility.getInstance(this);
        // Stores the full time at once, before the first tick arrives through the timer's handler.
        mPreferences.setSleepTime(CommonUtils.milliSecondsToTimer(sleepTime));
        mCountDownTimer = new CountDownTimer(sleepTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mPreferences.setSleepTime(CommonUtils.milliSecondsToTimer(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "=== sleep time over ===");
                // pause the music the same way the notification's pause button does
                Intent pauseIntent = new Intent(BroadcastService.this, MusicForeGroundService.class);
                pauseIntent.setAction(MusicForeGroundService.ACTION_PAUSE);
                startService(pauseIntent);
                stopSelf();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }
}
