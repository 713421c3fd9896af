/*
 * Robolectric tests that check how song data copied from a fake device library into the app's
 * database behaves. They cover three cases: a song written to the device after the first copy
 * still comes back with its title and genre, the year and date-added sorts order the copied songs,
 * and renaming an album from the albums tab's popup menu changes the album stored for that album's
 * songs. Each test starts from three files written into Music with set modification stamps.
 * Phone.install and DataBaseHelpers.createDataBase then run, so the database exists before any
 * copy or read.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragAlbumsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.GenresModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.GetSortByData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoaderSlipsTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Music folder on emulated external storage; every song file in these tests is written here
     * before Phone.install runs.
     */
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private DataBaseHelpers db;

    @Before
    public void songsOnThePhone() throws Exception {
        // years 2001, 1999, 2010; added to the device third, first, second
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30, null, "2001", null).setLastModified(1500000300000L);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "First", 40, null, "1999", null).setLastModified(1500000100000L);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Gil", "Third", 50, null, "2010", null).setLastModified(1500000200000L);
        Phone.install(ctx);
        db = new DataBaseHelpers(ctx);
        db.createDataBase();
    }

    private static List<String> names(List<AudioModel> songs) {
        List<String> names = new ArrayList<>();
        for (AudioModel song : songs) {
            names.add(song.getName());
        }
        return names;
    }

    private void copySongsAsTheSongsTabDoes() {
        // Fetches every device song ordered by title_key, with an empty selection and a null
        // argument, and hands the list to CommonUtils.AddSong to store in the database.
        CommonUtils.AddSong(ctx, SongDataLoader.fetchAllSongsFromDevice(ctx, "", null, "title_key"));
    }

    @Test
    public void aSongAddedToTheDeviceAfterTheFirstCopyComesBackWithItsName() {
        copySongsAsTheSongsTabDoes();
        // Delta is written only after the copy, with genre Jazz and no year, so it is on the
        // device but not among the copied rows.
        Songs.make(new File(music, "delta.mp3"), "Delta", "Dan", "Fourth", 60, "Jazz", null, null);

        // All four titles come back in title_key order, so the device query sees Delta even though
        // the database copy was taken before it existed.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"),
                names(SongDataLoader.getAllAudioFromDevice(ctx, "", null, "title_key")));
        // Only Delta was given a genre, so the first genre returned must be Jazz; its string id is
        // parsed to a long to look up that genre's songs.
        GenresModel jazz = GenreDataLoader.getAllGenres(ctx, null, null).get(0);
        assertEquals("Jazz", jazz.getGenre());
        assertEquals(Arrays.asList("Delta"), names(GenreDataLoader.getAllSongsOfGenre(ctx, Long.parseLong(jazz.getId()))));
    }

    @Test
    public void sortingByYearOrDateAddedOrdersTheCopiedSongsAndTheDialogShowsDateAdded() {
        copySongsAsTheSongsTabDoes();
        PreferencesUtility prefs = PreferencesUtility.getInstance(ctx);

        prefs.setSongSortOrder("year");
        // With "year" the copied rows follow their year strings: Beta 1999, Alpha 2001, Gamma
        // 2010.
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), names(db.getSongsList(ctx)));
        prefs.setSongSortOrder("date_added DESC");
        // Descending date added follows the lastModified stamps set in setup: Alpha 1500000300000,
        // Gamma 1500000200000, Beta 1500000100000.
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), names(db.getSongsList(ctx)));

        // The sort dialog must map the saved order string back to id 4 with the descending flag
        // set.
        GetSortByData shown = CommonUtils.getSongsSortOrder(ctx, "date_added DESC");
        assertEquals(4, shown.getSortById());
        assertTrue(shown.isSortOrderDesc());
    }

    @Test
    public void renamingAnAlbumFromItsMenuRenamesItsSongs() {
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // No copy is made first in this test; the home activity starts from the package's launcher
        // intent, and page 3 of the pager holds the albums list.
        Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        Services.settle(ctx);
        ViewPager pager = FragAlbumsList.getInstance().getActivity().findViewById(R.id.viewpager_playlist);
        pager.setCurrentItem(3, false);
        Services.settle(ctx);
        RecyclerView albums = FragAlbumsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        // Measuring and laying out gives the RecyclerView a size so it binds rows; without this,
        // findViewHolderForAdapterPosition would have no holder to return.
        albums.measure(0, 0);
        albums.layout(0, 0, 1000, 5000);

        // Position 0 is album First, which holds Alpha and Beta; its popup's edit-tag item opens
        // the name dialog filled in below.
        albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgAlbumMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mnu_album_action_edit_tag));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_create_playlist_edt_name)).setText("Renamed");
        dialog.findViewById(R.id.dialog_create_playlist_ll_btn_ok).performClick();
        Services.settle(ctx);

        List<String> albumsOfSongs = new ArrayList<>();
        for (AudioModel song : db.getSongsList(ctx)) {
            albumsOfSongs.add(song.getName() + ":" + song.getAlbum());
        }
        // Only the songs of album First change; Gamma keeps Third.
        assertEquals(Arrays.asList("Alpha:Renamed", "Beta:Renamed", "Gamma:Third"), albumsOfSongs);
    }
}
