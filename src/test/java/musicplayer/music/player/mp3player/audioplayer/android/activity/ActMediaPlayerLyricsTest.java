/*
 * Checks the player's lyrics page: which source fills it for each song, and how lyrics typed on
 * the web search screen come back, show and are stored. The setup makes Alpha with lyrics passed
 * to Songs.make, writes a text file named for Bob's Beta in the cache's lyrics folder, and gives
 * Gamma neither. Stepping through the three songs therefore covers each case. Tests open the
 * player by tapping a row of the songs list, then poll the lyrics text until it stops showing the
 * loading string.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.SnappingHorizontalScrollView;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMediaPlayerLyricsTest {
    private ActHome home;

    @Before
    public void startApp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Only Alpha is made with the longer call that carries a lyrics text; the first test
        // expects exactly that text for it.
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Ann", "First", 30, null, null, "Alpha's own words");
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 30);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Cid", "Third", 30);
        // The folder is made before the write, since Files.write does not create parent
        // directories.
        File lyrics = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lyrics");
        lyrics.mkdirs();
        // The name is artist, dash, title, matching Beta's tags above; the first test expects this
        // text as Beta's lyrics.
        Files.write(new File(lyrics, "Bob - Beta.txt").toPath(), "Beta from the service".getBytes(StandardCharsets.UTF_8));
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
        // Positions index the songs list as shown; the second test relies on position 2 being
        // Gamma.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        // The player is built from the intent home started, so it gets the tapped row's list and
        // position.
        ActMediaPlayer player = Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        return player;
    }

    // The service answers on its own thread and retrofit hands the answer to the main looper
    private String lyricsShown(ActMediaPlayer player) throws InterruptedException {
        TextView lyrics = player.findViewById(R.id.lyrics_text);
        String loading = player.getString(R.string.lyrics_loading);
        // Waits at most 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so
        // posted answers run; if the text never changes, the loading string is returned and the
        // caller's assertion fails on it.
        for (int i = 0; i < 500 && lyrics.getText().toString().equals(loading); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lyrics.getText().toString();
    }

    @Test
    public void lyricsPageShowsTheFilesLyricsElseTheServicesElseNone() throws Exception {
        ActMediaPlayer player = openPlayer(0);
        // Tapping the lyrics icon must scroll the pager to its second screen, index 1, where the
        // lyrics are.
        player.findViewById(R.id.music_img_lyrics).performClick();
        assertEquals(1, ((SnappingHorizontalScrollView) player.findViewById(R.id.scroll)).getCurrentScreen());
        assertEquals("Alpha's own words", lyricsShown(player));

        // Next moves to Beta, which got no lyrics from Songs.make, so the text from the lyrics
        // folder must show.
        player.findViewById(R.id.img_next).performClick();
        settle();
        assertEquals("Beta from the service", lyricsShown(player));

        // Gamma has neither source, so the no-lyrics string is expected rather than the loading
        // one.
        player.findViewById(R.id.img_next).performClick();
        settle();
        assertEquals(player.getString(R.string.no_lyrics), lyricsShown(player));
    }

    @Test
    public void lyricsTakenFromTheWebSearchAreShownAndStored() throws Exception {
        ActMediaPlayer player = openPlayer(2);
        // The search link must open ActWebView with a search URL that names the playing song.
        player.findViewById(R.id.txt_search_lyrics).performClick();
        Intent search = shadowOf(player).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getStringExtra("search_url").contains("Gamma"));

        ActWebView web = Robolectric.buildActivity(ActWebView.class, search).setup().get();
        // The web view must load exactly the URL passed to it.
        assertEquals(search.getStringExtra("search_url"), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        ((EditText) web.findViewById(R.id.web_view_edt_lyrics)).setText("Gamma from the web");
        // Done must finish the web screen with RESULT_OK and the typed text in its result intent.
        web.findViewById(R.id.web_view_btn_done).performClick();
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // The result is handed to the player by hand, with the same intent the player started, as
        // a return from that screen would deliver it.
        shadowOf(player).receiveResult(search, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertEquals("Gamma from the web", ((TextView) player.findViewById(R.id.lyrics_text)).getText().toString());
        String stored = null;
        // The stored copy is found by name among all songs in the database; stored stays null if
        // Gamma is missing, which fails the check.
        for (AudioModel song : new DataBaseHelpers(player).getSongsList(player)) {
            if (song.getName().equals("Gamma")) {
                stored = song.getLyrics();
            }
        }
        assertEquals("Gamma from the web", stored);
    }
}
