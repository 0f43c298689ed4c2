package wdtc.com.app.equalizer;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's 5-band equalizer, which Robolectric's own shadow answers only in part:
 * a band range of -1500..1500 mB, the usual five centre frequencies, and band levels that are
 * kept as they are set. Registered for every run in robolectric.properties.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
    private final Map<Short, Short> levels = new HashMap<>();

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTER_FREQUENCIES[band];
    }

    @Implementation
    protected short getBandLevel(short band) {
        // A band never set reads 0 in this stub, whereas the real Equalizer returns the level the
        // audio effect currently holds.
        return levels.containsKey(band) ? levels.get(band) : 0;
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        levels.put(band, level);
    }
}
