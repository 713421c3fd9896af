/*
 * Cuts a ringtone out of an MP3 file without re-encoding it. The song path arrives as the intent
 * data, a MediaPlayer opened on it gives its length, and the user enters a start and an end in
 * whole seconds and a name. On save, readStartAndEnd checks the range, cutMp3 scans the file's
 * MPEG audio frames and copies those that start inside the range, and saveRingtone records the new
 * file in MediaStore as a ringtone before the screen closes.
 */
package musicplayer.music.player.mp3player.audioplayer.android.ringdroid;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import musicplayer.music.player.mp3player.audioplayer.android.R;
import musicplayer.music.player.mp3player.audioplayer.android.activity.BaseActivity;
import musicplayer.music.player.mp3player.audioplayer.android.app.MyAndroidApp;
import musicplayer.music.player.mp3player.audioplayer.android.helper.CommonUtils;

public class RingdroidEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bitrates in kbps indexed by the header's 4-bit bitrate field, the first for MPEG1 and the
     * second for MPEG2 and 2.5; index 0 and 15 are never read because cutMp3 skips such headers.
     */
    private static final int[] BITRATES_MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * Sample rates for MPEG1, indexed by the header's 2-bit field; cutMp3 halves or quarters them
     * for the other versions.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000, 0};

    private String TAG = RingdroidEditActivity.class.getSimpleName();
    private String mPath;
    /**
     * mDuration, mStart and mEnd are whole seconds; the start and end are read again from the
     * fields on every click.
     */
    private int mDuration, mStart, mEnd;
    private MediaPlayer mPlayer;
    private EditText edtStart, edtEnd, edtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ringdroid_edit);

        // the song's path, as CommonUtils.openRingtoneCutter sends it
        mPath = getIntent().getData().toString();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mPath);
            mPlayer.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Couldn't open " + mPath + " : " + e.getMessage());
            finish();
            return;
        }
        // Whole seconds, truncated: a length of 185900 ms gives 185, so the last fraction of a
        // second can never be picked as the end.
        mDuration = mPlayer.getDuration() / 1000;
        // Only the last extension is removed: "song.live.mp3" becomes "song.live".
        String title = new File(mPath).getName().replaceFirst("\\.[^.]*$", "");

        TextView txtTitle = findViewById(R.id.ringdroid_txt_title);
        TextView txtLength = findViewById(R.id.ringdroid_txt_length);
        edtStart = findViewById(R.id.ringdroid_edt_start);
        edtEnd = findViewById(R.id.ringdroid_edt_end);
        edtName = findViewById(R.id.ringdroid_edt_name);
        txtTitle.setTypeface(MyAndroidApp.getInstance().getRegularFont());
        txtTitle.setText(title);
        txtLength.setText(getString(R.string.ringtone_length, CommonUtils.milliSecondsToTimer(mPlayer.getDuration())));
        edtStart.setText("0");
        edtEnd.setText(String.valueOf(mDuration));
        edtName.setText(title);

        findViewById(R.id.ringdroid_txt_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The range is checked before the view id is read, so any click with a bad range only
        // shows a message.
        if (!readStartAndEnd())
            return;
        switch (view.getId()) {
            case R.id.ringdroid_txt_save:
                String name = edtName.getText().toString().trim();
                // A slash would put the file in another folder, so it is refused along with an
                // empty name.
                if (name.isEmpty() || name.contains("/")) {
                    Toast.makeText(this, R.string.name_not_allowed, Toast.LENGTH_SHORT).show();
                    return;
                }
                saveRingtone(name);
                break;
        }
    }

    private boolean readStartAndEnd() {
        String start = edtStart.getText().toString().trim();
        String end = edtEnd.getText().toString().trim();
        // An empty field counts as 0.
        mStart = start.isEmpty() ? 0 : Integer.parseInt(start);
        mEnd = end.isEmpty() ? 0 : Integer.parseInt(end);
        // End must be after start, and end may equal the song length: with a 185 s song, 30 to 60
        // passes, 60 to 60 fails and 30 to 200 fails.
        if (mEnd <= mStart) {
            Toast.makeText(this, R.string.ringtone_end_before_start, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mEnd > mDuration) {
            Toast.makeText(this, getString(R.string.ringtone_out_of_song, mDuration), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void saveRingtone(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "My Ringtones");
        // A file of the same name in this folder is overwritten.
        dir.mkdirs();
        File outFile = new File(dir, name + ".mp3");
        long duration;
        try {
            duration = cutMp3(new File(mPath), outFile, mStart, mEnd);
        } catch (IOException e) {
            Log.e(TAG, "Couldn't save " + outFile + " : " + e.getMessage());
            Toast.makeText(this, R.string.ringtone_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // 0 means no frame was copied, so the empty file is removed.
        if (duration == 0) {
            outFile.delete();
            Toast.makeText(this, R.string.ringtone_not_mp3, Toast.LENGTH_SHORT).show();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // Removing any earlier MediaStore row for the same path first stops a re-saved ringtone
        // from appearing twice.
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{outFile.getAbsolutePath()});
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(this, R.string.ringtone_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Copies the MPEG audio layer III frames of src that start in [startSec, endSec) to dest.
     * Returns the length written in milliseconds, 0 when src has no such frames.
     */
    private static long cutMp3(File src, File dest, int startSec, int endSec) throws IOException {
        // The whole source file is read into memory before scanning.
        byte[] data = new byte[(int) src.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(src));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }

        int pos = 0;
        // skip an ID3v2 tag: 10 byte header, syncsafe size, optional 10 byte footer
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The size uses 7 bits of each of four bytes: bytes 0, 0, 2, 1 give 2 × 128 + 1 = 257,
            // so frames are searched from offset 267.
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
            if ((data[5] & 0x10) != 0)
                pos += 10;
        }

        FileOutputStream out = new FileOutputStream(dest);
        double time = 0, copied = 0;
        boolean firstFrame = true;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF;
            int version = (b1 >> 3) & 3; // 3 MPEG1, 2 MPEG2, 0 MPEG2.5
            int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            // Each rejected test moves one byte on, so the scan resynchronises after junk or a
            // false match; it needs the 11-bit frame sync, a defined MPEG version, Layer III and
            // usable bitrate and sample-rate indexes.
            if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || ((b1 >> 1) & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            // MPEG2 halves the rate and MPEG2.5 quarters it: index 0 gives 44100, 22050 or 11025
            // Hz.
            int sampleRate = SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int bitrate = (version == 3 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex] * 1000;
            int samples = version == 3 ? 1152 : 576;
            // For MPEG1 at 128 kbps and 44100 Hz this is 144 × 128000 / 44100 = 417 bytes in
            // integer division, plus one when the padding bit is set.
            int frameLength = samples / 8 * bitrate / sampleRate + ((b2 >> 1) & 1);
            // A frame cut short by the end of the file ends the scan.
            if (pos + frameLength > data.length)
                break;

            // a Xing/Info first frame holds the whole file's frame count, it does not fit the cut
            boolean mono = (data[pos + 3] & 0xC0) == 0xC0;
            // The tag follows the 4-byte header and the side information, whose length is 17 or 32
            // bytes for MPEG1 and 9 or 17 for the other versions, the smaller for mono.
            int tagPos = pos + 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            // A frame too short to hold the tag gives an empty string, which matches neither name.
            String tag = tagPos + 4 <= pos + frameLength ? new String(data, tagPos, 4, "ISO-8859-1") : "";
            if (firstFrame && (tag.equals("Xing") || tag.equals("Info"))) {
                firstFrame = false;
                pos += frameLength;
                continue;
            }
            firstFrame = false;

            double frameTime = (double) samples / sampleRate;
            // A frame is kept when its start time is inside the range; at 44100 Hz MPEG1 each
            // frame lasts 1152 / 44100, about 26 ms, so ten seconds is about 383 frames.
            if (time >= startSec && time < endSec) {
                try {
                    out.write(data, pos, frameLength);
                } catch (IOException e) {
                    // A failed write closes and deletes the partial output before passing the
                    // error on.
                    out.close();
                    dest.delete();
                    throw e;
                }
                copied += frameTime;
            }
            time += frameTime;
            pos += frameLength;
        }
        out.close();
        // Copied time in milliseconds, rounded; this is the length stored as the ringtone's
        // duration.
        return Math.round(copied * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null)
            mPlayer.release();
    }
}
