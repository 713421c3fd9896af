/*
 * Host stand-in: a phone's bass boost, which answers its strength in two bytes; Robolectric's answers in four,
 * which BassBoost.getProperties rejects (MusicForeGroundService.setUpEqualizer calls it for every song).
 */
package host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.util.Optional;

@Implements(BassBoost.class)
public class PhoneBassBoost extends ShadowAudioEffect {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(BassBoost.PARAM_STRENGTH)))) {
            return Optional.of(ByteBuffer.wrap(new byte[2]));
        }
        return super.getDefaultParameter(parameter);
    }
}
