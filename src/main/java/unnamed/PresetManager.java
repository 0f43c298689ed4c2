/*
 * Supplies the presets that the equalizer screens list. There are ten fixed ones from two parallel
 * tables, followed by saved ones read from preferences as a JSON array of objects, each with a
 * name and a levels array. Every change reads the whole saved list, edits it in memory and writes
 * it all back through store. Positions in getPresets count the built-ins first, so a saved
 * preset's position is BUILT_IN_COUNT plus its saved index.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ten built-in presets (tab positions 0..9) followed by the user's saved presets, which are
 * kept as JSON in the default preferences.
 */
public class PresetManager {
    public static final int BUILT_IN_COUNT = 10;
    private static final String KEY_SAVED_PRESETS = "saved_presets";

    private static final String[] BUILT_IN_NAMES = {
            "Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"
    };
    /**
     * Row i holds the five levels of BUILT_IN_NAMES[i], on the bars' -15..15 scale.
     */
    private static final int[][] BUILT_IN_LEVELS = {
            {3, 0, 0, 0, 3},
            {5, 3, -2, 4, 4},
            {6, 0, 2, 4, 1},
            {0, 0, 0, 0, 0},
            {3, 0, 0, 2, -1},
            {4, 1, 9, 3, 0},
            {5, 3, 0, 1, 3},
            {4, 2, -2, 2, 5},
            {-1, 2, 5, 1, -2},
            {5, 3, -1, 3, 5}
    };

    private final SharedPreferences prefs;

    public PresetManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public List<Preset> getPresets() {
        List<Preset> presets = new ArrayList<>();
        for (int i = 0; i < BUILT_IN_COUNT; i++) {
            // Cloned so that a caller editing a preset's levels cannot change the table for later
            // calls.
            presets.add(new Preset(BUILT_IN_NAMES[i], BUILT_IN_LEVELS[i].clone()));
        }
        presets.addAll(getSavedPresets());
        return presets;
    }

    public List<Preset> getSavedPresets() {
        List<Preset> saved = new ArrayList<>();
        try {
            // A missing key reads as an empty array, giving no saved presets.
            JSONArray array = new JSONArray(prefs.getString(KEY_SAVED_PRESETS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray levels = item.getJSONArray("levels");
                // The length comes from the stored array, not a fixed five.
                int[] bandLevels = new int[levels.length()];
                for (int j = 0; j < bandLevels.length; j++) {
                    bandLevels[j] = levels.getInt(j);
                }
                saved.add(new Preset(item.getString("name"), bandLevels));
            }
        } catch (JSONException e) {
            // Entries parsed before a malformed one are kept, and the rest are dropped.
            e.printStackTrace();
        }
        return saved;
    }

    /** Saves a new preset after the others and returns its position among all presets. */
    public int addPreset(String name, int[] bandLevels) {
        List<Preset> saved = getSavedPresets();
        saved.add(new Preset(name, bandLevels));
        store(saved);
        // Example: with two presets already saved, the list grows to three and the new one sits at
        // 10 + 3 - 1 = 12.
        return BUILT_IN_COUNT + saved.size() - 1;
    }

    /** Renames the saved preset at index (0 is the first saved one). */
    public void renamePreset(int index, String name) {
        List<Preset> saved = getSavedPresets();
        // An index outside the saved list throws IndexOutOfBoundsException before anything is
        // stored.
        saved.get(index).setName(name);
        store(saved);
    }

    /** Deletes the saved preset at index (0 is the first saved one). */
    public void deletePreset(int index) {
        List<Preset> saved = getSavedPresets();
        saved.remove(index);
        store(saved);
    }

    private void store(List<Preset> saved) {
        JSONArray array = new JSONArray();
        try {
            for (Preset preset : saved) {
                JSONArray levels = new JSONArray();
                for (int level : preset.getBandLevels()) {
                    levels.put(level);
                }
                array.put(new JSONObject().put("name", preset.getName()).put("levels", levels));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously, so the next getSavedPresets reads the new list.
        prefs.edit().putString(KEY_SAVED_PRESETS, array.toString()).commit();
    }
}
