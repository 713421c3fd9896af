/*
 * Tests the playlists tab (pager page 1), the playlist detail screen and the add-more-songs screen
 * under Robolectric with four songs in Music. Rows 0 to 3 of the tab are built-in lists, with
 * favourites at row 3. The first playlist a test creates through CommonUtils appears at row 4 once
 * reloadAdapter is called. Helpers switch to the tab, open a playlist's detail, read song names,
 * take the player intent that the home activity started, go back, and drag a row by its handle
 * with synthetic touch events. Assertions compare both the rows shown and the stored playlist
 * order read with playlistSongs.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.click;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.menu;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.playlistSongs;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.rows;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.settle;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.songList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragPlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private ActHome home;

    @Before
    public void startApp() {
        // added to the device in the order alpha, beta, gamma, delta
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30).setLastModified(1500000100000L);
        // Modification times rise by 100 seconds per file, so delta.mp3 is the newest.
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 40).setLastModified(1500000200000L);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Gil", "Third", 50).setLastModified(1500000300000L);
        Songs.make(new File(music, "delta.mp3"), "Delta", "Dan", "Fourth", 20).setLastModified(1500000400000L);
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle();
    }

    private RecyclerView playlistsTab() {
        ((ViewPager) home.findViewById(R.id.viewpager_playlist)).setCurrentItem(1, false);
        settle();
        return FragPlaylist.getInstance().getView().findViewById(R.id.recycler_songs_list);
    }

    /**
     * Goes through the tab helper, so the pager is switched first; the detail recycler then
     * belongs to the playlist just opened.
     */
    private RecyclerView openPlaylist(int position) {
        click(row(playlistsTab(), position).findViewById(R.id.root_common_play_list));
        return FragPlaylistDetail.getInstance().getView().findViewById(R.id.playlist_detail_recycler_view);
    }

    private List<String> songs(RecyclerView detail) {
        return rows(detail, R.id.playlist_song_list_txt_name);
    }

    private Intent startedPlayer() {
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ActMediaPlayer.class.getName(), player.getComponent().getClassName());
        return player;
    }

    private void goBack() {
        home.onBackPressed();
        settle();
    }

    /**
     * Creates Mix holding Beta, Gamma and Alpha in that order, and reloads the tab so that it
     * shows at row 4.
     */
    private long mix() {
        long playlist = CommonUtils.createPlaylist(home, "Mix");
        CommonUtils.addToPlaylist(home, new long[]{id("beta"), id("gamma"), id("alpha")}, playlist);
        FragPlaylist.getInstance().reloadAdapter();
        return playlist;
    }

    private long id(String name) {
        // Song ids come from the song loaded by the file's path, so the file must have been made
        // in setup.
        return SongDataLoader.getSongFromPath(new File(music, name + ".mp3").getPath(), home).getId();
    }

    // a finger on a row's drag handle, moved down by rows rows, lifted
    private void drag(RecyclerView list, int position, int rows) {
        View handle = row(list, position).findViewById(R.id.playlist_song_list_reorder);
        View item = row(list, position);
        // x and y are the handle's centre in the list's coordinates: the row's offset plus the
        // handle's offset within the row. to lies rows row-heights lower; for example, rows 2 on
        // 100 px rows ends 200 px below, and a negative value moves up.
        float x = item.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = item.getTop() + handle.getTop() + handle.getHeight() / 2f;
        float to = y + rows * item.getHeight();
        long now = SystemClock.uptimeMillis();
        // All three events share the down time now, while the move and up events are stamped 100
        // ms and 200 ms later.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, to, 0));
        settle();
    }

    @Test
    public void builtInListsShowTheLastAddedSongsThenWhatWasPlayed() {
        String noSongs = home.getString(R.string.no_songs_found);
        // Rows 1 and 3 show the no-songs toast while nothing has been played or made a favourite
        // yet.
        click(row(playlistsTab(), 1).findViewById(R.id.root_common_play_list));
        assertEquals(noSongs, ShadowToast.getTextOfLatestToast());
        click(row(playlistsTab(), 3).findViewById(R.id.root_common_play_list));
        assertEquals(noSongs, ShadowToast.getTextOfLatestToast());

        RecyclerView lastAdded = openPlaylist(0);
        // Last added lists the newest first, by the times set in setup: Delta, Gamma, Beta, Alpha.
        assertEquals(Arrays.asList("Delta", "Gamma", "Beta", "Alpha"), songs(lastAdded));
        click(row(lastAdded, 1).findViewById(R.id.root_playlist_song_list));
        Intent player = startedPlayer();
        assertEquals(1, player.getIntExtra("current_position", -1));
        // Sets up the player activity from the started intent, whose position 1 is Gamma, before
        // returning; afterwards row 1 lists just Gamma.
        Robolectric.buildActivity(ActMediaPlayer.class, player).setup();
        settle();
        goBack();

        assertEquals(Arrays.asList("Gamma"), songs(openPlaylist(1)));
        goBack();
        // Row 2 holds all four songs; they are compared as a set because their order is not
        // checked.
        assertEquals(new HashSet<>(Arrays.asList("Delta", "Gamma", "Beta", "Alpha")), new HashSet<>(songs(openPlaylist(2))));
    }

    @Test
    public void aPlaylistsDetailPlaysShufflesAndPlaysTheSongItsSearchFinds() {
        mix();
        // Row 4 is Mix. Tapping its row 1 plays the playlist in its stored order, starting from
        // Gamma.
        RecyclerView detail = openPlaylist(4);

        click(row(detail, 1).findViewById(R.id.root_playlist_song_list));
        Intent player = startedPlayer();
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), songList(player));
        assertEquals(1, player.getIntExtra("current_position", -1));

        // Shuffle keeps the same three songs in some order and starts at position 0.
        click(FragPlaylistDetail.getInstance().getView().findViewById(R.id.layoutShuffleAll));
        player = startedPlayer();
        assertEquals(new HashSet<>(Arrays.asList("Beta", "Gamma", "Alpha")), new HashSet<>(songList(player)));
        assertEquals(0, player.getIntExtra("current_position", -1));

        View root = FragPlaylistDetail.getInstance().getView();
        // The search ALP below matches Alpha regardless of case. The player queue is then only
        // checked for having Alpha at the current position, because its index there is not fixed.
        click(root.findViewById(R.id.playlist_detail_img_search));
        ((EditText) root.findViewById(R.id.playlist_detail_edt_search)).setText("ALP");
        settle();
        assertEquals(Arrays.asList("Alpha"), songs(detail));
        click(row(detail, 0).findViewById(R.id.root_playlist_song_list));
        player = startedPlayer();
        List<String> queue = songList(player);
        assertEquals("Alpha", queue.get(player.getIntExtra("current_position", -1)));
    }

    @Test
    public void draggingASongAndRemovingOneChangeThePlaylistItself() {
        mix();
        RecyclerView detail = openPlaylist(4);

        // Dragging Beta down two rows on Beta, Gamma, Alpha puts it last, both on screen and in
        // the stored playlist.
        drag(detail, 0, 2);
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), songs(detail));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), playlistSongs(home, "Mix"));
        click(row(detail, 2).findViewById(R.id.root_playlist_song_list));
        Intent player = startedPlayer();
        // Playing row 2 after the drag starts on Beta, so the player follows the new order.
        assertEquals("Beta", songList(player).get(player.getIntExtra("current_position", -1)));

        // Removing row 1, which is Alpha, updates both the list shown and the stored playlist.
        menu(row(detail, 1).findViewById(R.id.playlist_song_list_img_menu), R.id.playlist_songs_action_remove_from_playlist);
        assertEquals(Arrays.asList("Gamma", "Beta"), songs(detail));
        assertEquals(Arrays.asList("Gamma", "Beta"), playlistSongs(home, "Mix"));
    }

    @Test
    public void thePlaylistMenuAddsMoreSongsRenamesAndDeletes() {
        mix();
        menu(row(playlistsTab(), 4).findViewById(R.id.imgMenuOption), R.id.playlist_action_add_more_songs);
        RecyclerView choices = FragAddMoreSongs.getInstance().getView().findViewById(R.id.add_songs_recycler_view);
        // Only songs not already in Mix are offered, so Delta alone appears; checking it and
        // confirming appends it at the end.
        assertEquals(Arrays.asList("Delta"), rows(choices, R.id.add_more_songs_txt_name));
        click(row(choices, 0).findViewById(R.id.add_more_songs_checkbox));
        click(FragAddMoreSongs.getInstance().getView().findViewById(R.id.txt_add_songs_to_list));
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha", "Delta"), playlistSongs(home, "Mix"));

        menu(row(playlistsTab(), 4).findViewById(R.id.imgMenuOption), R.id.playlist_action_edit_playlist);
        // Renaming through the latest dialog keeps the playlist at row 4 and keeps its songs.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_create_playlist_edt_name)).setText("Road trip");
        click(rename.findViewById(R.id.dialog_create_playlist_ll_btn_ok));
        assertEquals("Road trip", rows(playlistsTab(), R.id.common_play_list_txt_name).get(4));
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha", "Delta"), playlistSongs(home, "Road trip"));

        menu(row(playlistsTab(), 4).findViewById(R.id.imgMenuOption), R.id.playlist_action_delete_playlist);
        // Deleting leaves the four built-in rows, and playlistSongs returns null for a name that
        // has no playlist.
        assertEquals(4, rows(playlistsTab(), R.id.common_play_list_txt_name).size());
        assertNull(playlistSongs(home, "Road trip"));
    }

    @Test
    public void addMoreSongsAddsTheCheckedSongsASearchHides() {
        // Two holds only Alpha, so Beta, Gamma and Delta are the songs offered.
        CommonUtils.addToPlaylist(home, new long[]{id("alpha")}, CommonUtils.createPlaylist(home, "Two"));
        FragPlaylist.getInstance().reloadAdapter();
        menu(row(playlistsTab(), 4).findViewById(R.id.imgMenuOption), R.id.playlist_action_add_more_songs);
        View root = FragAddMoreSongs.getInstance().getView();
        RecyclerView choices = root.findViewById(R.id.add_songs_recycler_view);
        // Beta's row is found by name because the offered order is not assumed. It is checked
        // before the GAM search hides it.
        int beta = rows(choices, R.id.add_more_songs_txt_name).indexOf("Beta");
        click(row(choices, beta).findViewById(R.id.add_more_songs_checkbox));
        click(root.findViewById(R.id.add_songs_img_search));
        ((EditText) root.findViewById(R.id.add_songs_edt_search)).setText("GAM");
        settle();
        assertEquals(Arrays.asList("Gamma"), rows(choices, R.id.add_more_songs_txt_name));
        click(row(choices, 0).findViewById(R.id.add_more_songs_checkbox));
        click(root.findViewById(R.id.txt_add_songs_to_list));

        // Both Beta, checked and then hidden, and Gamma, checked while shown, are added; their
        // order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Gamma")), new HashSet<>(playlistSongs(home, "Two")));
    }

    @Test
    public void draggingWhileShortSongsOrASearchHideSomeMovesTheSongsShownInThePlaylist() {
        long playlist = CommonUtils.createPlaylist(home, "Short");
        // The stored order is Delta, Beta, Gamma, Alpha.
        CommonUtils.addToPlaylist(home, new long[]{id("delta"), id("beta"), id("gamma"), id("alpha")}, playlist);
        FragPlaylist.getInstance().reloadAdapter();
        // what the settings' duration threshold saves for 25 seconds: Delta (20 s) is hidden
        PreferencesUtility.getInstance(home).setDurationThreshold(25 * 1000);
        RecyclerView detail = openPlaylist(4);
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), songs(detail));

        // Drags among the visible rows move songs in the stored list while the hidden Delta stays
        // first. Moving Beta down two gives Delta, Gamma, Alpha, Beta, and moving it back up two
        // restores the starting order.
        drag(detail, 0, 2);
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), songs(detail));
        assertEquals(Arrays.asList("Delta", "Gamma", "Alpha", "Beta"), playlistSongs(home, "Short"));
        drag(detail, 2, -2);
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), songs(detail));
        assertEquals(Arrays.asList("Delta", "Beta", "Gamma", "Alpha"), playlistSongs(home, "Short"));

        // no threshold, and a search that shows Delta and Alpha: Alpha dragged above Delta
        PreferencesUtility.getInstance(home).setDurationThreshold(0);
        goBack();
        detail = openPlaylist(4);
        View root = FragPlaylistDetail.getInstance().getView();
        // The search L below matches Delta and Alpha only.
        click(root.findViewById(R.id.playlist_detail_img_search));
        ((EditText) root.findViewById(R.id.playlist_detail_edt_search)).setText("L");
        settle();
        assertEquals(Arrays.asList("Delta", "Alpha"), songs(detail));
        // In the stored list Alpha lands just before Delta, and Beta and Gamma, hidden by the
        // search, keep their order after them.
        drag(detail, 1, -1);
        assertEquals(Arrays.asList("Alpha", "Delta"), songs(detail));
        assertEquals(Arrays.asList("Alpha", "Delta", "Beta", "Gamma"), playlistSongs(home, "Short"));
        ((EditText) root.findViewById(R.id.playlist_detail_edt_search)).setText("");
        // Clearing the search shows the whole stored order again.
        settle();
        assertEquals(Arrays.asList("Alpha", "Delta", "Beta", "Gamma"), songs(detail));
    }
}
