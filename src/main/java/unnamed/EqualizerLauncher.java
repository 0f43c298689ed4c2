/*
 * Starts VolumeActivity for one volume mode, passing the mode in the volume_mode extra.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import wdtc.com.app.equalizer.activity.VolumeActivity;

public class EqualizerLauncher {

    /**
     * Opens the per-mode volume screen for mode; its result comes back to activity under
     * requestCode.
     */
    public static void launch(Activity activity, int mode, int requestCode) {
        Intent intent = new Intent(activity, VolumeActivity.class);
        intent.putExtra("volume_mode", mode);
        // MainActivity refreshes the volume bar when a result arrives under REQUEST_VOLUME_MODE.
        activity.startActivityForResult(intent, requestCode);
    }
}
