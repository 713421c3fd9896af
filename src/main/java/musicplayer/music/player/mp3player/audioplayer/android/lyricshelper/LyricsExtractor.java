/*
 * Reads the lyrics field of an audio file's tag through jaudiotagger. It gives null when the file
 * has no tag, when the field is empty, or when reading fails for any reason, and a failure is only
 * logged.
 */
package musicplayer.music.player.mp3player.audioplayer.android.lyricshelper;

import android.util.Log;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

public class LyricsExtractor {
    private static final String TAG = LyricsExtractor.class.getSimpleName();

    public static String getLyrics(File file) {
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            if (tag != null) {
                String lyrics = tag.getFirst(FieldKey.LYRICS);
                if (lyrics != null && !lyrics.isEmpty()) {
                    return lyrics;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception === " + e.getMessage());
        }
        return null;
    }
}
