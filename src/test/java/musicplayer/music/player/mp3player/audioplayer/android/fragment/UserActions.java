package musicplayer.music.player.mp3player.audioplayer.android.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import host.Services;
import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.PlaylistLoader;
import musicplayer.music.player.mp3player.audioplayer.android.dataloaders.PlaylistSongLoader;
import musicplayer.music.player.mp3player.audioplayer.android.model.AudioModel;
import musicplayer.music.player.mp3player.audioplayer.android.model.Playlist;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the list screens, shared by their tests. */
public class UserActions {
    /**
     * Fetched once when the class loads, so every helper acts on the application of the test that
     * first uses this class.
     */
    private static final Application app = RuntimeEnvironment.getApplication();

    public static void settle() {
        Services.settle(app);
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** The texts a list shows in its rows, in order (laid out large enough to hold them all). */
    public static List<String> rows(RecyclerView list, int textId) {
        // Measured and laid out 1000 by 5000 pixels, so the list binds a holder for each row that
        // fits. findViewHolderForAdapterPosition gives null for a row beyond 5000 pixels, and the
        // loop then throws NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        // Walks the adapter's count, not the bound children, so a row that was not laid out fails
        // loudly rather than being left out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** In the add-to-playlist dialog: picks the row at position, then names the new playlist and creates it. */
    public static void pickPlaylistAndCreate(int position, String name) {
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_add_to_playlist);
        click(row(playlists, position));
        // Read after the click, because picking the row opens the create dialog, which then is the
        // latest. Read before the click, it would still be the playlist dialog.
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.dialog_create_playlist_edt_name)).setText(name);
        click(create.findViewById(R.id.dialog_create_playlist_ll_btn_ok));
    }

    /** A finger tap on a row, as the list's touch listener sees it. */
    public static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // getLeft and getTop are relative to the list, so this is the row's centre in the list's
        // coordinates. For example, top 200 and height 100 give y 250.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share one down time. The up comes 50 ms later, well inside a long press's
        // timeout, so the listener sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A slow finger drag across a list as the screen lays it out, then lifting the finger and waiting for it to settle. */
    public static void swipe(RecyclerView list, float dx) {
        // Uses the size the screen gives the list, not the fixed layout of row(), so the drag's
        // centre and distance match what a user sees.
        list.requestLayout();
        settle();
        float y = list.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 100 ms apart, each adding a tenth of dx. With dx -500, x steps 50 pixels at a
        // time and ends 500 left of centre after 1 s.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // Lifted 500 ms after the last move, at the same point, so the finger is still when it
        // lets go.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Advances the main looper's clock so the animations and delayed posts started by the
        // release run before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    /** Opens the bottom toolbar's menu and taps one of its buttons, which act when their zoom animation ends. */
    public static void toolbar(View root, int buttonId) {
        root.findViewById(R.id.img_options).performClick();
        root.findViewById(buttonId).performClick();
        // One second covers the zoom animation the buttons wait for before acting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** Taps the icon that opens a popup menu, then one of its items. */
    public static void menu(View icon, int itemId) {
        icon.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly, as the popup is never drawn. An itemId not in
        // the menu passes null to it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        settle();
    }

    /** The width of the picture an image view shows once Glide, which loads on its own threads, has shown the one expected. */
    public static int shownWidth(ImageView view, int expected) throws InterruptedException {
        // At most 100 tries of 20 ms, about 2 s. On timeout it returns whatever width is shown, so
        // the test's assertion reports it.
        for (int i = 0; i < 100 && width(view) != expected; i++) {
            Thread.sleep(20);
            settle();
        }
        return width(view);
    }

    private static int width(ImageView view) {
        // -1 when nothing, or something other than a bitmap, is shown.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** Writes a small real picture, as the gallery holds one or the crop screen leaves one. */
    public static File picture(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        // A black size-by-size PNG that real image decoders can open.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    public static List<String> names(List<AudioModel> songs) {
        List<String> names = new ArrayList<>();
        for (AudioModel song : songs) {
            names.add(song.getName());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    public static List<String> songList(Intent player) {
        // A missing extra gives null here, and names() then throws NullPointerException.
        return names((ArrayList<AudioModel>) player.getSerializableExtra("song_list"));
    }

    /**
     * The first playlist with this name wins. It returns null when none has it.
     */
    public static List<String> playlistSongs(Context ctx, String name) {
        for (Playlist playlist : PlaylistLoader.getPlaylists(ctx, false)) {
            if (playlist.getName().equals(name)) {
                return names(PlaylistSongLoader.getSongsInPlaylist(ctx, playlist.getId()));
            }
        }
        return null;
    }
}
