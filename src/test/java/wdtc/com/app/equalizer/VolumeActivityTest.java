/*
 * Opens VolumeActivity for a volume mode, drives its dial and buttons, and checks the results in
 * the default shared preferences, the MusicService statics and the AudioManager stream volumes.
 * Mode 3 reads and writes the USER_MEETING_MODE_ keys.
 */
package wdtc.com.app.equalizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.EqSettings;
import wdtc.com.app.equalizer.activity.VolumeActivity;
import wdtc.com.app.equalizer.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VolumeActivityTest {

    /**
     * Creates the service and registers its binder with EqSettings before the activity is built,
     * so both exist during setup; a negative mode leaves out the volume_mode extra to reach the
     * missing-mode path.
     */
    private static VolumeActivity open(Host host, int mode) {
        host.service = host.createService();
        EqSettings.setBinder(host.app, host.binder());
        Intent intent = new Intent(host.app, VolumeActivity.class);
        if (mode >= 0) {
            intent.putExtra("volume_mode", mode);
        }
        // setup() drives the activity through create, start and resume, so its views are laid out
        // and the knob has a real width and height.
        ActivityController<VolumeActivity> controller = Robolectric.buildActivity(VolumeActivity.class, intent).setup();
        Host.idle(100);
        return controller.get();
    }

    @Test
    public void turningAKnobStoresAndAppliesThatStreamForTheMode() {
        Host host = new Host();
        VolumeActivity activity = open(host, 3);
        RotatView knob = activity.ringRotatView;
        // The right-hand edge of the dial: 270 degrees clockwise from the bottom.
        float x = knob.getWidth(), y = knob.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Dial angle to volume: the 45 degree dead start is removed and the rest is scaled over a
        // 270 degree span, then truncated; with a maximum of 12 this gives 225/270*12 = 10.
        int expected = (int) ((270f - 45) / 270 * MusicService.maxRingVolume);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals(expected, prefs.getInt("USER_MEETING_MODE_RING_VOLUME_KEY", -1));
        // The static is a float, hence the zero delta.
        assertEquals(expected, MusicService.meetingModeRingVolume, 0);
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_RING));
        // The level indicator keeps the touched angle itself, not the volume.
        assertEquals(270f, activity.ringLevel.degree, 0.01);
    }

    @Test
    public void resetWritesTheModesDefaults() {
        Host host = new Host();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // Non-default values of 9 are seeded so the reset must overwrite them.
        prefs.edit().putInt("USER_MEETING_MODE_NOFICATION_VOLUME_KEY", 9).putInt("USER_MEETING_MODE_MUSIC_VOLUME_KEY", 9).commit();
        VolumeActivity activity = open(host, 3);
        Host.click(activity.resetText);
        assertEquals(0, prefs.getInt("USER_MEETING_MODE_NOFICATION_VOLUME_KEY", -1));
        assertEquals(0f, MusicService.meetingModeNotificationVolume, 0);
        // The music default is 15 percent of the maximum with integer division, e.g. 15 * 15 / 100
        // = 2.
        assertEquals(MusicService.maxMusicVolume * 15 / 100, prefs.getInt("USER_MEETING_MODE_MUSIC_VOLUME_KEY", -1));
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(MusicService.maxMusicVolume * 15 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backReturnsOk() {
        VolumeActivity activity = open(new Host(), 1);
        Host.click(activity.backButton);
        // Back returns RESULT_OK and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAModeItToastsAndFinishes() {
        VolumeActivity activity = open(new Host(), -1);
        // The toast text is compared exactly, word for word.
        assertEquals("please select a volume equalizer_mode!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
