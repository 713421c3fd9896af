package musicplayer.music.player.mp3player.audioplayer.android.ringdroid;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
    private Application app;
    private ActSetting setting;
    private RingdroidEditActivity editor;
    /**
     * The cutter saves here as "<name>.mp3" (see the first test).
     */
    private File ringtones = new File(Environment.getExternalStorageDirectory(), "My Ringtones");

    @Before
    public void openASongInTheCutter() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Songs.make(new File(new File(Environment.getExternalStorageDirectory(), "Music"), "tune.mp3"), "Tune", "Ann", "First", 30);
        Phone.install(app);
        Robolectric.buildActivity(ActHome.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Services.settle(app);
        setting = Robolectric.buildActivity(ActSetting.class).setup().get();
        click(R.id.settings_txt_ringtone_cutter);
        // Opens the list of songs to cut. tune.mp3 is its only row, so position 0 is that song.
        click(R.id.ringtone_cutter_txt_cut_new);
        RecyclerView songs = setting.findViewById(R.id.cut_ringtone_recycler_view);
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Built from the intent the song tap started, so the editor opens on the song that intent
        // carries.
        editor = Robolectric.buildActivity(RingdroidEditActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }

    private void click(int id) {
        setting.findViewById(id).performClick();
        Services.settle(app);
    }

    /**
     * Start and end are typed as text, as a user does. The button decides whether the cut is saved
     * or refused.
     */
    private void cut(String start, String end, int button) {
        ((EditText) editor.findViewById(R.id.ringdroid_edt_start)).setText(start);
        ((EditText) editor.findViewById(R.id.ringdroid_edt_end)).setText(end);
        editor.findViewById(button).performClick();
    }

    private void chooseFromMenu(RecyclerView list, int item) {
        // Always opens the menu of the first row, the only ringtone these tests save.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_list_img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Services.settle(app);
    }

    @Test
    public void cuttingSecondsTenToTwentySavesATenSecondRingtoneWhichTheSavedListShowsSetsAndDeletes() throws Exception {
        ((EditText) editor.findViewById(R.id.ringdroid_edt_name)).setText("Short");
        cut("10", "20", R.id.ringdroid_txt_save);
        File saved = new File(ringtones, "Short.mp3");
        // A cut from 10 to 20 lasts 20 − 10 = 10 seconds.
        assertEquals(10, new Mp3File(saved.getPath()).getLengthInSeconds());

        // Back leaves the cut screen for the cutter's menu, where the saved list opens.
        setting.onBackPressed();
        click(R.id.ringtone_cutter_txt_saved);
        RecyclerView list = setting.findViewById(R.id.saved_ringtone_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_list_txt_name);
        assertEquals("Short", name.getText().toString());

        chooseFromMenu(list, R.id.mnu_saved_ringtone_action_set_ringtone);
        // The ringtone setting holds a content Uri. Its DATA column gives the file path to compare
        // with the saved file.
        Uri ringtone = Uri.parse(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        Cursor row = app.getContentResolver().query(ringtone, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(saved.getAbsolutePath(), row.getString(0));
        row.close();

        chooseFromMenu(list, R.id.mnu_saved_ringtone_action_delete);
        assertFalse(saved.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void anEndBeforeTheStartIsRefusedAndNothingIsSaved() {
        cut("20", "10", R.id.ringdroid_txt_save);
        assertEquals("The end must be after the start", ShadowToast.getTextOfLatestToast());
        // A refused cut must not even create the ringtone folder.
        assertFalse(ringtones.exists());
    }
}
