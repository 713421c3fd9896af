// Stands in for a user starting the app on a phone: puts the audio files of the folder named by
// -Dmusic.dir on the phone's storage (Music/), starts the app from the launcher, prints what the screen
// shows (tab titles, the rows of the shown list) and saves a screenshot under the build directory.
// -Dmusic.make=true first writes three sample songs into that folder.
// Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic.dir=/abs/folder
package host;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.ActHome;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on a 360 by 640 dp extra-high-density screen (720 by 1280 pixels). Native graphics
 * mode is what makes drawing the decor view into a bitmap give real pixels rather than a blank
 * image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    // jaudiotagger logs each file it reads; kept quiet so the screen's text stands out
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    @Test
    public void start() throws Exception {
        // java.util.logging keeps loggers only weakly, so the static field holds this one and
        // keeps the OFF level from being lost when the logger is collected.
        TAGGER_LOG.setLevel(Level.OFF);
        String dir = System.getProperty("music.dir", "");
        // A value starting with ${ is a build placeholder passed through unreplaced, so it counts
        // as unset, just like an empty one.
        if (dir.isEmpty() || dir.startsWith("${")) {
            throw new IllegalArgumentException("Name the folder of audio files: -Dmusic.dir=/abs/folder");
        }
        Path folder = Paths.get(dir).toAbsolutePath();
        // Boolean.getBoolean is true only when the property equals "true", ignoring case, so any
        // other value skips making songs.
        if (Boolean.getBoolean("music.make")) {
            // The songs are written into the source folder, overwriting files of the same name, so
            // the copy below picks them up with the rest; 185 seconds comes to about 7082 frames
            // of roughly 418 bytes each.
            Songs.make(folder.resolve("Morning Light.mp3").toFile(), "Morning Light", "The Early Birds", "Daybreak", 185);
            Songs.make(folder.resolve("Night Drive.mp3").toFile(), "Night Drive", "Neon Roads", "After Hours", 212);
            Songs.make(folder.resolve("Paper Boats.mp3").toFile(), "Paper Boats", "Harbour Lane", "Small Waves", 158);
        }
        // Only files whose lower-cased extension is in the audio set are copied, and subfolders
        // are kept, so a/b.mp3 becomes Music/a/b.mp3.
        copyAudio(folder, new File(Environment.getExternalStorageDirectory(), "Music").toPath());

        Application app = RuntimeEnvironment.getApplication();
        Phone.install(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, resume and making it visible, so its
        // window is laid out before settle runs.
        ActHome activity = Robolectric.buildActivity(ActHome.class, launcher).setup().get();
        settle(activity);

        System.out.println("Started " + launcher.getComponent().getClassName() + " (" + app.getClass().getName() + ")");
        TabLayout tabs = activity.findViewById(R.id.tabs_playlist);
        ViewPager pager = activity.findViewById(R.id.viewpager_playlist);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            String title = String.valueOf(tabs.getTabAt(i).getText());
            // The pager's current page is marked in brackets; with three tabs and item 1 current
            // this gives " A [B] C".
            titles.append(i == pager.getCurrentItem() ? " [" + title + "]" : " " + title);
        }
        System.out.println("Tabs:" + titles);
        RecyclerView list = shownList(activity, pager);
        if (list == null) {
            System.out.println("No list shown");
        } else {
            // getChildCount counts only the rows laid out on screen, while the adapter count
            // covers every row of the list.
            System.out.println("Rows (" + list.getChildCount() + " shown of " + list.getAdapter().getItemCount() + "):");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + String.join(" | ", texts(list.getChildAt(i), new ArrayList<String>())));
            }
        }

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on the window having been
        // laid out by setup and settle.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File shot = new File(buildDir(), "start-screen.png");
        try (OutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    private static void copyAudio(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString().toLowerCase();
                // A name without a dot gives lastIndexOf -1, so the whole name becomes the
                // extension and is matched as such; "Night Drive.MP3" gives "mp3".
                String extension = name.substring(name.lastIndexOf('.') + 1);
                if (Files.isRegularFile(file) && MediaStoreProvider.AUDIO_EXTENSIONS.contains(extension)) {
                    Path target = to.resolve(from.relativize(file).toString());
                    Files.createDirectories(target.getParent());
                    // REPLACE_EXISTING lets a second run overwrite earlier copies, and
                    // COPY_ATTRIBUTES keeps the modification time.
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    // Runs the main looper and lets background work finish until the screen stops changing
    private static void settle(ActHome activity) throws InterruptedException {
        String last = null;
        int same = 0;
        // Ends after five rounds in a row that match the one before, that is six equal snapshots,
        // or after 100 rounds. Each round moves the looper clock 100 ms and sleeps 50 ms of real
        // time so that background threads can finish.
        for (int i = 0; i < 100 && same < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            String now = texts(activity.getWindow().getDecorView(), new ArrayList<String>()).toString();
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
    }

    private static RecyclerView shownList(ActHome activity, ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager lays its pages side by side at multiples of its width, and its children
            // are not kept in item order, so the page in view is the one whose left edge equals
            // the scroll. With a width of 720 and item 1 current, that page's left edge of 720
            // minus a scroll of 720 gives 0.
            if (page.getLeft() - pager.getScrollX() == 0) {
                return findList(page);
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        // Depth-first search that returns the first RecyclerView that is shown; isShown also
        // requires every ancestor to be visible.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> out) {
        // An invisible or gone view skips its whole subtree. Texts are collected depth-first in
        // drawing order, and buttons count because they are TextViews.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    // The build directory: the parent of the test classes' folder
    private static File buildDir() throws Exception {
        // The resource lies directly in the test classes folder, so two parents up is the build
        // directory, for example target/test-classes/robolectric.properties gives target. The
        // resource must be a file: URI, since File rejects any other kind.
        return new File(StartApp.class.getClassLoader().getResource("robolectric.properties").toURI())
                .getParentFile().getParentFile();
    }
}
