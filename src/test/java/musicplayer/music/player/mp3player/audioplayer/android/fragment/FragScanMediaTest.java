/*
 * Checks that a media scan started after the first launch finds a song added later and feeds it
 * into the library. Alpha is written before the home screen starts, and later.mp3 is written only
 * after that first start has settled. The scan screen is then built, and the test checks the
 * scanner's saved paths, the result message, the songs tab's rows and the album and artist lists.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Application;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragScanMediaTest {

    @Test
    public void scanFindsASongAddedAfterTheFirstStartAndTheSongsTabListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30);
        Phone.install(app);
        Robolectric.buildActivity(ActHome.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Services.settle(app);
        // This file is written after the first start's library is built, so only the scan can add
        // it.
        File later = Songs.make(new File(music, "later.mp3"), "Later", "Lee", "Second", 40);

        FragScanMedia scan = Robolectric.buildActivity(FragScanMedia.class).setup().get();
        Services.settle(app);

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(later.getAbsolutePath()));
        // Two files on storage, alpha and later, of which only later is new to the library, give
        // the counts 2 and 1.
        assertEquals("Audio files found: 2, new songs added: 1",
                ((TextView) scan.findViewById(R.id.dialog_scanner_txt_msg)).getText().toString());
        RecyclerView songs = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        assertEquals(2, songs.getAdapter().getItemCount());
        // Albums First and Second, and artists Ann and Lee, each come from one song, so both lists
        // hold two entries.
        assertEquals(2, new DataBaseHelpers(app).getAlbumsList(app).size());
        assertEquals(2, new DataBaseHelpers(app).getArtistList(app).size());
    }
}
