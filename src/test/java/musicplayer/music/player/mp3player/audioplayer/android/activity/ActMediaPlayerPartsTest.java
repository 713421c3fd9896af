/*
 * Checks the touch-driven parts of the player screen: swipes over the controls, the snapping
 * pager, drag reordering in the now playing sheet, and the go-to-artist menu item. Each test opens
 * the player by tapping a row of the songs list on home. It then feeds synthetic MotionEvents
 * through drag, which spreads a move over ten steps so gesture code sees both a path and a speed.
 * Results are read from view state, the service's current index and the adapters' lists. Ann is
 * the artist of both Alpha and Gamma, which the artist test counts on.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.NowPlayingAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.SongListAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.SnappingHorizontalScrollView;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMediaPlayerPartsTest {
    /**
     * The home screen built in the setup; openPlayer taps its songs list and reads the intent it
     * started.
     */
    private ActHome home;

    @Before
    public void startApp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 30);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Ann", "Third", 30);
        Phone.install(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        Services.settle(RuntimeEnvironment.getApplication());
    }

    // Lets the app settle; the player shows a new song's details a second after it starts
    private static void settle() {
        Services.settle(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Services.settle(RuntimeEnvironment.getApplication());
    }

    private ActMediaPlayer openPlayer(int position) {
        RecyclerView list = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        // The player is built from the intent the home screen started, so it holds the list and
        // position of the tapped row.
        ActMediaPlayer player = Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        return player;
    }

    // A finger put down at (fromX, fromY), moved to (toX, toY) in moveMillis, held there for holdMillis, lifted
    private static void drag(View view, float fromX, float fromY, float toX, float toY, long moveMillis, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves spaced evenly in time and place; from x 5 to 200 over 200 ms, for example,
        // they fall every 20 ms and 19.5 px apart.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + moveMillis * i / 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        // The last move repeats the end point at the lift time, so a hold shows as a pause with no
        // travel before lifting; with holdMillis 0 it lands at the same time as the tenth step.
        long up = down + moveMillis + holdMillis;
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Song names in list order, so whole orders can be compared with Arrays.asList.
     */
    private static List<String> names(List<AudioModel> songs) {
        List<String> names = new ArrayList<>();
        for (AudioModel song : songs) {
            names.add(song.getName());
        }
        return names;
    }

    @Test
    public void swipingThePlayerControlsPlaysTheNextOrPreviousSong() {
        ActMediaPlayer player = openPlayer(0);
        View controls = player.findViewById(R.id.relativePlayerControls);
        TextView title = player.findViewById(R.id.txtSongTitle);
        assertEquals("Alpha", title.getText().toString());

        // swipes start beside the buttons: a touch that starts on a button is the button's
        drag(controls, 5, 10, 200, 10, 200, 0);
        settle();
        // A drag to the right over the controls plays the next song, Beta, at index 1 in the
        // service.
        assertEquals("Beta", title.getText().toString());
        assertEquals(1, Services.get(MusicForeGroundService.class).getCurrentSongIndex());

        // A drag to the left, from x 315 to 100, goes back to the previous song.
        drag(controls, 315, 10, 100, 10, 200, 0);
        settle();
        assertEquals("Alpha", title.getText().toString());
    }

    @Test
    public void thePagerSnapsToWholePagesAndReportsThem() {
        ActMediaPlayer player = openPlayer(0);
        SnappingHorizontalScrollView pager = player.findViewById(R.id.scroll);
        LinearLayout dots = player.findViewById(R.id.linearDotsAdItem);
        // Drags are given as fractions of the pager's width, so they do not depend on its laid-out
        // size.
        int width = pager.getWidth();

        // A slow drag of a fifth of the width, held before lifting, is too short to turn the page,
        // so the pager stays on 0.
        drag(pager, width * 0.5f, 20, width * 0.3f, 20, 500, 300);
        assertEquals(0, pager.getCurrentScreen());

        // A slow drag of 60% of the width to the left moves to page 1, and the second dot must
        // switch to the selected drawable.
        drag(pager, width * 0.8f, 20, width * 0.2f, 20, 500, 300);
        assertEquals(1, pager.getCurrentScreen());
        assertEquals(R.drawable.dot_selected,
                shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // a quick short fling still turns the page
        drag(pager, width * 0.5f, 20, width * 0.7f, 20, 50, 0);
        // The fling goes right, from half to 70% of the width in 50 ms, and takes the pager back
        // from page 1 to 0.
        assertEquals(0, pager.getCurrentScreen());
    }

    @Test
    public void theNowPlayingSheetReordersByDraggingARowByItsHandle() {
        ActMediaPlayer player = openPlayer(0);
        // The button opens the now playing sheet; settling lets its list lay out before rows are
        // read.
        player.findViewById(R.id.imgNowPlaying).performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        RecyclerView queue = player.findViewById(R.id.now_playing_recycler_view);
        View row = queue.getChildAt(0);
        View handle = row.findViewById(R.id.now_playing_list_reorder);
        // The handle's centre in the list's coordinates: the row's offset in the list plus the
        // handle's offset in the row.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;

        // Dragging the first row down by two row heights moves Alpha from the top to the end of
        // the three songs.
        drag(queue, x, y, x, y + 2 * row.getHeight(), 300, 0);
        Services.settle(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(((NowPlayingAdapter) queue.getAdapter()).mDataModelArrayList));
        // Alpha is still the song playing, so the service's current index must follow it from 0 to
        // 2.
        assertEquals(2, Services.get(MusicForeGroundService.class).getCurrentSongIndex());

        // closed with its button and opened again, the sheet keeps the new order
        player.findViewById(R.id.imgNowPlaying).performClick();
        // Two taps close and reopen the sheet; the order must come back unchanged, not reset to
        // Alpha first.
        player.findViewById(R.id.imgNowPlaying).performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(((NowPlayingAdapter) queue.getAdapter()).mDataModelArrayList));
    }

    @Test
    public void goToArtistOpensTheArtistWithTheirSongs() {
        ActMediaPlayer player = openPlayer(0);
        player.findViewById(R.id.imgSettings).performClick();
        // The popup under the settings icon is fetched from Robolectric and its listener is called
        // with the item directly, as a tap on the item would do.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_go_to_artist));
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(ActArtistDetail.class.getName(), intent.getComponent().getClassName());
        // Going to the artist must also finish the player.
        assertTrue(player.isFinishing());

        ActArtistDetail artist = Robolectric.buildActivity(ActArtistDetail.class, intent).setup().get();
        Services.settle(RuntimeEnvironment.getApplication());
        // The playing song's artist, Ann, must be shown with both of her songs, in list order.
        assertEquals("Ann", ((TextView) artist.findViewById(R.id.artist_detail_txt_title)).getText().toString());
        RecyclerView songs = artist.findViewById(R.id.artist_detail_recycler_view);
        assertEquals(Arrays.asList("Alpha", "Gamma"), names(((SongListAdapter) songs.getAdapter()).mDataModelArrayList));
    }
}
