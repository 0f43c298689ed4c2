/*
 * Shows the saved presets in a list and lets each one be renamed or deleted through PresetManager.
 * Callers construct it, call setup to build the list and install the click handler, and then call
 * loadPresets to fill the rows before showing it. A tapped row's position indexes savedPresets.
 * That position matches PresetManager's saved-preset index because both come from the same stored
 * order. Each rename or delete writes to preferences, reloads the rows and then notifies the
 * listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import equalizer.eq.bassbooster.volume.pro.R;
import wdtc.com.app.equalizer.service.MusicService;

/**
 * Lists the user's saved presets; tapping one offers to rename or delete it. After each change
 * the listener hears 0 when the preset in use (the one MusicService.equalizerLabel names) was
 * deleted, else 1.
 */
public class EqPresetDialog extends Dialog {
    public Context context;
    public PresetManager presetManager;
    public PresetChangeListener listener;
    public ListView listView;
    /**
     * Row order and PresetManager's saved indices agree, so a row position can be passed straight
     * to renamePreset or deletePreset.
     */
    public List<Preset> savedPresets = new ArrayList<>();

    public EqPresetDialog(Context context) {
        super(context);
    }

    public void setup(Context context, PresetManager presetManager, PresetChangeListener listener) {
        this.context = context;
        this.presetManager = presetManager;
        this.listener = listener;
        setTitle(R.string.edit_presets);
        // loadPresets sets the adapter on this view, so it fails if called before setup.
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editPreset(position);
            }
        });
        setContentView(listView);
    }

    public void loadPresets() {
        // Read fresh from preferences each time, so that after a rename or delete the rows match
        // what was stored.
        savedPresets = presetManager.getSavedPresets();
        List<String> names = new ArrayList<>();
        for (Preset preset : savedPresets) {
            names.add(preset.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
    }

    public void editPreset(final int index) {
        // Taken before the dialog opens, so the delete branch can still compare the removed
        // preset's name with the label in use.
        final String oldName = savedPresets.get(index).getName();
        final EditText nameInput = new EditText(context);
        nameInput.setText(oldName);
        new AlertDialog.Builder(context)
                .setTitle(R.string.edit_presets)
                .setView(nameInput)
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameInput.getText().toString().trim();
                        // A name of only spaces trims to empty and is refused the same way;
                        // nothing is stored.
                        if (name.isEmpty()) {
                            Toast.makeText(context, R.string.preset_name_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        presetManager.renamePreset(index, name);
                        // Reloading before notifying means the listener already sees the updated
                        // list.
                        loadPresets();
                        listener.onPresetsChanged(1);
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presetManager.deletePreset(index);
                        loadPresets();
                        // Example: deleting a preset named exactly as MusicService.equalizerLabel
                        // reports 0; deleting any other preset reports 1.
                        listener.onPresetsChanged(oldName.equals(MusicService.equalizerLabel) ? 0 : 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
