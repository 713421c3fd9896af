/*
 * Robolectric tests that drive the artists tab of ActHome through UserActions helpers. They check
 * the artist rows and track counts, search and descending sort, the per-artist menu's play and
 * rename, and the artist detail screen. Setup writes five songs by three artists, launches the
 * app, moves the view pager to page 4 and keeps the artists RecyclerView. The detail tests choose
 * an album card by swiping the card strip and check which songs the list below it shows, including
 * after the chosen card's only song is deleted.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import host.Phone;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.click;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.menu;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.rows;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.settle;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.songList;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.swipe;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.tapRow;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.toolbar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragArtistListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActHome home;
    /**
     * Artists RecyclerView from FragArtistList, indexed by shown row position.
     */
    private RecyclerView list;

    @Before
    public void startAppOnTheArtistsTab() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Zed gets three songs over two albums (Blue and Gold), while Kim and Amy get one each,
        // giving counts 1, 1, 3 in name order.
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Zed", "Blue", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Zed", "Blue", 40);
        Songs.make(new File(music, "omega.mp3"), "Omega", "Zed", "Gold", 35);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Kim", "Green", 50);
        Songs.make(new File(music, "delta.mp3"), "Delta", "Amy", "Red", 20);
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle();
        ((ViewPager) home.findViewById(R.id.viewpager_playlist)).setCurrentItem(4, false);
        settle();
        list = FragArtistList.getInstance().getView().findViewById(R.id.recycler_songs_list);
    }

    @Test
    public void artistsAreListedWithTheirTrackCountsAndFollowSearchAndSort() {
        View root = FragArtistList.getInstance().getView();
        assertEquals(Arrays.asList("Amy", "Kim", "Zed"), rows(list, R.id.artist_list_txt_name));
        assertEquals(Arrays.asList("1", "1", "3"), rows(list, R.id.artist_list_txt_songs_count));

        toolbar(root, R.id.img_search);
        ((EditText) root.findViewById(R.id.edt_search)).setText("m");
        settle();
        assertEquals(Arrays.asList("Amy", "Kim"), rows(list, R.id.artist_list_txt_name));
        click(root.findViewById(R.id.img_back));

        toolbar(root, R.id.img_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((CheckBox) sort.findViewById(R.id.dialog_sort_chk_sort_descending)).setChecked(true);
        click(sort.findViewById(R.id.dialog_sort_ll_btn_ok));
        assertEquals(Arrays.asList("Zed", "Kim", "Amy"), rows(list, R.id.artist_list_txt_name));
    }

    @Test
    public void anArtistsMenuPlaysTheirSongsAndRenamesThem() {
        // Row 2 is Zed; play starts the player with Zed's three songs in title order.
        menu(row(list, 2).findViewById(R.id.artist_list_imgMenuOption), R.id.mnu_album_action_play);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ActMediaPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(Arrays.asList("Alpha", "Beta", "Omega"), songList(player));

        // Renaming Zed to Zoe through edit tag changes the row and the artist stored for the
        // songs; the first song in the database list must now carry Zoe.
        menu(row(list, 2).findViewById(R.id.artist_list_imgMenuOption), R.id.mnu_album_action_edit_tag);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_create_playlist_edt_name)).setText("Zoe");
        click(edit.findViewById(R.id.dialog_create_playlist_ll_btn_ok));
        assertEquals(Arrays.asList("Amy", "Kim", "Zoe"), rows(list, R.id.artist_list_txt_name));
        assertEquals("Zoe", new DataBaseHelpers(home).getSongsList(home).get(0).getArtist());
    }

    @Test
    public void anArtistsDetailShowsAllSongsThenTheSongsOfTheAlbumCardChosen() {
        // Opening Zed shows an all-songs card first, then Blue and Gold; with the first card
        // chosen, all three of Zed's songs are listed.
        click(row(list, 2));
        View detail = FragArtistDetail.getInstance().getView();
        RecyclerView cards = detail.findViewById(R.id.artist_detail_album_recycler_view);
        RecyclerView songs = detail.findViewById(R.id.artist_detail_recycler_view);
        assertEquals("Zed", ((TextView) detail.findViewById(R.id.artist_detail_txt_title)).getText().toString());
        assertEquals(Arrays.asList(home.getString(R.string.all_songs), "Blue", "Gold"), rows(cards, R.id.album_snap_txt_title));
        assertEquals(Arrays.asList("Alpha", "Beta", "Omega"), rows(songs, R.id.song_list_txt_name));

        // A swipe of -300 moves the choice to the Gold card, so only Omega is listed.
        swipe(cards, -300);
        assertEquals(Arrays.asList("Omega"), rows(songs, R.id.song_list_txt_name));
        // the chosen card alone is highlighted
        assertEquals(Arrays.asList(0.5f, 0.5f, 1.0f), Arrays.asList(row(cards, 0).getAlpha(), row(cards, 1).getAlpha(), row(cards, 2).getAlpha()));
    }

    @Test
    public void deletingTheSongOfTheChosenAlbumCardLeavesTheCardEmpty() {
        click(row(list, 2));
        View detail = FragArtistDetail.getInstance().getView();
        RecyclerView cards = detail.findViewById(R.id.artist_detail_album_recycler_view);
        RecyclerView songs = detail.findViewById(R.id.artist_detail_recycler_view);
        swipe(cards, -300);
        assertEquals(Arrays.asList("Omega"), rows(songs, R.id.song_list_txt_name));

        // Deleting Omega, the Gold card's only song, and confirming the alert leaves the list
        // under that card empty.
        toolbar(detail, R.id.img_multi_select);
        tapRow(songs, 0);
        click(detail.findViewById(R.id.img_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ll_btn_ok));
        assertEquals(Arrays.asList(), rows(songs, R.id.song_list_txt_name));
    }
}
