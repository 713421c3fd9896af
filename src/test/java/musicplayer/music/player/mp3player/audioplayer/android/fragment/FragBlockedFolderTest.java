/*
 * Drives the app under Robolectric to check blocked folders. The setup writes four songs: alpha
 * directly in Music, gamma and zeta in Music/Rock, and talk in Podcasts. It then starts the home
 * activity, reaches the settings from the songs list toolbar and opens the blocked folders screen.
 * The test blocks and then unblocks the top-level Music folder on that screen. After each change
 * it reads the songs, albums and artists tabs of the same home activity, so the setting and home
 * fields must stay the ones made in setup.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import host.Phone;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.click;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.rows;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.settle;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.toolbar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragBlockedFolderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActSetting setting;
    private ActHome home;

    @Before
    public void openBlockedFoldersFromTheSettings() {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30);
        Songs.make(new File(music, "Rock/gamma.mp3"), "Gamma", "Gil", "Third", 50);
        Songs.make(new File(music, "Rock/zeta.mp3"), "Zeta", "Zoe", "Fourth", 35);
        Songs.make(new File(Environment.getExternalStorageDirectory(), "Podcasts/talk.mp3"), "Talk", "Tom", "Fifth", 60);
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle();
        toolbar(FragSongsList.getInstance().getView(), R.id.img_settings);
        // The settings activity is built from the intent that the home activity recorded when the
        // settings icon was tapped, so the toolbar tap has to come first.
        setting = Robolectric.buildActivity(ActSetting.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        click(setting.findViewById(R.id.settings_txt_blocked_folders));
    }

    private List<String> blocked() {
        return rows(setting.findViewById(R.id.recycler_blocked), R.id.blocked_list_txt_title);
    }

    /**
     * Switches the home pager to the page without animation and settles it, then reads the texts
     * under textId from that page's songs recycler. Page 2 is songs, 3 is albums and 4 is artists,
     * and each uses its own row text id.
     */
    private List<String> tab(int page, int textId) {
        ViewPager pager = home.findViewById(R.id.viewpager_playlist);
        pager.setCurrentItem(page, false);
        settle();
        View shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return rows(shown.findViewById(R.id.recycler_songs_list), textId);
    }

    private List<String> songsTab() {
        return tab(2, R.id.song_list_txt_name);
    }

    @Test
    public void blockingATopLevelFolderTakesEverySongUnderItOffTheSongsAlbumsAndArtistsTabsAndUnblockingBringsThemBack() {
        // Before anything is blocked, all four artists show, sorted by name.
        assertEquals(Arrays.asList("Ann", "Gil", "Tom", "Zoe"), tab(4, R.id.artist_list_txt_name));
        assertEquals(Collections.emptyList(), blocked());
        click(setting.findViewById(R.id.fabBtn));
        RecyclerView folders = setting.findViewById(R.id.recycler_unblocked);
        List<String> offered = rows(folders, R.id.unblocked_list_txt_title);
        // Only top-level folders are offered, so Rock under Music is not a choice; they are
        // compared as sets because their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Music", "Podcasts")), new HashSet<>(offered));

        // Music's position is looked up rather than assumed. Tapping its image takes Music out of
        // the offered list, and after going back it is the only blocked entry.
        click(row(folders, offered.indexOf("Music")).findViewById(R.id.unblocked_list_img_unblock));
        assertEquals(Arrays.asList("Podcasts"), rows(folders, R.id.unblocked_list_txt_title));
        click(setting.findViewById(R.id.unblocked_img_back));
        assertEquals(Arrays.asList("Music"), blocked());
        // With Music blocked, only the Podcasts song is left on each tab: Talk, album Fifth and
        // artist Tom. Alpha, Gamma and Zeta, under Music and Music/Rock, are all gone.
        assertEquals(Arrays.asList("Talk"), songsTab());
        assertEquals(Arrays.asList("Fifth"), tab(3, R.id.album_list_txt_title));
        assertEquals(Arrays.asList("Tom"), tab(4, R.id.artist_list_txt_name));

        // Music is row 0 of the blocked list and its only row.
        View unblock = row(setting.findViewById(R.id.recycler_blocked), 0).findViewById(R.id.blocked_list_img_unblock);
        click(unblock);
        assertEquals(Collections.emptyList(), blocked());
        // Unblocking brings back every song, album and artist, with each tab sorted by its shown
        // text.
        assertEquals(Arrays.asList("Alpha", "Gamma", "Talk", "Zeta"), songsTab());
        assertEquals(Arrays.asList("Fifth", "First", "Fourth", "Third"), tab(3, R.id.album_list_txt_title));
        assertEquals(Arrays.asList("Ann", "Gil", "Tom", "Zoe"), tab(4, R.id.artist_list_txt_name));
    }
}
