/*
 * Builds a FragmentTabHost whose screens live in the child fragment area, with tabs for power,
 * timer, an optional colour tab and settings, in that order. Each tab label is a centred TextView
 * with its icon drawn above the text. When the resource flag enables the LED UI, a tab-change
 * listener fills the LED tab's argument bundle with the address of the first connected device. If
 * there is none, it falls back to tab 0.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.BluetoothActivity;
import com.zalrirel.android.app.base.app.DeviceListFragment;
import com.zalrirel.android.app.base.app.SimpleFragment;
import com.zalrirel.android.ble.connection.BleDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen: one tab a screen, in the order the wizard walks through them, each tab shown
 * by its icon with its name under it.
 */
public class MainFragment extends SimpleFragment {

    @Override
    protected String getLogTag() {
        return "FragmentMain";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        FragmentTabHost tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        // The child fragment manager makes the tab screens belong to this fragment, so they go
        // with it.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.main_content);

        // The wizard's first slot, the device list, has no screen of its own.
        addTab(tabHost, "FragmentPower", R.string.power, R.drawable.power_tab_indicator_ic, PowerFragment.class, null);
        addTab(tabHost, "FragmentTimer", R.string.timer, R.drawable.timer_tab_indicator_ic, TimerFragment.class, null);
        if (getResources().getBoolean(R.bool.support_led_ui)) {
            // The LED screen is for one heater: the first connected one when the tab opens.
            final Bundle ledArgs = new Bundle();
            // The same bundle object is kept and filled in later by the listener each time the LED
            // tab is selected.
            addTab(tabHost, "FragmentLed", R.string.colour, R.drawable.led_tab_indicator_ic, LedFragment.class, ledArgs);
            tabHost.setOnTabChangedListener(tag -> {
                if ("FragmentLed".equals(tag)) {
                    String address = firstConnectedAddress();
                    ledArgs.putString("key.device.address", address);
                    // With no connected device, a null address is stored and the host returns to
                    // tab 0, the power tab. Posting defers that switch until the current tab
                    // change has finished.
                    if (address == null) {
                        tabHost.post(() -> tabHost.setCurrentTab(0));
                    }
                }
            });
        }
        addTab(tabHost, "FragmentSetting", R.string.settings, R.drawable.setting_tab_indicator_ic, SettingFragment.class, null);
        return view;
    }

    private String firstConnectedAddress() {
        // Sorting a copy leaves the manager's map untouched.
        List<BleDevice> devices = new ArrayList<>(((BluetoothActivity) getActivity()).getManager().getDevices().values());
        // Names compare first, with a missing name taken as empty, then addresses. So with
        // connected devices named "Den" and "Attic", Attic's address is chosen.
        Collections.sort(devices, DeviceListFragment.DEVICE_COMPARATOR);
        for (BleDevice device : devices) {
            // State 3 is the connected state that HeaterBaseFragment requires; in any other state
            // that screen closes itself.
            if (device.getState() == 3) {
                return device.getAddress();
            }
        }
        return null;
    }

    private void addTab(FragmentTabHost tabHost, String tag, int labelRes, int iconRes, Class<?> fragmentClass, Bundle args) {
        TextView indicator = new TextView(getContext());
        indicator.setText(labelRes);
        indicator.setGravity(Gravity.CENTER);
        // Positions are left, top, right, bottom, so the icon sits above the label.
        indicator.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragmentClass, args);
    }
}
