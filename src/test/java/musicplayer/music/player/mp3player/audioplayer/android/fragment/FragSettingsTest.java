/*
 * Drives the settings screen as a user reaches it and checks each option's effect on the rest of
 * the app. The setup writes two songs, starts the home screen and taps the songs tab's settings
 * icon. It then builds the settings activity from the intent that tap started. Each test taps
 * through the shared click helper, which idles the main looper and settles before asserting.
 * Options that need a restart are checked through restartedApp, which builds a new home from the
 * intent the settings screen started. Background checks poll the centre pixel of an image view,
 * because Glide loads off the main thread.
 */
package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import com.aigestudio.wheelpicker.WheelPicker;

import host.Phone;
import host.Services;
import host.Songs;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActMediaPlayer;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActSetting;
import musicplayer.music.player.mp3player.audioplayer.android.helper.PreferencesUtility;
import musicplayer.music.player.mp3player.audioplayer.android.service.MusicForeGroundService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragSettingsTest {
    /**
     * These fields are set again before each test: home is the launcher screen and setting is the
     * settings screen opened from it.
     */
    private Application app;
    private ActHome home;
    private ActSetting setting;

    @Before
    public void openSettingsFromTheSongsTab() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Songs of 40 and 20 seconds put one song on each side of the 30-second threshold used
        // below.
        Songs.make(new File(music, "long.mp3"), "Long", "Ann", "First", 40);
        Songs.make(new File(music, "short.mp3"), "Short", "Bob", "Second", 20);
        Phone.install(app);
        home = Robolectric.buildActivity(ActHome.class, launcher()).setup().get();
        Services.settle(app);
        // The settings icon only records the started intent, so the next line turns that intent
        // into a running activity.
        click(FragSongsList.getInstance().getView().findViewById(R.id.img_settings));
        setting = Robolectric.buildActivity(ActSetting.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Services.settle(app);
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void click(View view) {
        // After the tap, the main looper idles for a second and then settles, so delayed posts
        // finish before the caller asserts.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Services.settle(app);
    }

    private ActHome restartedApp() {
        // An option that needs a restart must start the launcher's own component and finish the
        // settings screen. The new home is built from that same intent, so the test sees the app
        // as it starts again.
        Intent restart = shadowOf(setting).getNextStartedActivity();
        assertEquals(launcher().getComponent(), restart.getComponent());
        assertTrue(setting.isFinishing());
        ActHome again = Robolectric.buildActivity(ActHome.class, restart).setup().get();
        Services.settle(app);
        return again;
    }

    @Test
    public void aboutShowsTheVersion() {
        click(setting.findViewById(R.id.settings_txt_about));
        assertEquals("ver.1.0", ((TextView) setting.findViewById(R.id.about_txt_app_version)).getText().toString());
    }

    @Test
    public void shareOffersTheStoreLinkToTheChosenApp() {
        click(setting.findViewById(R.id.settings_txt_share_app));
        // The share option goes through a chooser, and the send intent it wraps carries a store
        // link that ends with this app's package name.
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
                "https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void clipsUnderTheChosenThresholdLeaveTheSongsTab() {
        RecyclerView songs = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        assertEquals(2, songs.getAdapter().getItemCount());
        click(setting.findViewById(R.id.layoutDurationThreshold));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_duration_filter_edt_name)).setText("30");
        click(dialog.findViewById(R.id.dialog_duration_filter_ll_btn_ok));
        assertEquals("30 sec", ((TextView) setting.findViewById(R.id.settings_txt_duration_threshold)).getText().toString());
        // The 20-second Short falls under 30 and leaves the list, while the 40-second Long stays,
        // so 2 rows become 1.
        assertEquals(1, songs.getAdapter().getItemCount());
    }

    @Test
    public void fullScreenRestartsTheAppWithoutItsStatusBar() {
        click(setting.findViewById(R.id.settings_chk_full_screen));
        ActHome again = restartedApp();
        // The restarted home window must carry FLAG_FULLSCREEN, which is how the hidden status bar
        // is checked.
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void pauseOnPhoneCallResumesTheSongWhenTheCallEnds() {
        RecyclerView songs = FragSongsList.getInstance().getView().findViewById(R.id.recycler_songs_list);
        // Tapping the first song starts the player screen, and building it from that intent gets
        // the service playing, so there is a song to pause.
        click(songs.findViewHolderForAdapterPosition(0).itemView);
        Robolectric.buildActivity(ActMediaPlayer.class, shadowOf(home).getNextStartedActivity()).setup();
        Services.settle(app);
        MusicForeGroundService service = Services.get(MusicForeGroundService.class);
        click(setting.findViewById(R.id.settings_chk_pause_phone_call));
        // a call rings: the phone's process broadcasts it, then the call takes the audio focus
        ShadowBinder.setCallingUid(Process.PHONE_UID);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowBinder.setCallingUid(Process.myUid());
        Services.settle(app);
        // received once: the app's re-send of the phone's broadcast is refused
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(sent -> TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(sent.getAction())).count());
        // The ringing broadcast alone leaves playback running; the pause comes from the audio
        // focus change below.
        assertTrue(service.player.isPlaying());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the app's last focus request, so the test drives exactly what
        // the app registered.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss, as a call causes, must pause the song, and a later gain must resume
        // the same song.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Services.settle(app);
        assertFalse(service.player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Services.settle(app);
        assertTrue(service.player.isPlaying());
    }

    @Test
    public void overlayColourRecoloursTheTabsAndTheSongsListAndStaysOnTheTabsAfterARestart() {
        click(setting.findViewById(R.id.rdo_color_red));
        int red = ContextCompat.getColor(app, R.color.colorOverlayRustyRed);
        // Tapping the red option recolours the live home screen at once, both the tabs bar and the
        // songs list's parent.
        assertEquals(red, ((ColorDrawable) home.findViewById(R.id.tabs_playlist).getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) home.findViewById(R.id.parent_song_list).getBackground()).getColor());
        // A fresh home built from the launcher intent can only show the colour if it was stored,
        // and the playlist tab's parent is checked there.
        ActHome restarted = Robolectric.buildActivity(ActHome.class, launcher()).setup().get();
        Services.settle(app);
        assertEquals(red, ((ColorDrawable) restarted.findViewById(R.id.parent_play_list).getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPicturesThenAThemeBecomeTheBackgroundOfEachScreen() throws Exception {
        // a picture the size of the screen, so Glide shows it uncropped
        int sky = 0xFF2E86C1;
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/sky.png");
        picture.getParentFile().mkdirs();
        ImageView homeBackground = home.findViewById(R.id.home_img_background);
        // The picture is given the home background view's own width and height and filled with a
        // single colour, so any crop of it still shows that colour.
        BufferedImage image = new BufferedImage(homeBackground.getWidth(), homeBackground.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, sky);
        ImageIO.write(image, "png", picture);
        // The settings screen has its own view with the same id, and both must show the picked
        // picture.
        ImageView settingBackground = setting.findViewById(R.id.home_img_background);

        click(setting.findViewById(R.id.settings_txt_change_bg));
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        // The gallery request is a chooser that wraps the GET_CONTENT intent, read back from
        // EXTRA_INTENT, and it allows picking several pictures.
        Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Cursor images = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        images.moveToFirst();
        // The pick comes back the way a documents provider returns it, as a document address built
        // from the first MediaStore image id and carried in ClipData.
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + images.getLong(0));
        images.close();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", document));
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(sky, centrePixelOnceLoaded(homeBackground, sky));
        assertEquals(sky, centrePixelOnceLoaded(settingBackground, sky));

        // Choosing a theme after the gallery picture must replace that picture on both screens.
        click(setting.findViewById(R.id.settings_txt_themes));
        RecyclerView themes = setting.findViewById(R.id.recycler_themes);
        click(themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.root_themes));
        int theme = 0xFF546E7A; // the centre of the second theme's (snow's) placeholder picture
        assertEquals(theme, centrePixelOnceLoaded(homeBackground, theme));
        assertEquals(theme, centrePixelOnceLoaded(settingBackground, theme));
    }

    // Glide loads off the main thread: waits until the view shows the expected colour, or gives up
    private int centrePixelOnceLoaded(ImageView view, int expected) throws InterruptedException {
        // Pixel starts at 1, so the loop runs at least once; if no bitmap ever appears, 1 is what
        // comes back.
        int pixel = 1;
        // The loop runs at most 100 rounds with a 20 ms sleep each, about two seconds plus
        // settling, and it stops early once the centre matches.
        for (int i = 0; i < 100 && pixel != expected; i++) {
            Thread.sleep(20);
            Services.settle(app);
            // Until Glide sets a bitmap, the view may hold another drawable or none, so that round
            // is skipped.
            if (!(view.getDrawable() instanceof BitmapDrawable)) continue;
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // The centre is halved with integer division: for example, a 1080 by 1920 bitmap is
            // read at (540, 960).
            pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        return pixel;
    }

    @Test
    public void chosenLanguageIsTheOneTheAppRestartsIn() {
        click(setting.findViewById(R.id.settings_txt_change_language));
        WheelPicker wheel = setting.findViewById(R.id.wheel_picker_language);
        // a tap on the row above the centre one (English), Bengali: rows are twice the 18sp text high
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, app.getResources().getDisplayMetrics());
        // For example, at density 1 an 18sp text gives a row of 36 px, so a 300 px wheel is tapped
        // at y = 150 - 36 = 114.
        float y = wheel.getHeight() / 2f - row;
        // Down at time 0 and up 10 ms later at the same point make a tap with no movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        click(setting.findViewById(R.id.txt_set_language));
        ActHome again = restartedApp();
        // The restarted app's first locale must be Bengali, the row that was tapped.
        assertEquals("bn", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aThemeTappedTwiceBeforeTheListIsRedrawnIsChosen() {
        click(setting.findViewById(R.id.settings_txt_themes));
        RecyclerView themes = setting.findViewById(R.id.recycler_themes);
        View theme = UserActions.row(themes, 1).findViewById(R.id.root_themes);
        // Both taps land on the same row view with no settle between them, so the second comes
        // before the list redraws.
        theme.performClick();
        theme.performClick();
        Services.settle(app);
        // The row is fetched again after settling, and it must still show the selected mark.
        assertEquals(View.VISIBLE, UserActions.row(themes, 1).findViewById(R.id.themes_img_selected).getVisibility());
    }

    @Test
    public void aPictureTheGalleryGivesByItsMediaStoreAddressBecomesTheBackground() throws Exception {
        File picture = UserActions.picture(new File(Environment.getExternalStorageDirectory(), "Pictures/sea.png"), 40);
        click(setting.findViewById(R.id.settings_txt_change_bg));
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        Cursor images = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        images.moveToFirst();
        // ContentUris appends the row id, so an id of 7 gives the images collection URI ending in
        // /7.
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.getLong(0));
        images.close();
        // This time the result carries a plain MediaStore URI in the intent's data, with no
        // ClipData.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The stored background must be the picture's file path, not the content URI it was picked
        // by.
        assertEquals(picture.getPath(), PreferencesUtility.getInstance(app).getAppBackground());
    }
}
