package musicplayer.music.player.mp3player.audioplayer.android.helper;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private AudioModel song(long id, String name) throws Exception {
        File file = Songs.make(new File(new File(Environment.getExternalStorageDirectory(), "Music"), name + ".mp3"),
                name, "Ann", "First", 30);
        AudioModel model = new AudioModel();
        model.setId(id);
        model.setName(name);
        model.setPath(file.getPath());
        model.setDuration("30000");
        return model;
    }

    @Test
    public void songListsWrittenUnderOneNameAreReadUnderTheOther() throws Exception {
        AudioModel alpha = song(1, "alpha");
        AudioModel beta = song(2, "beta");

        CommonUtils.saveCurrentSongList(ctx, new ArrayList<>(Arrays.asList(alpha, beta)));
        assertEquals(Arrays.asList(alpha, beta), CommonUtils.getCurrentSongList(ctx));

        // a song blocked twice (two loads of it) is listed once and leaves every list
        PreferencesUtility.getInstance(ctx).setBlockedSongList(new Gson().toJson(Arrays.asList(beta, song(2, "beta"))));
        assertEquals(Arrays.asList(beta), CommonUtils.getBlockedSongList(ctx));
        assertEquals(Arrays.asList(alpha), CommonUtils.getCurrentSongList(ctx));
    }

    @Test
    public void folderAndBackgroundReachTheirReaders() {
        PreferencesUtility pref = PreferencesUtility.getInstance(ctx);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), pref.getLastFolder());
        pref.storeLastFolder("/sdcard/Music");
        assertEquals("/sdcard/Music", PreferencesUtility.getInstance(ctx).getLastFolder());

        assertEquals("", pref.getAppBackground());
        pref.setAppBackground(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        assertTrue(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg").contains(pref.getAppBackground()));
        pref.setAppBackground(new ArrayList<String>());
        assertEquals("", pref.getAppBackground());
    }
}
