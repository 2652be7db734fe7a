/*
 * Shows a heater's current tilt sensitivity and lets the user pick and save a new value with a
 * seek bar. bindViews copies heater.getTiltSensitivity into the current-value label and the seek
 * bar whenever HeaterFragment calls refresh, and SensitivityChangeListener mirrors the bar's
 * position into a separate value label. Save sends the bar's value only when it differs from the
 * heater's value. Events for this heater update the label, show an error toast, or close the
 * screen when the heater reaches state 5.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrirel.android.app.heater.appbase.HeaterFragment;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.util.ByteUtils;

public class TiltSensitivityFragment extends HeaterFragment implements View.OnClickListener {
    private class SensitivityChangeListener implements SeekBar.OnSeekBarChangeListener {       
        private TextView valueView;
        
        public SensitivityChangeListener(TextView valueView) {
            this.valueView = valueView;
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also runs for programmatic setProgress, so the value label follows bindViews as well
            // as drags.
            valueView.setText(getString(R.string.int_value, progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    
    private void refreshView(View view) {
        bindViews(view);
    }
    
    private void bindViews(View view) {
        int sensitivity = heater.getTiltSensitivity();
        TextView currentTiltSensitivityView = (TextView)view.findViewById(R.id.current_tilt_sensitivity);
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.tilt_sensitivity_seekbar);
        
        currentTiltSensitivityView.setText(getActivity().getResources().getString(R.string.tilt_sensitivity_current_value, sensitivity));
        // Sets the bar to the heater's value, replacing any unsaved position.
        seekBar.setProgress(sensitivity);
    }
    
    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object param) {
        // Events for any other device are ignored, by identity.
        if (heater != device) {
            return;
        }
        
        switch (event) {
        case 10703:
            // Only the current-value label changes; the seek bar keeps the user's position.
            TextView currentTiltSensitivityView = (TextView)getActivity().findViewById(R.id.current_tilt_sensitivity);
            
            currentTiltSensitivityView.setText(getActivity().getResources().getString(R.string.tilt_sensitivity_current_value, heater.getTiltSensitivity()));
            break;
        
        case 10001:
            ByteUtils.showToast(getContext(), R.string.tilt_sensitivity_set_error, Toast.LENGTH_LONG);
            break;
            
        case 10000:
            if (heater.getState() == 5) {
                close();
            }
            
            break;
        }
    }
    
    @Override
    public void onDeviceDeleted(BleDevice device) {
        // Compares targetDevice here, while onDeviceUpdated compares heater.
        if (targetDevice == device) {
            close();
        }
    }
    
    @Override
    protected void refresh() {
        refreshView(getView());
    }
    
    @Override
    protected String getLogTag() {
        return "FragmentTiltSensitivity";
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        if (id == R.id.back) {
            close();
        } else if (id == R.id.action) {
            SeekBar seekBar = (SeekBar)getActivity().findViewById(R.id.tilt_sensitivity_seekbar);
            
            // A bar at 4 while the heater reports 4 sends nothing; at 5 it calls
            // setTiltSensitivity(5), and the label changes only when event 10703 arrives.
            if (seekBar.getProgress() != heater.getTiltSensitivity()) {
                heater.setTiltSensitivity(seekBar.getProgress());
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tilt_sensitivity, container, false);
        
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.title)).setText(R.string.tilt_sensitivity);
        
        TextView action = (TextView)view.findViewById(R.id.action);
        
        action.setText(R.string.save);
        action.setOnClickListener(this);
        
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.tilt_sensitivity_seekbar);
        TextView valueView = (TextView)view.findViewById(R.id.tilt_sensitivity_seekbar_value);
        
        seekBar.setOnSeekBarChangeListener(new SensitivityChangeListener(valueView));
        
        return view;
    }
}
