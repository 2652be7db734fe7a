/*
 * Controls the colour LED of one connected device through a colour picker, an on/off button,
 * brightness steps, two effect buttons and preset loading and saving. Once connected, it takes the
 * device settings from HeaterDeviceWrapper, picks the LedState feature with index 0 and paints
 * every control from it. Event 10200 for this device repaints the controls, and event 10000 with
 * argument 5 closes any open dialog and pops the back stack. Each button writes its new effect and
 * colour straight into ledState. Saving opens PresetSaveDialog with this fragment as its target
 * under request code 1, and onActivityResult turns the result into a saved, possibly renamed
 * preset.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.light.device.DeviceModule.DeviceFeature;
import com.zalrirel.android.ble.light.device.DeviceModule.Preset;
import com.zalrirel.android.ble.model.settings.DeviceSettings;
import com.zalrirel.android.ble.model.settings.DeviceSettings.LedState;
import com.zalrirel.android.app.base.app.DeviceDialogFragment;
import com.zalrirel.android.app.base.app.widget.ColorPicker;
import com.zalrirel.android.app.base.app.widget.ColorPicker.OnColorChangedListener;
import com.zalrirel.android.app.heater.service.HeaterDeviceWrapper;
import com.zalrirel.android.util.ByteUtils;

public class LedFragment extends DeviceDialogFragment implements OnClickListener, OnColorChangedListener
{
    /**
     * Set in onConnected; findLedState takes ledState from these settings, and the button handlers
     * and view updates read that state.
     */
    private DeviceSettings settings;
    private LedState ledState;
    /**
     * The dialog this fragment opened last, kept so dismissDialog can close it; set to null by
     * dismissDialog.
     */
    private DialogFragment dialogFragment;
    /**
     * Read from need_update_save_preset_btn in onCreateView; when false, the save button's colour
     * is never repainted.
     */
    private boolean savePresetButtonVisible;

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int eventType, Object arg) {
        // Events from other devices are ignored; the comparison is by reference.
        if (device != this.device)
        {
            return;
        }
        switch (eventType)
        {
            case 10000:
                // For event 10000 the argument is unboxed, so it must be a non-null Integer; the
                // value 5 closes the open dialog before popBackStack runs.
                if ((Integer) arg == 5)
                {
                    dismissDialog();
                    popBackStack();
                }
                break;

            case 10200:
                updateViews(getView());
                break;
        }

    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
    }

    @Override
    protected void onConnected() {
        // The cast requires the device to be a HeaterDeviceWrapper; the tab may show another one.
        settings = ((HeaterDeviceWrapper) device).getSettings();
        // findLedState needs the settings set just above, and updateViews reads the ledState it
        // finds, so these three steps must stay in this order.
        findLedState();
        updateViews(getView());
    }

    @Override
    protected String getLogTag() {
        return "FragmentLed";
    }

    private String[] getPresetNames() {
        // The SparseArray orders names by preset index, and a later preset with the same index
        // replaces an earlier one; for example, presets with indexes 2, 0 and 1 give the names of
        // 0, 1 and 2 in that order.
        SparseArray<String> nameArray = new SparseArray<String>();
        for (Preset preset : settings.getPresets()) {
            nameArray.put(preset.getIndex(), preset.getName());
        }

        String[] presetNames = new String[nameArray.size()];
        for (int i = 0; i < presetNames.length; i++)
        {
            presetNames[i] = nameArray.valueAt(i);
        }

        return presetNames;
    }

    private void dismissDialog() {
        if (dialogFragment != null)
        {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case 1:
                if (resultCode == Activity.RESULT_OK)
                {
                    int presetIndex = data.getIntExtra("preset.index", -1);
                    String presetName = data.getStringExtra("preset.name");
                    SparseArray<Preset> presets = new SparseArray<Preset>();
                    for (Preset p : settings.getPresets())
                    {
                        presets.put(p.getIndex(), p);
                    }

                    ledState.setState(0, ledState.getColor());
                    // presets is keyed the same way as in getPresetNames, and valueAt reads by
                    // position in key order, not by key; with indexes 0, 1 and 5, a presetIndex of
                    // 2 selects the preset with index 5.
                    Preset selectedPreset = presets.valueAt(presetIndex);
                    selectedPreset.save();
                    // The name is written only when the returned name differs from the stored one.
                    if (!selectedPreset.getName().equals(presetName))
                    {
                        selectedPreset.setName(presetName);
                    }
                }

                // The dialog reference is cleared for any result code of request 1, including a
                // cancel.
                dismissDialog();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back)
        {
            getFragmentManager().popBackStack();
        }
        else if (id == R.id.preset)
        {
            showPresetDialog();
        }
        else if (id == R.id.save)
        {
            // While an effect runs on a lit LED, save shows the brightness alert; a black colour
            // shows the LED-off toast instead; for example, effect 61 with the LED on gives the
            // alert, while effect 0 with red opens the save dialog.
            if ((ledState.getEffect() != 0) && (ledState.isOn()))
            {
                ByteUtils.showToast(getActivity(), R.string.toast_brightness_change_alert);
            }
            else if (ledState.getColor() != Color.BLACK)
            {
                showSavePresetDialog();
            }
            else
            {
                ByteUtils.showToast(getActivity(), R.string.color_led_off);
            }
        }
        else if (id == R.id.brightness_increase)
        {
            // Brightness steps only under effect 0 with the LED on; a running effect gives a
            // toast, and a press while the LED is off is ignored.
            if ((ledState.getEffect() == 0) && (ledState.isOn()))
            {
                ledState.increaseBrightness();
            }
            else if ((ledState.getEffect() != 0) && (ledState.isOn()))
            {
                ByteUtils.showToast(getActivity(), R.string.toast_brightness_change_alert);
            }
        }
        else if (id == R.id.brightness_decrease)
        {
            if ((ledState.getEffect() == 0) && (ledState.isOn()))
            {
                ledState.decreaseBrightness();
            }
            else if ((ledState.getEffect() != 0) && (ledState.isOn()))
            {
                ByteUtils.showToast(getActivity(), R.string.toast_brightness_change_alert);
            }
        }
        else if (id == R.id.smooth)
        {
            // Pressing the effect that is already active returns early, so the state is not
            // written again.
            if (ledState.getEffect() == 61)
            {
                return;
            }

            ledState.setState(61, ledState.getColor());
        }
        else if (id == R.id.beat)
        {
            if (ledState.getEffect() == 112)
            {
                return;
            }

            ledState.setState(112, ledState.getColor());
        }
        else if (id == R.id.led_on_off)
        {
            // Turning the LED on starts effect 112 with the kept colour; turning it off writes
            // effect 0 with black, which the save button then answers with the LED-off toast.
            if (!ledState.isOn())
            {
                ledState.setState(112, ledState.getColor());
            }
            else
            {
                ledState.setState(0, Color.BLACK);
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        // Any picker change switches to effect 0 with the picked colour, ending a smooth or beat
        // effect.
        ledState.setState(0, color);
        if (savePresetButtonVisible)
        {
            updateSaveButton(getView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

        /**
         * Repaints every control from ledState, so it needs a non-null view and a found ledState;
         * it is called from onConnected and on event 10200.
         */
        private void updateViews(View root)
        {
            updateSmoothIcon(root);//显示平滑图片
            updateBeatIcon(root);
            updateColorPicker(root);//显示选中的颜色
            updateLedOnOffIcon(root);//显示灯开关
            if (savePresetButtonVisible)
            {
                updateSaveButton(root);
            }
            updatePresetButton(root);
        }

        private void updateSaveButton(View root)
        {
            View saveButton = root.findViewById(R.id.save);
            if (saveButton instanceof TextView)
            {
                int color = ledState.getColor();
                // Black, or any running effect, leaves the save button transparent; otherwise it
                // takes the LED colour, so effect 0 with red paints it red.
                if ((color == Color.BLACK) || (ledState.getEffect() != 0))
                {
                    color = Color.TRANSPARENT;
                }

                // The cast requires the button's background to be a GradientDrawable, whose colour
                // is changed in place.
                GradientDrawable shape = (GradientDrawable) saveButton.getBackground();
                shape.setColor(color);
            }
        }

        private void updatePresetButton(View root)
        {
            View presetButton = root.findViewById(R.id.preset);
            if (presetButton instanceof TextView)
            {
                // 预设按钮为透明色
                GradientDrawable shape = (GradientDrawable) presetButton.getBackground();
                shape.setColor(Color.TRANSPARENT);
            }
        }

        private void findLedState()
        {
            for (DeviceFeature feature : settings.getFeatures())
            {
                // Only the LedState feature with index 0 is used; if none matches, ledState keeps
                // its previous value.
                if ((feature instanceof LedState) && (feature.getIndex() == 0))
                {
                    ledState = (LedState) feature;
                    break;
                }
            }
        }

        private void updateSmoothIcon(View root)
        {
            ImageView smooth = (ImageView) root.findViewById(R.id.smooth);
            LevelListDrawable drawable = (LevelListDrawable) smooth.getDrawable();
            // Level 1 marks the icon active while effect 61, the value the smooth button sets, is
            // running.
            drawable.setLevel(ledState.getEffect() == 61 ? 1 : 0);
        }

        private void updateBeatIcon(View root) {
            ImageView beat = (ImageView) root.findViewById(R.id.beat);
            LevelListDrawable drawable = (LevelListDrawable) beat.getDrawable();
            // Uses the same level scheme for effect 112, which both the beat button and the on
            // button set.
            drawable.setLevel(ledState.getEffect() == 112 ? 1 : 0);
        }

        private void showPresetDialog() {
            dialogFragment = new ColorPresetDialog();
            Bundle arguments = new Bundle();
            arguments.putString("key.device.address", settings.getAddress());
            dialogFragment.setArguments(arguments);
            dialogFragment.show(getFragmentManager(), "DialogColorLedPreset");
        }

        private void updateLedOnOffIcon(View root) {
            ImageView ledOnOffIcon = (ImageView) root.findViewById(R.id.led_on_off);
            LevelListDrawable drawable = (LevelListDrawable) ledOnOffIcon.getDrawable();
            drawable.setLevel(ledState.isOn() ? 1 : 0);
        }

        private void showSavePresetDialog() {
            dialogFragment = new PresetSaveDialog();
            Bundle args = new Bundle();
            args.putString("device.name", device.getName());
            args.putStringArray("presets", getPresetNames());
            // Passes a name length range from 2 up to the settings' maximum preset name length.
            args.putInt("preset.name.length.min", 2);
            args.putInt("preset.name.length.max", settings.getMaxPresetNameLength());
            args.putInt("color", ledState.getColor());
            dialogFragment.setArguments(args);
            // Request code 1 lets the dialog deliver its result to the case 1 branch of
            // onActivityResult.
            dialogFragment.setTargetFragment(this, 1);
            dialogFragment.show(getFragmentManager(), "DialogColorLedPresetSave");
        }

        private void updateColorPicker(View root) {
            ColorPicker colorPicker = (ColorPicker) root.findViewById(R.id.color_picker);
            colorPicker.set(ledState.getColor());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View root = inflater.inflate(R.layout.fragment_led, container, false);

            ((TextView) root.findViewById(R.id.title)).setText(R.string.colour);

            root.findViewById(R.id.back).setOnClickListener(this);
            root.findViewById(R.id.led_on_off).setOnClickListener(this);

            ColorPicker picker = (ColorPicker) root.findViewById(R.id.color_picker);
            picker.setOnColorChangedListener(this);
            // Read here, before any updateViews call, because updateViews and onColorChanged both
            // check this flag.
            savePresetButtonVisible = getResources().getBoolean(R.bool.need_update_save_preset_btn);
            picker.setIndicatorShown(false);

            root.findViewById(R.id.preset).setOnClickListener(this);
            root.findViewById(R.id.save).setOnClickListener(this);
            root.findViewById(R.id.brightness_decrease).setOnClickListener(this);
            root.findViewById(R.id.brightness_increase).setOnClickListener(this);
            root.findViewById(R.id.smooth).setOnClickListener(this);
            root.findViewById(R.id.beat).setOnClickListener(this);

            return root;
        }
}
