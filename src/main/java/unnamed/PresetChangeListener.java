/*
 * Called once after each rename or delete in EqPresetDialog.
 */
package unnamed;

/**
 * Told by EqPresetDialog after the saved presets changed: 0 when the preset in use was deleted,
 * 1 otherwise.
 */
public interface PresetChangeListener {
    void onPresetsChanged(int which);
}
