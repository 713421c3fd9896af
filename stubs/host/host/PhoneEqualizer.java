/*
 * Host stand-in: a phone's equalizer. Robolectric's has a band range of 0 to 0, no presets, no band centre
 * frequencies and does not record its session; a phone's bands go from -15 dB to +15 dB, and it has Android's
 * own presets, each setting the bands' levels. Keeps the last Equalizer made and its session for the tests.
 */
package host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class PhoneEqualizer extends ShadowEqualizer {
    private static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop",
            "Jazz", "Pop", "Rock"};
    // each preset's band levels in dB, as in Android's own equalizer, whose five bands are centred on these mHz
    private static final int[][] PRESET_LEVELS = {{3, 0, 0, 0, 3}, {5, 3, -2, 4, 4}, {6, 0, 2, 4, 1}, {0, 0, 0, 0, 0},
            {3, 0, 0, 2, -1}, {4, 1, 9, 3, 0}, {5, 3, 0, 1, 3}, {4, 2, -2, 2, 5}, {-1, 2, 5, 1, -2}, {5, 3, -1, 3, 5}};
    private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    public static Equalizer lastMade;
    public static int lastSession;
    @RealObject
    private Equalizer realEqualizer;

    @Implementation
    protected void __constructor__(int priority, int audioSession) {
        Shadow.invokeConstructor(Equalizer.class, realEqualizer,
                ReflectionHelpers.ClassParameter.from(int.class, priority), ReflectionHelpers.ClassParameter.from(int.class, audioSession));
        lastMade = realEqualizer;
        lastSession = audioSession;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
            return Optional.of(ByteBuffer.wrap(new byte[4]).order(ByteOrder.nativeOrder()).putShort(0, (short) -1500).putShort(2, (short) 1500));
        }
        int type = parameter.order(ByteOrder.nativeOrder()).getInt(0);
        if (type == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
            return Optional.of(ByteBuffer.wrap(new byte[2]).order(ByteOrder.nativeOrder()).putShort(0, (short) PRESETS.length));
        }
        if (type == Equalizer.PARAM_GET_PRESET_NAME) {
            return Optional.of(ByteBuffer.wrap((PRESETS[parameter.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
        }
        if (type == Equalizer.PARAM_CENTER_FREQ) {
            return Optional.of(ByteBuffer.wrap(new byte[4]).order(ByteOrder.nativeOrder()).putInt(0, CENTER_FREQS[parameter.getInt(4)]));
        }
        return super.getDefaultParameter(parameter);
    }

    // choosing a preset sets its band levels
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            for (short band = 0; band < CENTER_FREQS.length; band++) {
                realEqualizer.setBandLevel(band, (short) (100 * PRESET_LEVELS[AudioEffect.byteArrayToShort(value)][band]));
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}
