/*
 * Inflates the settings screen and puts a new SettingMenuFragment into its child container each
 * time the view is created.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrirel.android.app.base.app.SimpleFragment;

public class SettingFragment extends SimpleFragment {
    private void showMenuFragment() {
        SettingMenuFragment menuFragment = new SettingMenuFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_content_container, menuFragment, "FragmentSettingMenu")
                .commit();
    }

    @Override
    protected String getLogTag() {
        return "FragmentSetting";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_setting, container,
                false);
        // commit only schedules the transaction, so it runs after this view is returned and its
        // container exists.
        showMenuFragment();
        return view;
    }
}
