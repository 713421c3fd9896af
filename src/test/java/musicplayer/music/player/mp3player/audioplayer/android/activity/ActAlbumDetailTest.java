/*
 * Drives ActAlbumDetail the way a user reaches it: songs are created in the emulated storage, the
 * home screen opens, the first song is played and the player's menu goes to its album. Each test
 * then acts on the album's song list and checks the result through the views, the intents started,
 * the database, preferences or the system ringtone setting. Three of the four songs share album
 * Blue by Zed, so the fourth, Gamma, shows only in whole-database checks.
 */
package musicplayer.music.player.mp3player.audioplayer.android.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.fragment.FragSongsList;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.click;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.menu;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.names;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.pickPlaylistAndCreate;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.picture;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.playlistSongs;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.rows;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.settle;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.shownWidth;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.songList;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.tapRow;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActAlbumDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActAlbumDetail album;
    private RecyclerView songs;

    // The user plays Alpha, then chooses "go to album" in the player's menu
    @Before
    public void openTheAlbumFromThePlayer() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Alpha, Beta and Epsilon belong to Blue, which the album screen should list; Gamma is the
        // only song in Green.
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Zed", "Blue", 30);
        Songs.make(new File(music, "beta.mp3"), "Beta", "Zed", "Blue", 40);
        Songs.make(new File(music, "epsilon.mp3"), "Epsilon", "Zed", "Blue", 15);
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Kim", "Green", 50);
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume, so its service binding and
        // first fragment exist before the song list is read.
        ActHome home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle();
        // Tapping row 0 plays Alpha and starts the player activity, which is then built from the
        // intent home recorded.
        click(row(FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list), 0));
        ActMediaPlayer player = Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settle();
        menu(player.findViewById(R.id.imgSettings), R.id.action_go_to_album);
        album = Robolectric.buildActivity(ActAlbumDetail.class, shadowOf(player).getNextStartedActivity()).setup().get();
        settle();
        songs = album.findViewById(R.id.album_detail_recycler_view);
    }

    @Test
    public void theAlbumsSongsAreListedSortedSearchedAndPlayedOrShuffled() {
        // The header shows album, artist and a track count of 3, Gamma excluded.
        assertEquals("Blue", ((TextView) album.findViewById(R.id.album_detail_txt_title)).getText().toString());
        assertEquals("Zed", ((TextView) album.findViewById(R.id.album_detail_txt_artist)).getText().toString());
        assertTrue(((TextView) album.findViewById(R.id.album_detail_txt_total_tracks)).getText().toString().endsWith(": 3"));
        assertEquals(Arrays.asList("Alpha", "Beta", "Epsilon"), rows(songs, R.id.song_list_txt_name));

        toolbar(album.getWindow().getDecorView(), R.id.img_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.dialog_sort_rdo_grp)).check(3);
        click(sort.findViewById(R.id.dialog_sort_ll_btn_ok));
        // After the sort, the order matches the numbers passed when the songs were made: Epsilon
        // 15, Alpha 30, Beta 40.
        assertEquals(Arrays.asList("Epsilon", "Alpha", "Beta"), rows(songs, R.id.song_list_txt_name));
        toolbar(album.getWindow().getDecorView(), R.id.img_multi_select);
        tapRow(songs, 0);
        // A tap in multi-select mode must leave the list order as it was.
        assertEquals(Arrays.asList("Epsilon", "Alpha", "Beta"), rows(songs, R.id.song_list_txt_name));

        toolbar(album.getWindow().getDecorView(), R.id.img_search);
        ((EditText) album.findViewById(R.id.edt_search)).setText("ta");
        settle();
        // Only Beta contains "ta", so the search leaves one row.
        assertEquals(Arrays.asList("Beta"), rows(songs, R.id.song_list_txt_name));

        click(row(songs, 0));
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(ActMediaPlayer.class.getName(), player.getComponent().getClassName());
        // The player gets the filtered list as its queue, so the tapped Beta is at position 0 of a
        // one-song list.
        assertEquals(0, player.getIntExtra("current_position", -1));
        assertEquals(Arrays.asList("Beta"), songList(player));
        click(album.findViewById(R.id.img_back));

        toolbar(album.getWindow().getDecorView(), R.id.img_shuffle);
        player = shadowOf(album).getNextStartedActivity();
        // Compared as sets because shuffle may start the songs in any order; it must hold exactly
        // the album's three songs and turn the shuffle preference on.
        assertEquals(new HashSet<>(Arrays.asList("Alpha", "Beta", "Epsilon")), new HashSet<>(songList(player)));
        assertTrue(PreferencesUtility.getInstance(album).isShuffleEnabled());
    }

    @Test
    public void aSongPlayedNextFromTheAlbumPlaysWhenThePlayingOneEnds() {
        // Epsilon, row 2, is queued to play next while Alpha is still playing.
        menu(row(songs, 2).findViewById(R.id.song_list_img_menu), R.id.mnu_album_song_action_play_next);
        // Idling 31 seconds runs past the 30 passed for Alpha, so Alpha ends and the queued song
        // takes over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        settle();
        // Epsilon, not Beta, must be the service's current song.
        assertEquals("Epsilon", Services.get(MusicForeGroundService.class).getCurrentSongDetail().getName());
    }

    @Test
    public void multiSelectedSongsGoToANewPlaylist() {
        toolbar(album.getWindow().getDecorView(), R.id.img_multi_select);
        // Rows 1 and 2 are Beta and Epsilon, and the new playlist must contain exactly those, in
        // that order.
        tapRow(songs, 1);
        tapRow(songs, 2);
        click(album.findViewById(R.id.img_add_to_playlist));
        pickPlaylistAndCreate(1, "Pick");
        assertEquals(Arrays.asList("Beta", "Epsilon"), playlistSongs(album, "Pick"));
    }

    @Test
    public void aSongsMenuEditsItsTagsAndSetsItAsTheRingtone() {
        menu(row(songs, 1).findViewById(R.id.song_list_img_menu), R.id.mnu_album_song_action_edit_tag);
        Dialog tags = ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.dialog_edit_tag_edt_title)).setText("Beta Two");
        click(tags.findViewById(R.id.dialog_edit_tag_ll_btn_ok));
        // The renamed title must reach both the database, which still holds all four songs, and
        // the album's visible list.
        assertEquals(Arrays.asList("Alpha", "Beta Two", "Epsilon", "Gamma"), names(new DataBaseHelpers(album).getSongsList(album)));
        assertEquals(Arrays.asList("Alpha", "Beta Two", "Epsilon"), rows(songs, R.id.song_list_txt_name));

        menu(row(songs, 2).findViewById(R.id.song_list_img_menu), R.id.mnu_album_song_action_set_ringtone);
        // Index 2 of the database list is Epsilon, the song just set as ringtone from row 2.
        long epsilon = new DataBaseHelpers(album).getSongsList(album).get(2).getId();
        // The ringtone setting must be the song's external MediaStore Uri ending in its database
        // id.
        assertEquals(MediaStore.Audio.Media.getContentUri("external").buildUpon().appendPath(String.valueOf(epsilon)).build().toString(),
                Settings.System.getString(album.getContentResolver(), Settings.System.RINGTONE));
    }

    // The crop is read back with ImageView.setImageURI, which only native graphics can decode from a file
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changingTheArtSavesTheCroppedPictureForTheAlbumAndShowsIt() throws Exception {
        // The change button starts the image picker for a result, which the test answers with a
        // 40-pixel picture.
        click(album.findViewById(R.id.album_detail_img_change));
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        File picked = picture(new File(Environment.getExternalStorageDirectory(), "Pictures/picked.png"), 40);
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        ShadowActivity.IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 24-pixel picture is written where the crop request asked for its output, and that Uri
        // is returned as the crop's result.
        picture(new File(cropped.getPath()), 24);
        shadowOf(album).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        settle();

        String art = new DataBaseHelpers(album).getAlbumsList(album).get(0).getAlbumArt();
        // The saved art must be a file in CroppedImages, recorded for the first album in the
        // database list.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CroppedImages"), new File(art).getParentFile());
        // The album art view must show the 24-pixel cropped picture, not the 40-pixel one that was
        // picked.
        assertEquals(24, shownWidth(album.findViewById(R.id.album_detail_img_album_art), 24));
    }
}
