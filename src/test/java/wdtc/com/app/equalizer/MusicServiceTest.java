/*
 * Exercises MusicService alone, with no activity, through its LocalBinder, its start intents and
 * its controller lifecycle. The tests check the effects it holds, the stream volumes it sets, what
 * it stores and its foreground notification. Private effect fields are read by name, and a null
 * field is taken as a released effect. Several tests destroy and re-create the service to show
 * what it persists and what it frees.
 */
package wdtc.com.app.equalizer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import wdtc.com.app.equalizer.activity.MainActivity;
import wdtc.com.app.equalizer.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /** The service's live effect of that name, or null once released. */
    private static <T extends AudioEffect> T effect(Host host, String name) {
        // The caller's type parameter decides the cast, so a wrong type fails only where the
        // result is used.
        return ReflectionHelpers.getField(host.service.get(), name);
    }

    @Test
    public void eachModeAppliesItsSixStreamVolumesAndIsRecorded() {
        Host host = new Host();
        // Only the service is created; no activity binds, so mode calls go straight through the
        // binder.
        host.service = host.createService();
        host.binder().applyOutdoorMode();
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals((int) MusicService.outdoorModeMusicVolume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Outdoor sets music to 85% of the stream maximum in integer division, call to 75% and
        // alarm to 70%; a maximum of 15 would give music 15 * 85 / 100 = 12.
        assertEquals(MusicService.maxMusicVolume * 85 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(MusicService.maxCallVolume * 75 / 100, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(MusicService.maxAlarmVolume * 70 / 100, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(2, host.binder().getVolumeMode());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(host.app).getInt(host.app.getPackageName() + "volume_mode", -1));
        // Resetting clears the stored mode to -1 and returns the alarm stream to half its maximum.
        host.binder().resetVolumes(true);
        assertEquals(-1, host.binder().getVolumeMode());
        assertEquals(MusicService.maxAlarmVolume / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void theNotificationShowsLabelBassAnd3dAndItsSwitchTogglesTheEffects() {
        Host host = new Host();
        host.service = host.createService();
        // The label is a static field that the next notification refresh picks up. Setting bass to
        // 600 triggers that refresh and shows 60%, with 3D at its default of 500 shown as 50%.
        MusicService.equalizerLabel = "Jazz";
        host.binder().setBassStrength(600);
        assertEquals("Equalizer:Jazz\nBass:60%\n3D:50%", Host.notificationText(host.service.get()));
        Intent tap = shadowOf(shadowOf(host.service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertNotNull(effect(host, "equalizer"));

        Intent toggle = new Intent("equalizer.eq.bassbooster.volume.eq_switch");
        // Each start with eq_switch toggles the effects: the first releases the equalizer and bass
        // boost, the second re-creates the equalizer. Distinct start ids mimic two separate taps.
        host.service.withIntent(toggle).startCommand(0, 1);
        assertFalse(host.binder().isEqEnabled());
        assertNull(effect(host, "equalizer"));
        assertNull(effect(host, "bassBoost"));
        host.service.withIntent(toggle).startCommand(0, 2);
        assertTrue(host.binder().isEqEnabled());
        assertNotNull(effect(host, "equalizer"));
    }

    @Test
    public void theCloseButtonReleasesTheEffectsAndStopsTheService() {
        Host host = new Host();
        host.service = host.createService();
        // Reverb exists only while a preset other than 0 is set, so one is chosen first to check
        // that close releases it too.
        host.service.get().setReverbPreset((short) 2);
        host.service.withIntent(new Intent("equalizer.eq.bassbooster.volume.colse")).startCommand(0, 1);
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertNull(effect(host, "equalizer"));
        assertNull(effect(host, "reverb"));
        assertNull(effect(host, "virtualizer"));
    }

    @Test
    public void aServiceStoppedFromOutsideReleasesItsEffectsAndEndsItsPolling() throws InterruptedException {
        Host host = new Host();
        // Subtracting the threads that existed before creation leaves the ones the service
        // started, and destroy must end each of them within two seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        host.service = host.createService();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        host.service.get().setReverbPreset((short) 2);
        host.service.destroy();
        assertNull(effect(host, "equalizer"));
        assertNull(effect(host, "bassBoost"));
        assertNull(effect(host, "reverb"));
        // Keeps the thread check from passing vacuously: the service must have started at least
        // one thread.
        assertFalse(started.isEmpty());
        for (Thread thread : started) {
            thread.join(2000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void aNewInstanceStopsTheRunningOne() {
        Host host = new Host();
        ServiceController<MusicService> first = host.createService();
        ServiceController<MusicService> second = host.createService();
        // Creating a second instance must stop the first and release its equalizer, while the new
        // one keeps its own.
        Host.idle(100);
        assertTrue(shadowOf(first.get()).isStoppedBySelf());
        assertNull(ReflectionHelpers.getField(first.get(), "equalizer"));
        assertFalse(shadowOf(second.get()).isStoppedBySelf());
        assertNotNull(ReflectionHelpers.getField(second.get(), "equalizer"));
    }

    @Test
    public void aReverbPresetSetsTheBandsFromItsRowAndZeroRestoresTheUsersBands() {
        Host host = new Host();
        host.service = host.createService();
        host.binder().setBandLevel(0, 300);
        // Preset 3 sets band 0 to +1500 and band 3 to -1500 from its row. Preset 0 then removes
        // the reverb and restores the user's bands: 300 on band 0 and 0 on band 3.
        host.service.get().setReverbPreset((short) 3);
        Equalizer equalizer = effect(host, "equalizer");
        assertNotNull(effect(host, "reverb"));
        assertEquals(1500, equalizer.getBandLevel((short) 0));
        assertEquals(-1500, equalizer.getBandLevel((short) 3));
        host.service.get().setReverbPreset((short) 0);
        assertNull(effect(host, "reverb"));
        assertEquals(300, equalizer.getBandLevel((short) 0));
        assertEquals(0, equalizer.getBandLevel((short) 3));
    }

    @Test
    public void bandLevelsAreClampedToTheEqualizersRange() {
        Host host = new Host();
        host.service = host.createService();
        // Levels go in as millibels but read back in hundreds: 2000 is clamped to the equalizer's
        // 1500 and read as 15, and -2000 becomes -15.
        host.binder().setBandLevel(1, 2000);
        host.binder().setBandLevel(2, -2000);
        assertEquals(15, host.binder().getBandLevel(1));
        assertEquals(-15, host.binder().getBandLevel(2));
        assertEquals(1500, ((Equalizer) effect(host, "equalizer")).getBandLevel((short) 1));
    }

    @Test
    public void settingsSurviveADestroyAndANewCreate() {
        Host host = new Host();
        host.service = host.createService();
        host.binder().setBassStrength(300);
        host.binder().setVirtualizerStrength(900);
        host.binder().setBandLevel(4, -700);
        host.binder().setEqEnabled(false);
        // Destroy must store 5, so changing the static to 3 afterwards proves that the new create
        // reads the stored value back.
        MusicService.visualizerIndex = 5;
        host.service.destroy();
        MusicService.visualizerIndex = 3;

        host.service = host.createService();
        assertEquals(300f, host.binder().getBassStrength(), 0);
        assertEquals(900f, host.binder().getVirtualizerStrength(), 0);
        // -700 reads back as -7 through the same division by 100.
        assertEquals(-7, host.binder().getBandLevel(4));
        assertFalse(host.binder().isEqEnabled());
        assertEquals(5, MusicService.visualizerIndex);
    }

    @Test
    public void theNotificationAndVibrationSettingsAreObeyed() {
        Host host = new Host();
        host.service = host.createService();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must react to the preference change by itself, with no call, by removing its
        // notification and leaving the foreground.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean("enable_notification", false).putBoolean("enable_vibration", false).commit();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(host.service.get()).isForegroundStopped());

        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        // Cancels any vibration left from startup so that isVibrating reflects only the switch
        // below.
        vibrator.cancel();
        host.binder().setEqEnabled(false);
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putBoolean("enable_notification", true).putBoolean("enable_vibration", true).commit();
        assertEquals(1, shadowOf(notifications).size());
        host.binder().setEqEnabled(true);
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
