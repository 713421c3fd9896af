package musicplayer.music.player.mp3player.audioplayer.android.helper;

/**
 * String helpers that split a path on whichever separator, '/' or '\\', comes last.
 */
public class FileUtils {
    public static String extractFilename(String path) {
        int lastSlashB;
        int lastSlashF;
        lastSlashB = path.lastIndexOf('\\');
        lastSlashF = path.lastIndexOf('/');
        if (lastSlashB < 0 && lastSlashF < 0) {
            return path;
        }
        // When both separators are present, the later one wins. In "a/b\\c.mp3" the backslash is
        // at 3 and the slash at 1, so the result is "c.mp3".
        if (lastSlashF != -1
                && lastSlashB <= lastSlashF) {
            return path.substring(lastSlashF + 1);
        }
        return path.substring(lastSlashB + 1);
    }

    public static String extractPath(String path) {

        int lastSlashB;
        int lastSlashF;
        lastSlashB = path.lastIndexOf('\\');
        lastSlashF = path.lastIndexOf('/');
        if (lastSlashB < 0 && lastSlashF < 0) {
            return "";
        }
        if (lastSlashF != -1
                && lastSlashB <= lastSlashF) {
            // The trailing separator is kept: "/music/a.mp3" gives "/music/".
            return path.substring(0, lastSlashF+1);
        }
        return path.substring(0, lastSlashB+1);
    }

    public static String extractExtension(String path) {
        int extOffset = path.lastIndexOf('.');
        // The dot must come after the last separator, and the dot is kept in the result.
        // "song.mp3" gives ".mp3", while "dir.v2/file" gives "". With no dot at all, -1 is not
        // greater than the separator index, so the result is "".
        if (extOffset > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) {
            return path.substring(extOffset);
        }
        return "";
    }
}
