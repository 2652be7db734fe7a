/*
 * Lists ready heaters (state 3) that fit the operation chosen by the key.filter argument. Tapping
 * one opens that operation's screen for the chosen heater inside setting_content_container. Filter
 * values 0 to 3 select tilt settings, password change, rename and firmware detail, and
 * addIfMatchesFilter uses the same value to decide which heaters belong in the list. onStart
 * rebuilds the sorted list from the device manager, while onDeviceUpdated and onDeviceDeleted keep
 * it current and notify the adapter only when it may have changed. Each target screen is pushed on
 * the back stack, so going back returns here.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.DeviceListFragment;
import com.zalrirel.android.app.base.app.FeedbackFragment;
import com.zalrirel.android.app.heater.service.HeaterModels;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseDeviceFragment extends DeviceListFragment implements View.OnClickListener {

    /**
     * Backing list for DeviceAdapter. It holds each heater at most once and is sorted by
     * DEVICE_COMPARATOR after each rebuild or addition.
     */
    private List<Heater> devices = new ArrayList<Heater>();
    /**
     * Stays -1 until onActivityCreated reads the argument. Any value outside 0..3 makes
     * addIfMatchesFilter reject every heater, which leaves the list empty.
     */
    private int filter = -1;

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
            // A heater reaching state 3 is added if it fits the filter, and any other state
            // removes it. For example, a listed heater leaving state 3 is removed and the adapter
            // is notified. A heater that was never listed yields unchanged = true, so no refresh
            // happens.
            if (device.getState() == 3) {
                unchanged = !addIfMatchesFilter((Heater)device);
                Collections.sort(devices, DEVICE_COMPARATOR);
            } else {
                unchanged = !devices.remove(device);
            }
            break;

        case 10003:
            // Event 10003 only re-sorts. Because an order change is not tracked, the list is
            // always refreshed.
            Collections.sort(devices, DEVICE_COMPARATOR);
            break;

        default:
            // All other events return before the refresh check.
            return;
        }
        if (!unchanged) {
            ((DeviceAdapter)getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
        if (devices.remove(device)) {
            ((DeviceAdapter)getListAdapter()).notifyDataSetChanged();
        }
    }

    // Orders

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new DeviceAdapter(getActivity()));
        // Read here because onStart runs after onActivityCreated and needs the filter for its
        // rebuild. The adapter is also set here, before onStart casts it.
        filter = getArguments().getInt("key.filter", -1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_device, container, false);

        view.findViewById(R.id.back).setOnClickListener(this);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(R.string.choose_device);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes devices directly, matching DeviceAdapter's getItem and getItemId.
        Heater device = devices.get(position);
        switch (filter) {
        case 3:
            showFirmwareDetail(device);
            break;
        case 2:
            showRenameDialog(device);
            break;
        case 1:
            showPasswordDialog(device);
            break;
        case 0:
            showTiltSettings(device);
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first makes each rebuild start over whenever the fragment starts, which drops
        // heaters that were removed while it was stopped.
        devices.clear();
        for (BleDevice d : deviceManager.getDevices().values()) {
            addIfMatchesFilter((Heater)d);
        }
        Collections.sort(devices, DEVICE_COMPARATOR);
        ((DeviceAdapter)getListAdapter()).notifyDataSetChanged();
    }

    @Override
    protected String getFragmentTag() {
        return "FragmentChooseDevice";
    }

    // Adapters

    private class DeviceAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public DeviceAdapter(Context context) {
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
            // Reuses the recycled row when one is given; only the text view of the platform's
            // simple_list_item_1 is filled, with the heater name.
            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView t = (TextView)view.findViewById(android.R.id.text1);
            Heater device = devices.get(position);
            t.setText(device.getName());
            return view;
        }
    }

    private boolean addIfMatchesFilter(Heater device) {
        if (device.getState() != 3) {
            return false;
        }
        // Filter 0 needs tilt support and a model that is not limited. Filters 1 and 2 need only a
        // model that is not limited. Filter 3 accepts any ready heater. Every branch rejects
        // duplicates, so true means the list actually grew.
        switch (filter) {
        case 0:
            if (!device.supportsTilt() || devices.contains(device) || HeaterModels.isLimited(device)) {
                return false;
            }
            break;
        case 1:
        case 2:
            if (devices.contains(device)) {
                return false;
            }
            if (HeaterModels.isLimited(device)) {
                return false;
            }
            break;
        case 3:
            if (devices.contains(device)) {
                return false;
            }
            break;
        default:
            return false;
        }
        devices.add(device);
        return true;
    }

    private void showTiltSettings(Heater device) {
        TiltSensitivityFragment fragment = new TiltSensitivityFragment();
        Bundle args = new Bundle();
        // The target screen gets only the heater address, under key.device.address; the password
        // and rename screens use the same key.
        args.putString("key.device.address", device.getAddress());
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.setting_content_container, fragment, "FragmentTiltSensitivity").addToBackStack(
                "FragmentTiltSensitivity").commit();
    }

    private void showPasswordDialog(Heater device) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString("key.device.address", device.getAddress());
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.setting_content_container, fragment, "FragmentChangePassword").addToBackStack(
                "FragmentChangePassword").commit();
    }

    private void showRenameDialog(Heater device) {
        RenameFragment fragment = new RenameFragment();
        Bundle args = new Bundle();
        args.putString("key.device.address", device.getAddress());
        fragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.setting_content_container, fragment, "FragmentRename").addToBackStack("FragmentRename").commit();
    }

    private void showFirmwareDetail(Heater device) {
        FeedbackFragment fragment = new FeedbackFragment();
        // The detail text is the firmware_version string formatted with the major, minor and
        // revision numbers. The feedback screen receives it with the heater name as its title.
        String firmwareVersion = getString(R.string.firmware_version,
                device.getDeviceInfo().getFirmwareVersion().getMajor(),
                device.getDeviceInfo().getFirmwareVersion().getMinor(),
                device.getDeviceInfo().getFirmwareVersion().getRevision());
        String deviceName = device.getName();
        Bundle bundle = new Bundle();
        bundle.putString("key.device.detail", firmwareVersion);
        bundle.putString("key.device.title", deviceName);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.setting_content_container, fragment, "FragmentFeedback").addToBackStack(
                "FragmentFeedback").commit();
    }
}
