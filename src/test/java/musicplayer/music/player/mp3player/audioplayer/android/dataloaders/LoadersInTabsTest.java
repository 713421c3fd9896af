package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragFolderList;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragPlaylist;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragPlaylistDetail;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadersInTabsTest {
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private ActHome home;

    @Before
    public void startApp() throws Exception {
        Songs.make(new File(music, "beta.mp3"), "Beta", "Bob", "Second", 40);
        Songs.make(new File(music, "Alpha.mp3"), "Alpha", "Ann", "First", 30);
        Songs.make(new File(music, "Rock/gamma.mp3"), "Gamma", "Gil", "Third", 50);
        Songs.make(new File(music, ".hidden.mp3"), "Hidden", "Hal", "Fourth", 20);
        new File(music, "Empty").mkdirs();
        new FileWriter(new File(music, "notes.txt")).close();
        Phone.install(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        Services.settle(RuntimeEnvironment.getApplication());
    }

    private RecyclerView showTab(int position, int listId) {
        ((ViewPager) home.findViewById(R.id.viewpager_playlist)).setCurrentItem(position, false);
        Services.settle(RuntimeEnvironment.getApplication());
        return (RecyclerView) (position == 5 ? FragFolderList.getInstance() : FragPlaylist.getInstance()).getView().findViewById(listId);
    }

    private static List<String> rows(RecyclerView list, int textId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    @Test
    public void foldersTabListsFoldersHoldingAudioThenAudioFilesByName() {
        RecyclerView list = showTab(5, R.id.recycler_folder_list);
        assertEquals(Arrays.asList("Music"), rows(list, R.id.folder_list_txt_title));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Rock", "Alpha.mp3", "beta.mp3"), rows(list, R.id.folder_list_txt_title));
    }

    @Test
    public void playlistsTabListsTheFourBuiltInListsThenTheCreatedPlaylist() {
        CommonUtils.createPlaylist(home, "Road trip");
        FragPlaylist.getInstance().reloadAdapter();
        RecyclerView list = showTab(1, R.id.recycler_songs_list);

        assertEquals(Arrays.asList(home.getString(R.string.playlist_last_added), home.getString(R.string.playlist_last_played),
                home.getString(R.string.playlist_most_played), home.getString(R.string.playlist_favorite), "Road trip"),
                rows(list, R.id.common_play_list_txt_name));
    }

    @Test
    public void aPlaylistsDetailListsItsSongsInPlayOrder() {
        long playlistId = CommonUtils.createPlaylist(home, "Mix");
        CommonUtils.addToPlaylist(home, new long[]{id("beta.mp3"), id("Rock/gamma.mp3"), id("Alpha.mp3")}, playlistId);
        FragPlaylist.getInstance().reloadAdapter();
        RecyclerView list = showTab(1, R.id.recycler_songs_list);

        rows(list, R.id.common_play_list_txt_name);
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.root_common_play_list).performClick();
        Services.settle(RuntimeEnvironment.getApplication());
        RecyclerView songs = FragPlaylistDetail.getInstance().getView().findViewById(R.id.playlist_detail_recycler_view);
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), rows(songs, R.id.playlist_song_list_txt_name));
    }

    private long id(String path) {
        return SongDataLoader.getSongFromPath(new File(music, path).getPath(), home).getId();
    }
}
