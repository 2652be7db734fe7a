/*
 * Shows a switch for each ready (state 3) paired heater, which turns its Bluetooth-via-button
 * setting on or off. onStart rebuilds and sorts the list from the device manager. onDeviceUpdated
 * and onDeviceDeleted add or remove heaters as their state changes and refresh the adapter when
 * the list may have changed. Each switch writes straight to its heater through SwitchListener;
 * there is no separate save step.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.DeviceListFragment;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnableBluetoothFragment extends DeviceListFragment implements View.OnClickListener {

    /**
     * Holds each listed heater at most once; only addIfPaired, the remove calls and the clear in
     * onStart change it.
     */
    private List<Heater> devices = new ArrayList<Heater>();

    // Listeners

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object data) {
        // The list refreshes unless the event left it unchanged.
        boolean unchanged = false;
        switch (event) {
        case 10000:
            // A heater reaching state 3 is added if it is paired, and any other state removes it.
            // unchanged is true when nothing was added or removed, which skips the refresh.
            if (device.getState() == 3) {
                unchanged = !addIfPaired((Heater)device);
            } else {
                unchanged = !devices.remove(device);
            }
            break;

        // A sort-only event always refreshes the list.
        case 10003:
            Collections.sort(devices, DEVICE_COMPARATOR);
            break;

        default:
            return;
        }
        if (!unchanged) {
            ((SwitchAdapter)getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
        if (devices.remove(device)) {
            ((SwitchAdapter)getListAdapter()).notifyDataSetChanged();
        }
    }

    // Orders

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter has to exist before onStart casts it.
        setListAdapter(new SwitchAdapter(getActivity()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enable_bluetooth_via_button, container, false);

        view.findViewById(R.id.back).setOnClickListener(this);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(R.string.device_bluetooth_control);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        devices.clear();
        for (BleDevice d : deviceManager.getDevices().values()) {
            addIfPaired((Heater)d);
        }
        Collections.sort(devices, DEVICE_COMPARATOR);
        ((SwitchAdapter)getListAdapter()).notifyDataSetChanged();
    }

    @Override
    protected String getFragmentTag() {
        return "FragmentEnableBluetoothViaButton";
    }

    // Adapters

    private class SwitchAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SwitchAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                 view = inflater.inflate(R.layout.list_item_indicator, parent, false);
            }

            TextView tv = (TextView)view.findViewById(R.id.name);
            Switch s = (Switch)view.findViewById(R.id.indicator_switch);
            // A recycled row still carries the listener of the heater it showed before. Removing
            // it first stops setChecked from firing that listener and writing this heater's value
            // to the other heater.
            s.setOnCheckedChangeListener(null);
            Heater device = devices.get(position);
            tv.setText(device.getName());
            s.setChecked(device.isBluetoothViaButtonEnabled());
            // The listener for this position's heater is attached only after the switch shows the
            // current value, so redrawing the list never sends a write.
            s.setOnCheckedChangeListener(new SwitchListener(device));

            return view;
        }

        private class SwitchListener implements CompoundButton.OnCheckedChangeListener {

            private Heater device;

            SwitchListener(Heater device) {
                this.device = device;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is sent to the heater immediately.
                device.setBluetoothViaButtonEnabled(isChecked);
            }
        }
    }

    private boolean addIfPaired(Heater device) {
        // Returns true only when the heater was actually added, so callers know whether a refresh
        // is needed.
        if (device.getState() != 3) {
            return false;
        }
        if (!device.isPaired() || devices.contains(device)) {
            return false;
        }
        devices.add(device);
        return true;
    }
}
