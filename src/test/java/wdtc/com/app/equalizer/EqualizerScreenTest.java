/*
 * Drives the equalizer fragment through touches and taps after a full Host start. Each test checks
 * that a gesture reaches the bars, the value labels, the stored settings and the service's
 * notification. The helpers tap a tab, read the selected tab's text and answer the newest
 * text-input dialog, and each one idles the main looper afterwards so posted UI work lands before
 * the asserts.
 */
package wdtc.com.app.equalizer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import equalizer.eq.bassbooster.volume.pro.R;
import unnamed.BassEqualizerFragment;
import unnamed.EqSettings;
import unnamed.PresetManager;
import wdtc.com.app.equalizer.fragment.EqFragment0;
import wdtc.com.app.equalizer.service.MusicService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {

    private static String selectedTab(TabLayout tabs) {
        // getSelectedTabPosition is -1 when nothing is selected, and getTabAt then returns null,
        // so this throws instead of returning a name.
        return tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
    }

    private static void tapTab(TabLayout tabs, int position) {
        // Clicks the tab's own view so that the listeners a real touch fires are the ones
        // exercised.
        tabs.getTabAt(position).view.performClick();
        Host.idle(300);
    }

    private static void answer(String name) {
        // Assumes the newest AlertDialog's custom view is the EditText; a dialog with any other
        // view fails the cast.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(300);
    }

    @Test
    public void draggingABandSetsTheServiceAndSwitchesToTheUserTab() {
        Host host = new Host().start();
        BassEqualizerFragment fragment = host.fragment();
        // Progress 20 means band level +5, because the bars show levels offset by 15, as the
        // preset test's rock[i] + 15 check shows: 20 - 15 = 5.
        Host.drag(fragment.bandSeekBars[2], 20);
        assertEquals(5, EqSettings.getBandLevel(2));
        assertEquals("+5", fragment.eq3Value.getText().toString());
        assertEquals(host.app.getColor(R.color.colorAccent), fragment.eq3Value.getCurrentTextColor());
        // Any manual band change moves the selection off the preset tabs to User, and the
        // service's label follows so the notification names it.
        assertEquals("User", selectedTab(fragment.tabs));
        assertEquals("User", MusicService.equalizerLabel);
        assertEquals(View.VISIBLE, fragment.userEqIcon.getVisibility());
    }

    @Test
    public void tappingAPresetPutsItsLevelsOnTheBarsTheServiceAndTheNotification() {
        Host host = new Host().start();
        BassEqualizerFragment fragment = host.fragment();
        // Tab 9 holds the preset that the notification calls Rock. Its levels land on each bar
        // shifted by +15 and in EqSettings unshifted, and its value labels stay gray rather than
        // accent.
        tapTab(fragment.tabs, 9);
        int[] rock = fragment.presets.get(9).getBandLevels();
        for (int i = 0; i < 5; i++) {
            assertEquals(rock[i] + 15, fragment.bandSeekBars[i].getProgress());
            assertEquals(rock[i], EqSettings.getBandLevel(i));
        }
        assertEquals(host.app.getColor(R.color.txt_default_gray), fragment.eq1Value.getCurrentTextColor());
        assertTrue(Host.notificationText(host.service.get()).startsWith("Equalizer:Rock\n"));
    }

    @Test
    public void savingTheUserLevelsAddsAndSelectsANamedPreset() {
        Host host = new Host().start();
        BassEqualizerFragment fragment = host.fragment();
        // Progress 25 gives band 0 a level of 10, which the saved preset must hold afterwards.
        Host.drag(fragment.bandSeekBars[0], 25);
        Host.click(fragment.userEqIcon);
        // A blank name is refused with a toast and adds no tab, so the count stays at 11.
        answer(" ");
        assertEquals(host.app.getString(R.string.preset_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(11, fragment.tabs.getTabCount());

        Host.click(fragment.userEqIcon);
        answer("Mine");
        // An accepted name still leaves 11 tabs, but it selects the new name and shows the edit
        // icon used for saved presets.
        assertEquals(11, fragment.tabs.getTabCount());
        assertEquals("Mine", selectedTab(fragment.tabs));
        assertEquals(View.VISIBLE, fragment.editIcon.getVisibility());
        assertEquals(10, new PresetManager(host.app).getSavedPresets().get(0).getBandLevels()[0]);
    }

    @Test
    public void thePresetDialogRenamesAndDeletesSavedPresets() {
        Host host = new Host();
        // Presets are stored before start so the fragment finds them when it builds its tabs;
        // renaming the dialog's row 0 later changes tab 10.
        new PresetManager(host.app).addPreset("Mine", new int[]{1, 2, 3, 4, 5});
        new PresetManager(host.app).addPreset("Other", new int[]{5, 4, 3, 2, 1});
        host.start();
        BassEqualizerFragment fragment = host.fragment();
        tapTab(fragment.tabs, 10);
        Host.click(fragment.editIcon);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ListView list = fragment.presetDialog.listView;
        // Row 0 opens a rename prompt, which answer fills in; the renamed preset stays selected.
        list.performItemClick(null, 0, 0);
        answer("Renamed");
        assertEquals("Renamed", fragment.tabs.getTabAt(10).getText().toString());
        assertEquals("Renamed", selectedTab(fragment.tabs));

        // Row 1 is the other preset, and its dialog's neutral button deletes it; since it is not
        // the selected one, the selection stays on Renamed.
        list.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle(300);
        assertEquals("Renamed", selectedTab(fragment.tabs));
        assertEquals(1, new PresetManager(host.app).getSavedPresets().size());

        // Deleting the selected and last saved preset sends the selection back to User, and the
        // tab count is still 11.
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle(300);
        assertEquals("User", selectedTab(fragment.tabs));
        assertEquals(11, fragment.tabs.getTabCount());
    }

    @Test
    public void bassAnd3dBarsSetTheServiceStrengths() {
        Host host = new Host().start();
        BassEqualizerFragment fragment = host.fragment();
        // Pixel rounding in drag can land a few steps off the target, hence the tolerance of 5 on
        // the bass bar; the service must then hold exactly what the bar shows.
        Host.drag(fragment.bassSeek, 800);
        Host.drag(fragment.threeDSeek, 300);
        int bass = fragment.bassSeek.getProgress();
        int threeD = fragment.threeDSeek.getProgress();
        assertEquals(800, bass, 5);
        assertEquals(bass, host.binder().getBassStrength(), 0);
        assertEquals(threeD, host.binder().getVirtualizerStrength(), 0);
        // The notification prints each strength as progress / 10 in integer division, so a bass of
        // 800 reads Bass:80%.
        assertTrue(Host.notificationText(host.service.get()).endsWith("Bass:" + bass / 10 + "%\n3D:" + threeD / 10 + "%"));
    }

    @Test
    public void theVolumeBarSetsMusicAndStoresItForTheActiveModeWhenTheDragEnds() {
        Host host = new Host().start();
        BassEqualizerFragment fragment = host.fragment();
        // Choosing the music mode first makes the volume bar store its value under that mode's
        // preference key.
        Host.click(fragment.musicLayout);
        Host.drag(fragment.balanceSeek, 9);
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(9f, MusicService.musicModeMusicVolume, 0);
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("USER_MUSIC_MODE_MUSIC_VOLUME_KEY", -1));
        assertEquals(View.VISIBLE, fragment.tipLayout.getVisibility());
        assertEquals("9", fragment.volumeValue.getText().toString());
        // The tip that appeared with the drag must have hidden itself by 2100 ms after the drag
        // ended.
        Host.idle(2100);
        assertEquals(View.GONE, fragment.tipLayout.getVisibility());
    }

    @Test
    public void aModeButtonAppliesItsModeAndTappingItAgainCancelsAllModes() {
        Host host = new Host().start();
        BassEqualizerFragment fragment = host.fragment();
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Outdoor is mode 2. It sets the ring stream to the service's outdoor value and shows the
        // mode label in the accent colour.
        Host.click(fragment.outdoorLayout);
        assertEquals(2, EqSettings.getMode());
        assertEquals((int) MusicService.outdoorModeRingVolume, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(host.app.getColor(R.color.colorAccent), fragment.screenLabel.getCurrentTextColor());
        // A second tap on the active mode cancels all modes: the mode becomes -1, ring returns to
        // half its maximum and the label turns white again.
        Host.click(fragment.outdoorLayout);
        assertEquals(-1, EqSettings.getMode());
        assertEquals(MusicService.maxRingVolume / 2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(host.app.getColor(R.color.a_white), fragment.screenLabel.getCurrentTextColor());
    }

    @Test
    public void theHelpIconShowsItsTip() {
        Host host = new Host().start();
        Host.click(host.fragment().questionIcon);
        assertEquals(host.app.getString(R.string.eq_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVisualizerSettingHidesTheMeters() {
        Host host = new Host();
        // The preference must be written before start, because the fragment reads it while
        // building its view; the hidden meters are INVISIBLE and so keep their space.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("visualizer", false).commit();
        host.start();
        assertEquals(View.INVISIBLE, host.fragment().leftVisualizer.getVisibility());
        assertEquals(View.INVISIBLE, host.fragment().rightVisualizer.getVisibility());
    }

    @Test
    public void theOtherVersionsScreenRunsWhenHosted() {
        Host host = new Host().start();
        // Puts EqFragment0 in the activity's container in place of the main fragment, to check
        // that its tabs, its mode buttons (sleep is mode 4) and its preset taps also reach
        // EqSettings.
        EqFragment0 fragment = new EqFragment0();
        host.activity.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commitNow();
        Host.idle(300);
        assertEquals(10, fragment.tabLayout.getTabCount());
        Host.click(fragment.sleepLayout);
        assertEquals(4, EqSettings.getMode());
        tapTab(fragment.tabLayout, 2);
        assertEquals(fragment.presets.get(2).getBandLevels()[0], EqSettings.getBandLevel(0));
    }
}
