/*
 * Exercises the songs tab through its toolbar, its row menus, its multi-select bar and the dialogs
 * they open. startApp writes five songs with distinct artists, albums and lengths, starts the home
 * screen and keeps the songs fragment's root and list. Every expected list below follows from
 * those lengths (Alpha 50, Beta 30, Gamma 40, Beep 3, Memo 20) and from the artists. Results are
 * read back from visible rows, the play queue, favourites, playlists, MediaStore, system settings
 * and the files' own tags. The helpers imported from UserActions do the tapping and settling.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.SongDataLoader;
import musicplayer.music.player.mp3player.audioplayer.android.helper.AppDialogHelper;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;
import musicplayer.music.player.mp3player.audioplayer.android.helper.DataBaseHelpers;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.click;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.menu;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.names;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.playlistSongs;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.row;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.settle;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.songList;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.tapRow;
import static musicplayer.music.player.mp3player.audioplayer.android.fragment.UserActions.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragSongsListTest {
    /**
     * app and music are set when the test instance is made; home, root and list are rebuilt in
     * startApp before each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File music = new File(Environment.getExternalStorageDirectory(), "Music");
    private ActHome home;
    private View root;
    private RecyclerView list;

    @Before
    public void startApp() {
        Songs.make(new File(music, "alpha.mp3"), "Alpha", "Cid", "Blue", 50);
        // Beta's extra arguments give it lyrics that the tag editor test reads back later.
        Songs.make(new File(music, "beta.mp3"), "Beta", "Ann", "Red", 30, null, null, "Beta's words");
        Songs.make(new File(music, "gamma.mp3"), "Gamma", "Bob", "Green", 40);
        // Beep is stored, yet it never appears in the list.
        Songs.make(new File(music, "beep.mp3"), "Beep", "Ann", "Red", 3);
        // Memo sits in the Voice subfolder, which the first test blocks.
        Songs.make(new File(music, "Voice/memo.mp3"), "Memo", "Me", "Voice", 20);
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        home = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle();
        root = FragSongsList.getInstance().getView();
        list = root.findViewById(R.id.recycler_songs_list);
    }

    private List<String> rows() {
        // The rows are read as the text of each visible row's name view, in display order.
        return UserActions.rows(list, R.id.song_list_txt_name);
    }

    private void rowMenu(int position, int itemId) {
        menu(row(list, position).findViewById(R.id.song_list_img_menu), itemId);
    }

    private void sortBy(int field, boolean descending) {
        // field is a radio button id checked directly in the sort dialog's group, and the sort
        // test reads the same id back as the checked one.
        toolbar(root, R.id.img_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.dialog_sort_rdo_grp)).check(field);
        ((CheckBox) sort.findViewById(R.id.dialog_sort_chk_sort_descending)).setChecked(descending);
        click(sort.findViewById(R.id.dialog_sort_ll_btn_ok));
    }

    // taps a row of the add-to-playlist dialog; returns the rows it showed
    private List<String> pickInAddToPlaylistDialog(int position) {
        // The dialog's names are captured before the tap, so callers can check what it offered.
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_add_to_playlist);
        List<String> shown = UserActions.rows(playlists, R.id.common_play_list_txt_name);
        click(row(playlists, position));
        return shown;
    }

    @Test
    public void listsDeviceSongsWithoutShortClipsOrBlockedFoldersAndSearchFiltersThem() {
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Memo"), rows());
        // The list shows four rows but the table holds five, because Beep is stored and not
        // listed.
        assertEquals(5, new DataBaseHelpers(app).getTableRowCount("tbl_songs"));

        // what the Folders tab's "block folder" menu item runs
        CommonUtils.addToBlockedFolderList(home, "Voice", new File(music, "Voice").getPath());
        settle();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows());

        toolbar(root, R.id.img_search);
        ((EditText) root.findViewById(R.id.edt_search)).setText("MM");
        settle();
        // "MM" matches Gamma alone, so the search ignores case.
        assertEquals(Arrays.asList("Gamma"), rows());
    }

    @Test
    public void sortDialogReordersTheListByTheChosenFieldAndDirection() {
        sortBy(1, false);
        // Going by the result, choice 1 orders by artist: Ann (Beta), Bob (Gamma), Cid (Alpha), Me
        // (Memo).
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha", "Memo"), rows());

        sortBy(3, true);
        // Choice 3 with descending set orders by length: 50, 40, 30, 20.
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Memo"), rows());
        // Reopening the dialog must show the last choice and direction still set.
        toolbar(root, R.id.img_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        assertEquals(3, ((RadioGroup) sort.findViewById(R.id.dialog_sort_rdo_grp)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) sort.findViewById(R.id.dialog_sort_chk_sort_descending)).isChecked());
    }

    @Test
    public void aSelectionAfterASortTakesTheSongsShown() {
        sortBy(3, false);
        toolbar(root, R.id.img_multi_select);
        tapRow(list, 0);
        // Ascending by length puts Memo (20) first, so the row tapped at position 0 is Memo.
        assertEquals(Arrays.asList("Memo", "Beta", "Gamma", "Alpha"), rows());
        click(root.findViewById(R.id.img_play_selected));
        // The selection follows the shown order, so play-selected queues Memo and not Alpha.
        assertEquals(Arrays.asList("Memo"), names(new DataBaseHelpers(app).getPlayQueueList(app)));
    }

    @Test
    public void shuffleAllOpensThePlayerWithAllSongsShuffledAsTheQueue() {
        toolbar(root, R.id.img_shuffle);

        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(ActMediaPlayer.class.getName(), player.getComponent().getClassName());
        // A shuffle starts the player at position 0 of the shuffled list it passes.
        assertEquals(0, player.getIntExtra("current_position", -1));
        List<String> shuffled = songList(player);
        // The sets are compared so the shuffled order does not matter; the queue, however, must
        // keep that exact order.
        assertEquals(new HashSet<>(rows()), new HashSet<>(shuffled));
        assertEquals(shuffled, names(new DataBaseHelpers(app).getPlayQueueList(app)));
        assertTrue(PreferencesUtility.getInstance(app).isShuffleEnabled());
    }

    @Test
    public void selectedSongsGoToTheQueueToANewPlaylistAndToAnExistingOne() {
        toolbar(root, R.id.img_multi_select);
        // In the default order, rows 1 and 3 are Beta and Memo.
        tapRow(list, 1);
        tapRow(list, 3);
        click(root.findViewById(R.id.img_play_selected));
        assertEquals(Arrays.asList("Beta", "Memo"), names(new DataBaseHelpers(app).getPlayQueueList(app)));

        toolbar(root, R.id.img_multi_select);
        tapRow(list, 2);
        click(root.findViewById(R.id.img_add_to_playlist));
        // Row 1 of the dialog is "Create new playlist", as the later check of its rows shows, so
        // this opens the naming dialog for Gamma.
        pickInAddToPlaylistDialog(1);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dialog_create_playlist_edt_name)).setText("Night");
        click(create.findViewById(R.id.dialog_create_playlist_ll_btn_ok));

        toolbar(root, R.id.img_multi_select);
        tapRow(list, 0);
        click(root.findViewById(R.id.img_add_to_playlist));
        // Row 2 is the new Night playlist, and Alpha is added after the Gamma already in it.
        assertEquals(Arrays.asList("Play queue", "Create new playlist", "Night"), pickInAddToPlaylistDialog(2));
        assertEquals(Arrays.asList("Gamma", "Alpha"), playlistSongs(app, "Night"));
    }

    @Test
    public void deletingFromTheRowMenuOrASelectionRemovesTheSongsFromTheDeviceAndTheList() {
        // Row 3 is Memo.
        rowMenu(3, R.id.mnu_song_action_delete);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ll_btn_ok));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rows());

        toolbar(root, R.id.img_multi_select);
        // After Memo is gone, rows 0 and 2 are Alpha and Gamma.
        tapRow(list, 0);
        tapRow(list, 2);
        click(root.findViewById(R.id.img_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ll_btn_ok));

        assertFalse(new File(music, "alpha.mp3").exists());
        assertFalse(new File(music, "gamma.mp3").exists());
        assertFalse(new File(music, "Voice/memo.mp3").exists());
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // Two audio entries remain on the device: Beta and the hidden Beep.
        assertEquals(2, cursor.getCount());
        cursor.close();
        assertEquals(Arrays.asList("Beta"), rows());
        // Deleting a selection also closes the multi-select bar.
        assertEquals(View.GONE, root.findViewById(R.id.linear_multi_select).getVisibility());
    }

    @Test
    public void rowMenuPlaysTheSongQueuesAnotherToPlayNextAndFavouritesOne() {
        // With nothing playing, play-next on Memo leaves a queue of Memo alone.
        rowMenu(3, R.id.mnu_song_action_play_next);
        assertEquals(Arrays.asList("Memo"), names(new DataBaseHelpers(app).getPlayQueueList(app)));

        rowMenu(1, R.id.mnu_song_action_play);
        Intent player = shadowOf(home).getNextStartedActivity();
        // Playing Beta starts the player at Beta's list position, 1.
        assertEquals(1, player.getIntExtra("current_position", -1));
        Robolectric.buildActivity(ActMediaPlayer.class, player).setup();
        settle();

        rowMenu(3, R.id.mnu_song_action_play_next);
        // The queue is now the whole list, with Memo moved to right after the playing Beta.
        assertEquals(Arrays.asList("Alpha", "Beta", "Memo", "Gamma"), names(new DataBaseHelpers(app).getPlayQueueList(app)));
        // a song before the playing one, then one after it: each goes right after the playing one, and plays next
        rowMenu(0, R.id.mnu_song_action_play_next);
        rowMenu(3, R.id.mnu_song_action_play_next);
        assertEquals(Arrays.asList("Beta", "Memo", "Alpha", "Gamma"), names(new DataBaseHelpers(app).getPlayQueueList(app)));
        // Beta is 30 seconds long, so idling 30 seconds ends it and Memo, queued next, is the song
        // playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals("Memo", Services.get(MusicForeGroundService.class).getCurrentSongDetail().getName());

        rowMenu(2, R.id.mnu_song_action_add_to_favorites);
        // Row 2 is Gamma.
        assertEquals(Arrays.asList("Gamma"), names(new DataBaseHelpers(app).getFavoriteSongsList(app)));
    }

    @Test
    public void rowMenuEditsTagsSetsTheRingtoneAndSharesTheFile() {
        rowMenu(1, R.id.mnu_song_action_edit_tag);
        Dialog tags = ShadowDialog.getLatestDialog();
        EditText title = tags.findViewById(R.id.dialog_edit_tag_edt_title);
        assertEquals("Beta", title.getText().toString());
        title.setText("Bravo");
        click(tags.findViewById(R.id.dialog_edit_tag_ll_btn_ok));
        // Saving the new title renames the row in place, and the order stays as it was.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Gamma", "Memo"), rows());
        rowMenu(1, R.id.mnu_song_action_edit_tag);
        // Reopening the editor on the renamed song still shows the lyrics written at setup.
        assertEquals("Beta's words", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_tag_edt_lyrics)).getText().toString());

        // Row 2 is Gamma; the system ringtone setting must then point at Gamma's MediaStore row,
        // with IS_RINGTONE set.
        rowMenu(2, R.id.mnu_song_action_set_ringtone);
        String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
        Cursor cursor = app.getContentResolver().query(Uri.parse(ringtone),
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Gamma", cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();

        rowMenu(0, R.id.mnu_song_action_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The shared stream must be Alpha's file, row 0, sent as audio.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/alpha.mp3"));
    }

    // the tag editor on a song with no picture shows its year and lyrics, and saving keeps them
    @Test
    public void theTagEditorShowsAndKeepsTheTagsOfASongWithoutAPicture() throws Exception {
        // The year and lyrics given here are the ones read back from the dialog and then from the
        // saved file.
        File delta = Songs.make(new File(music, "delta.mp3"), "Delta", "Dee", "Gold", 30, "Jazz", "2001", "Delta's words");
        Dialog tags = new Dialog(home);
        AppDialogHelper.showSetTagsDialogNew(home, 0, tags, SongDataLoader.getSongFromPath(delta.getPath(), home), null);
        assertEquals("2001", ((EditText) tags.findViewById(R.id.dialog_edit_tag_edt_year)).getText().toString());
        assertEquals("Delta's words", ((EditText) tags.findViewById(R.id.dialog_edit_tag_edt_lyrics)).getText().toString());

        click(tags.findViewById(R.id.dialog_edit_tag_ll_btn_ok));
        // The saved file is read again with jaudiotagger, so the check is on the file's real tags.
        Tag tag = AudioFileIO.read(delta).getTag();
        assertEquals("2001", tag.getFirst(FieldKey.YEAR));
        assertEquals("Delta's words", tag.getFirst(FieldKey.LYRICS));
    }

    @Test
    public void thePlayButtonTappedWhileTheServiceIsNotBoundPlaysTheLastSong() {
        click(row(list, 0));
        // Tapping row 0 starts Alpha. The player screen is then built and torn down, leaving only
        // the service.
        Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup().pause().stop().destroy();
        settle();
        click(root.findViewById(R.id.songs_img_action_btn));
        // With Alpha playing, the action button pauses it.
        assertFalse(Services.get(MusicForeGroundService.class).player.isPlaying());

        // the service's process ends: the list's screen is no longer bound to it until it binds again
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(app, MusicForeGroundService.class));
        }
        // getService returning null shows that the disconnection reached the home screen; the next
        // tap must still start playback.
        assertNull(home.getService());
        click(root.findViewById(R.id.songs_img_action_btn));
        assertTrue(Services.get(MusicForeGroundService.class).player.isPlaying());
    }
}
