/*
 * Shows the known heaters as a list with one seek-bar thumb each, plus a select-all button and a
 * master power switch, and passes every device event from the fragment to two controllers.
 * PowerListController owns a SeekBarController and a ListController that share one integer key per
 * heater address; rows and thumbs are both indexed by that key, and each of the two tells the
 * other when the user picks a row or a thumb. MasterSwitchController keeps its own on and off
 * lists of heaters and calls back into PowerListController to clear select-all before it changes
 * power. Both controllers find their widgets through the activity, so they are built in onStart,
 * once the fragment's view is in place, and built again after the view has been destroyed.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.BaseDialogFragment;
import com.zalrirel.android.app.base.app.DeviceManager;
import com.zalrirel.android.app.heater.appbase2.widget.AbstractPowerSeekBar;
import com.zalrirel.android.app.heater.service.DeviceFilter;
import com.zalrirel.android.app.heater.service.HeaterDeviceWrapper;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.light.device.DeviceModule.DeviceFeature;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.ble.model.settings.DeviceSettings;
import com.zalrirel.android.util.ByteUtils;
import com.zalrirel.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PowerFragment extends BaseDialogFragment {
    /**
     * Null until the first onStart and again after onDestroyView; onStart uses it to choose
     * between building new controllers and resetting the existing ones.
     */
    private PowerListController powerController;
    private MasterSwitchController masterSwitch;

    @Override
    protected String getLogTag() {
        return "FragmentPower";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only inflates; the controllers that fill this layout are created later in onStart.
        return inflater.inflate(R.layout.fragment_power, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (powerController == null) {
            // getActivity().findViewById can reach this fragment's widgets here because by onStart
            // the inflated view is attached to the activity.
            powerController = new PowerListController(getActivity(), getFragmentManager());
            masterSwitch = new MasterSwitchController(getActivity());
            // The master switch holds the list controller so a switch click can first turn
            // select-all off.
            masterSwitch.setListener(powerController);
        } else {
            // Controllers already exist: clear their previous state.
            powerController.refresh();
            masterSwitch.reset();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controllers hold this view's widgets; a new view, as a tab shown again gets, needs
        // new ones.
        powerController = null;
    }

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int eventCode, Object extra) {
        // The list controller sees each event before the master switch; neither reads the other's
        // state, so the order does not change the result.
        powerController.onDeviceUpdated(device, eventCode, extra);
        masterSwitch.onDeviceUpdated(device, eventCode, extra);
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
        // Deletion removes the heater from the rows, the thumbs and both switch lists, while its
        // key mapping is kept.
        powerController.onDeviceDeleted(device);
        masterSwitch.onDeviceDeleted(device);
    }

    /**
     * Tracks which heaters are on or off from event codes 10000 and 10701, shows the matching
     * switch image, and on click sets power 0 on the heaters in the on list, or 100 on those in
     * the off list when none is on.
     */
    private static class MasterSwitchController implements View.OnClickListener,
            DeviceManager.DeviceListener {
        private static final String LOG_TAG = "MasterSwitchController";
        // STATE_ON: at least one heater is on; STATE_OFF: all known heaters are off;
        // STATE_UNKNOWN: no heater is known.
        private static final int STATE_ON = 0;
        private static final int STATE_OFF = 1;
        private static final int STATE_UNKNOWN = 2;
        private ImageView masterSwitchView;
        private int state = STATE_UNKNOWN;
        /**
         * A heater is in at most one of the two lists, once: every add below either clears both
         * lists of it first or checks it is absent.
         */
        private List<Heater> offDevices = new ArrayList<Heater>();
        private List<Heater> onDevices = new ArrayList<Heater>();
        /**
         * Optional; onClick checks it for null before clearing select-all.
         */
        private PowerListController listener;

        /**
         * STATE_UNKNOWN shows the same off image as STATE_OFF, so only this field tells them
         * apart, and onClick ignores clicks in STATE_UNKNOWN.
         */
        private void setState(int newState) {
            Logger.debug(LOG_TAG, "setState(" + newState + ")");
            state = newState;
            switch (state) {
                case STATE_OFF:
                case STATE_UNKNOWN:
                    masterSwitchView.setImageResource(R.drawable.power_master_switch_off_ic);
                    break;
                case STATE_ON:
                    masterSwitchView.setImageResource(R.drawable.power_master_switch_on_ic);
                    break;
            }
        }

        /**
         * Sets STATE_UNKNOWN and forgets the heaters, so clicks are ignored until a device update
         * recomputes the state.
         */
        public void reset() {
            onDevices.clear();
            offDevices.clear();
            setState(STATE_UNKNOWN);
        }

        public MasterSwitchController(Activity activity) {
            // Found through the activity, so the fragment view must already be attached when this
            // runs.
            this.masterSwitchView = (ImageView)activity.findViewById(R.id.master_switch);
            this.masterSwitchView.setOnClickListener(this);
        }

        // implement DeviceListener
        @Override
        public void onDeviceAdded(BleDevice device) {
        }

        @Override
        public void onDeviceUpdated(BleDevice device, int eventCode, Object extra) {
            Logger.debug(LOG_TAG, "onHeaterUpdated(" + device + ", " + eventCode + ", " + extra
                    + ")");
            // Every device is cast to Heater, so this listener assumes only heaters are reported.
            Heater heater = (Heater)device;
            switch (eventCode) {
                case 10000:
                    // A heater leaves both lists, so a heater that is not in state 3 no longer
                    // counts toward the switch state and one in state 3 is in one list once.
                    onDevices.remove(heater);
                    offDevices.remove(heater);
                    if (heater.getState() != 3) {
                        break;
                    }
                    // The power at this event picks the list: power 25 goes to onDevices, power 0
                    // to offDevices. No DeviceFilter check is made, so any heater in state 3
                    // counts.
                    if (heater.getPower() > 0) {
                        onDevices.add(heater);
                    } else {
                        offDevices.add(heater);
                    }
                    break;
                // Moves a heater by its current power without checking its state, so it can also
                // place a heater that event 10000 never added.
                case 10701:
                    if (heater.getPower() == 0) {
                        if (onDevices.contains(heater)) {
                            onDevices.remove(heater);
                        }
                        if (!offDevices.contains(heater)) {
                            offDevices.add(heater);
                        }
                    } else {
                        if (offDevices.contains(heater)) {
                            offDevices.remove(heater);
                        }
                        if (!onDevices.contains(heater)) {
                            onDevices.add(heater);
                        }
                    }
                    break;
            }
            // Recomputed after every call, whatever the event code: one heater in onDevices and
            // two in offDevices gives STATE_ON, and both lists empty give STATE_UNKNOWN.
            if (onDevices.size() > 0) {
                setState(STATE_ON);
            } else if (offDevices.size() > 0) {
                setState(STATE_OFF);
            } else {
                setState(STATE_UNKNOWN);
            }
        }

        @Override
        public void onDeviceDeleted(BleDevice device) {
            // Removing here is what drops the heater, since the call below with code 0 changes
            // neither list.
            onDevices.remove(device);
            offDevices.remove(device);
            // Any other event code only recomputes the state.
            onDeviceUpdated(device, 0, null);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Clears select-all before any power change, which also stops the seek bar's
                // shared thumb.
                listener.deselectAll();
            }
            switch (state) {
                case STATE_ON:
                    // The lists are not changed here; a heater moves only when a later 10701 or
                    // 10000 event reports its power.
                    for (Heater heater : onDevices) {
                        heater.setPower(0);
                    }
                    break;
                case STATE_OFF:
                    for (Heater heater : offDevices) {
                        heater.setPower(100);
                    }
                    break;
                case STATE_UNKNOWN:
            }
        }

        public void setListener(PowerListController listener) {
            this.listener = listener;
        }
    }

    /**
     * Wires the seek bar and the list together, gives each heater address a lasting key, and
     * handles the select-all button.
     */
    private static class PowerListController implements View.OnClickListener,
            DeviceManager.DeviceListener {
        private SeekBarController seekBarController;
        private ListController listController;
        /**
         * Read once from resources; when false, or when the select-all view is not an ImageView,
         * the select-all image is never swapped.
         */
        private final boolean changeSelectAllImage;
        private View selectAllView;
        private boolean allSelected;
        /**
         * Maps key to heater address. Entries are only added, so a heater that drops out and comes
         * back gets its earlier key and list number: the first two addresses seen get keys 1 and
         * 2, and the second one returning keeps 2.
         */
        private SparseArray<String> deviceAddresses = new SparseArray<String>();
        /**
         * Next key to hand out; a key is also the number shown in the row's display_id.
         */
        private int nextKey = 1;

        public PowerListController(Activity activity, FragmentManager fragmentManager) {
            seekBarController = new SeekBarController(activity);
            listController = new ListController(activity, fragmentManager);
            // Each controller notifies the other: a thumb selection checks its row, and a row
            // click selects its thumb.
            seekBarController.setSelectionListener(listController);
            listController.setSelectionListener(seekBarController);
            selectAllView = activity.findViewById(R.id.select_all);
            selectAllView.setOnClickListener(this);
            changeSelectAllImage = activity.getResources().getBoolean(
                    R.bool.need_change_select_all_image);
        }

        /**
         * Linear scan returning the SparseArray index, not the key; callers turn it into the key
         * with keyAt. Returns -1 for an address never seen.
         */
        private int findIndexByAddress(String address) {
            for (int i = 0; i < deviceAddresses.size(); i++) {
                if (deviceAddresses.valueAt(i).equals(address)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Removes the heater's row and thumb by key while keeping its key mapping for a later
         * return.
         */
        private void removeDevice(BleDevice device) {
            int index = findIndexByAddress(device.getAddress());
            if (index >= 0) {
                int key = deviceAddresses.keyAt(index);
                seekBarController.removeDevice(key);
                listController.removeDevice(key);
            }
            // Runs even when the address was unknown; once the last row is gone, select-all is
            // turned off so a later click, when rows exist again, selects rather than deselects.
            if (listController.devices.size() == 0 && allSelected) {
                deselectAll();
            }
        }

        /**
         * Only acts while select-all is on, and flips the flag back to false. The select-all image
         * is reset, as in onClick.
         */
        public void deselectAll() {
            if (allSelected) {
                if (changeSelectAllImage && (selectAllView instanceof ImageView)) {
                    ((ImageView)selectAllView).setImageResource(R.drawable.power_select_all_ic);
                }
                seekBarController.disableAllThumbs();
                listController.deselectAll();
                allSelected = !allSelected;
            }
        }

        // implement DeviceListener
        @Override
        public void onDeviceAdded(BleDevice device) {
        }

        @Override
        public void onDeviceUpdated(BleDevice device, int eventCode, Object extra) {
            // Same cast as in the master switch: events are assumed to carry heaters.
            Heater heater = (Heater)device;
            switch (eventCode) {
                case 10000:
                    // State 3 adds or updates the heater, any other state removes it; a heater
                    // that DeviceFilter rejects is neither added nor removed by this event.
                    if (heater.getState() == 3) {
                        if (DeviceFilter.isFiltered(heater)) {
                            break;
                        }
                        int index = findIndexByAddress(heater.getAddress());
                        int key;
                        if (index < 0) {
                            key = nextKey++;
                            deviceAddresses.put(key, heater.getAddress());
                        } else {
                            key = deviceAddresses.keyAt(index);
                        }
                        // Both controllers get the same key; for a known key SeekBarController
                        // moves the existing thumb and ListController replaces the row's heater.
                        seekBarController.addDevice(key, heater);
                        listController.addDevice(key, heater);
                    } else {
                        removeDevice(device);
                    }
                    break;
                case 10003:
                    // Checks the key mapping, which also holds heaters no longer shown, so it
                    // redraws for any heater ever listed.
                    if (findIndexByAddress(heater.getAddress()) >= 0) {
                        listController.refreshList();
                    }
                    break;
                case 10701:
                    // Moves the heater's thumb to its new power and redraws the rows so the power
                    // text follows.
                    int index = findIndexByAddress(heater.getAddress());
                    if (index >= 0) {
                        int key = deviceAddresses.keyAt(index);
                        seekBarController.updateDevice(key);
                        listController.updateList();
                    }
                    break;
                case 10706:
                    // Redraws for any device, listed or not.
                    listController.notifyDevicesChanged();
                    break;
            }
        }

        @Override
        public void onDeviceDeleted(BleDevice device) {
            removeDevice(device);
        }

        /**
         * Drops all rows and thumbs; the key mapping and allSelected are left as they are.
         */
        public void refresh() {
            seekBarController.clearAll();
            listController.clearAll();
        }

        @Override
        public void onClick(View v) {
            // With no rows the click is ignored, so select-all can only be switched on while
            // heaters are listed.
            if (listController.devices.size() > 0) {
                if (allSelected) {
                    if (changeSelectAllImage && (selectAllView instanceof ImageView)) {
                        ((ImageView)selectAllView).setImageResource(R.drawable.power_select_all_ic);
                    }
                    seekBarController.disableAllThumbs();
                    listController.deselectAll();
                } else {
                    if (changeSelectAllImage && (selectAllView instanceof ImageView)) {
                        ((ImageView)selectAllView)
                                .setImageResource(R.drawable.power_select_all_selected_ic);
                    }
                    // Selecting all hands the seek bar to its shared thumb, whose progress
                    // SeekBarController applies to every heater.
                    seekBarController.enableAllThumbs();
                    listController.selectAll();
                }
                allSelected = !allSelected;
            }
        }

        /**
         * Lets each of the two controllers tell the other which key was chosen.
         */
        private interface ItemSelectListener {
            public void selectItem(int key);
        }

        /**
         * Shows one row per heater in key order, because SparseArray keeps its keys sorted;
         * adapter positions therefore equal SparseArray indices, and the ListView's checked
         * positions have to be kept in step with them by hand.
         */
        private class ListController implements AdapterView.OnItemClickListener, ItemSelectListener {
            private ListView listView;
            /**
             * Read directly by PowerListController to test whether any row exists.
             */
            private SparseArray<Heater> devices = new SparseArray<Heater>();
            private ListAdapter adapter;
            private ItemSelectListener selectionListener;
            private boolean supportSwing;
            private boolean supportBtSpeaker;
            private final FragmentManager fragmentManager;

            public ListController(Activity activity, FragmentManager fragmentManager) {
                this.listView = (ListView)activity.findViewById(R.id.power_list);
                this.listView.setEmptyView(activity.findViewById(R.id.power_list_empty_view));
                this.adapter = new ListAdapter(activity);
                this.listView.setAdapter(this.adapter);
                // Multiple choice lets select-all check every row; picking a single row is done by
                // selectOnly.
                this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                this.listView.setOnItemClickListener(this);

                this.supportSwing = activity.getResources().getBoolean(R.bool.support_swing_ui);
                this.supportBtSpeaker = activity.getResources()
                        .getBoolean(R.bool.support_bt_speaker_ui);
                this.fragmentManager = fragmentManager;
            }

            /**
             * Unchecks every checked row, then checks the given position and scrolls to it.
             */
            private void selectOnly(int position) {
                SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
                for (int i = 0; i < listView.getCount(); i++) {
                    if (checkedItems.get(i)) {
                        listView.setItemChecked(i, false);
                    }
                }
                listView.setItemChecked(position, true);
                listView.setSelection(position);
            }

            /**
             * updateList, refreshList and notifyDevicesChanged all only redraw the rows through
             * the adapter.
             */
            public void updateList() {
                adapter.notifyDataSetChanged();
            }

            public void setSelectionListener(ItemSelectListener listener) {
                selectionListener = listener;
            }

            /**
             * The rows after the removed one move up, and their checked marks with them.
             */
            public void removeDevice(int key) {
                if (devices.indexOfKey(key) >= 0) {
                    int index = devices.indexOfKey(key);
                    // Copies each later row's check one step up before the removal: with rows 0 to
                    // 2 and only row 2 checked, removing row 1 leaves row 1 checked (the old row
                    // 2) and row 2 given row 3's unchecked state.
                    for (int i = index; i < devices.size(); i++) {
                        listView.setItemChecked(i, listView.isItemChecked(i + 1));
                    }
                    devices.remove(key);
                    adapter.notifyDataSetChanged();
                }
            }

            public void addDevice(int key, Heater heater) {
                // put replaces the heater of an existing key, so a heater added again keeps its
                // row and position.
                devices.put(key, heater);
                adapter.notifyDataSetChanged();
            }

            public void refreshList() {
                adapter.notifyDataSetChanged();
            }

            public void notifyDevicesChanged() {
                adapter.notifyDataSetChanged();
            }

            // implement ItemSelectListener for thumb selection from SeekBarController
            @Override
            public void selectItem(int key) {
                // indexOfKey gives the row position because rows follow the SparseArray order.
                selectOnly(devices.indexOfKey(key));
            }

            public void selectAll() {
                for (int i = 0; i < this.listView.getCount(); i++) {
                    this.listView.setItemChecked(i, true);
                }
            }

            public void deselectAll() {
                for (int i = 0; i < this.listView.getCount(); i++) {
                    this.listView.setItemChecked(i, false);
                }
            }

            public void clearAll() {
                // Unchecks first, while the rows still exist for getCount to count them.
                deselectAll();
                devices.clear();
                adapter.notifyDataSetChanged();
            }

            // implement onItemClick
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns off select-all and the shared thumb first, since a row click picks one
                // heater.
                PowerListController.this.deselectAll();
                selectOnly(position);
                if (selectionListener != null) {
                    // The row id is the heater's key, as returned by getItemId.
                    selectionListener.selectItem((int)id);
                }
            }

            /**
             * Reads rows straight from the outer devices array; getItemId returns the key, which
             * onItemClick passes on to the seek bar.
             */
            private class ListAdapter extends BaseAdapter {
                private final Activity activity;
                private LayoutInflater inflater;

                public ListAdapter(Activity activity) {
                    this.activity = activity;
                    inflater = (LayoutInflater)activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                @Override
                public int getCount() {
                    return devices.size();
                }

                @Override
                public Object getItem(int position) {
                    return devices.valueAt(position);
                }

                @Override
                public long getItemId(int position) {
                    return devices.keyAt(position);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A new row view is inflated on every call and convertView is not reused, so
                    // each row can pick its own layout.
                    final Heater heater = devices.valueAt(position);

                    boolean btSpeakerOn = false;
                    boolean hasBtSpeaker = false;
                    DeviceSettings settings = null;
                    // Only a HeaterDeviceWrapper carries settings; for other heaters both speaker
                    // flags stay false and the settings part of the layout test fails.
                    if (heater instanceof HeaterDeviceWrapper) {
                        settings = ((HeaterDeviceWrapper)heater).getSettings();
                        hasBtSpeaker = settings.hasBtSpeaker();
                    }
                    if (settings != null) {
                        // A Toggle feature with index 1 sets btSpeakerOn; if several match, the
                        // last one wins.
                        for (DeviceFeature settingFeature : settings.getFeatures()) {
                            if (settingFeature instanceof DeviceSettings.Toggle
                                    &&
                                    settingFeature.getIndex() == 1) {
                                btSpeakerOn = ((DeviceSettings.Toggle)settingFeature).isEnabled();
                            }
                        }
                    }

                    View view;
                    // supportBtSpeaker alone picks the swing and music layout, so every row that
                    // reaches the music button branch below uses that layout.
                    if ((settings != null && supportSwing && settings.supportsSwing()) || supportBtSpeaker) {
                        view = inflater.inflate(R.layout.list_item_power_with_swing_music,
                                parent, false);
                    } else {
                        view = inflater.inflate(R.layout.list_item_power, parent, false);
                    }
                    view.setBackgroundColor(Color.TRANSPARENT);
                    // Rows the ListView has checked get the selected colour; all others stay
                    // transparent.
                    if (listView.getCheckedItemPositions().get(position)) {
                        view.setBackgroundColor(activity.getResources().getColor(
                                R.color.power_device_list_selected_bg));
                    }
                    int key = devices.keyAt(position);
                    TextView displayId = (TextView)view.findViewById(R.id.display_id);
                    TextView deviceName = (TextView)view.findViewById(R.id.name);
                    TextView deviceLevel = (TextView)view.findViewById(R.id.power);
                    // The number shown is the heater's key, not its position.
                    displayId.setText(view.getContext().getString(R.string.int_value, key));
                    deviceName.setText(heater.getName());
                    deviceLevel.setText(view.getContext()
                            .getString(R.string.int_value, heater.getPower()));
                    final ImageView musicButton = (ImageView)view.findViewById(R.id.btn_music);
                    // Swing icon levels: 0 while power is 0, else 2 with swing on and 1 with it
                    // off; power 60 with swing off shows level 1.
                    if (supportSwing && heater.isSwingSupported()) {
                        ImageView swingView = (ImageView)view.findViewById(R.id.swing);
                        swingView.setVisibility(View.VISIBLE);
                        LevelListDrawable drawable = (LevelListDrawable)swingView
                                .getDrawable();
                        if (heater.getPower() == 0) {
                            drawable.setLevel(0);
                        } else {
                            drawable.setLevel(heater.isSwingOn() ? 2 : 1);
                        }
                        swingView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checked at click time against the heater's current power, not
                                // the power when the row was drawn.
                                if (heater.getPower() == 0) {
                                    ByteUtils.showToast(v.getContext(),
                                            R.string.power_heater_on_first);
                                    return;
                                }
                                heater.setSwingOn(!heater.isSwingOn());
                            }
                        });
                    } else if (supportSwing && !heater.isSwingSupported()) {
                        // Without swing on this heater the icon keeps its space (INVISIBLE);
                        // without swing in the UI it takes none (GONE).
                        ImageView swingView = (ImageView)view.findViewById(R.id.swing);
                        if (swingView != null) {
                            swingView.setVisibility(View.INVISIBLE);
                        }
                    } else if (!supportSwing) {
                        ImageView swingView = (ImageView)view.findViewById(R.id.swing);
                        if (swingView != null) {
                            swingView.setVisibility(View.GONE);
                        }
                    }
                    if (supportBtSpeaker) {
                        if (hasBtSpeaker) {
                            musicButton.setVisibility(View.VISIBLE);
                            musicButton.setImageResource(btSpeakerOn
                                    ? R.drawable.bt_speaker_switch_indicator_on_ic
                                    : R.drawable.bt_speaker_switch_indicator_off_ic);
                            musicButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog gets the heater address under key.device.address
                                    // and is shown with the fragment manager passed in when the
                                    // list controller was built.
                                    MusicSettingDialogFragment dialog = new MusicSettingDialogFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("key.device.address",
                                            heater.getAddress());
                                    dialog.setArguments(bundle);
                                    dialog.show(fragmentManager, "DialogMusicSetting");
                                }
                            });
                        } else {
                            musicButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    return view;
                }
            }
        }

        /**
         * Keeps one thumb per heater key and turns thumb moves into setPower calls.
         */
        private class SeekBarController implements ItemSelectListener,
                AbstractPowerSeekBar.Listener {
            private AbstractPowerSeekBar seekBar;
            /**
             * Holds the same keys as ListController.devices; PowerListController always adds,
             * removes and clears keys in both.
             */
            private SparseArray<Heater> devices = new SparseArray<Heater>();
            private ItemSelectListener selectionListener;

            public SeekBarController(Activity activity) {
                this.seekBar = (AbstractPowerSeekBar)activity.findViewById(R.id.seekbar);
                // The seek bar reports thumb moves and thumb selections back to this controller.
                this.seekBar.setListener(this);
            }

            public void enableAllThumbs() {
                this.seekBar.startUsingAllThumb();
            }

            public void setSelectionListener(ItemSelectListener listener) {
                selectionListener = listener;
            }

            /**
             * Keys without a thumb are ignored.
             */
            public void removeDevice(int key) {
                if (devices.indexOfKey(key) >= 0) {
                    this.seekBar.removeThumb(key);
                    devices.remove(key);
                }
            }

            public void addDevice(int key, Heater heater) {
                boolean added = devices.indexOfKey(key) >= 0;
                devices.put(key, heater);
                // A heater added again keeps its thumb, moved to its power.
                if (added) {
                    this.seekBar.updateThumb(key, heater.getPower());
                } else {
                    this.seekBar.addThumb(key, heater.getPower());
                }
            }

            public void disableAllThumbs() {
                this.seekBar.stopUsingAllThumb();
            }

            public void updateDevice(int key) {
                // A key without a thumb gives null and is skipped.
                Heater heater = devices.get(key);
                if (heater != null) {
                    this.seekBar.updateThumb(key, heater.getPower());
                }
            }

            public void clearAll() {
                this.seekBar.removeAllThumb();
                devices.clear();
            }

            // implement ItemSelectListener for onItemClick from ListController
            @Override
            public void selectItem(int key) {
                // Called when a list row is clicked; selects that key's thumb.
                this.seekBar.selectThumb(key);
            }

            // implement AbstractPowerSeekBar.Listener
            @Override
            public void onProgressChanged(int key, int progress) {
                // The shared thumb's key applies the progress to every device.
                if (key == AbstractPowerSeekBar.ID_ALL_THUMB) {
                    for (int i = 0; i < devices.size(); i++) {
                        devices.valueAt(i).setPower(progress);
                    }
                } else {
                    // A per-heater thumb sets only that heater's power.
                    Heater heater = devices.get(key);
                    heater.setPower(progress);
                }
            }

            @Override
            public void onThumbSelected(int key) {
                // Forwards the key to ListController, which checks only that row.
                if (selectionListener != null) {
                    selectionListener.selectItem(key);
                }
            }
        }
    }
}
