/*
 * Robolectric tests that drive the albums tab of ActHome the way a user would and check what
 * reaches the player, play queue, playlists and database. Setup writes five songs forming three
 * albums, launches the app, moves the view pager to page 3 and keeps the albums RecyclerView. The
 * tests act through UserActions helpers: toolbar buttons, popup menus, row taps and dialogs. They
 * then read the shown rows, the next started activity's intent, or DataBaseHelpers lists. Several
 * tests rely on the default album order Blue, Green, Red, so row indexes name albums by that order
 * unless a sort was applied first.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import host.Phone;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.click;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.menu;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.names;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.pickPlaylistAndCreate;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.picture;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.playlistSongs;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.rows;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.settle;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.shownWidth;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.songList;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.tapRow;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragAlbumsListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActHome home;
    /**
     * Albums RecyclerView taken from FragAlbumsList after the pager reaches page 3; tests index
     * its rows by shown position.
     */
    private RecyclerView grid;

    @Before
    public void startAppOnTheAlbumsTab() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // The five songs make three albums: Blue (Alpha, Beta, Epsilon, all by Zed), Green (Gamma
        // by Kim) and Red (Delta by Amy). The sort by index 3 in the detail test matches the last
        // numbers here ascending: Epsilon 15, Alpha 30, Beta 40.
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Zed", "Blue", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Zed", "Blue", 40);
        Songs.make(new File(music, "epsilon.mp3"), "Epsilon", "Zed", "Blue", 15);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Kim", "Green", 50);
        Songs.make(new File(music, "delta.mp3"), "Delta", "Amy", "Red", 20);
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle();
        ((ViewPager) home.findViewById(R.id.viewpager_playlist)).setCurrentItem(3, false);
        settle();
        // The fragment's view is read only after settling both after launch and after the page
        // change.
        grid = FragAlbumsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
    }

    @Test
    public void albumsShowInATwoColumnGridAndFollowSearchAndSort() {
        View root = FragAlbumsList.getInstance().getView();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Blue", "Green", "Red"), rows(grid, R.id.album_list_txt_title));

        // Search opens from the toolbar; "re" matches Green and Red but not Blue.
        toolbar(root, R.id.img_search);
        ((EditText) root.findViewById(R.id.edt_search)).setText("re");
        settle();
        assertEquals(Arrays.asList("Green", "Red"), rows(grid, R.id.album_list_txt_title));
        // Back closes search so the sort below starts from all three albums.
        click(root.findViewById(R.id.img_back));

        toolbar(root, R.id.img_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.dialog_sort_rdo_grp)).check(0);
        click(sort.findViewById(R.id.dialog_sort_ll_btn_ok));
        assertEquals(Arrays.asList("Red", "Green", "Blue"), rows(grid, R.id.album_list_txt_title));
    }

    @Test
    public void anAlbumsMenuPlaysShufflesQueuesAndAddsItsSongsToAPlaylist() {
        DataBaseHelpers db = new DataBaseHelpers(home);
        // Row 0 is Blue; playing it starts ActMediaPlayer with Blue's three songs and writes the
        // same three to the play queue.
        menu(row(grid, 0).findViewById(R.id.imgAlbumMenu), R.id.mnu_album_action_play);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ActMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(Arrays.asList("Alpha", "Beta", "Epsilon"), songList(player));
        assertEquals(Arrays.asList("Alpha", "Beta", "Epsilon"), names(db.getPlayQueueList(home)));
        // The player activity is built from the captured intent before the queue edits below.
        Robolectric.buildActivity(ActMediaPlayer.class, player).setup();
        settle();

        // Red added to the queue lands at the end, while Green played next goes right after the
        // current song Alpha, giving Alpha, Gamma, Beta, Epsilon, Delta.
        menu(row(grid, 2).findViewById(R.id.imgAlbumMenu), R.id.mnu_album_action_add_to_queue);
        menu(row(grid, 1).findViewById(R.id.imgAlbumMenu), R.id.mnu_album_action_play_next);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Epsilon", "Delta"), names(db.getPlayQueueList(home)));

        menu(row(grid, 0).findViewById(R.id.imgAlbumMenu), R.id.mnu_album_action_shuffle);
        player = shadowOf(home).getNextStartedActivity();
        // Shuffle order is random, so only the set of songs is compared, along with the shuffle
        // flag saved in preferences.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Epsilon")), new HashSet<>(songList(player)));
        assertTrue(PreferencesUtility.getInstance(home).isShuffleEnabled());

        menu(row(grid, 1).findViewById(R.id.imgAlbumMenu), R.id.mnu_album_action_add_to_playlist);
        // Green holds only Gamma, so the new playlist Mix must hold just Gamma.
        pickPlaylistAndCreate(0, "Mix");
        assertEquals(Arrays.asList("Gamma"), playlistSongs(home, "Mix"));
    }

    @Test
    public void oneSelectedAlbumGoesToThePlayQueueAndToANewPlaylist() {
        View root = FragAlbumsList.getInstance().getView();
        // In multi-select mode a row tap marks an album; with only Green marked, playing the
        // selection leaves the queue holding only Gamma.
        toolbar(root, R.id.img_multi_select);
        tapRow(grid, 1);
        click(root.findViewById(R.id.img_play_selected));
        assertEquals(Arrays.asList("Gamma"), names(new DataBaseHelpers(home).getPlayQueueList(home)));

        // Multi-select is entered again for a second selection: Red, whose only song is Delta,
        // goes to the new playlist One.
        toolbar(root, R.id.img_multi_select);
        tapRow(grid, 2);
        click(root.findViewById(R.id.img_add_to_playlist));
        pickPlaylistAndCreate(1, "One");
        assertEquals(Arrays.asList("Delta"), playlistSongs(home, "One"));
    }

    @Test
    public void anAlbumsDetailListsItsSongsSortsThemAndPlaysOrShufflesThem() {
        // A plain tap on row 0 opens FragAlbumDetail for Blue, showing artist Zed and a track
        // count ending in ": 3".
        click(row(grid, 0));
        View detail = FragAlbumDetail.getInstance().getView();
        RecyclerView songs = detail.findViewById(R.id.album_detail_recycler_view);
        assertEquals("Blue", ((TextView) detail.findViewById(R.id.album_detail_txt_title)).getText().toString());
        assertEquals("Zed", ((TextView) detail.findViewById(R.id.album_detail_txt_artist)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.album_detail_txt_total_tracks)).getText().toString().endsWith(": 3"));
        assertEquals(Arrays.asList("Alpha", "Beta", "Epsilon"), rows(songs, R.id.song_list_txt_name));

        toolbar(detail, R.id.img_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.dialog_sort_rdo_grp)).check(3);
        click(sort.findViewById(R.id.dialog_sort_ll_btn_ok));
        assertEquals(Arrays.asList("Epsilon", "Alpha", "Beta"), rows(songs, R.id.song_list_txt_name));
        toolbar(detail, R.id.img_multi_select);
        // Selecting a row must not reorder the shown songs.
        tapRow(songs, 0);
        assertEquals(Arrays.asList("Epsilon", "Alpha", "Beta"), rows(songs, R.id.song_list_txt_name));

        // Tapping the second shown song starts the player at position 1, with the list in the
        // shown sorted order rather than the album's default order.
        click(row(songs, 1));
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ActMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("current_position", -1));
        assertEquals(Arrays.asList("Epsilon", "Alpha", "Beta"), songList(player));

        toolbar(detail, R.id.img_shuffle);
        player = shadowOf(home).getNextStartedActivity();
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Epsilon")), new HashSet<>(songList(player)));
        assertTrue(PreferencesUtility.getInstance(home).isShuffleEnabled());
    }

    @Test
    public void songsMultiSelectedInAnAlbumGoToANewPlaylist() {
        click(row(grid, 0));
        View detail = FragAlbumDetail.getInstance().getView();
        RecyclerView songs = detail.findViewById(R.id.album_detail_recycler_view);

        toolbar(detail, R.id.img_multi_select);
        // In default order, rows 0 and 2 are Alpha and Epsilon, so only those two go to playlist
        // Pick.
        tapRow(songs, 0);
        tapRow(songs, 2);
        click(detail.findViewById(R.id.img_add_to_playlist));
        pickPlaylistAndCreate(1, "Pick");
        assertEquals(Arrays.asList("Alpha", "Epsilon"), playlistSongs(home, "Pick"));
    }

    @Test
    public void changingAnAlbumsArtSavesTheCroppedPictureForTheAlbumAndShowsIt() throws Exception {
        click(row(grid, 0));
        View detail = FragAlbumDetail.getInstance().getView();
        // The change-art button first starts an image pick for a result. The test answers with a
        // picture file, then answers the crop request that follows by writing a 24-wide picture at
        // the request's EXTRA_OUTPUT uri and returning that uri.
        click(detail.findViewById(R.id.album_detail_img_change));

        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "Pictures/picked.png"), 40);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(cropped.getPath()), 24);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        settle();

        // Album 0 is Blue; its stored art must be a non-empty file in CroppedImages on external
        // storage, and the detail's art view must show it at width 24.
        String art = new DataBaseHelpers(home).getAlbumsList(home).get(0).getAlbumArt();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CroppedImages"), new File(art).getParentFile());
        assertTrue(new File(art).length() > 0);
        assertEquals(24, shownWidth(detail.findViewById(R.id.album_detail_img_album_art), 24));
    }

    @Test
    public void aSelectionAfterASortTakesTheAlbumsShown() {
        View root = FragAlbumsList.getInstance().getView();
        // Sorting by index 0 first puts Red at row 0, so tapping row 0 marks Red and playing the
        // selection queues Delta, not Blue's songs.
        toolbar(root, R.id.img_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.dialog_sort_rdo_grp)).check(0);
        click(sort.findViewById(R.id.dialog_sort_ll_btn_ok));
        toolbar(root, R.id.img_multi_select);
        tapRow(grid, 0);
        assertEquals(Arrays.asList("Red", "Green", "Blue"), rows(grid, R.id.album_list_txt_title));
        click(root.findViewById(R.id.img_play_selected));
        assertEquals(Arrays.asList("Delta"), names(new DataBaseHelpers(home).getPlayQueueList(home)));
    }
}
