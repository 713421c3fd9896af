/*
 * Exercises the folders tab of the home activity under Robolectric against five songs: alpha and
 * beta directly in Music, gamma and zeta in Music/Rock, and talk in Podcasts. Setup starts the
 * home activity, moves the pager to page 5 and keeps the folder fragment's recycler in list. The
 * helpers read it (shown), tap its rows (open) and open their menus (folderMenu). Tests cover
 * browsing by row, breadcrumb, back and the storage picker, playing from a file, the folder menu
 * actions, blocking, multi-select into a playlist, a menu tapped while a folder still loads, and
 * the adapter's filter.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import host.Phone;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.adapter.FolderAdapter;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.FolderLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.click;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.names;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.pickPlaylistAndCreate;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.playlistSongs;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.rows;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.settle;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.songList;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.tapRow;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.toolbar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragFolderListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private ActHome home;
    private RecyclerView list;

    @Before
    public void openTheFoldersTab() {
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 40);
        Songs.make(new File(music, "Rock/gamma.mp3"), "Gamma", "Gil", "Third", 50);
        Songs.make(new File(music, "Rock/zeta.mp3"), "Zeta", "Zoe", "Fourth", 35);
        Songs.make(new File(Environment.getExternalStorageDirectory(), "Podcasts/talk.mp3"), "Talk", "Tom", "Fifth", 60);
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle();
        ((ViewPager) home.findViewById(R.id.viewpager_playlist)).setCurrentItem(5, false);
        settle();
        // Kept once: shown, open and folderMenu all read this one recycler, whichever folder it
        // currently lists.
        list = FragFolderList.getInstance().getView().findViewById(R.id.recycler_folder_list);
    }

    private List<String> shown() {
        return rows(list, R.id.folder_list_txt_title);
    }

    private void open(int position) {
        click(row(list, position));
    }

    // the row's menu icon shows the folder menu a moment later
    private void folderMenu(int position, int itemId) {
        row(list, position).findViewById(R.id.folder_list_img_menu).performClick();
        // Advances the main looper's clock by 200 ms so the delayed popup exists before the latest
        // popup menu is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the chosen item instead of tapping the popup,
        // then settles so the action's effects are in place.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        settle();
    }

    private Intent startedPlayer() {
        Intent player = shadowOf(home).getNextStartedActivity();
        // Fails unless the next started activity is the media player; Robolectric's
        // getNextStartedActivity removes the intent it returns, so each call checks a later start.
        assertEquals(ActMediaPlayer.class.getName(), player.getComponent().getClassName());
        return player;
    }

    @Test
    public void browsingGoesDownIntoFoldersAndUpByBreadcrumbBackAndTheStoragePicker() {
        // The root lists top-level folders only. Inside Music the Rock folder comes before the
        // files, so row 0 is Rock after the first open.
        assertEquals(Arrays.asList("Music", "Podcasts"), shown());
        open(0);
        assertEquals(Arrays.asList("Rock", "alpha.mp3", "beta.mp3"), shown());
        open(0);
        assertEquals(Arrays.asList("gamma.mp3", "zeta.mp3"), shown());

        LinearLayout crumbs = FragFolderList.getInstance().getView().findViewById(R.id.linearBreadcrumb);
        // Each crumb's tag holds a path, and only the crumb whose path is Music is clicked, which
        // takes the list from Rock back up one level.
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            if (new File((String) crumbs.getChildAt(i).getTag()).equals(music)) {
                click(crumbs.getChildAt(i));
            }
        }
        assertEquals(Arrays.asList("Rock", "alpha.mp3", "beta.mp3"), shown());

        // Back from inside Music returns to the root listing.
        home.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Music", "Podcasts"), shown());

        open(0);
        click(FragFolderList.getInstance().getView().findViewById(R.id.txtStorage));
        AlertDialog storage = ShadowAlertDialog.getLatestAlertDialog();
        // The storage picker's first entry is Internal Storage; choosing it resets the list to the
        // storage root even from inside Music.
        assertEquals("Internal Storage", shadowOf(storage).getItems()[0].toString());
        shadowOf(storage).clickOnItem(0);
        settle();
        assertEquals(Arrays.asList("Music", "Podcasts"), shown());
    }

    @Test
    public void tappingAFilePlaysTheFilesOfItsFolderFromIt() {
        open(0);
        // Row 2 is beta.mp3, since the Rock folder sits at row 0. The player gets only Music's two
        // files, so the folder row is not counted and position 1 is Beta.
        row(list, 2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        settle();

        Intent player = startedPlayer();
        assertEquals(Arrays.asList("Alpha", "Beta"), songList(player));
        assertEquals(1, player.getIntExtra("current_position", -1));
    }

    @Test
    public void theFolderMenuQueuesPlaysFavouritesAndAddsToAPlaylistEverySongUnderTheFolder() {
        // The songs under Music in the order the folder actions give them: Rock's files first,
        // then Music's own files.
        List<String> underMusic = Arrays.asList("Gamma", "Zeta", "Alpha", "Beta");
        folderMenu(0, R.id.mnu_folder_action_add_to_queue);
        // Queueing writes to the play queue in the database, which is read back here by name.
        assertEquals(underMusic, names(new DataBaseHelpers(app).getPlayQueueList(app)));

        folderMenu(0, R.id.mnu_folder_action_play);
        assertEquals(underMusic, songList(startedPlayer()));

        folderMenu(0, R.id.mnu_folder_action_add_to_playlist);
        // Creates the playlist Music mix through the playlist chooser; its stored songs keep the
        // same order as the queue.
        pickPlaylistAndCreate(0, "Music mix");
        assertEquals(underMusic, playlistSongs(app, "Music mix"));

        folderMenu(0, R.id.mnu_folder_action_add_to_favorite);
        ((ViewPager) home.findViewById(R.id.viewpager_playlist)).setCurrentItem(1, false);
        settle();
        // Favourites is row 3 of the playlists tab on page 1. Its detail lists the four songs
        // sorted by name, not in the menu's order.
        RecyclerView playlists = FragPlaylist.getInstance().getView().findViewById(R.id.recycler_songs_list);
        click(row(playlists, 3).findViewById(R.id.root_common_play_list));
        RecyclerView favourites = FragPlaylistDetail.getInstance().getView().findViewById(R.id.playlist_detail_recycler_view);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Zeta"), rows(favourites, R.id.playlist_song_list_txt_name));
    }

    @Test
    public void blockingAFolderFromItsMenuTakesItsSongsOffTheSongsTab() {
        open(0);
        // Blocks Rock, which is row 0 inside Music. The songs tab on page 2 then drops Gamma and
        // Zeta but keeps Alpha, Beta and Talk.
        folderMenu(0, R.id.mnu_folder_action_block_folder);
        ((ViewPager) home.findViewById(R.id.viewpager_playlist)).setCurrentItem(2, false);
        settle();

        RecyclerView songs = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        assertEquals(Arrays.asList("Alpha", "Beta", "Talk"), rows(songs, R.id.song_list_txt_name));
    }

    @Test
    public void multiSelectedFilesGoIntoANewPlaylist() {
        open(0);
        View root = FragFolderList.getInstance().getView();
        toolbar(root, R.id.img_multi_select);
        // In multi-select mode, rows 1 and 2 are alpha.mp3 and beta.mp3, with Rock at row 0.
        tapRow(list, 1);
        tapRow(list, 2);
        click(root.findViewById(R.id.img_add_to_playlist));
        pickPlaylistAndCreate(1, "Picks");

        assertEquals(Arrays.asList("Alpha", "Beta"), playlistSongs(app, "Picks"));
    }

    @Test
    public void aFilesMenuTappedWhileAFolderOpensPlaysTheFilesShown() throws Exception {
        open(0);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counts finished background tasks so the loop below can wait, up to 200 tries of 10 ms,
        // for Rock's load to finish. The loop never runs the main looper in the meantime.
        long done = pool.getCompletedTaskCount();
        row(list, 0).performClick(); // Rock's files load in the background
        for (int i = 0; i < 200 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(10);
        }
        // Row 1 is still alpha.mp3 from Music's listing. Playing it from its menu queues Music's
        // files, Alpha then Beta, starting at position 0.
        row(list, 1).findViewById(R.id.folder_list_img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mnu_folder_song_action_play));
        settle();

        Intent player = startedPlayer();
        assertEquals(Arrays.asList("Alpha", "Beta"), songList(player));
        assertEquals(0, player.getIntExtra("current_position", -1));
    }

    @Test
    public void anAdapterGivenAListOfFilesFiltersIt() throws Exception {
        // Builds the adapter straight from Music's media files, outside any fragment.
        FolderAdapter adapter = new FolderAdapter(home, FolderLoader.getMediaFiles(music, true));
        final int[] found = {-1};
        // Filtering runs off the main thread, so found stays -1 until the listener reports a
        // count.
        adapter.getFilter().filter("ALP", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                found[0] = count;
            }
        });
        // Waits up to 200 tries of 10 ms, settling each time so the filter result can be
        // delivered.
        for (int i = 0; i < 200 && found[0] == -1; i++) {
            Thread.sleep(10);
            settle();
        }
        // ALP matches alpha.mp3 regardless of case, which leaves it as the adapter's only file.
        assertEquals(Arrays.asList(new File(music, "alpha.mp3")), adapter.mFileSet);
    }
}
