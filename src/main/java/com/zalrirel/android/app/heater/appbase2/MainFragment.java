package com.zalrirel.android.app.heater.appbase2;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrirel.android.app.base.app.SimpleFragment;

/**
 * The main screen: one tab a screen, in the order the wizard walks through them, each tab shown
 * by its icon alone.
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
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.main_content);

        // The wizard's first slot, the device list, has no screen of its own yet.
        addTab(tabHost, "FragmentPower", R.drawable.power_tab_indicator_ic, PowerFragment.class);
        addTab(tabHost, "FragmentTimer", R.drawable.timer_tab_indicator_ic, TimerFragment.class);
        if (getResources().getBoolean(R.bool.support_led_ui)) {
            addTab(tabHost, "FragmentLed", R.drawable.led_tab_indicator_ic, LedFragment.class);
        }
        addTab(tabHost, "FragmentSetting", R.drawable.setting_tab_indicator_ic, SettingFragment.class);
        return view;
    }

    private void addTab(FragmentTabHost tabHost, String tag, int iconRes, Class<?> fragmentClass) {
        ImageView indicator = new ImageView(getContext());
        indicator.setImageResource(iconRes);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), fragmentClass, null);
    }
}
