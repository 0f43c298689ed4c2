/*
 * Lets the user set six volume levels (music, voice call, system, ring, alarm and notification)
 * for one mode, chosen by the int extra "volume_mode", where 0 to 5 match the normal, music,
 * outdoor, meeting, sleep and mute preference keys. onCreate reads the mode, binds the views,
 * turns the MusicService per-mode fields into knob angles through updateDegrees, and then attaches
 * one listener per knob. applyValue pushes a knob's int volume to EqSettings and MusicService and
 * redraws its arc, while saveValue commits it to default SharedPreferences. The reset link
 * rewrites all six values of the mode through the same stores. Every switch reads the shared
 * volumeMode.
 */
package wdtc.com.app.equalizer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import equalizer.eq.bassbooster.volume.pro.R;

import unnamed.EqSettings;

import wdtc.com.app.equalizer.ArcProgressView;
import wdtc.com.app.equalizer.RotatView;
import wdtc.com.app.equalizer.fragment.BaseEqFragment;
import wdtc.com.app.equalizer.service.MusicService;

/**
 * Holds one knob (RotatView) and two arcs (ArcProgressView) per stream. Each *LevelBg arc is set
 * to a full 360 degrees in initialization. Each *Level arc is kept at its knob's current degree by
 * the listeners and by syncArcDegrees.
 */
public class VolumeActivity extends AppCompatActivity {
    public RotatView ringRotatView;
    public ArcProgressView ringLevelBg;
    /**
     * Foreground arc for the ring stream. ringListener.applyValue and syncArcDegrees set it to
     * ringRotatView's degree.
     */
    public ArcProgressView ringLevel;
    public RotatView alarmRotatView;
    public ArcProgressView alarmLevelBg;
    public ArcProgressView alarmLevel;
    public RotatView notificationRotatView;
    public ArcProgressView notificationLevelBg;
    public ArcProgressView notificationLevel;
    public RotatView musicRotatView;
    /**
     * Mode index 0 to 5 read from the "volume_mode" extra. -1 means no mode was given, and every
     * switch on this field then takes its default branch or matches no case.
     */
    public int volumeMode = -1;
    public ArcProgressView musicLevel;
    /**
     * Default shared preferences, assigned in onCreate before any view is created. The listeners
     * reach it through getPreferences, and resetVolumesToDefaults uses it directly.
     */
    public SharedPreferences preferences;
    public RotatView voiceCallRotatView;
    public ArcProgressView voiceCallLevel;
    public RotatView systemRotatView;
    public ArcProgressView systemLevel;
    /**
     * Listener for the music knob. Both callbacks ignore their float argument and re-read the knob
     * through getMusicRotatView, so the volume is taken from the view's current state.
     */
    public RotatView.OnChangeListener musicListener = new RotatView.OnChangeListener() {
        // Persists the music volume for the current mode only. Each mode 0 to 5 has its own key,
        // so saving in one mode leaves the other five stored values untouched. An unknown mode
        // returns before anything is written.
        @Override
        public void saveValue(float f) {
            // Scales the knob's getDeta_degree() value by maxMusicVolume, and the int cast
            // truncates toward zero. For example, 0.5 times a maximum of 15 gives 7.5, which is
            // stored as 7.
            int a = (int) (VolumeActivity.getMusicRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxMusicVolume);
            SharedPreferences.Editor edit;
            String str2;
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                // Mode numbers map to key prefixes as 0 NORMAL, 1 MUSIC, 2 OUTDOOR, 3 MEETING, 4
                // SLEEP and 5 MUTE. The same mapping is used by every other switch on volumeMode
                // in this class.
                case 0:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_NORMAL_MODE_MUSIC_VOLUME_KEY";
                    break;
                case 1:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUSIC_MODE_MUSIC_VOLUME_KEY";
                    break;
                case 2:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_OUTDOOR_MODE_MUSIC_VOLUME_KEY";
                    break;
                case 3:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MEETING_MODE_MUSIC_VOLUME_KEY";
                    break;
                case 4:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_SLEEP_MODE_MUSIC_VOLUME_KEY";
                    break;
                case 5:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUTE_MODE_MUSIC_VOLUME_KEY";
                    break;
                default:
                    return;
            }
            // commit() writes synchronously on the calling thread and returns whether the write
            // succeeded. That result is not checked here.
            edit.putInt(str2, a).commit();
        }

        // Applies the music volume live. EqSettings gets the value first whatever the mode. Then
        // the current mode's MusicService field is updated, so updateDegrees later reads the same
        // number. Finally the arc and a short vibration give feedback.
        @Override
        public void applyValue(float f) {
            int a = (int) (VolumeActivity.getMusicRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxMusicVolume);
            // EqSettings receives the value on each applyValue call, while SharedPreferences is
            // written only through saveValue. When RotatView invokes each callback is decided
            // inside RotatView.
            EqSettings.setMusicVolume(a);
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    MusicService.normalModeMusicVolume = a;
                    break;
                case 1:
                    MusicService.musicModeMusicVolume = a;
                    break;
                case 2:
                    MusicService.outdoorModeMusicVolume = a;
                    break;
                case 3:
                    MusicService.meetingModeMusicVolume = a;
                    break;
                case 4:
                    MusicService.sleepModeMusicVolume = a;
                    break;
                case 5:
                    MusicService.muteModeMusicVolume = a;
                    break;
            }
            // No default case precedes this: with an unknown mode the MusicService fields stay
            // unchanged, but the arc still follows the knob and the vibration still fires. The
            // knob's raw degree, not the scaled volume, is copied, so knob and arc share one
            // angle.
            VolumeActivity.getMusicArcView(VolumeActivity.this).setDegree(VolumeActivity.getMusicRotatView(VolumeActivity.this).getDegree());
            VolumeActivity.this.vibrateOnChange();
        }
    };
    /**
     * Voice-call counterpart of musicListener, with the same flow. It scales by maxCallVolume,
     * writes CALL keys and MusicService *CallVolume fields, and reads the knob through
     * getCallRotatView.
     */
    public RotatView.OnChangeListener callListener = new RotatView.OnChangeListener() {
        @Override
        public void saveValue(float f) {
            // Truncating cast as in the music listener. For example, 0.5 with a maxCallVolume of 7
            // gives 3.5, which becomes 3.
            int a = (int) (VolumeActivity.getCallRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxCallVolume);
            SharedPreferences.Editor edit;
            String str2;
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_NORMAL_MODE_CALL_VOLUME_KEY";
                    break;
                case 1:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUSIC_MODE_CALL_VOLUME_KEY";
                    break;
                case 2:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_OUTDOOR_MODE_CALL_VOLUME_KEY";
                    break;
                case 3:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MEETING_MODE_CALL_VOLUME_KEY";
                    break;
                case 4:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_SLEEP_MODE_CALL_VOLUME_KEY";
                    break;
                case 5:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUTE_MODE_CALL_VOLUME_KEY";
                    break;
                default:
                    return;
            }
            // Only one key is written per save, the one for the mode matched above.
            edit.putInt(str2, a).commit();
        }

        // Pushes the call volume to EqSettings.setCallVolume, then to the current mode's
        // MusicService call field. An unknown mode skips only that field update.
        @Override
        public void applyValue(float f) {
            int a = (int) (VolumeActivity.getCallRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxCallVolume);
            EqSettings.setCallVolume(a);
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    MusicService.normalModeCallVolume = a;
                    break;
                case 1:
                    MusicService.musicModeCallVolume = a;
                    break;
                case 2:
                    MusicService.outdoorModeCallVolume = a;
                    break;
                case 3:
                    MusicService.meetingModeCallVolume = a;
                    break;
                case 4:
                    MusicService.sleepModeCallVolume = a;
                    break;
                case 5:
                    MusicService.muteModeCallVolume = a;
                    break;
            }
            // Moves the voice-call foreground arc to the knob's angle after each change.
            VolumeActivity.getCallArcView(VolumeActivity.this).setDegree(VolumeActivity.getCallRotatView(VolumeActivity.this).getDegree());
            VolumeActivity.this.vibrateOnChange();
        }
    };
    /**
     * System-volume counterpart of musicListener. It scales by maxSystemVolume and writes SYSTEM
     * keys and *SystemVolume fields.
     */
    public RotatView.OnChangeListener systemListener = new RotatView.OnChangeListener() {
        @Override
        public void saveValue(float f) {
            // Same truncation rule. For example, 0.5 with a maxSystemVolume of 7 gives 3.
            int a = (int) (VolumeActivity.getSystemRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxSystemVolume);
            SharedPreferences.Editor edit;
            String str2;
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_NORMAL_MODE_SYSTEM_VOLUME_KEY";
                    break;
                case 1:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUSIC_MODE_SYSTEM_VOLUME_KEY";
                    break;
                case 2:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_OUTDOOR_MODE_SYSTEM_VOLUME_KEY";
                    break;
                case 3:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MEETING_MODE_SYSTEM_VOLUME_KEY";
                    break;
                case 4:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_SLEEP_MODE_SYSTEM_VOLUME_KEY";
                    break;
                case 5:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUTE_MODE_SYSTEM_VOLUME_KEY";
                    break;
                default:
                    return;
            }
            edit.putInt(str2, a).commit();
        }

        // Pushes the system volume to EqSettings and to the current mode's MusicService field,
        // then redraws the arc and vibrates.
        @Override
        public void applyValue(float f) {
            int a = (int) (VolumeActivity.getSystemRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxSystemVolume);
            EqSettings.setSystemVolume(a);
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    MusicService.normalModeSystemVolume = a;
                    break;
                case 1:
                    MusicService.musicModeSystemVolume = a;
                    break;
                case 2:
                    MusicService.outdoorModeSystemVolume = a;
                    break;
                case 3:
                    MusicService.meetingModeSystemVolume = a;
                    break;
                case 4:
                    MusicService.sleepModeSystemVolume = a;
                    break;
                case 5:
                    MusicService.muteModeSystemVolume = a;
                    break;
            }
            // Keeps the system arc in step with its knob, as syncArcDegrees does for all six.
            VolumeActivity.getSystemArcView(VolumeActivity.this).setDegree(VolumeActivity.getSystemRotatView(VolumeActivity.this).getDegree());
            VolumeActivity.this.vibrateOnChange();
        }
    };
    /**
     * Ring-volume counterpart of musicListener. It scales by maxRingVolume and writes RING keys
     * and *RingVolume fields.
     */
    public RotatView.OnChangeListener ringListener = new RotatView.OnChangeListener() {
        @Override
        public void saveValue(float f) {
            // Truncated product of the knob value and maxRingVolume. For example, 1.0 with a
            // maximum of 7 gives exactly 7.
            int a = (int) (VolumeActivity.getRingRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxRingVolume);
            SharedPreferences.Editor edit;
            String str2;
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_NORMAL_MODE_RING_VOLUME_KEY";
                    break;
                case 1:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUSIC_MODE_RING_VOLUME_KEY";
                    break;
                case 2:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_OUTDOOR_MODE_RING_VOLUME_KEY";
                    break;
                case 3:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MEETING_MODE_RING_VOLUME_KEY";
                    break;
                case 4:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_SLEEP_MODE_RING_VOLUME_KEY";
                    break;
                case 5:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUTE_MODE_RING_VOLUME_KEY";
                    break;
                default:
                    return;
            }
            edit.putInt(str2, a).commit();
        }

        // Pushes the ring volume to EqSettings.setRingVolume, then to the current mode's
        // MusicService field.
        @Override
        public void applyValue(float f) {
            int a = (int) (VolumeActivity.getRingRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxRingVolume);
            EqSettings.setRingVolume(a);
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    MusicService.normalModeRingVolume = a;
                    break;
                case 1:
                    MusicService.musicModeRingVolume = a;
                    break;
                case 2:
                    MusicService.outdoorModeRingVolume = a;
                    break;
                case 3:
                    MusicService.meetingModeRingVolume = a;
                    break;
                case 4:
                    MusicService.sleepModeRingVolume = a;
                    break;
                case 5:
                    MusicService.muteModeRingVolume = a;
                    break;
            }
            VolumeActivity.getRingArcView(VolumeActivity.this).setDegree(VolumeActivity.getRingRotatView(VolumeActivity.this).getDegree());
            VolumeActivity.this.vibrateOnChange();
        }
    };
    /**
     * Alarm-volume counterpart of musicListener. It scales by maxAlarmVolume and writes ALARM
     * keys.
     */
    public RotatView.OnChangeListener alarmListener = new RotatView.OnChangeListener() {
        @Override
        public void saveValue(float f) {
            // Truncated product of the knob value and maxAlarmVolume. A value of 0 gives 0 for any
            // maximum.
            int a = (int) (VolumeActivity.getAlarmRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxAlarmVolume);
            SharedPreferences.Editor edit;
            String str2;
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_NORMAL_MODE_ALARM_VOLUME_KEY";
                    break;
                case 1:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUSIC_MODE_ALARM_VOLUME_KEY";
                    break;
                case 2:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_OUTDOOR_MODE_ALARM_VOLUME_KEY";
                    break;
                case 3:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MEETING_MODE_ALARM_VOLUME_KEY";
                    break;
                case 4:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_SLEEP_MODE_ALARM_VOLUME_KEY";
                    break;
                case 5:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUTE_MODE_ALARM_VOLUME_KEY";
                    break;
                default:
                    return;
            }
            edit.putInt(str2, a).commit();
        }

        // Pushes the alarm volume to EqSettings.setAlarmVolume, then to the mode's MusicService
        // field.
        @Override
        public void applyValue(float f) {
            int a = (int) (VolumeActivity.getAlarmRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxAlarmVolume);
            EqSettings.setAlarmVolume(a);
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    MusicService.normalModeAlarmVolume = a;
                    break;
                case 1:
                    MusicService.musicModeAlarmVolume = a;
                    break;
                case 2:
                    MusicService.outdoorModeAlarmVolume = a;
                    break;
                case 3:
                    MusicService.meetingModeAlarmVolume = a;
                    break;
                case 4:
                    MusicService.sleepModeAlarmVolume = a;
                    break;
                // Mode 5 writes muteAlarmVolume, whose name lacks the Mode part its siblings
                // carry. resetVolumesToDefaults and updateDegrees use the same field, so a rename
                // must change all three places.
                case 5:
                    MusicService.muteAlarmVolume = a;
                    break;
            }
            VolumeActivity.getAlarmArcView(VolumeActivity.this).setDegree(VolumeActivity.getAlarmRotatView(VolumeActivity.this).getDegree());
            VolumeActivity.this.vibrateOnChange();
        }
    };
    /**
     * Notification-volume counterpart of musicListener. It scales by maxNotificationVolume and
     * writes *NotificationVolume fields.
     */
    public RotatView.OnChangeListener notificationListener = new RotatView.OnChangeListener() {
        @Override
        public void saveValue(float f) {
            int a = (int) (VolumeActivity.getNotificationRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxNotificationVolume);
            SharedPreferences.Editor edit;
            String str2;
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    // These keys are spelled NOFICATION. resetVolumesToDefaults writes the same
                    // strings, so a spelling change here must be matched there, or the two would
                    // write separate entries.
                    str2 = "USER_NORMAL_MODE_NOFICATION_VOLUME_KEY";
                    break;
                case 1:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUSIC_MODE_NOFICATION_VOLUME_KEY";
                    break;
                case 2:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_OUTDOOR_MODE_NOFICATION_VOLUME_KEY";
                    break;
                case 3:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MEETING_MODE_NOFICATION_VOLUME_KEY";
                    break;
                case 4:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_SLEEP_MODE_NOFICATION_VOLUME_KEY";
                    break;
                case 5:
                    edit = VolumeActivity.getPreferences(VolumeActivity.this).edit();
                    str2 = "USER_MUTE_MODE_NOFICATION_VOLUME_KEY";
                    break;
                default:
                    return;
            }
            edit.putInt(str2, a).commit();
        }

        // Pushes the notification volume to EqSettings.setNotificationVolume, then to the mode's
        // MusicService field.
        @Override
        public void applyValue(float f) {
            int a = (int) (VolumeActivity.getNotificationRotatView(VolumeActivity.this).getDeta_degree() * MusicService.maxNotificationVolume);
            EqSettings.setNotificationVolume(a);
            switch (VolumeActivity.getVolumeMode(VolumeActivity.this)) {
                case 0:
                    MusicService.normalModeNotificationVolume = a;
                    break;
                case 1:
                    MusicService.musicModeNotificationVolume = a;
                    break;
                case 2:
                    MusicService.outdoorModeNotificationVolume = a;
                    break;
                case 3:
                    MusicService.meetingModeNotificationVolume = a;
                    break;
                case 4:
                    MusicService.sleepModeNotificationVolume = a;
                    break;
                case 5:
                    MusicService.muteModeNotificationVolume = a;
                    break;
            }
            // The notification arc follows its knob's degree, like the other five.
            VolumeActivity.getNotificationArcView(VolumeActivity.this).setDegree(VolumeActivity.getNotificationRotatView(VolumeActivity.this).getDegree());
            VolumeActivity.this.vibrateOnChange();
        }
    };
    public LinearLayout adLayout;
    public ImageView backButton;
    public TextView resetText;
    public TextView titleText;
    public ArcProgressView musicLevelBg;
    public ArcProgressView voiceCallLevelBg;
    public ArcProgressView systemLevelBg;
    /**
     * Assigned in initialization and read only by vibrateOnChange.
     */
    public Vibrator vibrator;

    /**
     * Static entry point the click listener in bindListeners uses to reach finishWithResult.
     */
    public static void invokeFinish(VolumeActivity activity) {
        activity.finishWithResult();
    }

    /**
     * Static entry point the click listener uses to reach resetVolumesToDefaults.
     */
    public static void invokeResetVolumes(VolumeActivity activity) {
        activity.resetVolumesToDefaults();
    }

    /**
     * Static accessors used by the nested listeners.
     */
    public static RotatView getRingRotatView(VolumeActivity activity) {
        return activity.ringRotatView;
    }

    public static ArcProgressView getRingArcView(VolumeActivity activity) {
        return activity.ringLevel;
    }

    public static RotatView getAlarmRotatView(VolumeActivity activity) {
        return activity.alarmRotatView;
    }

    public static ArcProgressView getAlarmArcView(VolumeActivity activity) {
        return activity.alarmLevel;
    }

    public static RotatView getNotificationRotatView(VolumeActivity activity) {
        return activity.notificationRotatView;
    }

    public static ArcProgressView getNotificationArcView(VolumeActivity activity) {
        return activity.notificationLevel;
    }

    public static RotatView getMusicRotatView(VolumeActivity activity) {
        return activity.musicRotatView;
    }

    /**
     * The listeners read this on each callback rather than capturing it, so they follow the
     * field's current value.
     */
    public static int getVolumeMode(VolumeActivity activity) {
        return activity.volumeMode;
    }

    /**
     * Returns the foreground musicLevel arc, not musicLevelBg. The listeners move this arc to the
     * knob's degree.
     */
    public static ArcProgressView getMusicArcView(VolumeActivity activity) {
        return activity.musicLevel;
    }

    public static SharedPreferences getPreferences(VolumeActivity activity) {
        return activity.preferences;
    }

    /**
     * The call accessors return the voiceCall* fields. The accessor names differ from the field
     * names, but they refer to the same knob and arc.
     */
    public static RotatView getCallRotatView(VolumeActivity activity) {
        return activity.voiceCallRotatView;
    }

    public static ArcProgressView getCallArcView(VolumeActivity activity) {
        return activity.voiceCallLevel;
    }

    public static RotatView getSystemRotatView(VolumeActivity activity) {
        return activity.systemRotatView;
    }

    public static ArcProgressView getSystemArcView(VolumeActivity activity) {
        return activity.systemLevel;
    }

    /**
     * Both the on-screen back button and the system back press end here, so the caller receives
     * RESULT_OK with an empty Intent even when nothing was changed.
     */
    public final void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Shown only from readVolumeModeExtra, when no mode was passed in.
     */
    public final void showSelectModeToast() {
        Toast.makeText(this, "please select a volume equalizer_mode!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads "volume_mode" with -1 as the fallback, so a missing extra and an explicit -1 are
     * handled alike. If getIntent() returns null, the mode stays at its initial -1 and no toast is
     * shown.
     */
    public final void readVolumeModeExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            this.volumeMode = intent.getIntExtra("volume_mode", -1);
            if (this.volumeMode == -1) {
                showSelectModeToast();
                // finish() only marks the activity to close. onCreate still inflates and binds the
                // views with mode -1, where no switch case matches.
                finish();
            }
        }
    }

    public final void afterSetup() {
    }

    /**
     * Must run after setContentView, because findViewById returns null for ids absent from the
     * inflated layout, and initialization and bindListeners dereference most of these fields.
     */
    public final void bindViews() {
        this.adLayout = findViewById(R.id.ad_layout);
        this.backButton = findViewById(R.id.backBtn);
        this.titleText = findViewById(R.id.title_main_text);
        this.musicLevelBg = findViewById(R.id.music_level_bg);
        this.voiceCallLevelBg = findViewById(R.id.voice_call_level_bg);
        this.systemLevelBg = findViewById(R.id.system_level_bg);
        this.ringLevelBg = findViewById(R.id.ring_level_bg);
        this.alarmLevelBg = findViewById(R.id.alarm_level_bg);
        this.notificationLevelBg = findViewById(R.id.notification_level_bg);
        this.musicLevel = findViewById(R.id.music_level);
        this.voiceCallLevel = findViewById(R.id.voice_call_level);
        this.systemLevel = findViewById(R.id.system_level);
        this.ringLevel = findViewById(R.id.ring_level);
        this.alarmLevel = findViewById(R.id.alarm_level);
        this.notificationLevel = findViewById(R.id.notification_level);
        this.musicRotatView = findViewById(R.id.music_rotatview);
        this.voiceCallRotatView = findViewById(R.id.voice_call_rotatview);
        this.systemRotatView = findViewById(R.id.system_rotatview);
        this.ringRotatView = findViewById(R.id.ring_rotatview);
        this.alarmRotatView = findViewById(R.id.alarm_rotatview);
        this.notificationRotatView = findViewById(R.id.notification_rotatview);
        this.resetText = findViewById(R.id.tv_reset);
    }

    /**
     * Asks each knob to redraw. It is called after a reset has moved their degrees through
     * updateDegrees.
     */
    public final void invalidateRotatViews() {
        this.musicRotatView.invalidate();
        this.voiceCallRotatView.invalidate();
        this.systemRotatView.invalidate();
        this.ringRotatView.invalidate();
        this.alarmRotatView.invalidate();
        this.notificationRotatView.invalidate();
    }

    /**
     * Sets each stream of the current mode to a fixed share of its maximum in the order
     * MusicService field, SharedPreferences commit, EqSettings, so the live, saved and applied
     * values agree. Integer arithmetic multiplies first and then divides. For example, a
     * maxMusicVolume of 15 at 50 percent gives 750 / 100 = 7. updateDegrees then turns the new
     * fields into knob angles, and invalidateRotatViews redraws them.
     */
    public final void resetVolumesToDefaults() {
        switch (this.volumeMode) {
            case 0:
                // Normal mode puts every stream at 50 percent of its maximum.
                MusicService.normalModeMusicVolume = (MusicService.maxMusicVolume * 50) / 100;
                this.preferences.edit().putInt("USER_NORMAL_MODE_MUSIC_VOLUME_KEY", (MusicService.maxMusicVolume * 50) / 100).commit();
                EqSettings.setMusicVolume((int) MusicService.normalModeMusicVolume);
                MusicService.normalModeCallVolume = (MusicService.maxCallVolume * 50) / 100;
                this.preferences.edit().putInt("USER_NORMAL_MODE_CALL_VOLUME_KEY", (MusicService.maxCallVolume * 50) / 100).commit();
                EqSettings.setCallVolume((int) MusicService.normalModeCallVolume);
                MusicService.normalModeSystemVolume = (MusicService.maxSystemVolume * 50) / 100;
                this.preferences.edit().putInt("USER_NORMAL_MODE_SYSTEM_VOLUME_KEY", (MusicService.maxSystemVolume * 50) / 100).commit();
                EqSettings.setSystemVolume((int) MusicService.normalModeSystemVolume);
                MusicService.normalModeNotificationVolume = (MusicService.maxNotificationVolume * 50) / 100;
                this.preferences.edit().putInt("USER_NORMAL_MODE_NOFICATION_VOLUME_KEY", (MusicService.maxNotificationVolume * 50) / 100).commit();
                EqSettings.setNotificationVolume((int) MusicService.normalModeNotificationVolume);
                MusicService.normalModeRingVolume = (MusicService.maxRingVolume * 50) / 100;
                this.preferences.edit().putInt("USER_NORMAL_MODE_RING_VOLUME_KEY", (MusicService.maxRingVolume * 50) / 100).commit();
                EqSettings.setRingVolume((int) MusicService.normalModeRingVolume);
                MusicService.normalModeAlarmVolume = (MusicService.maxAlarmVolume * 50) / 100;
                this.preferences.edit().putInt("USER_NORMAL_MODE_ALARM_VOLUME_KEY", (MusicService.maxAlarmVolume * 50) / 100).commit();
                EqSettings.setAlarmVolume((int) MusicService.normalModeAlarmVolume);
                updateDegrees();
                invalidateRotatViews();
                return;
            case 1:
                // Music mode: music 70, call 50, system and notification 15, ring and alarm 45
                // percent.
                MusicService.musicModeMusicVolume = (MusicService.maxMusicVolume * 70) / 100;
                this.preferences.edit().putInt("USER_MUSIC_MODE_MUSIC_VOLUME_KEY", (MusicService.maxMusicVolume * 70) / 100).commit();
                EqSettings.setMusicVolume((int) MusicService.musicModeMusicVolume);
                MusicService.musicModeCallVolume = (MusicService.maxCallVolume * 50) / 100;
                this.preferences.edit().putInt("USER_MUSIC_MODE_CALL_VOLUME_KEY", (MusicService.maxCallVolume * 50) / 100).commit();
                EqSettings.setCallVolume((int) MusicService.musicModeCallVolume);
                MusicService.musicModeSystemVolume = (MusicService.maxSystemVolume * 15) / 100;
                this.preferences.edit().putInt("USER_MUSIC_MODE_SYSTEM_VOLUME_KEY", (MusicService.maxSystemVolume * 15) / 100).commit();
                EqSettings.setSystemVolume((int) MusicService.musicModeSystemVolume);
                MusicService.musicModeNotificationVolume = (MusicService.maxNotificationVolume * 15) / 100;
                this.preferences.edit().putInt("USER_MUSIC_MODE_NOFICATION_VOLUME_KEY", (MusicService.maxNotificationVolume * 15) / 100).commit();
                EqSettings.setNotificationVolume((int) MusicService.musicModeNotificationVolume);
                MusicService.musicModeRingVolume = (MusicService.maxRingVolume * 45) / 100;
                this.preferences.edit().putInt("USER_MUSIC_MODE_RING_VOLUME_KEY", (MusicService.maxRingVolume * 45) / 100).commit();
                EqSettings.setRingVolume((int) MusicService.musicModeRingVolume);
                MusicService.musicModeAlarmVolume = (MusicService.maxAlarmVolume * 45) / 100;
                this.preferences.edit().putInt("USER_MUSIC_MODE_ALARM_VOLUME_KEY", (MusicService.maxAlarmVolume * 45) / 100).commit();
                EqSettings.setAlarmVolume((int) MusicService.musicModeAlarmVolume);
                updateDegrees();
                invalidateRotatViews();
                return;
            case 2:
                // Outdoor mode: music 85, call 75, and system, notification, ring and alarm 70
                // percent.
                MusicService.outdoorModeMusicVolume = (MusicService.maxMusicVolume * 85) / 100;
                this.preferences.edit().putInt("USER_OUTDOOR_MODE_MUSIC_VOLUME_KEY", (MusicService.maxMusicVolume * 85) / 100).commit();
                EqSettings.setMusicVolume((int) MusicService.outdoorModeMusicVolume);
                MusicService.outdoorModeCallVolume = (MusicService.maxCallVolume * 75) / 100;
                this.preferences.edit().putInt("USER_OUTDOOR_MODE_CALL_VOLUME_KEY", (MusicService.maxCallVolume * 75) / 100).commit();
                EqSettings.setCallVolume((int) MusicService.outdoorModeCallVolume);
                MusicService.outdoorModeSystemVolume = (MusicService.maxSystemVolume * 70) / 100;
                this.preferences.edit().putInt("USER_OUTDOOR_MODE_SYSTEM_VOLUME_KEY", (MusicService.maxSystemVolume * 70) / 100).commit();
                EqSettings.setSystemVolume((int) MusicService.outdoorModeSystemVolume);
                MusicService.outdoorModeNotificationVolume = (MusicService.maxNotificationVolume * 70) / 100;
                this.preferences.edit().putInt("USER_OUTDOOR_MODE_NOFICATION_VOLUME_KEY", (MusicService.maxNotificationVolume * 70) / 100).commit();
                EqSettings.setNotificationVolume((int) MusicService.outdoorModeNotificationVolume);
                MusicService.outdoorModeRingVolume = (MusicService.maxRingVolume * 70) / 100;
                this.preferences.edit().putInt("USER_OUTDOOR_MODE_RING_VOLUME_KEY", (MusicService.maxRingVolume * 70) / 100).commit();
                EqSettings.setRingVolume((int) MusicService.outdoorModeRingVolume);
                MusicService.outdoorModeAlarmVolume = (MusicService.maxAlarmVolume * 70) / 100;
                this.preferences.edit().putInt("USER_OUTDOOR_MODE_ALARM_VOLUME_KEY", (MusicService.maxAlarmVolume * 70) / 100).commit();
                EqSettings.setAlarmVolume((int) MusicService.outdoorModeAlarmVolume);
                updateDegrees();
                invalidateRotatViews();
                return;
            case 3:
                // Meeting mode: music 15, call and ring 20, and system, notification and alarm 0
                // percent. Multiplying by 0 stores 0 whatever the maximum.
                MusicService.meetingModeMusicVolume = (MusicService.maxMusicVolume * 15) / 100;
                this.preferences.edit().putInt("USER_MEETING_MODE_MUSIC_VOLUME_KEY", (MusicService.maxMusicVolume * 15) / 100).commit();
                EqSettings.setMusicVolume((int) MusicService.meetingModeMusicVolume);
                MusicService.meetingModeCallVolume = (MusicService.maxCallVolume * 20) / 100;
                this.preferences.edit().putInt("USER_MEETING_MODE_CALL_VOLUME_KEY", (MusicService.maxCallVolume * 20) / 100).commit();
                EqSettings.setCallVolume((int) MusicService.meetingModeCallVolume);
                MusicService.meetingModeSystemVolume = (MusicService.maxSystemVolume * 0) / 100;
                this.preferences.edit().putInt("USER_MEETING_MODE_SYSTEM_VOLUME_KEY", (MusicService.maxSystemVolume * 0) / 100).commit();
                EqSettings.setSystemVolume((int) MusicService.meetingModeSystemVolume);
                MusicService.meetingModeNotificationVolume = (MusicService.maxNotificationVolume * 0) / 100;
                this.preferences.edit().putInt("USER_MEETING_MODE_NOFICATION_VOLUME_KEY", (MusicService.maxNotificationVolume * 0) / 100).commit();
                EqSettings.setNotificationVolume((int) MusicService.meetingModeNotificationVolume);
                MusicService.meetingModeRingVolume = (MusicService.maxRingVolume * 20) / 100;
                this.preferences.edit().putInt("USER_MEETING_MODE_RING_VOLUME_KEY", (MusicService.maxRingVolume * 20) / 100).commit();
                EqSettings.setRingVolume((int) MusicService.meetingModeRingVolume);
                MusicService.meetingModeAlarmVolume = (MusicService.maxAlarmVolume * 0) / 100;
                this.preferences.edit().putInt("USER_MEETING_MODE_ALARM_VOLUME_KEY", (MusicService.maxAlarmVolume * 0) / 100).commit();
                EqSettings.setAlarmVolume((int) MusicService.meetingModeAlarmVolume);
                updateDegrees();
                invalidateRotatViews();
                return;
            case 4:
                // Sleep mode: music and ring 5, call 20, system and notification 0, alarm 50
                // percent. Small maxima round down, so 5 percent of 15 is 75 / 100 = 0.
                MusicService.sleepModeMusicVolume = (MusicService.maxMusicVolume * 5) / 100;
                this.preferences.edit().putInt("USER_SLEEP_MODE_MUSIC_VOLUME_KEY", (MusicService.maxMusicVolume * 5) / 100).commit();
                EqSettings.setMusicVolume((int) MusicService.sleepModeMusicVolume);
                MusicService.sleepModeCallVolume = (MusicService.maxCallVolume * 20) / 100;
                this.preferences.edit().putInt("USER_SLEEP_MODE_CALL_VOLUME_KEY", (MusicService.maxCallVolume * 20) / 100).commit();
                EqSettings.setCallVolume((int) MusicService.sleepModeCallVolume);
                MusicService.sleepModeSystemVolume = (MusicService.maxSystemVolume * 0) / 100;
                this.preferences.edit().putInt("USER_SLEEP_MODE_SYSTEM_VOLUME_KEY", (MusicService.maxSystemVolume * 0) / 100).commit();
                EqSettings.setSystemVolume((int) MusicService.sleepModeSystemVolume);
                MusicService.sleepModeNotificationVolume = (MusicService.maxNotificationVolume * 0) / 100;
                this.preferences.edit().putInt("USER_SLEEP_MODE_NOFICATION_VOLUME_KEY", (MusicService.maxNotificationVolume * 0) / 100).commit();
                EqSettings.setNotificationVolume((int) MusicService.sleepModeNotificationVolume);
                MusicService.sleepModeRingVolume = (MusicService.maxRingVolume * 5) / 100;
                this.preferences.edit().putInt("USER_SLEEP_MODE_RING_VOLUME_KEY", (MusicService.maxRingVolume * 5) / 100).commit();
                EqSettings.setRingVolume((int) MusicService.sleepModeRingVolume);
                MusicService.sleepModeAlarmVolume = (MusicService.maxAlarmVolume * 50) / 100;
                this.preferences.edit().putInt("USER_SLEEP_MODE_ALARM_VOLUME_KEY", (MusicService.maxAlarmVolume * 50) / 100).commit();
                EqSettings.setAlarmVolume((int) MusicService.sleepModeAlarmVolume);
                updateDegrees();
                invalidateRotatViews();
                return;
            case 5:
                // Mute mode sets every stream to 0 except call at 20 percent. For example, a
                // maxCallVolume of 7 gives 140 / 100 = 1.
                MusicService.muteModeMusicVolume = (MusicService.maxMusicVolume * 0) / 100;
                this.preferences.edit().putInt("USER_MUTE_MODE_MUSIC_VOLUME_KEY", (MusicService.maxMusicVolume * 0) / 100).commit();
                EqSettings.setMusicVolume((int) MusicService.muteModeMusicVolume);
                MusicService.muteModeCallVolume = (MusicService.maxCallVolume * 20) / 100;
                this.preferences.edit().putInt("USER_MUTE_MODE_CALL_VOLUME_KEY", (MusicService.maxCallVolume * 20) / 100).commit();
                EqSettings.setCallVolume((int) MusicService.muteModeCallVolume);
                MusicService.muteModeSystemVolume = (MusicService.maxSystemVolume * 0) / 100;
                this.preferences.edit().putInt("USER_MUTE_MODE_SYSTEM_VOLUME_KEY", (MusicService.maxSystemVolume * 0) / 100).commit();
                EqSettings.setSystemVolume((int) MusicService.muteModeSystemVolume);
                MusicService.muteModeNotificationVolume = (MusicService.maxNotificationVolume * 0) / 100;
                this.preferences.edit().putInt("USER_MUTE_MODE_NOFICATION_VOLUME_KEY", (MusicService.maxNotificationVolume * 0) / 100).commit();
                EqSettings.setNotificationVolume((int) MusicService.muteModeNotificationVolume);
                MusicService.muteModeRingVolume = (MusicService.maxRingVolume * 0) / 100;
                this.preferences.edit().putInt("USER_MUTE_MODE_RING_VOLUME_KEY", (MusicService.maxRingVolume * 0) / 100).commit();
                EqSettings.setRingVolume((int) MusicService.muteModeRingVolume);
                MusicService.muteAlarmVolume = (MusicService.maxAlarmVolume * 0) / 100;
                this.preferences.edit().putInt("USER_MUTE_MODE_ALARM_VOLUME_KEY", (MusicService.maxAlarmVolume * 0) / 100).commit();
                EqSettings.setAlarmVolume((int) MusicService.muteAlarmVolume);
                updateDegrees();
                invalidateRotatViews();
                return;
            // An unknown mode writes nothing but still refreshes the knobs and arcs from the
            // current fields.
            default:
                updateDegrees();
                invalidateRotatViews();
                return;
        }
    }

    /**
     * Copies every knob's degree to its foreground arc, so each arc ends at the angle its knob was
     * just given. The background arcs keep the 360 set in initialization.
     */
    public final void syncArcDegrees() {
        this.musicLevel.setDegree(this.musicRotatView.getDegree());
        this.voiceCallLevel.setDegree(this.voiceCallRotatView.getDegree());
        this.systemLevel.setDegree(this.systemRotatView.getDegree());
        this.ringLevel.setDegree(this.ringRotatView.getDegree());
        this.alarmLevel.setDegree(this.alarmRotatView.getDegree());
        this.notificationLevel.setDegree(this.notificationRotatView.getDegree());
    }

    /**
     * Routes the system back press through finishWithResult, so it reports RESULT_OK like the
     * on-screen back button.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * The order matters. Preferences exist before anything can save. The mode is read before
     * initialization picks a title and angles. setContentView precedes bindViews so the views can
     * be found. Listeners are attached only after the knobs have their starting angles.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        applyNavigationBarColor();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        readVolumeModeExtra();
        setContentView(R.layout.eq_bass_activity_page_volume);
        bindViews();
        initialization();
        bindListeners();
        afterSetup();
    }

    /**
     * Maps each stored volume onto its knob angle, from 46 degrees (silent) up to 315 degrees (maximum).
     */
    public final void updateDegrees() {
        float a;
        RotatView rotatView5;
        // Each case sets five knobs directly and leaves the notification knob's target in
        // rotatView5 and a, which are applied after the switch.
        switch (this.volumeMode) {
            case 0:
                // A silent stream lands at 46, one degree past the 45 that initialization gives
                // every knob.
                this.musicRotatView.setDegree(((MusicService.normalModeMusicVolume / MusicService.maxMusicVolume) * 269.0f) + 46.0f);
                this.voiceCallRotatView.setDegree(((MusicService.normalModeCallVolume / MusicService.maxCallVolume) * 269.0f) + 46.0f);
                this.systemRotatView.setDegree(((MusicService.normalModeSystemVolume / MusicService.maxSystemVolume) * 269.0f) + 46.0f);
                this.ringRotatView.setDegree(((MusicService.normalModeRingVolume / MusicService.maxRingVolume) * 269.0f) + 46.0f);
                this.alarmRotatView.setDegree(((MusicService.normalModeAlarmVolume / MusicService.maxAlarmVolume) * 269.0f) + 46.0f);
                rotatView5 = this.notificationRotatView;
                a = ((MusicService.normalModeNotificationVolume / MusicService.maxNotificationVolume) * 269.0f) + 46.0f;
                break;
            case 1:
                this.musicRotatView.setDegree(((MusicService.musicModeMusicVolume / MusicService.maxMusicVolume) * 269.0f) + 46.0f);
                this.voiceCallRotatView.setDegree(((MusicService.musicModeCallVolume / MusicService.maxCallVolume) * 269.0f) + 46.0f);
                this.systemRotatView.setDegree(((MusicService.musicModeSystemVolume / MusicService.maxSystemVolume) * 269.0f) + 46.0f);
                this.ringRotatView.setDegree(((MusicService.musicModeRingVolume / MusicService.maxRingVolume) * 269.0f) + 46.0f);
                this.alarmRotatView.setDegree(((MusicService.musicModeAlarmVolume / MusicService.maxAlarmVolume) * 269.0f) + 46.0f);
                rotatView5 = this.notificationRotatView;
                a = ((MusicService.musicModeNotificationVolume / MusicService.maxNotificationVolume) * 269.0f) + 46.0f;
                break;
            case 2:
                this.musicRotatView.setDegree(((MusicService.outdoorModeMusicVolume / MusicService.maxMusicVolume) * 269.0f) + 46.0f);
                this.voiceCallRotatView.setDegree(((MusicService.outdoorModeCallVolume / MusicService.maxCallVolume) * 269.0f) + 46.0f);
                this.systemRotatView.setDegree(((MusicService.outdoorModeSystemVolume / MusicService.maxSystemVolume) * 269.0f) + 46.0f);
                this.ringRotatView.setDegree(((MusicService.outdoorModeRingVolume / MusicService.maxRingVolume) * 269.0f) + 46.0f);
                this.alarmRotatView.setDegree(((MusicService.outdoorModeAlarmVolume / MusicService.maxAlarmVolume) * 269.0f) + 46.0f);
                rotatView5 = this.notificationRotatView;
                a = ((MusicService.outdoorModeNotificationVolume / MusicService.maxNotificationVolume) * 269.0f) + 46.0f;
                break;
            case 3:
                this.musicRotatView.setDegree(((MusicService.meetingModeMusicVolume / MusicService.maxMusicVolume) * 269.0f) + 46.0f);
                this.voiceCallRotatView.setDegree(((MusicService.meetingModeCallVolume / MusicService.maxCallVolume) * 269.0f) + 46.0f);
                this.systemRotatView.setDegree(((MusicService.meetingModeSystemVolume / MusicService.maxSystemVolume) * 269.0f) + 46.0f);
                this.ringRotatView.setDegree(((MusicService.meetingModeRingVolume / MusicService.maxRingVolume) * 269.0f) + 46.0f);
                this.alarmRotatView.setDegree(((MusicService.meetingModeAlarmVolume / MusicService.maxAlarmVolume) * 269.0f) + 46.0f);
                rotatView5 = this.notificationRotatView;
                a = ((MusicService.meetingModeNotificationVolume / MusicService.maxNotificationVolume) * 269.0f) + 46.0f;
                break;
            case 4:
                this.musicRotatView.setDegree(((MusicService.sleepModeMusicVolume / MusicService.maxMusicVolume) * 269.0f) + 46.0f);
                this.voiceCallRotatView.setDegree(((MusicService.sleepModeCallVolume / MusicService.maxCallVolume) * 269.0f) + 46.0f);
                this.systemRotatView.setDegree(((MusicService.sleepModeSystemVolume / MusicService.maxSystemVolume) * 269.0f) + 46.0f);
                this.ringRotatView.setDegree(((MusicService.sleepModeRingVolume / MusicService.maxRingVolume) * 269.0f) + 46.0f);
                this.alarmRotatView.setDegree(((MusicService.sleepModeAlarmVolume / MusicService.maxAlarmVolume) * 269.0f) + 46.0f);
                rotatView5 = this.notificationRotatView;
                a = ((MusicService.sleepModeNotificationVolume / MusicService.maxNotificationVolume) * 269.0f) + 46.0f;
                break;
            case 5:
                this.musicRotatView.setDegree(((MusicService.muteModeMusicVolume / MusicService.maxMusicVolume) * 269.0f) + 46.0f);
                this.voiceCallRotatView.setDegree(((MusicService.muteModeCallVolume / MusicService.maxCallVolume) * 269.0f) + 46.0f);
                this.systemRotatView.setDegree(((MusicService.muteModeSystemVolume / MusicService.maxSystemVolume) * 269.0f) + 46.0f);
                this.ringRotatView.setDegree(((MusicService.muteModeRingVolume / MusicService.maxRingVolume) * 269.0f) + 46.0f);
                this.alarmRotatView.setDegree(((MusicService.muteAlarmVolume / MusicService.maxAlarmVolume) * 269.0f) + 46.0f);
                rotatView5 = this.notificationRotatView;
                a = ((MusicService.muteModeNotificationVolume / MusicService.maxNotificationVolume) * 269.0f) + 46.0f;
                break;
            // With an unknown mode the knobs keep the 45 degrees from initialization, and only the
            // arcs are matched to them.
            default:
                syncArcDegrees();
                return;
        }
        // The arcs are synced last, so they pick up all six new knob angles, the notification one
        // included.
        rotatView5.setDegree(a);
        syncArcDegrees();
    }

    /**
     * Gives a 30 ms buzz after each knob change when the shared BaseEqFragment.vibrationEnabled
     * flag is on. In the pattern, the first entry is the 0 ms delay before starting and the second
     * is the vibration length. A repeat index of -1 plays the pattern once.
     */
    public void vibrateOnChange() {
        if (this.vibrator != null && BaseEqFragment.vibrationEnabled) {
            this.vibrator.vibrate(new long[]{0, 30}, -1);
        }
    }

    /**
     * Prepares the widgets before any listener exists: the title for the mode, full background
     * rings, knobs at arc 45 and degree 45, and the foreground images. Then updateDegrees moves
     * the knobs and arcs to the stored volumes.
     */
    public final void initialization() {
        // The result may be null, which vibrateOnChange checks.
        this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // No default branch: for an unknown mode the title keeps whatever text the layout defines.
        switch (this.volumeMode) {
            case 0:
                this.titleText.setText(getResources().getString(R.string.nomal));
                break;
            case 1:
                this.titleText.setText(getResources().getString(R.string.music));
                break;
            case 2:
                this.titleText.setText(getResources().getString(R.string.outdoor));
                break;
            case 3:
                this.titleText.setText(getResources().getString(R.string.meeting));
                break;
            case 4:
                this.titleText.setText(getResources().getString(R.string.sleep));
                break;
            case 5:
                this.titleText.setText(getResources().getString(R.string.mute));
                break;
        }
        this.musicLevelBg.setImageResource(R.drawable.eq_bass_equalizer_pbb_bg);
        // A degree of 360 fills the background arc's whole range, while the foreground arc later
        // stops at its knob's degree.
        this.musicLevelBg.setDegree(360.0f);
        this.voiceCallLevelBg.setImageResource(R.drawable.eq_bass_equalizer_pbb_bg);
        this.voiceCallLevelBg.setDegree(360.0f);
        this.systemLevelBg.setImageResource(R.drawable.eq_bass_equalizer_pbb_bg);
        this.systemLevelBg.setDegree(360.0f);
        this.ringLevelBg.setImageResource(R.drawable.eq_bass_equalizer_pbb_bg);
        this.ringLevelBg.setDegree(360.0f);
        this.alarmLevelBg.setImageResource(R.drawable.eq_bass_equalizer_pbb_bg);
        this.alarmLevelBg.setDegree(360.0f);
        this.notificationLevelBg.setImageResource(R.drawable.eq_bass_equalizer_pbb_bg);
        this.notificationLevelBg.setDegree(360.0f);
        // setArc(45) and setDegree(45) give every knob the same starting point. updateDegrees
        // below replaces the degree for modes 0 to 5.
        this.musicRotatView.setArc(45);
        this.musicRotatView.setDegree(45.0f);
        this.voiceCallRotatView.setArc(45);
        this.voiceCallRotatView.setDegree(45.0f);
        this.systemRotatView.setArc(45);
        this.systemRotatView.setDegree(45.0f);
        this.ringRotatView.setArc(45);
        this.ringRotatView.setDegree(45.0f);
        this.alarmRotatView.setArc(45);
        this.alarmRotatView.setDegree(45.0f);
        this.notificationRotatView.setArc(45);
        this.notificationRotatView.setDegree(45.0f);
        this.musicLevel.setImageResource(R.drawable.eq_bass_equalizer_pbb_on);
        this.voiceCallLevel.setImageResource(R.drawable.eq_bass_equalizer_pbb_on);
        this.systemLevel.setImageResource(R.drawable.eq_bass_equalizer_pbb_on);
        this.ringLevel.setImageResource(R.drawable.eq_bass_equalizer_pbb_on);
        this.alarmLevel.setImageResource(R.drawable.eq_bass_equalizer_pbb_on);
        this.notificationLevel.setImageResource(R.drawable.eq_bass_equalizer_pbb_on);
        // Runs after the setDegree(45) calls, which it overwrites for modes 0 to 5. In the reverse
        // order every knob would be left at 45.
        updateDegrees();
    }

    /**
     * One click listener serves both the back button and the reset text, telling them apart by
     * view id. The six knob listeners are the fields declared above, one per stream.
     */
    public final void bindListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Any other view id that reaches this listener is ignored.
                if (id == R.id.backBtn) {
                    VolumeActivity.invokeFinish(VolumeActivity.this);
                } else if (id == R.id.tv_reset) {
                    VolumeActivity.invokeResetVolumes(VolumeActivity.this);
                }
            }
        };
        this.backButton.setOnClickListener(onClickListener);
        this.resetText.setOnClickListener(onClickListener);
        this.musicRotatView.setOnChangeListener(this.musicListener);
        this.voiceCallRotatView.setOnChangeListener(this.callListener);
        this.systemRotatView.setOnChangeListener(this.systemListener);
        this.ringRotatView.setOnChangeListener(this.ringListener);
        this.alarmRotatView.setOnChangeListener(this.alarmListener);
        this.notificationRotatView.setOnChangeListener(this.notificationListener);
    }

    /**
     * Colors the navigation bar from R.color.navigationbar_color. onCreate calls it right after
     * super.onCreate, before the layout is set.
     */
    public final void applyNavigationBarColor() {
        getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationbar_color));
    }
}
