/*
 * Base for the equalizer screens, holding the preset list, the five band bars and the save-preset
 * flow. A screen calls loadPresets and bindBandViews while building its views, because
 * onViewCreated then calls selectCurrentPreset, which reads both the presets and the bars. Each
 * bar change is written to the service through EqSettings and reported to the overridable hooks,
 * which do nothing here. Saving a preset goes through PresetManager.addPreset and ends in
 * onPresetsChanged with the new position. reselectPreset lets a screen pick the right tab again
 * after its tabs are rebuilt.
 */
package wdtc.com.app.equalizer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import equalizer.eq.bassbooster.volume.pro.R;
import unnamed.EqSettings;
import unnamed.Preset;
import unnamed.PresetManager;
import unnamed.PrefsHelper;
import wdtc.com.app.equalizer.service.MusicService;

/**
 * What both equalizer screens share: the presets, the five band bars (progress 0..30 stands for
 * level -15..+15) with the icon that saves the user's own levels, the vibration on each change,
 * and the hooks that the screens override.
 */
public class BaseEqFragment extends Fragment {
    /** The enable_vibration setting, read when a screen is created; VolumeActivity reads it too. */
    public static boolean vibrationEnabled = true;

    /**
     * Positions match PresetManager.getPresets: built-ins at 0..9, saved ones after.
     */
    public List<Preset> presets = new ArrayList<>();
    /**
     * Set by loadPresets. The save dialog and onPresetsChanged use it, so loadPresets must have
     * run first.
     */
    public PresetManager presetManager;
    public SeekBar[] bandSeekBars;
    public ImageView userEqIcon;
    /** Icon of the snackbar's Settings action; 0 shows none. */
    public int snackActionIcon = 0;
    public Vibrator vibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vibrationEnabled = (Boolean) PrefsHelper.get(getContext(), "enable_vibration", true);
        // onControlAdjusted checks this for null before vibrating.
        vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void loadPresets() {
        presetManager = new PresetManager(getContext());
        // Cleared first so that calling loadPresets again does not duplicate entries.
        presets.clear();
        presets.addAll(presetManager.getPresets());
    }

    /**
     * Finds the five band bars and the save icon. The bars start at the service's levels and get
     * their listener only afterwards, so opening the screen writes nothing back.
     */
    public void bindBandViews(View v) {
        int[] ids = {R.id.seekbar_eq1, R.id.seekbar_eq2, R.id.seekbar_eq3, R.id.seekbar_eq4, R.id.seekbar_eq5};
        bandSeekBars = new SeekBar[ids.length];
        for (int i = 0; i < ids.length; i++) {
            final int band = i;
            bandSeekBars[i] = v.findViewById(ids[i]);
            bandSeekBars[i].setMax(30);
            // Example: a service level of -3 puts the bar at progress 12.
            bandSeekBars[i].setProgress(EqSettings.getBandLevel(i) + 15);
            bandSeekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 is level -15 and 30 is +15.
                    int level = progress - 15;
                    onControlAdjusted();
                    // Written even when code moves the bar, so showing a preset's levels on the
                    // bars also applies them.
                    EqSettings.setBandLevel(band, level);
                    onBandChanged(band, level, fromUser);
                    // A drag is the user's own levels; a preset's levels reset the colour.
                    if (fromUser) {
                        onUserEqSelected(true);
                    } else {
                        onBandReset(band);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        userEqIcon = v.findViewById(R.id.iv_user_eq);
        userEqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSavePresetDialog();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs presets and bandSeekBars, so both must be set before this runs.
        selectCurrentPreset();
    }

    /** Selects the preset whose levels the service holds, else the user's own levels. */
    public void selectCurrentPreset() {
        int[] levels = getBandLevels();
        for (int i = 0; i < presets.size(); i++) {
            // The first match wins and built-ins come first. When the bars are all zero, Flat at
            // position 3 is chosen even if a saved preset has the same levels.
            if (Arrays.equals(presets.get(i).getBandLevels(), levels)) {
                onPresetSelected(i, false);
                return;
            }
        }
        // When no preset matches, as with levels just dragged, the user's own levels are shown,
        // reported as not chosen by the user.
        onUserEqSelected(false);
    }

    /** The five levels on the bars, -15..15. */
    public int[] getBandLevels() {
        int[] levels = new int[bandSeekBars.length];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = bandSeekBars[i].getProgress() - 15;
        }
        return levels;
    }

    /** Asks for a name and saves the bars' levels as a new preset; an empty name is refused. */
    public void showSavePresetDialog() {
        final EditText nameInput = new EditText(getContext());
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.save_preset)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameInput.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(getContext(), R.string.preset_name_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // addPreset returns the new preset's position among all presets, for
                        // example 12 with two saved before. The levels stored are those on the
                        // bars now.
                        onPresetsChanged(presetManager.addPreset(name, getBandLevels()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The saved presets changed; newIndex is the position of the preset to show. */
    public void onPresetsChanged(int newIndex) {
        // The base only rebuilds the list from preferences; an overriding screen uses newIndex to
        // show the preset.
        presets.clear();
        presets.addAll(presetManager.getPresets());
    }

    /**
     * Selects, in the rebuilt tabs, the preset that was in use at position: one place up when a
     * preset before it was deleted; past the list was the user tab, which comes back.
     */
    public void reselectPreset(TabLayout tabs, int position) {
        // getTabAt gives null outside the tabs, including position - 1 at position 0.
        TabLayout.Tab tab = tabs.getTabAt(position);
        TabLayout.Tab above = tabs.getTabAt(position - 1);
        // Example: the preset in use sat at tab 12, and the one at 11 was deleted. After the
        // rebuild its label is on tab 11 while tab 12 shows another name or nothing, so tab 11 is
        // chosen.
        if (above != null && MusicService.equalizerLabel.equals(above.getText().toString())
                && (tab == null || !MusicService.equalizerLabel.equals(tab.getText().toString()))) {
            tab = above;
        }
        // With no tab at the chosen position, the user's own levels are selected instead.
        if (tab == null) {
            onUserEqSelected(true);
        } else {
            tab.select();
        }
    }

    /** A short vibration for each change of a bar, when the enable_vibration setting allows. */
    public void onControlAdjusted() {
        if (vibrationEnabled && vibrator != null) {
            // No delay, 30 ms of vibration, and -1 for no repeat.
            vibrator.vibrate(new long[]{0, 30}, -1);
        }
    }

    /**
     * Called with true after a bar drag, and with false when no preset matches the bars.
     */
    public void onUserEqSelected(boolean byUser) {
    }

    /**
     * Called with false from selectCurrentPreset.
     */
    public void onPresetSelected(int index, boolean byUser) {
    }

    public void onBandChanged(int band, int level, boolean byUser) {
    }

    /**
     * Called for bar changes made by code rather than by a drag.
     */
    public void onBandReset(int band) {
    }

    /** The equalizer was switched on or off. */
    public void refreshState() {
    }

    public void updateEnabledState() {
    }

    /** Puts the music volume on the volume bar. */
    public void updateBalance() {
    }

    /** The music volume was changed outside the app. */
    public void onBalanceSet(int volume) {
    }

    /** The music volume after coming back from the per-mode volume screen. */
    public void onBalanceReset(int volume) {
    }

    /** Two meter levels, 0..15: left, then right. */
    public void onVisualizerData(byte[] data) {
    }
}
