/*
 * Connects the UI to MusicService. onCreate starts and binds the service, starts
 * DaemonActiviteService, registers for the service's update broadcast and for volume changes, and
 * asks for the audio permission. Binding completes later in onServiceConnected, which publishes
 * the binder through EqSettings and only then shows the equalizer screen. The broadcast receiver,
 * the Visualizer callback and onActivityResult feed that screen only while fragmentShown is true.
 * onDestroy undoes the receiver, the capture and the binding.
 */
package wdtc.com.app.equalizer.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import equalizer.eq.bassbooster.volume.pro.R;
import unnamed.BassEqualizerFragment;
import unnamed.EqSettings;
import wdtc.com.app.equalizer.receiver.DaemonActiviteService;
import wdtc.com.app.equalizer.service.MusicService;
import wetc.mylibrary.permissions.PermissionTool;

/**
 * The start: starts and binds MusicService, hands its binder to EqSettings, shows the equalizer
 * screen and feeds it the equalizer state, volume changes and the level meters.
 */
public class MainActivity extends AppCompatActivity {
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final int REQUEST_VOLUME_MODE = 1002;

    public BassEqualizerFragment fragment;
    public Visualizer visualizer;
    /**
     * Set in onServiceConnected; onDestroy unbinds only when it is true.
     */
    public boolean bound = false;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            // EqSettings gets the binder before the screen is shown, so calls the screen makes
            // through EqSettings reach the service instead of returning defaults.
            EqSettings.setBinder(MainActivity.this, (MusicService.LocalBinder) service);
            showFragment();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true here, so onDestroy still unbinds.
            EqSettings.setBinder(MainActivity.this, null);
        }
    };

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the screen has its views are dropped.
            if (!fragmentShown()) {
                return;
            }
            if (MusicService.ACTION_EQ_UPDATE_UI.equals(intent.getAction())) {
                fragment.refreshState();
            } else if (VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
                // The volume is read back from the service, not from the broadcast's extras.
                fragment.onBalanceSet(EqSettings.getMusicVolume());
            }
        }
    };

    public PermissionTool.ResultCallback audioPermissionCallback = new PermissionTool.ResultCallback() {
        @Override
        public void onGranted() {
            startVisualizer();
        }

        // Without the permission no Visualizer is created, so the meters get no data.
        @Override
        public void onPermanentlyDenied() {
        }

        @Override
        public void onDenied() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eq_bass_activity_main);
        PermissionTool.registerAllLaunchers(this);
        Intent serviceIntent = new Intent(this, MusicService.class);
        // Started as well as bound, so the service keeps running after onDestroy unbinds it.
        startService(serviceIntent);
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        startService(new Intent(this, DaemonActiviteService.class));
        IntentFilter filter = new IntentFilter(MusicService.ACTION_EQ_UPDATE_UI);
        filter.addAction(VOLUME_CHANGED_ACTION);
        registerReceiver(receiver, filter);
        PermissionTool.requestPermission(this, Manifest.permission.RECORD_AUDIO, true,
                wetc.mylibrary.R.string.no_permission_audio, audioPermissionCallback);
    }

    /** Shows the equalizer screen once the service is bound, or refreshes the one shown. */
    public void showFragment() {
        // After the activity is recreated the fragment manager may still hold the screen, so it is
        // looked up before a new one is made.
        fragment = (BassEqualizerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new BassEqualizerFragment();
            // onServiceConnected can arrive after the state was saved, when a plain commit would
            // throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        } else if (fragmentShown()) {
            // A kept screen is brought in line with the newly bound service.
            fragment.syncControls();
            fragment.refreshState();
        }
    }

    /** Whether the equalizer screen is there with its views, so that it can be fed. */
    public boolean fragmentShown() {
        return fragment != null && fragment.getView() != null;
    }

    /** Captures the output mix and turns each waveform into the meters' two levels. */
    public void startVisualizer() {
        try {
            // Session 0 captures the global output mix. Creating it can throw; the catch then
            // leaves visualizer null, so onDestroy skips it.
            visualizer = new Visualizer(0);
            // The smallest capture that devices offer is enough for two peak levels.
            visualizer.setCaptureSize(128);
            // Asks for waveform data only, at half the device's highest capture rate.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                    if (fragmentShown()) {
                        // Checked on every capture, since captures keep coming whether or not the
                        // screen has its views.
                        fragment.onVisualizerData(toLevels(waveform));
                    }
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            visualizer = null;
        }
    }

    /**
     * The peak of the even and of the odd samples (unsigned 8-bit, 128 is silence), each on the
     * meters' 0..15 scale.
     */
    public static byte[] toLevels(byte[] waveform) {
        int[] peaks = new int[2];
        for (int i = 0; i < waveform.length; i++) {
            // Masking with 0xFF reads each byte unsigned. Example: a sample of 192 at an even
            // index raises the first peak to 64.
            peaks[i % 2] = Math.max(peaks[i % 2], Math.abs((waveform[i] & 0xFF) - 128));
        }
        // Dividing by 8 maps peaks 0..128 to 0..16, capped at 15. A peak of 64 gives 8, and an
        // empty waveform gives 0 and 0.
        return new byte[]{(byte) Math.min(15, peaks[0] * 16 / 128), (byte) Math.min(15, peaks[1] * 16 / 128)};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VOLUME_MODE && fragmentShown()) {
            // The per-mode screen may have changed the music volume.
            fragment.onBalanceReset(EqSettings.getMusicVolume());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }
}
