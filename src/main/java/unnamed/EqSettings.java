/*
 * Forwards equalizer, effect and volume calls from any screen to the bound MusicService through
 * one static binder. Each method checks the binder first. Calls made before binding or after
 * disconnection are therefore dropped, and getters return false, -1 or 0. Band levels are
 * converted here between the bars' -15..15 scale and the service's units. setPresetChanged also
 * consults a stored setting through the kept application context.
 */
package unnamed;

import android.content.Context;

import wdtc.com.app.equalizer.service.MusicService;

/**
 * The app's static door to the running MusicService. MainActivity hands in the service's binder
 * once bound; until then every setter does nothing and every getter returns its default.
 */
public class EqSettings {
    /**
     * Null until setBinder gets a binder, and null again after MainActivity passes null on
     * disconnection.
     */
    private static MusicService.LocalBinder binder;
    private static Context appContext;

    public static void setBinder(Context context, MusicService.LocalBinder localBinder) {
        // Keeps the application context rather than the activity passed in, so this static field
        // holds no activity; a null context leaves it null.
        appContext = context == null ? null : context.getApplicationContext();
        binder = localBinder;
    }

    public static boolean isEnabled() {
        return binder != null && binder.isEqEnabled();
    }

    public static int getMode() {
        // Unlike the other getters, the unbound default here is -1 rather than 0.
        return binder == null ? -1 : binder.getVolumeMode();
    }

    /** Band level on the bars' scale, -15..15. */
    public static int getBandLevel(int band) {
        return binder == null ? 0 : binder.getBandLevel(band);
    }

    /** Band level on the bars' scale, -15..15; the service takes millibels. */
    public static void setBandLevel(int band, int level) {
        // Example: level -7 from the bars goes to the service as -700.
        if (binder != null) binder.setBandLevel(band, level * 100);
    }

    /** Bass boost strength, 0..1000. */
    public static float getBassLevel() {
        return binder == null ? 0 : binder.getBassStrength();
    }

    public static void setBassLevel(int level) {
        if (binder != null) binder.setBassStrength(level);
    }

    /** Virtualizer (3D) strength, 0..1000. */
    public static float getThreeDLevel() {
        return binder == null ? 0 : binder.getVirtualizerStrength();
    }

    public static void setThreeDLevel(int level) {
        if (binder != null) binder.setVirtualizerStrength(level);
    }

    public static int getMusicVolume() {
        return binder == null ? 0 : binder.getMusicVolume();
    }

    public static void setMusicVolume(int volume) {
        if (binder != null) binder.setMusicVolume(volume);
    }

    public static void setCallVolume(int volume) {
        if (binder != null) binder.setCallVolume(volume);
    }

    public static void setSystemVolume(int volume) {
        if (binder != null) binder.setSystemVolume(volume);
    }

    public static void setRingVolume(int volume) {
        if (binder != null) binder.setRingVolume(volume);
    }

    public static void setAlarmVolume(int volume) {
        if (binder != null) binder.setAlarmVolume(volume);
    }

    public static void setNotificationVolume(int volume) {
        if (binder != null) binder.setNotificationVolume(volume);
    }

    public static void applyNormalMode() {
        if (binder != null) binder.applyNormalMode();
    }

    public static void applyMusicMode() {
        if (binder != null) binder.applyMusicMode();
    }

    public static void applyOutdoorMode() {
        if (binder != null) binder.applyOutdoorMode();
    }

    public static void applyMeetingMode() {
        if (binder != null) binder.applyMeetingMode();
    }

    public static void applySleepMode() {
        if (binder != null) binder.applySleepMode();
    }

    public static void applyMuteMode() {
        if (binder != null) binder.applyMuteMode();
    }

    /** Leaves every mode: the streams go back to half volume and no mode is recorded. */
    public static void setAllModesCancelled(boolean cancelled) {
        // The flag goes to resetVolumes unchanged.
        if (binder != null) binder.resetVolumes(cancelled);
    }

    /**
     * Rebuilds the notification so that it shows the new MusicService.equalizerLabel, unless the
     * enable_notification setting has turned it off.
     */
    public static void setPresetChanged(boolean changed) {
        // The cast holds because a Boolean default makes PrefsHelper return a Boolean. With a null
        // appContext the default true applies, and changed false does nothing.
        if (binder != null && changed && (Boolean) PrefsHelper.get(appContext, "enable_notification", true)) {
            binder.setNotificationEnabled(true);
        }
    }
}
