/*
 * Checks the home screen as launched from the package's launcher intent: its tab row and database
 * after start, and how tapping a song opens the player. The setup makes two song files, calls
 * Phone.install and builds ActHome from the launch intent. The second test builds ActMediaPlayer
 * from the intent that home started, then checks the service and home's header.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActHomeTest {
    /**
     * Built in the setup and shared by both tests; the second test reads the started intent and
     * the header text from it.
     */
    private ActHome home;

    @Before
    public void startApp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 40);
        Phone.install(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        Services.settle(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsSixTabsWithSongsFirstOverTheDatabaseFromItsAsset() {
        // Tab titles are compared without regard to case, so the shown text may differ in case
        // from these names.
        TabLayout tabs = home.findViewById(R.id.tabs_playlist);
        String[] titles = {"Genres", "Playlists", "Songs", "Albums", "Artists", "Folders"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertTrue(titles[i], tabs.getTabAt(i).getText().toString().equalsIgnoreCase(titles[i]));
        }
        // Index 2, Songs, must be the tab selected at start.
        assertEquals(2, tabs.getSelectedTabPosition());
        // The database file must exist under the app's database path and list both song files made
        // in the setup.
        assertTrue(home.getDatabasePath("db_wanna_play.db").exists());
        assertEquals(2, new DataBaseHelpers(home).getSongsList(home).size());
    }

    @Test
    public void tappingASongOpensThePlayerWhichPlaysItAndTheHeaderFollows() {
        RecyclerView list = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        // Position 1 is tapped so that the current_position check can tell it from a default of 0;
        // the -1 below comes back only if the extra is missing.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ActMediaPlayer.class.getName(), player.getComponent().getClassName());
        // The list handed to the player is read back to get the name of the song at the tapped
        // position.
        ArrayList<AudioModel> songs = (ArrayList<AudioModel>) player.getSerializableExtra("song_list");
        assertEquals(1, player.getIntExtra("current_position", -1));

        Robolectric.buildActivity(ActMediaPlayer.class, player).setup();
        Services.settle(RuntimeEnvironment.getApplication());
        assertTrue(Services.get(MusicForeGroundService.class).player.isPlaying());
        // The header on the home screen, still open, must show the same song once the player has
        // started it.
        assertEquals(songs.get(1).getName(), ((TextView) home.findViewById(R.id.songs_txt_title)).getText().toString());
    }
}
