/*
 * Runs a bound foreground service that applies an equalizer, bass boost, virtualizer and preset
 * reverb to audio session 0, and sets six stream volumes at once for a saved volume mode. onCreate
 * reads stream limits and saved settings, starts a thread that broadcasts when music starts or
 * stops, registers a broadcast receiver and turns the effects on or off. The notification buttons
 * and broadcasts reach onStartCommand and the receiver, which toggle the effects or release them
 * all. Every effect change goes through setEqEnabled, setBandLevel and setReverbPreset, which
 * share the level, strength and preset fields that saveSettings persists. Same-process clients
 * call in through LocalBinder, and several volume and state values are public static fields.
 */
package wdtc.com.app.equalizer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import equalizer.eq.bassbooster.volume.pro.R;
import unnamed.MusicServiceListener;

import wdtc.com.app.equalizer.activity.MainActivity;

/**
 * Registers itself as a preference listener in onCreate, so changing the vibration or notification
 * preference takes effect while the service runs.
 */
public class MusicService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled only through LocalBinder.addListener.
     */
    private List<MusicServiceListener> listeners = new ArrayList<MusicServiceListener>();
    /**
     * onBind returns this one instance to every client.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * Gates the short vibration that setEqEnabled makes. It is reloaded from preferences in
     * onCreate and again whenever the preference changes.
     */
    private boolean vibrationEnabled = true;


    /**
     * Set on the close button's PendingIntent and handled in onStartCommand, which releases all
     * four effects and stops the service.
     */
    private static final String ACTION_CLOSE = "equalizer.eq.bassbooster.volume.colse";
    /**
     * Arrives either as a service start from the notification switch button or as a broadcast to
     * the receiver. Both paths apply the same toggle rule.
     */
    private static final String ACTION_EQ_SWITCH = "equalizer.eq.bassbooster.volume.eq_switch";

    /**
     * When true, the next switch action turns the effects on whatever eqEnabled holds, then clears
     * the flag. onCreate also clears it once startup is done.
     */
    public static boolean eqResumePending = false;
    /**
     * Set true at the end of onCreate and false in onDestroy.
     */
    public static boolean serviceRunning = false;
    /**
     * Broadcast at the end of every setEqEnabled call, including the nested call made after a
     * failure.
     */
    public static final String ACTION_EQ_UPDATE_UI = "equalizer.eq.bassbooster.volume.updateui";
    public static final String X_WAVE_SERVICE_CMD = "equalizer.eq.bassbooster.volume.musicservice";

    /**
     * Inserted verbatim after "Equalizer:" in the notification text. With the initial empty value
     * the line reads just "Equalizer:".
     */
    public static String equalizerLabel = "";

    /**
     * Length of the vibration pulse in milliseconds.
     */
    private static final int VIBRATION_DURATION = 30;

    /**
     * onCreate broadcasts this before it registers its own receiver. Any instance that already has
     * a receiver registered then releases its effects and stops itself.
     */
    private static final String XWAVE_SERVICE_STOP = "wetec.equalizer.service.stop";
    /**
     * Sent by the poller thread only when the music-active state flips. The receiver answers by
     * restarting the handler loop.
     */
    private static final String ACTION_SOUND_STATE_CHANGE = "equalizer.eq.bassbooster.volume.sound_state_change";
    /**
     * Written by the poller thread and read by the handler runnable on the main thread. onCreate
     * seeds it before the poller starts.
     */
    private static boolean musicActive = false;

    /**
     * Broadcast just before the effects are released on close or on a stop request.
     */
    private static final String ACTION_EQUALIZER_TEST = "equalizer.eq.bassbooster.volume.equalizer_et_te";

    /**
     * Persisted under the package name plus "visualizer_index" and read back in onCreate, with 3
     * as the default.
     */
    public static int visualizerIndex = 3;

    /**
     * Each EQ key is stored with the package name prepended. The bar key also has the band index
     * appended, so band 2 is stored under the package name plus "eq_bar2".
     */
    private static final String KEY_EQ_ENABLED = "is_eq_on";
    private static final String KEY_EQ_BAR = "eq_bar";
    private static final String KEY_BASS_STRENGTH = "bssstor";
    private static final String KEY_VIRTUAL_STRENGTH = "virturalizer";
    private static final String KEY_REVERB_PRESET = "reverb_value";

    /**
     * Unlike the EQ keys, these two are read without the package prefix, both here and in
     * onSharedPreferenceChanged.
     */
    private static final String KEY_ENABLE_VIBRATION = "enable_vibration";
    private static final String KEY_ENABLE_NOTIFICATION = "enable_notification";

    //volume key
    private static final String KEY_MODE = "volume_mode";
    /**
     * Per-stream keys for normal mode. This class only reads them, once in onCreate, into the
     * static floats below.
     */
    private static final String KEY_NORMAL_MODE_SYSTEM_VOLUME = "USER_NORMAL_MODE_SYSTEM_VOLUME_KEY";
    private static final String KEY_NORMAL_MODE_MUSIC_VOLUME = "USER_NORMAL_MODE_MUSIC_VOLUME_KEY";
    private static final String KEY_NORMAL_MODE_RING_VOLUME = "USER_NORMAL_MODE_RING_VOLUME_KEY";
    private static final String KEY_NORMAL_MODE_ALARM_VOLUME = "USER_NORMAL_MODE_ALARM_VOLUME_KEY";
    private static final String KEY_NORMAL_MODE_NOTIFICATION_VOLUME = "USER_NORMAL_MODE_NOFICATION_VOLUME_KEY";
    private static final String KEY_NORMAL_MODE_CALL_VOLUME = "USER_NORMAL_MODE_CALL_VOLUME_KEY";

    /**
     * Each float holds a whole volume index from getInt and is cast back to int when a mode is
     * applied.
     */
    public static float normalModeMusicVolume;
    public static float normalModeCallVolume;
    public static float normalModeSystemVolume;
    public static float normalModeNotificationVolume;
    public static float normalModeRingVolume;
    public static float normalModeAlarmVolume;

    /**
     * Music-mode keys, applied by applyMusicMode, which records volume mode 1.
     */
    private static final String KEY_MUSIC_MODE_SYSTEM_VOLUME = "USER_MUSIC_MODE_SYSTEM_VOLUME_KEY";
    private static final String KEY_MUSIC_MODE_MUSIC_VOLUME = "USER_MUSIC_MODE_MUSIC_VOLUME_KEY";
    private static final String KEY_MUSIC_MODE_RING_VOLUME = "USER_MUSIC_MODE_RING_VOLUME_KEY";
    private static final String KEY_MUSIC_MODE_ALARM_VOLUME = "USER_MUSIC_MODE_ALARM_VOLUME_KEY";
    private static final String KEY_MUSIC_MODE_NOTIFICATION_VOLUME = "USER_MUSIC_MODE_NOFICATION_VOLUME_KEY";
    private static final String KEY_MUSIC_MODE_CALL_VOLUME = "USER_MUSIC_MODE_CALL_VOLUME_KEY";

    public static float musicModeMusicVolume;
    public static float musicModeCallVolume;
    public static float musicModeSystemVolume;
    public static float musicModeNotificationVolume;
    public static float musicModeRingVolume;
    public static float musicModeAlarmVolume;

    /**
     * Outdoor-mode keys, applied by applyOutdoorMode, which records volume mode 2.
     */
    private static final String KEY_OUTDOOR_MODE_SYSTEM_VOLUME = "USER_OUTDOOR_MODE_SYSTEM_VOLUME_KEY";
    private static final String KEY_OUTDOOR_MODE_MUSIC_VOLUME = "USER_OUTDOOR_MODE_MUSIC_VOLUME_KEY";
    private static final String KEY_OUTDOOR_MODE_RING_VOLUME = "USER_OUTDOOR_MODE_RING_VOLUME_KEY";
    private static final String KEY_OUTDOOR_MODE_ALARM_VOLUME = "USER_OUTDOOR_MODE_ALARM_VOLUME_KEY";
    private static final String KEY_OUTDOOR_MODE_NOTIFICATION_VOLUME = "USER_OUTDOOR_MODE_NOFICATION_VOLUME_KEY";
    private static final String KEY_OUTDOOR_MODE_CALL_VOLUME = "USER_OUTDOOR_MODE_CALL_VOLUME_KEY";

    public static float outdoorModeMusicVolume;
    public static float outdoorModeCallVolume;
    public static float outdoorModeSystemVolume;
    public static float outdoorModeNotificationVolume;
    public static float outdoorModeRingVolume;
    public static float outdoorModeAlarmVolume;

    /**
     * Meeting-mode keys, applied by applyMeetingMode, which records volume mode 3.
     */
    private static final String KEY_MEETING_MODE_SYSTEM_VOLUME = "USER_MEETING_MODE_SYSTEM_VOLUME_KEY";
    private static final String KEY_MEETING_MODE_MUSIC_VOLUME = "USER_MEETING_MODE_MUSIC_VOLUME_KEY";
    private static final String KEY_MEETING_MODE_RING_VOLUME = "USER_MEETING_MODE_RING_VOLUME_KEY";
    private static final String KEY_MEETING_MODE_ALARM_VOLUME = "USER_MEETING_MODE_ALARM_VOLUME_KEY";
    private static final String KEY_MEETING_MODE_NOTIFICATION_VOLUME = "USER_MEETING_MODE_NOFICATION_VOLUME_KEY";
    private static final String KEY_MEETING_MODE_CALL_VOLUME = "USER_MEETING_MODE_CALL_VOLUME_KEY";

    public static float meetingModeMusicVolume;
    public static float meetingModeCallVolume;
    public static float meetingModeSystemVolume;
    public static float meetingModeNotificationVolume;
    public static float meetingModeRingVolume;
    public static float meetingModeAlarmVolume;

    /**
     * Sleep-mode keys, applied by applySleepMode, which records volume mode 4.
     */
    private static final String KEY_SLEEP_MODE_SYSTEM_VOLUME = "USER_SLEEP_MODE_SYSTEM_VOLUME_KEY";
    private static final String KEY_SLEEP_MODE_MUSIC_VOLUME = "USER_SLEEP_MODE_MUSIC_VOLUME_KEY";
    private static final String KEY_SLEEP_MODE_RING_VOLUME = "USER_SLEEP_MODE_RING_VOLUME_KEY";
    private static final String KEY_SLEEP_MODE_ALARM_VOLUME = "USER_SLEEP_MODE_ALARM_VOLUME_KEY";
    private static final String KEY_SLEEP_MODE_NOTIFICATION_VOLUME = "USER_SLEEP_MODE_NOFICATION_VOLUME_KEY";
    private static final String KEY_SLEEP_MODE_CALL_VOLUME = "USER_SLEEP_MODE_CALL_VOLUME_KEY";

    public static float sleepModeMusicVolume;
    public static float sleepModeCallVolume;
    public static float sleepModeSystemVolume;
    public static float sleepModeNotificationVolume;
    public static float sleepModeRingVolume;
    public static float sleepModeAlarmVolume;

    /**
     * Mute-mode keys, applied by applyMuteMode, which records volume mode 5.
     */
    private static final String KEY_MUTE_MODE_SYSTEM_VOLUME = "USER_MUTE_MODE_SYSTEM_VOLUME_KEY";
    private static final String KEY_MUTE_MODE_MUSIC_VOLUME = "USER_MUTE_MODE_MUSIC_VOLUME_KEY";
    private static final String KEY_MUTE_MODE_RING_VOLUME = "USER_MUTE_MODE_RING_VOLUME_KEY";
    private static final String KEY_MUTE_MODE_ALARM_VOLUME = "USER_MUTE_MODE_ALARM_VOLUME_KEY";
    private static final String KEY_MUTE_MODE_NOTIFICATION_VOLUME = "USER_MUTE_MODE_NOFICATION_VOLUME_KEY";
    private static final String KEY_MUTE_MODE_CALL_VOLUME = "USER_MUTE_MODE_CALL_VOLUME_KEY";

    public static float muteModeMusicVolume;
    public static float muteModeCallVolume;
    public static float muteModeSystemVolume;
    public static float muteModeNotificationVolume;
    public static float muteModeRingVolume;
    public static float muteAlarmVolume;

    /**
     * Filled from AudioManager at the start of onCreate. They are the base for every default mode
     * volume and for resetVolumes, so they must be set before the prefs reads that follow.
     */
    public static int maxMusicVolume;
    public static int maxSystemVolume;
    public static int maxCallVolume;
    public static int maxRingVolume;
    public static int maxAlarmVolume;
    public static int maxNotificationVolume;

    /**
     * Assigned in onCreate. saveSettings, setVolumeMode and LocalBinder.getBandLevel each reassign
     * it if it is still null.
     */
    private SharedPreferences prefs;

    /**
     * -1 means no mode is applied; 0 to 5 match the six apply methods. It is loaded from
     * preferences in onCreate.
     */
    private int volumeMode = -1;

    private NotificationManager notificationManager;
    private Notification activeNotification;
    private Vibrator vibrator;

    /**
     * Each effect is null while released. setEqEnabled creates them lazily on session 0 with
     * priority Integer.MAX_VALUE, and every teardown path sets them back to null.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb reverb;

    /**
     * Reflects what was last requested of setEqEnabled. onDestroy clears it only after
     * saveSettings has stored it.
     */
    private boolean eqEnabled;
    /**
     * Band range in millibels, read from the probe equalizer in onCreate. Both stay 0 if the probe
     * cannot be created.
     */
    private short minBandLevel;
    private short maxBandLevel;
    /**
     * The user's five band levels in millibels, kept apart from what the hardware plays. Reverb
     * presets overwrite the hardware bands but not this array, so preset 0 can restore them.
     */
    private int[] bandLevels;
    /**
     * Labels such as "60Hz" or "3.6kHz" built by loadBandLevels.
     */
    private String[] bandLabels;
    /**
     * Stored in the 0 to 1000 strength scale. The notification shows them divided by 10 as a
     * percentage.
     */
    private short bassStrength;
    private short virtualizerStrength;
    /**
     * 0 turns the reverb off and restores the user bands. Values 1 to 6 pick both a PresetReverb
     * preset and a row of presetBandLevels.
     */
    private short reverbPreset;

    /**
     * Recomputed in onCreate as 2 percent of maxBandLevel.
     */
    private static int bandLevelStep = 30;

    private AudioManager audioManager;
    /**
     * Started in onCreate and interrupted in onDestroy.
     */
    private Thread musicActivePoller;

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Startup order matters: limits come first because the default volumes depend on them, the
     * probe equalizer comes before loadBandLevels, and the receiver is registered before the
     * effects are first switched.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Sent before this instance registers its receiver, so its target is an instance that is
        // already running.
        sendBroadcast(new Intent(XWAVE_SERVICE_STOP));
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs before any preference is read, so this first notification shows default fields: the
        // switch off icon, Bass:0% and 3D:0%. It also puts the service in the foreground straight
        // away.
        updateNotification();
        // Maximum index per stream, used for the percentage defaults below.
        maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxCallVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        maxRingVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        maxNotificationVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        //init shared preference
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // From here on, changes to the vibration or notification keys reach
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        vibrationEnabled = prefs.getBoolean(KEY_ENABLE_VIBRATION, true);

        // Defaults use integer math. With a music maximum of 15, this gives 15 * 50 / 100 = 7.
        normalModeMusicVolume = prefs.getInt(KEY_NORMAL_MODE_MUSIC_VOLUME, maxMusicVolume * 50 / 100);
        normalModeCallVolume = prefs.getInt(KEY_NORMAL_MODE_CALL_VOLUME, maxCallVolume * 50 / 100);
        normalModeSystemVolume = prefs.getInt(KEY_NORMAL_MODE_SYSTEM_VOLUME, maxSystemVolume * 50 / 100);

        normalModeNotificationVolume = prefs.getInt(KEY_NORMAL_MODE_NOTIFICATION_VOLUME, maxNotificationVolume * 50 / 100);
        normalModeRingVolume = prefs.getInt(KEY_NORMAL_MODE_RING_VOLUME, maxRingVolume * 50 / 100);
        normalModeAlarmVolume = prefs.getInt(KEY_NORMAL_MODE_ALARM_VOLUME, maxAlarmVolume * 50 / 100);

        // Music-mode defaults: with a maximum of 15, music gets 1050 / 100 = 10. The (int) casts
        // change nothing, because the expression is already an int.
        musicModeMusicVolume = prefs.getInt(KEY_MUSIC_MODE_MUSIC_VOLUME, (int) (maxMusicVolume * 70 / 100));
        musicModeCallVolume = prefs.getInt(KEY_MUSIC_MODE_CALL_VOLUME, (int) (maxCallVolume * 50 / 100));
        musicModeSystemVolume = prefs.getInt(KEY_MUSIC_MODE_SYSTEM_VOLUME, (int) (maxSystemVolume * 15 / 100));
        musicModeNotificationVolume = prefs.getInt(KEY_MUSIC_MODE_NOTIFICATION_VOLUME, (int) (maxNotificationVolume * 15 / 100));
        musicModeRingVolume = prefs.getInt(KEY_MUSIC_MODE_RING_VOLUME, (int) (maxRingVolume * 45 / 100));
        musicModeAlarmVolume = prefs.getInt(KEY_MUSIC_MODE_ALARM_VOLUME, (int) (maxAlarmVolume * 45 / 100));

        outdoorModeMusicVolume = prefs.getInt(KEY_OUTDOOR_MODE_MUSIC_VOLUME, (int) (maxMusicVolume * 85 / 100));
        outdoorModeCallVolume = prefs.getInt(KEY_OUTDOOR_MODE_CALL_VOLUME, (int) (maxCallVolume * 75 / 100));
        outdoorModeSystemVolume = prefs.getInt(KEY_OUTDOOR_MODE_SYSTEM_VOLUME, (int) (maxSystemVolume * 70 / 100));
        outdoorModeNotificationVolume = prefs.getInt(KEY_OUTDOOR_MODE_NOTIFICATION_VOLUME, (int) (maxNotificationVolume * 70 / 100));
        outdoorModeRingVolume = prefs.getInt(KEY_OUTDOOR_MODE_RING_VOLUME, (int) (maxRingVolume * 70 / 100));
        outdoorModeAlarmVolume = prefs.getInt(KEY_OUTDOOR_MODE_ALARM_VOLUME, (int) (maxAlarmVolume * 70 / 100));

        meetingModeMusicVolume = prefs.getInt(KEY_MEETING_MODE_MUSIC_VOLUME, (int) (maxMusicVolume * 15 / 100));
        meetingModeCallVolume = prefs.getInt(KEY_MEETING_MODE_CALL_VOLUME, (int) (maxCallVolume * 20 / 100));
        // Zero-percent defaults mean the system stream is silenced in meeting mode unless a saved
        // value exists.
        meetingModeSystemVolume = prefs.getInt(KEY_MEETING_MODE_SYSTEM_VOLUME, (int) (maxSystemVolume * 0 / 100));
        meetingModeNotificationVolume = prefs.getInt(KEY_MEETING_MODE_NOTIFICATION_VOLUME, (int) (maxNotificationVolume * 0 / 100));
        meetingModeRingVolume = prefs.getInt(KEY_MEETING_MODE_RING_VOLUME, (int) (maxRingVolume * 20 / 100));
        meetingModeAlarmVolume = prefs.getInt(KEY_MEETING_MODE_ALARM_VOLUME, (int) (maxAlarmVolume * 0 / 100));

        // With a maximum of 15, sleep music is 75 / 100 = 0, so the 5 percent default rounds down
        // to silence on such devices.
        sleepModeMusicVolume = prefs.getInt(KEY_SLEEP_MODE_MUSIC_VOLUME, (int) (maxMusicVolume * 5 / 100));
        sleepModeCallVolume = prefs.getInt(KEY_SLEEP_MODE_CALL_VOLUME, (int) (maxCallVolume * 20 / 100));
        sleepModeSystemVolume = prefs.getInt(KEY_SLEEP_MODE_SYSTEM_VOLUME, (int) (maxSystemVolume * 0 / 100));
        sleepModeNotificationVolume = prefs.getInt(KEY_SLEEP_MODE_NOTIFICATION_VOLUME, (int) (maxNotificationVolume * 0 / 100));
        sleepModeRingVolume = prefs.getInt(KEY_SLEEP_MODE_RING_VOLUME, (int) (maxRingVolume * 5 / 100));
        sleepModeAlarmVolume = prefs.getInt(KEY_SLEEP_MODE_ALARM_VOLUME, (int) (maxAlarmVolume * 50 / 100));

        muteModeMusicVolume = prefs.getInt(KEY_MUTE_MODE_MUSIC_VOLUME, (int) (maxMusicVolume * 0 / 100));
        muteModeCallVolume = prefs.getInt(KEY_MUTE_MODE_CALL_VOLUME, (int) (maxCallVolume * 20 / 100));
        muteModeSystemVolume = prefs.getInt(KEY_MUTE_MODE_SYSTEM_VOLUME, (int) (maxSystemVolume * 0 / 100));
        muteModeNotificationVolume = prefs.getInt(KEY_MUTE_MODE_NOTIFICATION_VOLUME, (int) (maxNotificationVolume * 0 / 100));
        muteModeRingVolume = prefs.getInt(KEY_MUTE_MODE_RING_VOLUME, (int) (maxRingVolume * 0 / 100));
        muteAlarmVolume = prefs.getInt(KEY_MUTE_MODE_ALARM_VOLUME, (int) (maxAlarmVolume * 0 / 100));
        try {
            // A temporary equalizer on session 0 at priority 0, used only to read the band range
            // and the current band levels.
            equalizer = new Equalizer(0, 0);
            minBandLevel = equalizer.getBandLevelRange()[0];
            maxBandLevel = equalizer.getBandLevelRange()[1];
            // Example: maxBandLevel 1500 gives 3000 / 100 = 30.
            bandLevelStep = maxBandLevel * 2 / 100;
            // Must run while the probe equalizer is alive, because it is read for default levels
            // and centre frequencies.
            loadBandLevels();

            // Effects default to on, and both strengths default to 500, which the notification
            // shows as 50%.
            eqEnabled = prefs.getBoolean(getPackageName() + KEY_EQ_ENABLED, true);
            bassStrength = (short) prefs.getInt(getPackageName() + KEY_BASS_STRENGTH,
                    500);
            virtualizerStrength = (short) prefs.getInt(
                    getPackageName() + KEY_VIRTUAL_STRENGTH, 500);
            reverbPreset= (short) prefs.getInt(getPackageName() + KEY_REVERB_PRESET, 0);
            // Releasing the probe lets setEqEnabled create its own equalizer at maximum priority.
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            visualizerIndex = prefs.getInt(getPackageName() + "visualizer_index", 3);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_eq_occupied), Toast.LENGTH_SHORT).show();
        }

        // Restores the last applied mode without reapplying any volumes.
        volumeMode = prefs.getInt(getPackageName() + KEY_MODE, -1);
        // Seeding the state here means the poller broadcasts only on a real change after startup.
        musicActive = audioManager.isMusicActive();
        // Polls every 500 ms and broadcasts only when the music-active state flips. onDestroy
        // interrupts it, which ends the loop.
        musicActivePoller = new Thread(new Runnable() {
            public void run() {

                while (true) {
                    try {
                        Thread.sleep(500);
                        boolean musicIsActive = audioManager.isMusicActive();
                        if (musicIsActive != musicActive) {
                            musicActive = musicIsActive;
                            Intent intent = new Intent(
                                    ACTION_SOUND_STATE_CHANGE);
                            sendBroadcast(intent);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        // A plain thread, not the main looper, so the sleep does not block the UI.
        musicActivePoller.start();
        // Four actions share the one receiver; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(X_WAVE_SERVICE_CMD);
        intentFilter.addAction(XWAVE_SERVICE_STOP);
        intentFilter.addAction(ACTION_EQ_SWITCH);
        intentFilter.addAction(ACTION_SOUND_STATE_CHANGE);
        registerReceiver(receiver, intentFilter);

        //open default equalizer
        setEqEnabled(eqEnabled);
        // Cleared after the first setEqEnabled, so a pending resume does not carry over into this
        // instance.
        eqResumePending = false;
        serviceRunning = true;
    }

    /**
     * Six rows for reverb presets 1 to 6, with five band values each. A value is multiplied by 100
     * into millibels, so preset 3 applies 1500, 1500, 1500, -1500, 1500.
     */
    private int[][] presetBandLevels = new int[][]{
            {-15, 15, 0, -15, -15},
            {-9, 1, 9, -6, -2},
            {15, 15, 15, -15, 15},
            {-4, 0, 15, 2, -15},
            {-3, 0, 15, 15, 15},
            {0, -15, -12, 7, -1}
    };

    /**
     * Switches the reverb and the equalizer curve together. The preset is recorded before anything
     * else, so saveSettings keeps it even if applying fails.
     */
    public void setReverbPreset(short presetNo) {
        this.reverbPreset = presetNo;
        // PresetReverb's preset 0 is PRESET_NONE, so the reverb is released instead of being set.
        if (presetNo == 0) {
            if (this.reverb != null) {
                this.reverb.setEnabled(false);
                this.reverb.release();
                this.reverb = null;
            }
            // Pushes the user levels back through setBandLevel, undoing any curve a preset wrote
            // earlier.
            for (int i = 0; i < 5; i++)
                setBandLevel(i, bandLevels[i]);
            return;
        }
        try {
            // Created lazily on session 0 and reused for later preset changes.
            if (this.reverb == null)
                this.reverb = new PresetReverb(Integer.MAX_VALUE, 0);
            this.reverb.setPreset(this.reverbPreset);
            this.reverb.setEnabled(true);
            // Writes the preset row straight to the equalizer, skipping bandLevels and the clamp,
            // so the user levels stay saved. It uses reverbPreset - 1 because preset 1 is row 0.
            for (int i = 0; i < 5; i++)
                this.equalizer.setBandLevel((short) i, (short) (presetBandLevels[this.reverbPreset - 1][i] * 100));
            return;
        } catch (Exception localException) {
            return;
        }
    }

    /**
     * Persists the EQ state with synchronous commit. If bandLevels is null, the loop throws before
     * commit and nothing is written.
     */
    private void saveSettings() {
        try {
            if (prefs == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getPackageName() + KEY_EQ_ENABLED, eqEnabled);
            for (int i = 0; i < 5; i++) {
                editor.putInt(getPackageName() + KEY_EQ_BAR + i, bandLevels[i]);
            }
            editor.putInt(getPackageName() + KEY_REVERB_PRESET, reverbPreset);
            editor.putInt(getPackageName() + KEY_BASS_STRENGTH, bassStrength);
            editor.putInt(getPackageName() + KEY_VIRTUAL_STRENGTH, virtualizerStrength);

            editor.putInt(getPackageName() + "visualizer_index", visualizerIndex);
            editor.commit();
        } catch (Exception localException1) {

        }
    }

    /**
     * Order matters: settings are saved while eqEnabled still holds its live value, then the
     * listeners and the poller are stopped before the effects are released.
     */
    @Override
    public void onDestroy() {
        saveSettings();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(receiver);
        // Interrupting breaks the poller's sleep, and its catch returns.
        musicActivePoller.interrupt();
        // Stopped from outside, not by the close action, the service still holds its effects.
        for (AudioEffect effect : new AudioEffect[]{equalizer, bassBoost, virtualizer, reverb}) {
            if (effect != null) {
                effect.setEnabled(false);
                effect.release();
            }
        }
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        reverb = null;
        // Cleared after saveSettings, so the stored on/off state survives a restart.
        eqEnabled = false;
        serviceRunning = false;
        super.onDestroy();
    }

    /**
     * Handles the two actions the notification buttons send. Any other intent only keeps the
     * service started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null)
            if (ACTION_CLOSE.equals(intent.getAction())) {
                getApplicationContext().sendBroadcast(
                        new Intent(ACTION_EQUALIZER_TEST));
                if (equalizer != null) {
                    equalizer.setEnabled(false);
                    equalizer.release();
                    equalizer = null;
                }
                if (bassBoost != null) {
                    bassBoost.setEnabled(false);
                    bassBoost.release();
                    bassBoost = null;
                }
                if (virtualizer != null) {
                    virtualizer.setEnabled(false);
                    virtualizer.release();
                    virtualizer = null;
                }
                if (reverb != null) {
                    reverb.setEnabled(false);
                    reverb.release();
                    reverb = null;
                }
                // stopSelf leads to onDestroy, which saves settings and releases anything left.
                stopSelf();
            } else if (ACTION_EQ_SWITCH.equals(intent.getAction())) {
                if (eqResumePending) {
                    setEqEnabled(true);
                    eqResumePending = false;
                } else if (eqEnabled) {
                    setEqEnabled(false);
                } else {
                    setEqEnabled(true);
                }
            }
        // START_STICKY can restart the service with a null intent, which the null check above
        // allows for.
        return START_STICKY;
    }

    /**
     * Builds the custom notification and calls startForeground with id 3, replacing any earlier
     * notification under that id.
     */
    @SuppressLint("WrongConstant")
    private void updateNotification() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.eq_bass_nitification);
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        // The switch icon follows eqEnabled at build time. setEqEnabled later swaps it in place.
        remoteViews.setImageViewResource(R.id.eq_switch, eqEnabled ? R.drawable.eq_bass_equalizer_close
                : R.drawable.eq_bass_equalizer_close_off_2);
        // Example: bassStrength 500 and virtualizerStrength 1000 give "Bass:50%" and "3D:100%" on
        // separate lines.
        remoteViews.setTextViewText(R.id.notification_context, "Equalizer:" + equalizerLabel + "\n" + "Bass:" + this.bassStrength / 10 + "%\n3D:" + this.virtualizerStrength / 10 + "%");
        Intent closeIntent = new Intent(getApplicationContext(),
                MusicService.class);
        Intent switchIntent = new Intent(getApplicationContext(),
                MusicService.class);
        closeIntent.setAction(ACTION_CLOSE);
        switchIntent.setAction(ACTION_EQ_SWITCH);
        // Both PendingIntents use request code 0, but their actions differ, so the system keeps
        // them as separate intents.
        PendingIntent closePendingIntent = PendingIntent.getService(
                getApplicationContext(), 0, closeIntent,
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent switchPendingIntent = PendingIntent.getService(
                getApplicationContext(), 0, switchIntent,
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.close, closePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.eq_switch, switchPendingIntent);
        NotificationCompat.Builder build = null;
        // From Android O a channel is required. Creating one with the same id again only updates
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel("channelid", "EQ", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(mChannel);
            build = new NotificationCompat.Builder(MusicService.this, "channelid");
        } else {
            build = new NotificationCompat.Builder(MusicService.this);
        }

        // FLAG_MUTABLE is required to be explicit on API 31+
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the notification body opens MainActivity.
        build.setSmallIcon(R.drawable.eq_bass_equalizer_tune_vertical).setContentIntent(contentIntent);
        build.setContent(remoteViews);
        activeNotification = build.build();
        // Marks it ongoing, so the user cannot swipe it away.
        this.activeNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(3, activeNotification);
    }

    /**
     * Removes id 3 and leaves the foreground state. The service keeps running in the background.
     */
    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(3);
        stopForeground(true);
    }


    /**
     * Creates or releases all four effects to match the flag, then refreshes the notification
     * icon, broadcasts the UI update, vibrates and restarts the handler loop.
     */
    @SuppressLint("MissingPermission")
    public void setEqEnabled(boolean enable) {
        eqEnabled = enable;
        if (eqEnabled) {
            try {
                // Effects are created only when missing, so repeated enables reuse the same
                // instances.
                if (equalizer == null) {
                    equalizer = new Equalizer(Integer.MAX_VALUE, 0);
                    equalizer.setEnabled(true);
                }
                // Applies the saved user levels through the clamp before the reverb step.
                for (int i = 0; i < 5; i++) {
                    setBandLevel(i, bandLevels[i]);
                }
                if (bassBoost == null) {
                    bassBoost = new BassBoost(Integer.MAX_VALUE, 0);
                    bassBoost.setEnabled(true);
                }
                bassBoost.setStrength(bassStrength);
                if (virtualizer == null) {
                    virtualizer = new Virtualizer(Integer.MAX_VALUE, 0);
                    virtualizer.setEnabled(true);
                }
                virtualizer.setStrength(virtualizerStrength);
                // Runs last on purpose: a non-zero preset then overwrites the bands just set, and
                // preset 0 restores them.
                setReverbPreset(reverbPreset);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_eq_occupied), Toast.LENGTH_LONG).show();
                setEqEnabled(false);
            }
        } else {
            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
                equalizer = null;
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(false);
                bassBoost.release();
                bassBoost = null;
            }
            if (virtualizer != null) {
                virtualizer.setEnabled(false);
                virtualizer.release();
                virtualizer = null;
            }
            if (reverb != null) {
                reverb.setEnabled(false);
                reverb.release();
                reverb = null;
            }
        }
        // Null until updateNotification has run. The stored view gets the new icon and is reposted
        // under id 3.
        if (activeNotification != null) {
            activeNotification.contentView.setImageViewResource(R.id.eq_switch,
                    eqEnabled ? R.drawable.eq_bass_equalizer_close
                            : R.drawable.eq_bass_equalizer_close_off_2);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(3, activeNotification);// 显示通知
        }
        Intent intent = new Intent(ACTION_EQ_UPDATE_UI);
        sendBroadcast(intent);
        if (vibrationEnabled) {
            // The pattern waits 0 ms, vibrates for VIBRATION_DURATION, and -1 means no repeat.
            vibrator.vibrate(new long[]{0, VIBRATION_DURATION}, -1);
        }
        // Starts the handler loop, which keeps going only while the effects are on and music is
        // active.
        handler.post(runnable);
    }

    /**
     * Needs prefs and a live equalizer, so it is called only from onCreate's probe block.
     */
    private void loadBandLevels() {
        bandLevels = new int[5];
        bandLabels = new String[5];
        for (int i = 0; i < 5; i++) {
            // A saved level wins. Without one, the probe equalizer's current level for that band
            // is used.
            bandLevels[i] = prefs.getInt(getPackageName() + KEY_EQ_BAR + i,
                    equalizer.getBandLevel((short) i));
            // getCenterFreq returns milliHertz; dividing by 1000 gives Hz as a float.
            float centerFreq = (equalizer.getCenterFreq((short) i) / 1000f);
            // Example: 60000 mHz becomes 60.0, which formats as "60.0"; trimming the trailing zero
            // and then the dot gives "60Hz".
            if (centerFreq < 1000) {
                String frequencyStr = centerFreq + "";
                if (frequencyStr.indexOf(".") > 0) {
                    frequencyStr = frequencyStr.replaceAll("0+?$", "");// 去掉多余的0
                    frequencyStr = frequencyStr.replaceAll("[.]$", "");// 如最后一位是.则去掉
                }
                bandLabels[i] = frequencyStr + "Hz";
            } else {
                // Example: 3600000 mHz is 3600.0 Hz, and dividing by 1000 gives "3.6", so the
                // label is "3.6kHz". 14000.0 Hz becomes "14.0", which trims to "14kHz".
                String frequencyStr = centerFreq / 1000 + "";
                if (frequencyStr.indexOf(".") > 0) {
                    frequencyStr = frequencyStr.replaceAll("0+?$", "");// 去掉多余的0
                    frequencyStr = frequencyStr.replaceAll("[.]$", "");// 如最后一位是.则去掉
                }
                bandLabels[i] = frequencyStr + "kHz";
            }
        }
    }



    /**
     * Clamps the level into the probed range, stores it, and applies it only when an equalizer
     * exists. While the effects are off, the value is kept for the next enable.
     */
    public void setBandLevel(int band, int level) {
        // Example with range -1500 to 1500: 1800 is stored as 1500, -2000 as -1500, and 300 as is.
        // An index outside 0 to 4 throws here, with no catch.
        if (minBandLevel > level) {
            bandLevels[band] = minBandLevel;
        } else if (maxBandLevel < level) {
            bandLevels[band] = maxBandLevel;
        } else {
            bandLevels[band] = level;
        }
        if (equalizer != null) {
            equalizer.setBandLevel((short) band, (short) bandLevels[band]);
        }
    }


    /**
     * The strength is kept even when no bass boost exists, so the next enable applies it.
     * Rebuilding the notification refreshes its percentage text.
     */
    public void setBassStrength(int strength) {
        try {
            // The cast keeps only the low 16 bits, so callers are expected to pass values in the 0
            // to 1000 range.
            this.bassStrength = (short) strength;
            if (this.bassBoost != null)
                this.bassBoost.setStrength(bassStrength);
            updateNotification();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Same pattern as setBassStrength, for the virtualizer and the 3D percentage in the
     * notification.
     */
    public void setVirtualizerStrength(int strength) {
        try {
            this.virtualizerStrength = (short) strength;
            if (this.virtualizer != null)
                this.virtualizer.setStrength(virtualizerStrength);
            updateNotification();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * XWAVE_SERVICE_STOP arrives when another instance starts. This one releases its equalizer,
     * bass, virtualizer and reverb and stops itself.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same toggle rule as onStartCommand, for the switch action sent as a broadcast.
            if (ACTION_EQ_SWITCH.equals(intent.getAction())) {
                if (eqResumePending) {
                    setEqEnabled(true);
                    eqResumePending = false;
                } else if (eqEnabled) {
                    setEqEnabled(false);
                } else {
                    setEqEnabled(true);
                }
            } else if (ACTION_SOUND_STATE_CHANGE.equals(intent.getAction())) {
                // Posting again restarts the loop when music starts. When music stops, the next
                // run simply does not repost itself.
                handler.post(runnable);
            } else if (XWAVE_SERVICE_STOP.equals(intent.getAction())) {
                // Same teardown as the close action. stopSelf then leads to onDestroy, which saves
                // settings.
                MusicService.this.getApplicationContext().sendBroadcast(
                        new Intent(ACTION_EQUALIZER_TEST));
                if (equalizer != null) {
                    equalizer.setEnabled(false);
                    equalizer.release();
                    equalizer = null;
                }
                if (bassBoost != null) {
                    bassBoost.setEnabled(false);
                    bassBoost.release();
                    bassBoost = null;
                }
                if (virtualizer != null) {
                    virtualizer.setEnabled(false);
                    virtualizer.release();
                    virtualizer = null;
                }
                if (reverb != null) {
                    reverb.setEnabled(false);
                    reverb.release();
                    reverb = null;
                }
                stopSelf();
            }

        }
    };

    /**
     * Created with the no-argument constructor while the service is being built, so it posts to
     * the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Reposts itself every 88 ms while both eqEnabled and musicActive hold, and stops once either
     * is false.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (eqEnabled && musicActive) {
                handler.postDelayed(runnable, 88);
            }
        }
    };

    /**
     * In-process interface returned by onBind. Most methods pass straight through to the service,
     * so they share its fields and rules.
     */
    public class LocalBinder extends Binder {
        /**
         * When bandLevels is still null, it loads the saved levels, falling back to the live
         * equalizer. That lookup throws, and the method returns 0, when no equalizer exists.
         */
        public int getBandLevel(int band) {
            if (bandLevels == null) {
                try {
                    if (prefs == null) {
                        prefs = PreferenceManager.getDefaultSharedPreferences(MusicService.this);
                    }
                    int[] levels = new int[5];
                    for (int i = 0; i < 5; i++) {
                        levels[i] = prefs.getInt(getPackageName()
                                + KEY_EQ_BAR + i, equalizer.getBandLevel((short) i));
                    }
                    bandLevels = levels;
                } catch (Exception localException) {
                    return 0;
                }
            }
            // Still null only if loading was skipped. Returning 0 keeps callers from indexing a
            // null array.
            if (bandLevels == null) {
                return 0;
            }
            // Returns the stored level divided by 100 with integer truncation: 1500 gives 15 and
            // -250 gives -2. setBandLevel takes the unscaled value, so callers must multiply by
            // 100 when writing back.
            return bandLevels[band] / 100;
        }

        /**
         * Same clamping as MusicService.setBandLevel. A band outside 0..4 or a null bandLevels array is caught
         * and logged.
         */
        public void setBandLevel(int band, int level) {
            try {
                if (minBandLevel > level) {
                    bandLevels[band] = minBandLevel;
                } else if (maxBandLevel < level) {
                    bandLevels[band] = maxBandLevel;
                } else {
                    bandLevels[band] = level;
                }
                if (equalizer != null) {
                    equalizer.setBandLevel((short) band, (short) bandLevels[band]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the cached mode, -1 to 5, not a fresh read from preferences.
         */
        public int getVolumeMode() {
            return MusicService.this.getVolumeMode();
        }

        /**
         * Reads the live music stream index from AudioManager, not a stored mode value.
         */
        public int getMusicVolume() {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        public void setMusicVolume(int value) {
            MusicService.this.setMusicVolume(value);
        }

        /**
         * Returns the raw 0 to 1000 strength, not the percentage shown in the notification.
         */
        public float getBassStrength() {
            return bassStrength;
        }

        public float getVirtualizerStrength() {
            return virtualizerStrength;
        }

        public void setBassStrength(int strength) {
            MusicService.this.setBassStrength(strength);
        }

        public void setVirtualizerStrength(int strength) {
            MusicService.this.setVirtualizerStrength(strength);
        }

        public void setEqEnabled(boolean enabled) {
            MusicService.this.setEqEnabled(enabled);
        }

        public boolean isEqEnabled() {
            return eqEnabled;
        }

        /**
         * Appends without checking for duplicates, so adding the same listener twice stores it
         * twice.
         */
        public void addListener(MusicServiceListener listener) {
            listeners.add(listener);
        }

        /**
         * Showing rebuilds the notification and calls startForeground again. Hiding cancels id 3
         * and leaves the foreground state.
         */
        public void setNotificationEnabled(boolean notificationEnabled) {
            if (notificationEnabled) {
                MusicService.this.updateNotification();
            } else {
                MusicService.this.cancelNotification();
            }
        }

        /**
         * Each apply method sets all six streams and then records its mode number.
         */
        public void applyNormalMode() {
            MusicService.this.applyNormalMode();
        }

        public void applyMusicMode() {
            MusicService.this.applyMusicMode();
        }

        public void applyOutdoorMode() {
            MusicService.this.applyOutdoorMode();
        }

        public void applyMeetingMode() {
            MusicService.this.applyMeetingMode();
        }

        public void applySleepMode() {
            MusicService.this.applySleepMode();
        }

        public void applyMuteMode() {
            MusicService.this.applyMuteMode();
        }

        /**
         * The volume setters apply straight to AudioManager and do not change the recorded mode.
         */
        public void setAlarmVolume(int paramInt) {
            MusicService.this.setAlarmVolume(paramInt);
        }


        public void setCallVolume(int paramInt) {
            MusicService.this.setCallVolume(paramInt);
        }


        public void setNotificationVolume(int paramInt) {
            MusicService.this.setNotificationVolume(paramInt);
        }


        public void setRingVolume(int paramInt) {
            MusicService.this.setRingVolume(paramInt);
        }


        public void setSystemVolume(int paramInt) {
            MusicService.this.setSystemVolume(paramInt);
        }

        /**
         * Lets clients persist the EQ state without waiting for onDestroy.
         */
        public void saveSettings() {
            MusicService.this.saveSettings();
        }

        /**
         * Sets each stream to half its maximum with integer math (15 gives 7) and clears the
         * recorded mode.
         */
        public void resetVolumes(boolean needReset) {
            // The if has no braces, so needReset gates only the music stream. The other five
            // streams are set every time.
            if (needReset)
                MusicService.this.setMusicVolume((int) ((MusicService.this.maxMusicVolume) * 50 / 100));
            MusicService.this.setCallVolume((int) ((MusicService.this.maxCallVolume) * 50 / 100));
            MusicService.this.setSystemVolume((int) ((MusicService.this.maxSystemVolume) * 50 / 100));
            MusicService.this.setNotificationVolume((int) ((MusicService.this.maxNotificationVolume) * 50 / 100));
            MusicService.this.setRingVolume((int) ((MusicService.this.maxRingVolume) * 50 / 100));
            MusicService.this.setAlarmVolume((int) ((MusicService.this.maxAlarmVolume) * 50 / 100));
            // -1 records that no named mode is active.
            MusicService.this.setVolumeMode(-1);
        }
    }

    /**
     * Reacts only to the vibration and notification keys. Changes to the EQ or volume keys are
     * ignored here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (KEY_ENABLE_VIBRATION.equals(key)) {
            // Reloading here keeps the flag that setEqEnabled reads current.
            vibrationEnabled = prefs.getBoolean(KEY_ENABLE_VIBRATION, true);
        } else if (KEY_ENABLE_NOTIFICATION.equals(key)) {
            // The notification defaults to shown when the key is missing.
            if (prefs.getBoolean(KEY_ENABLE_NOTIFICATION, true)) {
                updateNotification();
            } else {
                cancelNotification();
            }
        }
    }


    /**
     * Persists the mode under the package name plus "volume_mode" and updates the cached value
     * onCreate reads back.
     */
    public void setVolumeMode(int mode) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getPackageName() + KEY_MODE, mode);
        // commit writes synchronously, so the value is on disk before the field changes.
        editor.commit();
        volumeMode = mode;
    }

    private int getVolumeMode() {
        return volumeMode;
    }

    /**
     * Applies the six normal-mode volumes, each setter swallowing its own failure, and records
     * mode 0 even if some streams were not changed.
     */
    private void applyNormalMode() {
        this.setMusicVolume((int) normalModeMusicVolume);
        this.setCallVolume((int) normalModeCallVolume);

        this.setSystemVolume((int) normalModeSystemVolume);
        this.setNotificationVolume((int) normalModeNotificationVolume);
        this.setRingVolume((int) normalModeRingVolume);
        this.setAlarmVolume((int) normalModeAlarmVolume);

        setVolumeMode(0);
    }

    /**
     * Same sequence with the music-mode values, recording mode 1.
     */
    private void applyMusicMode() {
        this.setMusicVolume((int) musicModeMusicVolume);
        this.setCallVolume((int) musicModeCallVolume);
        this.setSystemVolume((int) musicModeSystemVolume);
        this.setNotificationVolume((int) musicModeNotificationVolume);
        this.setRingVolume((int) musicModeRingVolume);
        this.setAlarmVolume((int) musicModeAlarmVolume);

        setVolumeMode(1);
    }

    /**
     * Same sequence with the outdoor-mode values, recording mode 2.
     */
    private void applyOutdoorMode() {
        this.setMusicVolume((int) outdoorModeMusicVolume);
        this.setCallVolume((int) outdoorModeCallVolume);
        this.setSystemVolume((int) outdoorModeSystemVolume);
        this.setNotificationVolume((int) outdoorModeNotificationVolume);
        this.setRingVolume((int) outdoorModeRingVolume);
        this.setAlarmVolume((int) outdoorModeAlarmVolume);

        setVolumeMode(2);
    }

    /**
     * Same sequence with the meeting-mode values, recording mode 3.
     */
    private void applyMeetingMode() {
        this.setMusicVolume((int) meetingModeMusicVolume);
        this.setCallVolume((int) meetingModeCallVolume);
        this.setSystemVolume((int) meetingModeSystemVolume);
        this.setNotificationVolume((int) meetingModeNotificationVolume);
        this.setRingVolume((int) meetingModeRingVolume);
        this.setAlarmVolume((int) meetingModeAlarmVolume);

        setVolumeMode(3);
    }

    /**
     * Same sequence with the sleep-mode values, recording mode 4.
     */
    private void applySleepMode() {
        this.setMusicVolume((int) sleepModeMusicVolume);
        this.setCallVolume((int) sleepModeCallVolume);
        this.setSystemVolume((int) sleepModeSystemVolume);
        this.setNotificationVolume((int) sleepModeNotificationVolume);
        this.setRingVolume((int) sleepModeRingVolume);
        this.setAlarmVolume((int) sleepModeAlarmVolume);

        setVolumeMode(4);
    }

    /**
     * Same sequence with the mute-mode values, recording mode 5.
     */
    private void applyMuteMode() {
        this.setMusicVolume((int) muteModeMusicVolume);
        this.setCallVolume((int) muteModeCallVolume);
        this.setSystemVolume((int) muteModeSystemVolume);
        this.setNotificationVolume((int) muteModeNotificationVolume);
        this.setRingVolume((int) muteModeRingVolume);
        this.setAlarmVolume((int) muteAlarmVolume);

        setVolumeMode(5);
    }

    /**
     * The only public stream setter. The others are reached through LocalBinder or the mode
     * methods.
     */
    public void setMusicVolume(final int volume) {
        try {
            // FLAG_REMOVE_SOUND_AND_VIBRATE silences the change feedback, and without FLAG_SHOW_UI
            // no system volume panel appears. Exceptions are swallowed, so the next stream in a
            // mode change is still set.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception localException) {

        }
    }

    /**
     * Call stream setter; a failure is swallowed just as for music.
     */
    private void setCallVolume(final int volume) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception localException) {
        }

    }

    /**
     * System stream setter with the same silent flag and swallowed failure.
     */
    private void setSystemVolume(final int volume) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception localException) {
        }

    }

    /**
     * Notification stream setter with the same silent flag and swallowed failure.
     */
    private void setNotificationVolume(final int volume) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception localException) {
        }

    }

    /**
     * Alarm stream setter with the same silent flag and swallowed failure.
     */
    private void setAlarmVolume(final int volume) {

        try {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception localException) {
        }

    }

    /**
     * Ring stream setter. setStreamVolume can throw SecurityException when the change would alter
     * Do Not Disturb without notification-policy access, and the catch keeps that from ending a
     * mode change.
     */
    private void setRingVolume(final int volume) {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Exception localException) {
        }
    }
}
