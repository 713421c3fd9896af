/*
 * Checks the player screen's buttons, menu and now playing sheet against the playing service, its
 * preferences and the app database. The setup makes three 30-second songs, launches home and taps
 * the first row, so Alpha is playing when each test begins. It builds ActMediaPlayer through a
 * kept ActivityController so tests can later pause, stop and destroy it, and it takes the running
 * MusicForeGroundService. Helpers tap and settle, wait out a song, and read the title and icon
 * resources, so each test can act and then assert on what the screen and the service show.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.menu;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.names;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.picture;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.playlistSongs;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.rows;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.shownWidth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMediaPlayerTest {
    /**
     * The Robolectric application, used as the context for the setup and for preference and
     * database reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActHome home;
    /**
     * Kept so tests can take the player through pause, stop and destroy, as closing the screen
     * would.
     */
    private ActivityController<ActMediaPlayer> playerScreen;
    private ActMediaPlayer player;
    /**
     * Taken once the first song plays; tests read its MediaPlayer, current index and current song.
     */
    private MusicForeGroundService service;

    @Before
    public void playTheFirstSongFromTheSongsTab() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 30);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Ann", "Third", 30);
        Phone.install(app);
        home = Robolectric.buildActivity(ActHome.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Services.settle(app);
        RecyclerView list = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        // Row 0 is Alpha, so every test starts with Alpha playing at queue index 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Services.settle(app);
        playerScreen = Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup();
        player = playerScreen.get();
        settle();
        service = Services.get(MusicForeGroundService.class);
    }

    // The player shows a new song's details a second after it starts
    private void settle() {
        Services.settle(app);
        // idleFor runs main looper tasks due within the next second, which includes the delayed
        // details update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Services.settle(app);
    }

    /**
     * Clicks a view of the player and settles, so its effect can be read straight after.
     */
    private void tap(int id) {
        player.findViewById(id).performClick();
        settle();
    }

    // Lets the playing song run to its end (and a second more)
    private void waitForTheSongToEnd() {
        // The songs are made 30 long, so 30 seconds of main looper time take the playing song past
        // its end; settle then adds the further second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.txtSongTitle)).getText().toString();
    }

    private int icon(int id) {
        // The resource id the shown drawable was made from, which tells which icon a button shows.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void createPlaylistInDialog(String name) {
        // The create playlist dialog must already be the latest dialog shown when this is called.
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dialog_create_playlist_edt_name)).setText(name);
        create.findViewById(R.id.dialog_create_playlist_ll_btn_ok).performClick();
        settle();
    }

    @Test
    public void playPauseNextPreviousAndSeekDriveTheSong() {
        // The first tap pauses, since the setup leaves Alpha playing, and the button's icon then
        // offers play.
        tap(R.id.img_play);
        assertFalse(service.player.isPlaying());
        assertEquals(R.mipmap.ic_play_button, icon(R.id.img_play));
        tap(R.id.img_play);
        assertTrue(service.player.isPlaying());
        assertEquals(R.mipmap.ic_pause_button, icon(R.id.img_play));

        tap(R.id.img_next);
        assertEquals("Beta", title());
        tap(R.id.img_previous);
        assertEquals("Alpha", title());

        // a finger drags the seek bar's thumb to its middle
        SeekBar seekBar = player.findViewById(R.id.seekbar);
        // The thumb is pressed at x 0 and moved to half the bar's width, at half its height.
        float y = seekBar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, y, 0));
        Services.settle(app);
        int position = service.player.getCurrentPosition();
        // Half of a 30-second song is 15000 ms; the check accepts anything from 14000 up to, but
        // not including, 16000 ms.
        assertTrue(String.valueOf(position), position >= 14000 && position < 16000);
    }

    @Test
    public void repeatModeDecidesWhatPlaysWhenASongEndsAndShuffleIsToggled() {
        // Repeat starts off, and each tap steps through no repeat, repeat one, repeat all and back
        // to no repeat.
        assertEquals(R.mipmap.ic_no_repeat, icon(R.id.imgRepeatMode));
        tap(R.id.imgRepeatMode);
        assertEquals(R.mipmap.ic_repeat_one, icon(R.id.imgRepeatMode));
        // With repeat one, the end of Alpha starts Alpha again, and it must still be playing.
        waitForTheSongToEnd();
        assertEquals("Alpha", title());
        assertTrue(service.player.isPlaying());

        // before the first song, previous goes round to the last one, which repeats too
        tap(R.id.img_previous);
        assertEquals("Gamma", title());
        waitForTheSongToEnd();
        assertEquals("Gamma", title());
        assertEquals(2, service.getCurrentSongIndex());

        // With repeat all, the end of Gamma, the last song, goes round to Alpha.
        tap(R.id.imgRepeatMode);
        assertEquals(R.mipmap.ic_repeat, icon(R.id.imgRepeatMode));
        waitForTheSongToEnd();
        assertEquals("Alpha", title());
        assertTrue(service.player.isPlaying());

        tap(R.id.imgRepeatMode);
        assertEquals(R.mipmap.ic_no_repeat, icon(R.id.imgRepeatMode));
        // The mode is also stored in preferences as the string no_repeat.
        assertEquals("no_repeat", PreferencesUtility.getInstance(app).getRepeatMode());

        tap(R.id.imgShuffle);
        assertTrue(PreferencesUtility.getInstance(app).isShuffleEnabled());
        tap(R.id.imgShuffle);
        assertFalse(PreferencesUtility.getInstance(app).isShuffleEnabled());
        // With shuffle off again, its button must have a transparent background, and next must
        // still step in list order, from Alpha to Beta.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) player.findViewById(R.id.imgShuffle).getBackground()).getColor());
        tap(R.id.img_next);
        assertEquals("Beta", title());
    }

    @Test
    public void shuffleKeepsThePlayingSongAndPlaysTheOthersInAShuffledOrder() {
        // Beta is made the playing song so that a shuffle keeping it first can be told apart from
        // the list order.
        tap(R.id.img_next);
        List<String> shuffled = Arrays.asList("Beta", "Alpha", "Gamma");
        // shuffle on and off until it draws this order (the odds of 30 misses are 1 in 2^30)
        for (int i = 0; i < 60 && !names(new DataBaseHelpers(app).getPlayQueueList(app)).equals(shuffled); i++) {
            tap(R.id.imgShuffle);
        }
        assertEquals(shuffled, names(new DataBaseHelpers(app).getPlayQueueList(app)));
        assertEquals("Beta", title());
        // Next follows the shuffled queue, so Alpha comes after Beta rather than Gamma.
        tap(R.id.img_next);
        assertEquals("Alpha", title());
    }

    @Test
    public void withShuffleOnANewListIsShuffledWithTheTappedSongFirstAndReopeningItKeepsItsOrder() {
        // Shuffle is turned on before leaving the player, so it is still on when a new list is
        // started.
        tap(R.id.imgShuffle);
        player.onBackPressed();
        // The old player is taken through its lifecycle to destroyed before a new one is built.
        playerScreen.pause().stop().destroy();
        View songs = FragSongsList.getInstance().getView();
        ((RecyclerView) songs.findViewById(R.id.recycler_songs_list)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Services.settle(app);
        player = Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        List<String> queue = names(new DataBaseHelpers(app).getPlayQueueList(app));
        // The tapped song, Gamma at row 2, must head the queue.
        assertEquals("Gamma", queue.get(0));
        tap(R.id.img_next);
        // The rest of the queue is random, so the title is checked against the second entry read
        // back, not against a fixed name.
        assertEquals(queue.get(1), title());

        // Tapping the playing-song strip on home reopens the player; the queue must not be
        // shuffled again, and the current song must stay.
        songs.findViewById(R.id.songs_relative_song_detail).performClick();
        Services.settle(app);
        player = Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(queue, names(new DataBaseHelpers(app).getPlayQueueList(app)));
        assertEquals(queue.get(1), title());
    }

    @Test
    public void theSongIsFavouritedSharedAndSetAsRingtone() {
        // The first tap adds the song to favourites and the second removes it.
        tap(R.id.ic_favourite);
        assertEquals(Arrays.asList("Alpha"), names(new DataBaseHelpers(app).getFavoriteSongsList(app)));
        assertEquals(R.drawable.ic_favorite_white, icon(R.id.ic_favourite));
        tap(R.id.ic_favourite);
        assertEquals(0, new DataBaseHelpers(app).getFavoriteSongsList(app).size());

        tap(R.id.imgShare);
        // Share starts an intent that wraps the send intent in EXTRA_INTENT, as
        // Intent.createChooser does, and the song's file is its stream.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/alpha.mp3"));

        // Choosing the ringtone item must store, as the system ringtone, the media store URI built
        // from the playing song's id.
        menu(player.findViewById(R.id.imgSettings), R.id.action_set_as_ringtone);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + service.getCurrentSongDetail().getId(),
                Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void theSongGoesToANewPlaylistOrAnExistingOne() {
        tap(R.id.imgAddToPlaylist);
        // Row 0 of the add-to-playlist dialog leads to the create dialog that is filled in below.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_add_to_playlist), 0).performClick();
        createPlaylistInDialog("Road");
        assertEquals(Arrays.asList("Alpha"), playlistSongs(app, "Road"));

        tap(R.id.img_next);
        menu(player.findViewById(R.id.imgSettings), R.id.action_add_to_playlist);
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_add_to_playlist);
        // The new playlist appears at row 1, after row 0, which created it.
        assertEquals("Road", rows(playlists, R.id.common_play_list_txt_name).get(1));
        // Choosing the existing playlist adds Beta, now playing, after Alpha.
        row(playlists, 1).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Beta"), playlistSongs(app, "Road"));

        // The menu's create item adds the playing song, Beta, to the new list at once.
        menu(player.findViewById(R.id.imgSettings), R.id.action_create_playlist);
        createPlaylistInDialog("Solo");
        assertEquals(Arrays.asList("Beta"), playlistSongs(app, "Solo"));
    }

    @Test
    public void theMenuOpensTheSettingsAndTheSleepTimer() {
        menu(player.findViewById(R.id.imgSettings), R.id.action_go_to_settings);
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(ActSetting.class.getName(), settings.getComponent().getClassName());
        // Opened from the menu, the settings screen gets no from extra.
        assertNull(settings.getStringExtra("from"));

        menu(player.findViewById(R.id.imgSettings), R.id.action_sleep_time);
        // The sleep item opens ActSetting with its minutes field shown.
        ActSetting sleep = Robolectric.buildActivity(ActSetting.class, shadowOf(player).getNextStartedActivity()).setup().get();
        Services.settle(app);
        assertTrue(sleep.findViewById(R.id.sleep_time_edt_minutes).isShown());
    }

    // The crop is read back with ImageView.setImageURI, which only native graphics can decode from a file
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changingTheArtSavesTheCroppedPictureForTheSongEverywhere() throws Exception {
        // Favouriting first puts Alpha in the favourites table, which is checked for the new art
        // below.
        tap(R.id.ic_favourite);
        tap(R.id.ic_camera);
        // The camera icon starts a pick for result; the test answers with a picture file it wrote
        // itself, as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "Pictures/picked.png"), 40);
        shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Services.settle(app);
        // The picked picture leads to a crop request whose EXTRA_OUTPUT names where the crop goes,
        // and the test writes the crop there itself.
        ShadowActivity.IntentForResult crop = shadowOf(player).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(cropped.getPath()), 24);
        shadowOf(player).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        Services.settle(app);

        String art = service.getCurrentSongDetail().getAlbumArt();
        // The saved art must be a file directly under CroppedImages on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CroppedImages"), new File(art).getParentFile());
        DataBaseHelpers db = new DataBaseHelpers(app);
        String id = String.valueOf(service.getCurrentSongDetail().getId());
        assertEquals(art, db.getSongsById(id).getAlbumArt());
        // Alpha is the first row in each of these tables, so row 0 of each must carry the new art
        // path.
        for (List<AudioModel> table : Arrays.asList(db.getFavoriteSongsList(app), db.getLastPlayedList(app),
                db.getMostLastPlayedList(app), db.getPlayQueueList(app))) {
            assertEquals(art, table.get(0).getAlbumArt());
        }
        // the player loads the new art twice, as it is and fitted to the view: either may show last, not the placeholder
        ImageView shown = player.findViewById(R.id.img_album_art);
        int width = shownWidth(shown, 24);
        assertTrue(width + " px", width == 24 || width == Math.min(shown.getWidth(), shown.getHeight()));
    }

    @Test
    public void theNowPlayingSheetPlaysATappedSongAndRemovesOne() {
        // The button expands the bottom sheet; another tap at the end collapses it.
        tap(R.id.imgNowPlaying);
        View sheet = player.findViewById(R.id.bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        RecyclerView queue = player.findViewById(R.id.now_playing_recycler_view);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows(queue, R.id.now_playing_list_txt_name));

        // Tapping row 2 plays Gamma.
        row(queue, 2).performClick();
        settle();
        assertEquals("Gamma", title());

        // Removing row 1 takes Beta out of both the shown list and the stored queue.
        row(queue, 1).findViewById(R.id.now_playing_list_img_remove).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(queue, R.id.now_playing_list_txt_name));
        assertEquals(Arrays.asList("Alpha", "Gamma"), names(new DataBaseHelpers(app).getPlayQueueList(app)));
        // With Beta gone, previous from Gamma lands on Alpha.
        tap(R.id.img_previous);
        assertEquals("Alpha", title());

        tap(R.id.imgNowPlaying);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
    }

    @Test
    public void goingBackToTheHomeScreenLeavesTheSongsPlayingOn() {
        // Pressing back and destroying the controller closes the player while the service runs on.
        player.onBackPressed();
        playerScreen.pause().stop().destroy();
        waitForTheSongToEnd();
        // With repeat off, the end of Alpha moves the service on to Beta, which keeps playing.
        assertEquals("Beta", service.getCurrentSongDetail().getName());
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void aClosedPlayerScreenStopsUpdatingItsTimes() {
        player.onBackPressed();
        playerScreen.pause().stop().destroy();
        // The view is read from the destroyed screen, and its elapsed time must not change over
        // five more seconds of main looper time.
        TextView elapsed = player.findViewById(R.id.txt_current_duration);
        String shown = elapsed.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, elapsed.getText().toString());
    }

    @Test
    public void theOpenPlayerScreenOutlivesTheServiceGoingAway() {
        // The disconnect callback is called by hand, and a second later the screen must still show
        // Alpha's title.
        player.mConnection.onServiceDisconnected(new ComponentName(app, MusicForeGroundService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Alpha", title());
    }

    @Test
    public void aSecondTapOnRemoveBeforeTheQueueIsRedrawnRemovesNothingMore() {
        tap(R.id.imgNowPlaying);
        RecyclerView queue = player.findViewById(R.id.now_playing_recycler_view);
        View remove = row(queue, 1).findViewById(R.id.now_playing_list_img_remove);
        // Two clicks on the same remove icon before any settle must take out only Beta.
        remove.performClick();
        remove.performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Gamma"), rows(queue, R.id.now_playing_list_txt_name));
    }
}
