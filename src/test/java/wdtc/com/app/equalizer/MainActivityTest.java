/*
 * Checks how MainActivity wires MusicService to the fragment: which services it starts and binds,
 * and how stored settings and broadcasts move the bars. It also covers the round trip to
 * VolumeActivity and the RECORD_AUDIO path that creates or skips the Visualizer feeding the two
 * meters. Each test builds a Host and changes preferences or permissions first whenever start must
 * see them.
 */
package wdtc.com.app.equalizer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVisualizer;

import equalizer.eq.bassbooster.volume.pro.R;
import unnamed.BassEqualizerFragment;
import wdtc.com.app.equalizer.activity.MainActivity;
import wdtc.com.app.equalizer.activity.VolumeActivity;
import wdtc.com.app.equalizer.receiver.DaemonActiviteService;
import wdtc.com.app.equalizer.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startStartsAndBindsTheServiceAndShowsItsValues() {
        Host host = new Host();
        // The bass strength is stored under the package name plus bssstor, and start must read 700
        // from there onto the bass bar; the 3D bar, with nothing stored, shows 500.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putInt(host.app.getPackageName() + "bssstor", 700).commit();
        host.start();
        java.util.Set<String> started = new java.util.HashSet<>();
        for (Intent intent : shadowOf(host.app).getAllStartedServices()) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(MusicService.class.getName()));
        assertTrue(started.contains(DaemonActiviteService.class.getName()));
        assertTrue(host.activity.get().bound);
        BassEqualizerFragment fragment = host.fragment();
        assertNotNull(fragment.getView());
        assertEquals(700, fragment.bassSeek.getProgress());
        assertEquals(500, fragment.threeDSeek.getProgress());
    }

    @Test
    public void switchingTheEqualizerOffDisablesTheBars() {
        Host host = new Host().start();
        assertTrue(host.fragment().bandSeekBars[0].isEnabled());
        // The change reaches the fragment through posted work, hence the idle; the volume bar is
        // outside the equalizer switch and stays enabled.
        host.binder().setEqEnabled(false);
        Host.idle(100);
        assertFalse(host.fragment().bandSeekBars[0].isEnabled());
        assertFalse(host.fragment().bassSeek.isEnabled());
        assertTrue(host.fragment().balanceSeek.isEnabled());
    }

    @Test
    public void externalVolumeChangeMovesTheVolumeBar() {
        Host host = new Host().start();
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Changes the volume outside the app, then sends the activity's volume broadcast as the
        // system would, so the bar and its text must follow to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        host.app.sendBroadcast(new Intent(MainActivity.VOLUME_CHANGED_ACTION));
        Host.idle(100);
        assertEquals(3, host.fragment().balanceSeek.getProgress());
        assertEquals("3", host.fragment().volumeValue.getText().toString());
    }

    @Test
    public void comingBackFromTheVolumeScreenSyncsTheVolumeBar() {
        Host host = new Host().start();
        Host.click(host.fragment().sleepLayout);
        // Choosing a mode shows a snackbar whose button requests VolumeActivity with code 1002,
        // passing the mode as volume_mode (4 for sleep).
        Host.click(host.activity.get().findViewById(com.github.mrengineer13.snackbar.R.id.snackButton));
        ShadowActivity.IntentForResult request = shadowOf(host.activity.get()).getNextStartedActivityForResult();
        assertEquals(VolumeActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1002, request.requestCode);
        assertEquals(4, request.intent.getIntExtra("volume_mode", -1));
        // The volume changes on the service while the other screen is open, so delivering the
        // result must re-read it, which leaves the bar at 11.
        host.binder().setMusicVolume(11);
        shadowOf(host.activity.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(11, host.fragment().balanceSeek.getProgress());
    }

    @Test
    public void grantedCaptureMovesBothMeters() {
        Host host = new Host();
        // Granting before start lets the activity create its Visualizer at once instead of asking.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.start();
        Visualizer visualizer = host.activity.get().visualizer;
        assertNotNull(visualizer);
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                for (int i = 0; i < waveform.length; i++) {
                    // Even samples at full swing, odd ones at half.
                    waveform[i] = (byte) (i % 2 == 0 ? 255 : 128 + 64);
                }
                return Visualizer.SUCCESS;
            }
        });
        // Runs the capture listener once and synchronously, so the meters are set without idling.
        shadow.triggerDataCapture();
        assertEquals(15, host.fragment().leftVisualizer.level);
        assertEquals(8, host.fragment().rightVisualizer.level);
        // Tearing the activity down must release and drop the Visualizer.
        host.activity.pause().stop().destroy();
        assertNull(host.activity.get().visualizer);
    }

    @Test
    public void deniedPermissionStartsNoCapture() {
        Host host = new Host().start();
        MainActivity activity = host.activity.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Answers the activity's own RECORD_AUDIO request with a denial through its result method,
        // as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Host.idle(100);
        assertNull(activity.visualizer);
        assertEquals(0, host.fragment().leftVisualizer.level);
    }
}
