/*
 * Checks that the equalizer screen changes the playing audio session, and that the change carries
 * over to the next song. The setup follows the user's path: it makes two song files, launches
 * home, taps the first song, then builds the player and the equalizer from the intents each screen
 * started. Each test works one control in the equalizer fragment. It reads band 0 from the last
 * Equalizer the screen made, then taps next on the player and reads band 0 again from the
 * service's own Equalizer.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.bullhead.equalizer.EqualizerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Phone;
import host.PhoneEqualizer;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActEqualizerTest {

    /**
     * Kept so the tests can tap the player's next button after the equalizer screen has been
     * opened over it.
     */
    private ActMediaPlayer player;

    @Before
    public void playASongAndOpenTheEqualizer() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 30);
        Phone.install(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActHome home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        // Services.settle follows each screen step so that work started by the step is done before
        // the next step reads from it.
        Services.settle(RuntimeEnvironment.getApplication());
        RecyclerView list = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        // The player is built from the intent the home screen started, so it gets the song list
        // and position that the tap put in it.
        player = Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Services.settle(RuntimeEnvironment.getApplication());
        player.findViewById(R.id.imgEqualizer).performClick();
        // The equalizer activity itself is not kept; the tests reach its views through
        // EqualizerFragment.getInstance().
        Robolectric.buildActivity(ActEqualizer.class, shadowOf(player).getNextStartedActivity()).setup();
        Services.settle(RuntimeEnvironment.getApplication());
    }

    @Test
    public void movingABandSliderSetsThatBandOnThePlayingSessionAndForTheNextSong() {
        // The first SeekBar found depth first in the fragment's views is taken as band 0.
        SeekBar firstBand = first(EqualizerFragment.getInstance().getView(), SeekBar.class);
        drag(firstBand, 0.8f);
        // The bar's progress is offset by 1500, so progress 1500 is a flat band; a progress of
        // 1900, for example, would mean a level of 400 in the millibels that
        // Equalizer.getBandLevel returns.
        int level = firstBand.getProgress() - 1500;
        // A level of 0 would mean the drag left the band flat, and the checks below could then
        // pass without anything being set.
        assertNotEquals(0, level);
        MusicForeGroundService service = Services.get(MusicForeGroundService.class);
        // the screen's own Equalizer, made after the service's
        Equalizer shown = PhoneEqualizer.lastMade;
        // The screen's Equalizer must be attached to the session of the service's MediaPlayer, not
        // to a session of its own.
        assertEquals(service.player.getAudioSessionId(), PhoneEqualizer.lastSession);
        assertEquals(level, shown.getBandLevel((short) 0));

        player.findViewById(R.id.img_next).performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        // After next, the service plays another song, and its Equalizer must still carry the level
        // chosen on the screen.
        assertEquals(level, service.mEqualizer.getBandLevel((short) 0));
    }

    @Test
    public void choosingAPresetSetsItsBandsOnThePlayingSessionAndForTheNextSong() {
        Spinner presets = first(EqualizerFragment.getInstance().getView(), Spinner.class);
        // The preset is picked by its label in the spinner's adapter, so the test does not depend
        // on where Rock sits in the list.
        presets.setSelection(((ArrayAdapter<String>) presets.getAdapter()).getPosition("Rock"));
        Services.settle(RuntimeEnvironment.getApplication());
        // Rock lifts the 60 Hz band by 5 dB
        assertEquals(1500 + 500, first(EqualizerFragment.getInstance().getView(), SeekBar.class).getProgress());
        MusicForeGroundService service = Services.get(MusicForeGroundService.class);
        assertEquals(service.player.getAudioSessionId(), PhoneEqualizer.lastSession);
        // The Equalizer on the playing session must get the same 500, not only the slider.
        assertEquals(500, PhoneEqualizer.lastMade.getBandLevel((short) 0));

        player.findViewById(R.id.img_next).performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        assertEquals(500, service.mEqualizer.getBandLevel((short) 0));
    }

    /**
     * Searches depth first, parent before children and children in index order, returning the root
     * itself if it matches; null comes back when no view of the type exists, and the callers would
     * then fail on it.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends down, move and up 50 ms apart: the finger lands at the bar's middle and lifts at
     * toFraction of its width, so 0.8 on a 500 px bar lifts at x 400, always at half the bar's
     * height.
     */
    private static void drag(SeekBar seekBar, float toFraction) {
        long time = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        float x = seekBar.getWidth() * toFraction;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
