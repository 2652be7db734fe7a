/*
 * Shows the settings menu as a list whose entries depend on boolean resource flags and on the
 * reduced-security setting, and opens a screen for the chosen entry. loadMenuItems fills
 * menuItems; MenuAdapter reads it to draw rows and onListItemClick reads it to pick a screen by
 * the entry's title resource. Most entries replace the content of setting_content_container and
 * push the menu on the back stack under "FragmentSettingMenu", so Back returns here. The list is
 * rebuilt in onStart and again when the reduce-security key changes, while the fragment is
 * registered as a listener between onStart and onStop.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.BaseListFragment;
import com.zalrirel.android.app.base.app.FeedbackMenuFragment;
import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingMenuFragment extends BaseListFragment implements OnSharedPreferenceChangeListener {
    /**
     * Pairs an icon drawable with a title string; the title id is also the key onListItemClick
     * matches on, so two entries with the same title would open the same screen.
     */
    public static class MenuItem {
        public final int iconRes;
        public final int titleRes;
        
        public MenuItem(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }
    
    /**
     * Read by both the adapter and the click handler, where a row position is an index into this
     * list, so every change must be followed by notifyDataSetChanged.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Kept so the click handler can remove this exact instance; loadMenuItems creates a new one on
     * each call, whether or not it is shown.
     */
    private MenuItem recoverSecurityItem;
    
    private class MenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        
        public MenuAdapter(Activity activity) {
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the icon and text are set on every call and a reused row never
            // keeps the previous entry's content.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_setting_menu, parent, false);
            }
            
            ImageView icon = (ImageView)convertView.findViewById(R.id.icon);
            TextView text = (TextView)convertView.findViewById(R.id.text);
            
            icon.setImageResource(menuItems.get(position).iconRes);
            text.setText(menuItems.get(position).titleRes);
            
            return convertView;
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set here, before onStart, which casts getListAdapter to MenuAdapter; the
        // list stays empty until onStart loads it.
        setListAdapter(new MenuAdapter(getActivity()));
    }
    
    @Override
    protected String getFragmentTag() {
        return "FragmentSettingMenu";
    }
    
    /**
     * Opens ChooseDeviceFragment with the value under "key.filter"; rename, password and tilt
     * sensitivity differ only in the value they pass (2, 1 and 0).
     */
    private void showDeviceChooser(int filter) {
        ChooseDeviceFragment fragment = new ChooseDeviceFragment();
        Bundle args = new Bundle();
        args.putInt("key.filter", filter);
        fragment.setArguments(args);
        // Pushing the transaction on the back stack under the menu's tag lets Back pop the chooser
        // and show the menu again.
        getFragmentManager().beginTransaction().replace(R.id.setting_content_container, fragment, "FragmentChooseDevice")
                .addToBackStack("FragmentSettingMenu").commit();
    }
    
    private void showRename() {
        showDeviceChooser(2);
    }

    private void showPassword() {        
        showDeviceChooser(1);
    }

    private void showTiltSensitivity() {
        showDeviceChooser(0);
    }
    
    private void showIndicatorLed() {
        getFragmentManager().beginTransaction().replace(R.id.setting_content_container, new IndicatorFragment(), "FragmentIndicator")
                .addToBackStack("FragmentSettingMenu").commit();
    }

    private void showFirmwareUpdate() {
        getFragmentManager().beginTransaction().replace(R.id.setting_content_container, new FirmwareUpdateFragment(), "FragmentFirmwareUpdate")
                .addToBackStack("FragmentSettingMenu").commit();
    }
    
    private void showBluetoothControl() {
        getFragmentManager().beginTransaction().replace(R.id.setting_content_container, new EnableBluetoothFragment(), "FragmentEnableBluetoothViaButton")
                .addToBackStack("FragmentSettingMenu").commit();
    }

    private void showGuide() {
        getFragmentManager().beginTransaction().replace(R.id.setting_content_container, new GuideFragment(), "FragmentGuide")
                .addToBackStack("FragmentSettingMenu").commit();
    }
    
    private void showSignal() {
        getFragmentManager().beginTransaction().replace(R.id.setting_content_container, new SignalFragment(), "FragmentSignal")
                .addToBackStack("FragmentSettingMenu").commit();
    }
    
    private void showAboutFragment() {
        // The class name of the about screen comes from resources.
        String fragmentPath = getString(R.string.about_path);
        android.support.v4.app.Fragment fragment;
        
        try {
            // Instantiation needs a public no-argument constructor; an unknown class name, a
            // failed constructor or a class that is not a support Fragment all end in a
            // RuntimeException.
            fragment = (android.support.v4.app.Fragment)Class.forName(fragmentPath).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        // The class name read from resources also serves as the fragment's tag.
        getFragmentManager().beginTransaction().replace(R.id.setting_content_container, fragment, fragmentPath)
                .addToBackStack("FragmentSettingMenu").commit();
    }
    
    private void showFeedbackMenu() {
        FeedbackMenuFragment fragment = new FeedbackMenuFragment();
        Bundle args = new Bundle();
        
        // The feedback menu gets this container id so that its own screens replace the same area.
        args.putInt("key.container.id", R.id.setting_content_container);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.setting_content_container, fragment, "FragmentFeedbackMenu")
                .addToBackStack("FragmentSettingMenu").commit();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes menuItems directly, so the list must still match what the adapter
        // last displayed.
        MenuItem item = menuItems.get(position);
        
        if (item.titleRes == R.string.firmware_update) {
            showFirmwareUpdate();
        } else if (item.titleRes == R.string.tilt_sensitivity) {
            showTiltSensitivity();
        } else if (item.titleRes == R.string.indicator_led) {
            showIndicatorLed();
        } else if (item.titleRes == R.string.password) {
            showPassword();
        } else if (item.titleRes == R.string.name_change) {
            showRename();
        } else if (item.titleRes == R.string.signal_strength) {
            showSignal();
        } else if (item.titleRes == R.string.troubleshoot_guide) {
            showGuide();
        } else if (item.titleRes == R.string.show_wizard_again) {
            ((ActivityMain)getActivity()).showWizard();
        } else if (item.titleRes == R.string.about) {
            showAboutFragment();
        } else if (item.titleRes == R.string.device_bluetooth_control) {
            showBluetoothControl();
        } else if (item.titleRes == R.string.recover_security_level) {
            // Clears the reduced-security setting, then removes the entry at once and refreshes
            // the list before confirming with a toast.
            DeviceSecurity.setReduceSecurityLevel(getContext(), false);
            menuItems.remove(recoverSecurityItem);
            ((MenuAdapter)getListAdapter()).notifyDataSetChanged();
            ByteUtils.showToast(getContext(), R.string.recover_security_level_done);
        } else if (item.titleRes == R.string.feedback) {
            showFeedbackMenu();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_menu, container, false);
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView appVersionView = (TextView)view.findViewById(R.id.app_version);
        
        title.setText(R.string.settings);
        
        // If the package lookup fails, the exception is only logged and the version view keeps the
        // text from the layout.
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            
            appVersionView.setText(getString(R.string.app_version, packageInfo.versionName));
        } catch (NameNotFoundException e) {
            Logger.log("FragmentSettingMenu", e.getMessage(), e);
        }
        
        return view;
    }
    
    /**
     * Builds the list in display order: password, optional tilt sensitivity, rename, optional
     * indicator LED, optional troubleshooting guide, signal strength, optional Bluetooth control,
     * firmware update, wizard, optional feedback, about, and recover-security only while the level
     * is reduced. Clearing first stops repeated calls from duplicating entries. With all five
     * flags false and security not reduced there are 6 entries; with all true and reduced, 12.
     */
    private void loadMenuItems() {
        menuItems.clear();
        menuItems.add(new MenuItem(R.drawable.password_setting_ic, R.string.password));
        
        if (getActivity().getResources().getBoolean(R.bool.support_tilt_sensitivity_ui)) {
            menuItems.add(new MenuItem(R.drawable.tilt_sensitivity_setting_ic, R.string.tilt_sensitivity));
        }
        
        menuItems.add(new MenuItem(R.drawable.rename_setting_ic, R.string.name_change));
        
        if (getActivity().getResources().getBoolean(R.bool.support_indicator_led_ui)) {
            menuItems.add(new MenuItem(R.drawable.indicator_setting_ic, R.string.indicator_led));
        }
        
        if (getActivity().getResources().getBoolean(R.bool.support_troubleshoot_ui)) {
            menuItems.add(new MenuItem(R.drawable.guide_setting_ic, R.string.troubleshoot_guide));
        }
        
        menuItems.add(new MenuItem(R.drawable.signal_setting_ic, R.string.signal_strength));
        
        if (getActivity().getResources().getBoolean(R.bool.support_enabling_bluetooth_via_button)) {
            menuItems.add(new MenuItem(R.drawable.device_bluetooth_control_setting_ic, R.string.device_bluetooth_control));
        }
        
        menuItems.add(new MenuItem(R.drawable.firmware_update_setting_ic, R.string.firmware_update));
        menuItems.add(new MenuItem(R.drawable.wizard_setting_ic, R.string.show_wizard_again));
        
        if (getActivity().getResources().getBoolean(R.bool.support_feedback_ui)) {
            menuItems.add(new MenuItem(R.drawable.feedback_setting_ic, R.string.feedback));
        }
        
        menuItems.add(new MenuItem(R.drawable.about_setting_ic, R.string.about));
        recoverSecurityItem = new MenuItem(R.drawable.recover_security_level_setting_ic, R.string.recover_security_level);
        
        if (DeviceSecurity.isSecurityLevelReduced(getContext())) {
            menuItems.add(recoverSecurityItem);
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Registers first, then rebuilds the list, so each time the menu becomes visible its
        // entries reflect the current flags and security setting.
        DeviceSecurity.registerListener(getContext(), this);
        loadMenuItems();
        ((MenuAdapter)getListAdapter()).notifyDataSetChanged();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart; changes made while the menu is hidden are
        // picked up by the reload in the next onStart.
        DeviceSecurity.unregisterListener(getContext(), this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the reduce-security key changes the menu; other keys are ignored.
        if (DeviceSecurity.KEY_REDUCE_SECURITY_LEVEL.equals(key)) {
            loadMenuItems();
            ((MenuAdapter)getListAdapter()).notifyDataSetChanged();
        }
    }
}
