/*
 * Robolectric tests of the music foreground service, driven mostly through the notification it
 * posts. Each test first writes three songs to external storage, installs the host phone, opens
 * the home screen and taps the first row of the songs list. It then builds the player activity
 * from the intent the home screen started, so Alpha is playing. Tests inflate the notification's
 * remote view, click its buttons, or call the service directly, then check the service's player
 * and audio effects, the database history and the player screen.
 */
package musicplayer.music.player.mp3player.audioplayer.android.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicForeGroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActMediaPlayer player;
    private MusicForeGroundService service;

    @Before
    public void playTheFirstSongFromTheSongsTab() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 30);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Cid", "Third", 30);
        // Phone.install runs a first media-store query, which registers each file's length and
        // tags with the shadow player and retriever, so the song files must exist before this
        // call.
        Phone.install(app);
        ActHome home = Robolectric.buildActivity(ActHome.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Services.settle(app);
        RecyclerView list = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Services.settle(app);
        // Tapping the row only records an intent on the home activity, so the player screen is
        // built here from that intent rather than launched by the framework.
        player = Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        service = Services.get(MusicForeGroundService.class);
    }

    /**
     * Shared by every test after each action, so the screen and the service have both caught up
     * before any assertion.
     */
    private void settle() {
        Services.settle(app);
        // Services.settle alone does not move the clock, so the looper is idled for a second to
        // run delayed posts. The second settle then handles any service work those posts started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Services.settle(app);
    }

    // The notification as the phone draws it
    private View notification() {
        // Applies the latest foreground notification's RemoteViews to a new frame, so each call
        // reflects the current state; a view inflated earlier keeps the old texts and icons.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    private String shown(View notification, int id) {
        return ((TextView) notification.findViewById(id)).getText().toString();
    }

    // A tap on one of the notification's buttons
    private void tap(int id) {
        // The click goes to a freshly inflated copy, which sends the button's pending intent;
        // settling lets the service act on it.
        notification().findViewById(id).performClick();
        settle();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsDriveThePlayer() {
        View shown = notification();
        assertEquals("Alpha", shown(shown, R.id.notification_txt_song_title));
        assertEquals("Ann", shown(shown, R.id.notification_txt_song_artist));
        // While a song plays, the play button shows the pause icon; the check after the first tap
        // expects the play icon back.
        assertEquals(R.drawable.ic_notification_pause_btn,
                shadowOf(((ImageView) shown.findViewById(R.id.notification_img_play)).getDrawable()).getCreatedFromResId());

        tap(R.id.notification_img_play);
        assertFalse(service.player.isPlaying());
        assertEquals(R.drawable.ic_notification_play_btn,
                shadowOf(((ImageView) notification().findViewById(R.id.notification_img_play)).getDrawable()).getCreatedFromResId());
        tap(R.id.notification_img_play);
        assertTrue(service.player.isPlaying());

        tap(R.id.notification_img_next);
        assertEquals("Beta", shown(notification(), R.id.notification_txt_song_title));
        // The next button moves both the notification and the open player screen to the same song.
        assertEquals("Beta", ((TextView) player.findViewById(R.id.txtSongTitle)).getText().toString());
        tap(R.id.notification_img_previous);
        assertEquals("Alpha", shown(notification(), R.id.notification_txt_song_title));

        tap(R.id.notification_img_close);
        assertNull(Services.get(MusicForeGroundService.class));
        assertTrue(player.isFinishing());
    }

    @Test
    public void tappingTheNotificationReopensThePlayerOnTheCurrentSong() throws Exception {
        tap(R.id.notification_img_next);
        // Sending the content intent records the started activity on the application, which is
        // read on the next line.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("notification", open.getStringExtra("from"));
        ActMediaPlayer again = Robolectric.buildActivity(ActMediaPlayer.class, open).setup().get();
        settle();
        assertEquals("Beta", ((TextView) again.findViewById(R.id.txtSongTitle)).getText().toString());
        assertTrue(service.player.isPlaying());
    }

    // Resuming after the loss ends is a setting, off until chosen (FragSettingsTest chooses it)
    @Test
    public void losingAudioFocusPausesAndRegainingItLeavesThePausedSong() {
        // Calls the focus callback directly, as the system would on a permanent loss.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        settle();
        assertFalse(service.player.isPlaying());
        assertEquals(R.mipmap.ic_play_button,
                shadowOf(((ImageView) player.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        settle();
        assertFalse(service.player.isPlaying());
    }

    @Test
    public void eachPlayedSongIsKeptOnceInTheHistoryAndInMostPlayed() {
        tap(R.id.notification_img_next);
        tap(R.id.notification_img_previous);
        // After Alpha, Beta and Alpha again, the history holds each song once, even though Alpha
        // played twice.
        assertEquals(Arrays.asList("Alpha", "Beta"), names(new DataBaseHelpers(app).getLastPlayedList(app)));
        // Compared as sets, so only which songs appear is checked, not their order.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta")), new HashSet<>(names(CommonUtils.getMostPlayedList(app))));
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * A released effect throws IllegalStateException from getEnabled, so a throw is read as
     * released.
     */
    private static boolean released(AudioEffect effect) {
        try {
            effect.getEnabled();
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void eachNewSongReleasesThePlayerOfTheSongBefore() {
        MediaPlayer first = service.player;
        tap(R.id.notification_img_next);
        // The shadow player reaches END only after release, so the old player must have been
        // released before the next song began.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void aDestroyedServiceGivesTheAudioFocusBackAndReleasesItsPlayer() {
        MediaPlayer playing = service.player;
        app.stopService(new Intent(app, MusicForeGroundService.class));
        settle();
        // The service registered itself as the focus listener, so the listener it abandoned must
        // be the service itself.
        assertEquals(service, shadowOf(audio()).getLastAbandonedAudioFocusListener());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void closingWhilePausedReleasesThePlayerAndItsEffects() {
        tap(R.id.notification_img_play);
        MediaPlayer paused = service.player;
        // The effects are captured while paused, before close, so the check covers the instances
        // that were in use.
        AudioEffect[] effects = {service.mEqualizer, service.bassBoost, service.presetReverb};
        tap(R.id.notification_img_close);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        for (AudioEffect effect : effects) {
            assertTrue(released(effect));
        }
    }

    @Test
    public void aSongWhoseFileIsGoneLeavesTheServiceRunning() {
        File beta = new File(Environment.getExternalStorageDirectory(), "Music/beta.mp3");
        assertTrue(beta.delete());
        // a phone's retriever cannot open a missing file
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(beta.getPath()), new IllegalArgumentException());
        // The first next lands on Beta, whose file is missing; the second must still reach Gamma.
        tap(R.id.notification_img_next);
        tap(R.id.notification_img_next);
        assertEquals("Gamma", shown(notification(), R.id.notification_txt_song_title));
        assertTrue(service.player.isPlaying());
    }

    // e.g. during a phone call
    @Test
    public void aPlayTapWithTheAudioFocusDeniedStartsNoPlayback() {
        tap(R.id.notification_img_play);
        // Only the next focus request fails; the song was paused by the previous tap, so a play
        // command is the one that asks for focus.
        shadowOf(audio()).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // Called directly rather than through a tap so no settle runs, and the denied request is
        // the one this call makes.
        service.onStartCommand(new Intent(app, MusicForeGroundService.class).setAction(MusicForeGroundService.ACTION_PLAY), 0, 0);
        assertFalse(service.player.isPlaying());
    }

    @Test
    public void mostPlayedListsTheSongPlayedMostFirst() {
        tap(R.id.notification_img_next);
        tap(R.id.notification_img_next);
        tap(R.id.notification_img_previous);
        // Plays go Alpha (at setup), Beta, Gamma, Beta: Beta has two plays and leads, and Gamma
        // and Alpha have one each, in the order the test expects.
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(CommonUtils.getMostPlayedList(app)));
    }
}
