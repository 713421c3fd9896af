/*
 * Tests the genres tab (pager page 0) and the genre data loader under Robolectric with four songs.
 * Alpha and Beta are in genre Rock on albums Blue and Green, Gamma is in Jazz on Red, and Delta is
 * in Pop on Green. The tests read the genre list, search it, and multi-select genres into the play
 * queue. They also open Rock's detail and its album cards. Three loader calls are checked for
 * leaving no unclosed cursor by counting ShadowCloseGuard errors before and after each one.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.util.Arrays;

import host.Phone;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.GenreDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.click;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.names;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.rows;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.settle;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.swipe;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.tapRow;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.toolbar;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FragGenresListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActHome home;

    @Before
    public void startAppOnTheGenresTab() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Zed", "Blue", 30, "Rock", null, null);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Kim", "Green", 40, "Rock", null, null);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Amy", "Red", 50, "Jazz", null, null);
        Songs.make(new File(music, "delta.mp3"), "Delta", "Kim", "Green", 20, "Pop", null, null);
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle();
        ((ViewPager) home.findViewById(R.id.viewpager_playlist)).setCurrentItem(0, false);
        settle();
    }

    private RecyclerView genres() {
        return FragGenresList.getInstance().getView().findViewById(R.id.recycler_songs_list);
    }

    @Test
    public void genresAreListedAndFollowSearch() {
        View root = FragGenresList.getInstance().getView();
        // Genres are listed by name.
        assertEquals(Arrays.asList("Jazz", "Pop", "Rock"), rows(genres(), R.id.common_play_list_txt_name));

        toolbar(root, R.id.img_search);
        ((EditText) root.findViewById(R.id.edt_search)).setText("o");
        settle();
        // The search keeps genres whose names contain o: Pop and Rock, but not Jazz.
        assertEquals(Arrays.asList("Pop", "Rock"), rows(genres(), R.id.common_play_list_txt_name));
    }

    @Test
    public void theSongsOfMultiSelectedGenresGoToThePlayQueue() {
        View root = FragGenresList.getInstance().getView();
        toolbar(root, R.id.img_multi_select);
        // Rows 0 and 2 are Jazz and Rock, and their songs are queued genre by genre: Gamma, then
        // Alpha and Beta.
        tapRow(genres(), 0);
        tapRow(genres(), 2);
        click(root.findViewById(R.id.img_play_selected));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), names(new DataBaseHelpers(home).getPlayQueueList(home)));

        // A second selection, of Pop, appends Delta after the queue already built rather than
        // replacing it.
        toolbar(root, R.id.img_multi_select);
        tapRow(genres(), 1);
        click(root.findViewById(R.id.img_play_selected));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta", "Delta"), names(new DataBaseHelpers(home).getPlayQueueList(home)));
    }

    @Test
    public void aGenresDetailShowsAllItsSongsThenTheSongsOfTheAlbumCardChosen() {
        // Row 2 is Rock.
        click(row(genres(), 2));
        View detail = FragGenreDetail.getInstance().getView();
        RecyclerView cards = detail.findViewById(R.id.artist_detail_album_recycler_view);
        RecyclerView songs = detail.findViewById(R.id.artist_detail_recycler_view);
        assertEquals("Rock", ((TextView) detail.findViewById(R.id.artist_detail_txt_title)).getText().toString());
        // The first card stands for all of Rock's songs, followed by its albums Blue and Green, so
        // Alpha and Beta show at first.
        assertEquals(Arrays.asList(home.getString(R.string.all_songs), "Blue", "Green"), rows(cards, R.id.album_snap_txt_title));
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(songs, R.id.song_list_txt_name));

        // After the cards are swiped left by 300 px, the songs listed are Beta and Delta, which
        // are album Green's. Delta is included even though its genre is Pop.
        swipe(cards, -300);
        assertEquals(Arrays.asList("Beta", "Delta"), rows(songs, R.id.song_list_txt_name));
    }

    private long rockId() {
        // Takes the third genre as Rock, matching the Jazz, Pop, Rock order that the tab shows.
        return Long.parseLong(GenreDataLoader.getAllGenres(app, null, null).get(2).getId());
    }

    @Test
    public void loadingTheAlbumsOfAGenreLeavesNoCursorOpen() {
        long rock = rockId();
        // Close-guard errors are counted before the call, so only errors the call itself adds
        // would fail the test. Rock has two albums, Blue and Green.
        int open = ShadowCloseGuard.getErrors().size();
        assertEquals(2, GenreDataLoader.getGenreAlbums(app, rock).size());
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void loadingTheSongsOfAGenreLeavesNoCursorOpen() {
        long rock = rockId();
        int open = ShadowCloseGuard.getErrors().size();
        assertEquals(Arrays.asList("Alpha", "Beta"), names(GenreDataLoader.getAllSongsOfGenre(app, rock)));
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void loadingTheSongsOfSeveralGenresLeavesNoCursorOpen() {
        long rock = rockId();
        int open = ShadowCloseGuard.getErrors().size();
        // Given only Rock, the several-genres loader returns the same two songs as the
        // single-genre one.
        assertEquals(Arrays.asList("Alpha", "Beta"), names(GenreDataLoader.getAllSongsOfGenres(app, new long[]{rock})));
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }
}
