/*
 * Checks the sleep timer against a song that is already playing. Setup plays a single song through
 * the home and player screens and keeps the service's player. It then opens the settings screen at
 * the sleep timer and starts a two-minute timer. Each test advances the main looper's clock with
 * waitSeconds and checks whether the player still plays and whether BroadcastService is still
 * running.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.service.BroadcastService;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragSleepTimeTest {
    private Application app;
    private ActSetting setting;
    private MediaPlayer player;

    @Before
    public void playASongAndOpenTheSleepTimer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The 600 given as the song's length is far beyond the 120 and 180 seconds waited, so any
        // stop can only come from the timer.
        Songs.make(new File(new File(Environment.getExternalStorageDirectory(), "Music"), "night.mp3"), "Night", "Ann", "Late", 600);
        Phone.install(app);
        ActHome home = Robolectric.buildActivity(ActHome.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Services.settle(app);
        RecyclerView songs = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Services.settle(app);
        // Building the player screen from the intent the row tap started is what gets the service
        // playing.
        Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup();
        Services.settle(app);
        player = Services.get(MusicForeGroundService.class).player;

        // The "from" extra set to open_sleep_time opens the settings screen with the sleep timer
        // fields found below.
        setting = Robolectric.buildActivity(ActSetting.class, new Intent(app, ActSetting.class).putExtra("from", "open_sleep_time"))
                .setup().get();
        Services.settle(app);
        ((EditText) setting.findViewById(R.id.sleep_time_edt_minutes)).setText("2");
        setting.findViewById(R.id.sleep_time_txt_start).performClick();
        Services.settle(app);
    }

    private void waitSeconds(int seconds) {
        // The main looper's clock moves forward by the given seconds, and settling then lets
        // services act on the posts that came due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Services.settle(app);
    }

    @Test
    public void twoMinuteTimerPausesTheSongWhenTheClockReachesIt() {
        waitSeconds(60);
        // After 60 of the 120 seconds, the stored remaining time reads 1:00.
        assertEquals("1:00", PreferencesUtility.getInstance(app).getSleepTime());
        waitSeconds(59);
        // At 119 seconds the song still plays, and one more second reaches the two minutes and
        // pauses it.
        assertTrue(player.isPlaying());
        waitSeconds(1);
        assertFalse(player.isPlaying());
        // Once the timer has fired, BroadcastService is no longer running.
        assertNull(Services.get(BroadcastService.class));
    }

    @Test
    public void cancelledTimerLeavesTheSongPlaying() {
        setting.findViewById(R.id.sleep_time_txt_cancel).performClick();
        Services.settle(app);
        // Cancelling stops BroadcastService at once, and three minutes later, past the old
        // deadline, the song still plays.
        assertNull(Services.get(BroadcastService.class));
        waitSeconds(180);
        assertTrue(player.isPlaying());
    }
}
