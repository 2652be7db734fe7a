/*
 * Shows up to eight color presets of a heater's LED as swatches with names, and lets the user
 * apply, rename or reset them. onCreate takes the device settings, and onCreateDialog inflates the
 * view and calls loadReferences, which finds the LED state and preset saver in those settings.
 * bindAllPresets paints each slot from the preset's color bytes. Clicks are mapped to a slot
 * number by getPresetIndex and handled in onClick, which applies a preset, opens a RenameDialog
 * whose answer comes back through onActivityResult, or resets it. The modify icon switches between
 * apply and edit behaviour, and device events 10203 and 10204 repaint the slots.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.DeviceFragment;
import com.zalrirel.android.app.base.app.RenameDialog;
import com.zalrirel.android.app.heater.service.HeaterDeviceWrapper;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.light.device.DeviceModule.DeviceFeature;
import com.zalrirel.android.ble.light.device.DeviceModule.Preset;
import com.zalrirel.android.ble.light.device.DeviceModule.PresetSaver;
import com.zalrirel.android.ble.model.settings.DeviceSettings;
import com.zalrirel.android.ble.model.settings.DeviceSettings.LedState;
import com.zalrirel.android.util.ByteUtils;

public class ColorPresetDialog extends DeviceFragment implements View.OnClickListener {

    /**
     * Kept so that onActivityResult can dismiss the rename dialog it opened.
     */
    private RenameDialog         renameDialog;

    private DeviceSettings       settings;

    /**
     * Supplies the byte offset at which each preset's color data starts.
     */
    private LedState            ledStatus;

    /**
     * The saver with index 17, used to apply a tapped preset to the device.
     */
    private PresetSaver          presetSaver;

    private View                 view;

    /**
     * False gives apply behaviour; true shows the delete buttons and turns taps on a swatch into
     * rename requests.
     */
    private boolean              modifyMode;

    private TextView             modifyText;

    public ColorPresetDialog() {
        // Back press and outside touches do not close this dialog; the cancel view is the way out.
        setCancelable(false);
    }

    @Override
    @SuppressLint({"InflateParams"})
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.dialog_color_preset, null);

        view.findViewById(R.id.cancel).setOnClickListener(this);
        ImageView modifyIcon = (ImageView) view.findViewById(R.id.modify_icon);
        modifyMode = false;
        modifyIcon.setOnClickListener(this);
        modifyText = (TextView) view.findViewById(R.id.modify_text);

        // Needs settings, which onCreate fills before the dialog is built.
        loadReferences();
        return new AlertDialog.Builder(getActivity()).setView(view)
            .create();
    }

    @Override
    protected String getLogTag() {
        return "DialogColorLedPreset";
    }

    @Override
    protected void onConnected() {
        refresh(view);
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object arg) {
        // Compared by reference, so only events for the exact device object this fragment holds
        // are handled.
        if (device != this.device) {
            return;
        }
        switch (event) {
        case 10203:
        case 10204:
            // These two events only repaint the slots from the current settings.
            bindAllPresets(view);
            return;
        case 10000:
            // Event 10000 carries an Integer, and only the value 5 closes the dialog.
            if (((Integer) arg).intValue() == 5) {
                onDisconnected();
                return;
            }
            return;
        default:
            return;
        }
    }

    private void refresh(View view) {
        bindAllPresets(view);
    }

    private void bindPreset(View view, int iconId, int deleteId, int textId, Preset preset) {
        ImageView icon = (ImageView) view.findViewById(iconId);
        // The swatch is a layer list whose layer with id color is a GradientDrawable; only that
        // layer is recolored.
        GradientDrawable colorDrawable = (GradientDrawable) ((LayerDrawable) icon.getDrawable()).findDrawableByLayerId(R.id.color);
        TextView nameText = (TextView) view.findViewById(textId);
        ImageView deleteIcon = (ImageView) view.findViewById(deleteId);
        // Delete buttons are visible only in modify mode and gone otherwise.
        if (modifyMode) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
        byte[] value = preset.getColorData();
        int offset = ledStatus.getOffset();
        // Reads the three bytes after the LED offset as unsigned red, green and blue. For example,
        // with offset 4 and bytes -1, -128 and 0 at positions 5 to 7, the swatch becomes rgb(255,
        // 128, 0).
        int color = Color.rgb(ByteUtils.toUnsigned(value[offset + 1]), ByteUtils.toUnsigned(value[offset + 2]), ByteUtils.toUnsigned(value[offset + 3]));
        // The default label is the 1-based slot, so index 0 shows as preset 1; an enabled preset
        // with a non-null name shows that name instead.
        String name = getString(R.string.preset_index, preset.getIndex() + 1);
        if (preset.isEnabled() && preset.getName() != null) {
            name = preset.getName();
        }
        nameText.setText(name);
        boolean showTransparentPreset = getResources().getBoolean(R.bool.need_show_transparent_preset);
        // Opaque white is drawn as fully transparent only when the resource flag asks for it.
        if (color == Color.WHITE && showTransparentPreset) {
            color = Color.TRANSPARENT;
        }
        colorDrawable.setColor(color);
        // Disabled presets lose their click listener, so tapping them does nothing; delete buttons
        // get a listener only in modify mode.
        if (preset.isEnabled()) {
            icon.setOnClickListener(this);
            if (modifyMode) {
                deleteIcon.setOnClickListener(this);
            }
        } else {
            icon.setOnClickListener(null);
        }
    }

    private void bindAllPresets(View view) {
        // Presets with an index outside 0 to 7 have no views and are skipped.
        for (Preset preset : this.settings.getPresets()) {
            int iconId;
            int deleteId;
            int textId;
            switch (preset.getIndex()) {
            case 0:
                iconId = R.id.preset_1_icon;
                deleteId = R.id.preset_1_delete;
                textId = R.id.preset_1_text;
                break;
            case 1:
                iconId = R.id.preset_2_icon;
                deleteId = R.id.preset_2_delete;
                textId = R.id.preset_2_text;
                break;
            case 2:
                iconId = R.id.preset_3_icon;
                deleteId = R.id.preset_3_delete;
                textId = R.id.preset_3_text;
                break;
            case 3:
                iconId = R.id.preset_4_icon;
                deleteId = R.id.preset_4_delete;
                textId = R.id.preset_4_text;
                break;
            case 4:
                iconId = R.id.preset_5_icon;
                deleteId = R.id.preset_5_delete;
                textId = R.id.preset_5_text;
                break;
            case 5:
                iconId = R.id.preset_6_icon;
                deleteId = R.id.preset_6_delete;
                textId = R.id.preset_6_text;
                break;
            case 6:
                iconId = R.id.preset_7_icon;
                deleteId = R.id.preset_7_delete;
                textId = R.id.preset_7_text;
                break;
            case 7:
                iconId = R.id.preset_8_icon;
                deleteId = R.id.preset_8_delete;
                textId = R.id.preset_8_text;
                break;
            default:
                continue;
            }
            bindPreset(view, iconId, deleteId, textId, preset);
        }
    }

    // preset icons map to 0..7, their delete buttons to 10..17
    private int getPresetIndex(View view) {
        if (view.getId() == R.id.preset_1_icon) {
            return 0;
        }
        if (view.getId() == R.id.preset_2_icon) {
            return 1;
        }
        if (view.getId() == R.id.preset_3_icon) {
            return 2;
        }
        if (view.getId() == R.id.preset_4_icon) {
            return 3;
        }
        if (view.getId() == R.id.preset_5_icon) {
            return 4;
        }
        if (view.getId() == R.id.preset_6_icon) {
            return 5;
        }
        if (view.getId() == R.id.preset_7_icon) {
            return 6;
        }
        if (view.getId() == R.id.preset_8_icon) {
            return 7;
        }
        if (view.getId() == R.id.preset_1_delete) {
            return 10;
        }
        if (view.getId() == R.id.preset_2_delete) {
            return 11;
        }
        if (view.getId() == R.id.preset_3_delete) {
            return 12;
        }
        if (view.getId() == R.id.preset_4_delete) {
            return 13;
        }
        if (view.getId() == R.id.preset_5_delete) {
            return 14;
        }
        if (view.getId() == R.id.preset_6_delete) {
            return 15;
        }
        if (view.getId() == R.id.preset_7_delete) {
            return 16;
        }
        if (view.getId() == R.id.preset_8_delete) {
            return 17;
        }
        return -1;
    }

    private void loadReferences() {
        // There is no break here, so if several LED states have index 0 the last one wins; the
        // saver loop below stops at the first match.
        for (DeviceFeature feature : this.settings.getFeatures()) {
            if ((feature instanceof LedState) && feature.getIndex() == 0) {
                this.ledStatus = (LedState) feature;
            }
        }
        for (PresetSaver presetSaver : this.settings.getPresetSavers()) {
            if (presetSaver.getIndex() == 17) {
                this.presetSaver = presetSaver;
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = getPresetIndex(v);
        // Icon taps act only on presets with non-empty color data, and the list position is taken
        // to be the slot index.
        if (index >= 0 && index < 10) {
            if (!modifyMode && !ByteUtils.isEmpty(this.settings.getPresets()
                .get(index)
                .getColorData())) {
                // color led set
                this.presetSaver.apply(this.settings.getPresets()
                    .get(index));
                return;
            }
            if (modifyMode && !ByteUtils.isEmpty(this.settings.getPresets()
                .get(index)
                .getColorData())) {
                // set name
                showRenameDialog(index);
                return;
            }
            return;
        } else if (index >= 10) {
            // delete button: reset the preset and restore its default name
            this.settings.getPresets()
                .get(index - 10)
                .reset();
            // For example, the third delete button maps to 12, so list position 2 is reset and
            // renamed with the 1-based number 3 from index - 9.
            this.settings.getPresets()
                .get(index - 10)
                .setName(getString(R.string.preset_index, index - 9));
            return;
        } else if (v.getId() == R.id.cancel) {
            // Cancel closes through the same onDisconnected path used when event 10000 reports 5.
            onDisconnected();
            return;
        } else if (v.getId() == R.id.modify_icon) {
            modifyMode = !modifyMode;
            modifyText.setText(modifyMode ? R.string.modify_finish : R.string.modify_mode);
            // Repaints so that the delete buttons appear or disappear for the new mode.
            bindAllPresets(view);

        }

    }

    private void showRenameDialog(int index) {
        this.renameDialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putString("key.device.name", this.settings.getDeviceName());
        args.putString("key.title", getString(R.string.preset_rename, index + 1));
        // Passes a fixed minimum of 2 and the device's preset name limit as the bounds for the new
        // name.
        args.putInt("key.name.length.min", 2);
        args.putInt("key.name.length.max", this.settings.getMaxPresetNameLength());
        args.putInt("key.index", index);
        for (Preset preset : this.settings.getPresets()) {
            if (preset.getIndex() == index) {
                args.putString("key.name", preset.getName());
                break;
            }
        }
        this.renameDialog.setArguments(args);
        // Request code 0 routes the answer into case 0 of onActivityResult.
        this.renameDialog.setTargetFragment(this, 0);
        this.renameDialog.show(getFragmentManager(), "DialogRename");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 0:
            // A name is written only when it differs from the current one, and other results just
            // rebind and dismiss.
            if (resultCode == Activity.RESULT_OK) {
                // An index of -1, used when the extra is missing, matches no preset, so nothing is
                // renamed.
                int index = data.getIntExtra("key.index", -1);
                String newName = data.getStringExtra("key.name");
                for (Preset preset : this.settings.getPresets()) {
                    if (preset.getIndex() == index) {
                        // A preset whose name was never read has none yet.
                        if (!newName.equals(preset.getName())) {
                            preset.setName(newName);
                        }
                        break;
                    }
                }
            }
            bindAllPresets(view);
            dismissRenameDialog();
            return;
        default:
            return;
        }
    }

    private void dismissRenameDialog() {
        // Clears the reference after dismissing, so a second call does nothing.
        if (this.renameDialog != null) {
            this.renameDialog.dismiss();
            this.renameDialog = null;
        }
    }

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's device must be a HeaterDeviceWrapper; its settings back every preset read
        // and write in this dialog.
        this.settings = ((HeaterDeviceWrapper) this.device).getSettings();
    }
}
