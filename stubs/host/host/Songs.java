// Stands in for the user's music files: writes small real MP3 files (silent MPEG-1 Layer III frames,
// 128 kbps, 44.1 kHz) with an ID3v2.4 tag, as a phone's storage would hold them.
package host;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.NotSupportedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Songs {

    private static final int SAMPLES_PER_FRAME = 1152;
    private static final int SAMPLE_RATE = 44100;
    private static final int BITRATE = 128000;

    public static File make(File file, String title, String artist, String album, int seconds) {
        return make(file, title, artist, album, seconds, null, null, null);
    }

    public static File make(File file, String title, String artist, String album, int seconds,
                            String genre, String year, String lyrics) {
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        if (genre != null) {
            tag.setGenreDescription(genre);
        }
        if (year != null) {
            tag.setYear(year);
        }
        if (lyrics != null) {
            tag.setLyrics(lyrics);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(tag.toBytes());
            // 417.96 bytes per frame on average: a frame gets the padding byte whenever the total lags
            long frames = Math.round((double) seconds * SAMPLE_RATE / SAMPLES_PER_FRAME);
            double frameBytes = 144.0 * BITRATE / SAMPLE_RATE;
            long written = 0;
            for (long i = 1; i <= frames; i++) {
                boolean padding = Math.floor(i * frameBytes) - written > 417;
                byte[] frame = new byte[padding ? 418 : 417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) (padding ? 0x92 : 0x90);
                frame[3] = (byte) 0x64;
                out.write(frame);
                written += frame.length;
            }
        } catch (IOException | NotSupportedException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
