package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import musicplayer.music.player.mp3player.audioplayer.android.model.ArtistModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelpersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private DataBaseHelpers db;

    @Before
    public void createFromAsset() throws Exception {
        db = new DataBaseHelpers(ctx);
        db.createDataBase();
    }

    private AudioModel song(long id, String name, String duration) {
        AudioModel model = new AudioModel();
        model.setId(id);
        model.setName(name);
        model.setPath("/sdcard/Music/" + name + ".mp3");
        model.setArtist("Ann");
        model.setAlbum("First");
        model.setAlbumId(7);
        model.setArtistId(3);
        model.setDuration(duration);
        return model;
    }

    @Test
    public void songsStoredAreReadBackInDurationOrder() {
        CommonUtils.AddSong(ctx, new ArrayList<>(Arrays.asList(song(11, "long", "120000"), song(12, "short", "90000"))));
        PreferencesUtility.getInstance(ctx).setSongSortOrder("duration");

        ArrayList<AudioModel> songs = db.getSongsList(ctx);
        assertEquals(Arrays.asList("short", "long"), Arrays.asList(songs.get(0).getName(), songs.get(1).getName()));
        assertEquals("120000", songs.get(1).getDuration());
        assertEquals(7, songs.get(1).getAlbumId());

        AudioModel found = db.getSongsById("12");
        assertEquals("/sdcard/Music/short.mp3", found.getPath());
        assertEquals(3, found.getArtistId());
    }

    @Test
    public void artistsStoredAreReadBackWithTheirCounts() {
        ArtistModel artist = new ArtistModel();
        artist.setId("5");
        artist.setArtist("Ann");
        artist.setNumOfAlbums("2");
        artist.setNumOfTracks("9");
        CommonUtils.AddArtists(ctx, new ArrayList<>(Arrays.asList(artist)));

        ArtistModel read = db.getArtistList(ctx).get(0);
        assertEquals("5", read.getId());
        assertEquals("9", read.getNumOfTracks());
    }
}
