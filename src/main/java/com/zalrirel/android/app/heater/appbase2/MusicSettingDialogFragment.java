/*
 * Dialog for a heater's speaker, with a music on/off control, a pairing button and a volume seek
 * bar. onCreate takes the DeviceSettings from the device wrapper. onCreateDialog inflates the
 * view, and setUpControls finds the toggle and volume features by index and sets the seek bar
 * range for the speaker type. User actions write to those feature objects immediately. Event 10200
 * and onConnected re-read state and redraw. The setting fields stay null until findSettings runs,
 * so clicks and updates depend on the dialog having been created.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.DeviceFragment;
import com.zalrirel.android.app.heater.service.HeaterDeviceWrapper;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.light.device.DeviceModule.DeviceFeature;
import com.zalrirel.android.ble.model.settings.DeviceSettings;
import com.zalrirel.android.ble.model.settings.DeviceSettings.Toggle;
import com.zalrirel.android.ble.model.settings.DeviceSettings.Volume;

public class MusicSettingDialogFragment extends DeviceFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private SeekBar volumeSeekBar;
    private View dialogView;

    private DeviceSettings settings;
    private Toggle musicSetting;
    private Volume volumeSetting;
    private Toggle pairingSetting;

    /**
     * Local copy of the music toggle state. It is flipped on each click, re-read from musicSetting
     * on event 10200, and picks the icon and label.
     */
    private boolean musicEnabled;
    /**
     * Level that seek position 0 stands for; the device level is the progress plus this offset.
     */
    private int volumeOffset;
    /**
     * Last level derived from the seek bar; it is written to volumeSetting when a drag ends.
     */
    private int volumeProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = ((HeaterDeviceWrapper)device).getSettings();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_dialog) {
            dismiss();
        } else if (id == R.id.pairing) {
            // Pairing can only be switched on here; a click while it is already enabled does
            // nothing.
            if (!pairingSetting.isEnabled()) {
                pairingSetting.setEnabled(true);
            }
        } else if (id == R.id.music_on_off) {
            musicEnabled = !musicEnabled;
            musicSetting.setEnabled(musicEnabled);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also runs for programmatic changes, so the setProgress call in updateViews refreshes
        // this value too.
        volumeProgress = progress + volumeOffset;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Writing only on release sends one level per drag instead of one per step.
        volumeSetting.setLevel(volumeProgress);
    }

    @Override
    protected void onConnected() {
        updateViews(dialogView);
    }

    @Override
    protected String getDialogTag() {
        return "DialogMusicSetting";
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object data) {
        if (this.device != device) {
            return;
        }
        switch (event) {
        case 10000:
            // For event 10000, data is an Integer state, and only state 5 is acted on.
            if ((Integer)data == 5) {
                onDisconnected();
            }
            break;
        case 10200:
            musicEnabled = musicSetting.isEnabled();
            updateViews(dialogView);
            break;
        }
    }

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_bt_speaker_setting_2, null);

        ImageView close = (ImageView) dialogView.findViewById(R.id.cancel_dialog);
        dialogView.findViewById(R.id.music_on_off).setOnClickListener(this);
        dialogView.findViewById(R.id.pairing).setOnClickListener(this);
        volumeSeekBar = (SeekBar)dialogView.findViewById(R.id.volume_seekbar);

        setUpControls(close);

        return new AlertDialog.Builder(getActivity()).setView(dialogView).create();
    }

    private void setUpControls(ImageView close) {
        findSettings();
        // The seek bar range and its offset depend on the speaker type
        int max;
        int min;
        // Speaker type 1 maps seek positions 0..36 to levels 48..84, for example position 10 to
        // level 58. Type 2 maps 0..15 to levels 0..15. Any other type throws, so the dialog cannot
        // be built.
        switch (settings.getSpeakerType()) {
        case 1:
            min = 48;
            max = 36;
            break;
        case 2:
            min = 0;
            max = 15;
            break;
        default:
            throw new RuntimeException();
        }
        volumeOffset = min;
        volumeSeekBar.setMax(max);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        close.setOnClickListener(this);
    }

    private void findSettings() {
        // Toggles with index 1 and 2 become the music and pairing settings, and the volume with
        // index 1 becomes the volume setting. Other features are skipped, and a later feature with
        // the same index replaces an earlier one.
        for (DeviceFeature feature : settings.getFeatures()) {
            if (feature instanceof Toggle) {
                Toggle toggle = (Toggle)feature;
                switch (toggle.getIndex()) {
                case 1:
                    musicSetting = toggle;
                    musicEnabled = toggle.isEnabled();
                    break;
                case 2:
                    pairingSetting = toggle;
                    break;
                }
            } else if (feature instanceof Volume) {
                switch (feature.getIndex()) {
                case 1:
                    volumeSetting = (Volume)feature;
                    break;
                }
            }
        }
    }

    private void updateViews(View dialogView) {
        ImageView onOff = (ImageView) dialogView.findViewById(R.id.power_icon);
        onOff.setImageResource(musicEnabled ? R.drawable.bt_speaker_switch_on_2_ic : R.drawable.bt_speaker_switch_off_2_ic);
        
        TextView onTxt = (TextView)dialogView.findViewById(R.id.power_text);
        onTxt.setText(musicEnabled ? R.string.power_off : R.string.power_on);    
        
        // Subtracting the offset turns the device level back into a seek position; for example,
        // level 58 with type 1 gives position 10.
        volumeSeekBar.setProgress(volumeSetting.getLevel() - volumeOffset);
    }
}
