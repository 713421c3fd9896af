/*
 * Host stand-in: a phone's equalizer. Robolectric's has a band range of 0 to 0 and does not record its session;
 * a phone's bands go from -15 dB to +15 dB. Keeps the last Equalizer made and its session for the tests.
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
import java.util.Optional;

@Implements(Equalizer.class)
public class PhoneEqualizer extends ShadowEqualizer {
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
        return super.getDefaultParameter(parameter);
    }
}
