/*
 * Lists a folder's playable content for a folder browser. getMediaFiles filters one level of a
 * folder and sorts it, keeping a sub-folder only when checkDir finds audio somewhere beneath it.
 * Both methods rely on the extension test in isAudioFile.
 */
package musicplayer.music.player.mp3player.audioplayer.android.dataloaders;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderLoader {

    /**
     * Matched against the lower-cased text after the last dot, so "Song.MP3" matches "mp3".
     */
    private static final String[] SUPPORTED_EXT = new String[]{
            "mp3", "m4a", "wav", "ogg", "flac", "aac", "amr", "midi", "aiff"
    };

    // The folder's sub-folders holding audio (when acceptDirs) and its audio files, folders first, by name
    public static List<File> getMediaFiles(File dir, final boolean acceptDirs) {
        ArrayList<File> list = new ArrayList<>();
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isHidden()) {
                    return false;
                }
                if (file.isDirectory()) {
                    return acceptDirs && checkDir(file);
                }
                return isAudioFile(file);
            }
        });
        // listFiles gives null when dir is not a folder or cannot be read, and the method then
        // returns an empty list.
        if (files != null) {
            list.addAll(Arrays.asList(files));
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Folders sort before files, and names within each group compare ignoring
                    // case, so folder "Rock" and files "b.mp3" and "A.mp3" come out as "Rock",
                    // "A.mp3", "b.mp3".
                    if (f1.isDirectory() != f2.isDirectory()) {
                        return f1.isDirectory() ? -1 : 1;
                    }
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
        }
        return list;
    }

    // Whether the folder holds an audio file, at any depth
    public static boolean checkDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isHidden()) {
                continue;
            }
            // Returns at the first audio file found, so a tree is walked only until a match;
            // hidden entries are skipped at every depth.
            if (file.isDirectory() ? checkDir(file) : isAudioFile(file)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAudioFile(File file) {
        String name = file.getName().toLowerCase();
        int dot = name.lastIndexOf('.');
        return file.isFile() && dot >= 0 && Arrays.asList(SUPPORTED_EXT).contains(name.substring(dot + 1));
    }
}
