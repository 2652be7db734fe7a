/*
 * Lists the heaters whose state is 3 and shows a firmware update button for each one that
 * qualifies. onActivityCreated installs the adapter and reads the feature flag. onStart rebuilds
 * the list from the device manager and sorts it. Device events then add, remove or resort entries,
 * and each change is followed by notifyDataSetChanged. The adapter reads firmwareDevices directly,
 * so that list is the state the callbacks and the rows share. A tap on an enabled button opens a
 * firmware dialog that receives the device address and an asset URI built from the firmware file
 * name.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.DeviceListFragment;
import com.zalrirel.android.app.base.ble.service.BleSupport;
import com.zalrirel.android.app.heater.service.DeviceFilter;
import com.zalrirel.android.util.Logger;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirmwareUpdateFragment extends DeviceListFragment implements OnClickListener
{
	/**
	 * Sorted with DEVICE_COMPARATOR after every insertion; onDeviceUpdated checks contains before
	 * adding.
	 */
	private List<Heater> firmwareDevices = new ArrayList<Heater>();
	/**
	 * Read from the support_firmware_update resource; when false, every update button is disabled
	 * whatever the device reports.
	 */
	private boolean supportFirmwareUpdate;
	
	private class FirmwareUpdateAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public FirmwareUpdateAdapter(Activity activity)
		{
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return firmwareDevices.size();
		}

		@Override
		public Object getItem(int position)
		{
			return firmwareDevices.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Item ids are plain positions, so they change whenever the list is resorted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Only a missing row is inflated; the texts and the enabled state below are set on
				// every call, so a recycled row shows nothing of its earlier device.
				convertView = inflater.inflate(R.layout.list_item_firmware_update, parent, false);
			}

			final Heater device = firmwareDevices.get(position);
			((TextView) convertView.findViewById(R.id.update_name)).setText(device.getName());

			((TextView) convertView.findViewById(R.id.update_version )).setText(getString(R.string.firmware_version,
										device.getDeviceInfo().getFirmwareVersion().getMajor(),
										device.getDeviceInfo().getFirmwareVersion().getMinor(),
										device.getDeviceInfo().getFirmwareVersion().getRevision()
			));
			
			Button button = (Button) convertView.findViewById(R.id.button_update);
			// The button is enabled when the flag is on and either the checker reports an update,
			// or the device passes DeviceFilter and is an updatable heater; for example, with the
			// flag on, no reported update and an accepted updatable heater, the button is still
			// enabled.
			if (supportFirmwareUpdate && (BleSupport.hasUpdate(device) || (DeviceFilter.accepts(device) && BleSupport.isUpdatableHeater(device))))
			{
				button.setEnabled(true);
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Logger.debug("FragmentFirmwareUpdate", "onClick()");
						showUpdateDialog(device);
					}
				});
			}
			else
			{
				// A recycled row may keep an earlier row's listener, but a disabled button
				// delivers no clicks.
				button.setEnabled(false);
			}

			return convertView;
		}
		
	}
	
	private void showUpdateDialog(Heater device)
	{
		DialogFragment dialog;
		// Heaters that are DeviceFilter instances get this package's FirmwareUpdateDialog; any
		// other device gets the base app's dialog class of the same name.
		if (device instanceof DeviceFilter)
		{
			dialog = new FirmwareUpdateDialog();
		}
		else
		{
			dialog = new com.zalrirel.android.app.base.app.FirmwareUpdateDialog();
		}
		
		Bundle args = new Bundle();
		// The dialog gets the address, so it must look the device up again itself, and the
		// asset file that the checker names for the device.
		args.putString("key.device.address", device.getAddress());
		args.putParcelable("firmware_file_uri", Uri.parse("file:///android_asset/" + BleSupport.getFirmwareFileName(device)));
		dialog.setArguments(args);
		
		dialog.show(getFragmentManager(), "DialogFirmwareUpdate");
	}
	
	/**
	 * Left empty: a device joins the list only through update event 10000 once its state is 3.
	 */
	@Override
	public void onDeviceAdded(BleDevice device)
	{
		
	}
	
	@Override
	public void onDeviceUpdated(BleDevice device, int eventType, Object arg)
	{
		switch (eventType)
		{
			case 10000:
				if (device.getState() == 3)
				{
					// Returning early skips both the resort and the redraw when the device is
					// already listed.
					if (firmwareDevices.contains(device))
					{
						return;
					}
					// Any device that reaches state 3 must be a Heater, or this cast throws
					// ClassCastException.
					firmwareDevices.add((Heater) device);
					Collections.sort(firmwareDevices, DEVICE_COMPARATOR);
				}
				else if (!firmwareDevices.remove(device))
				{
					return;
				}
				
				((FirmwareUpdateAdapter) getListAdapter()).notifyDataSetChanged();
				
				break;
		}
	}
	
	@Override
	protected String getFragmentTag()
	{
		return "FragmentFirmwareUpdate";
	}
	
	@Override
	public void onDeviceDeleted(BleDevice device)
	{
		if (firmwareDevices.remove(device))
		{
			((FirmwareUpdateAdapter) getListAdapter()).notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The adapter must exist before onStart, because onStart casts getListAdapter to
		// FirmwareUpdateAdapter.
		setListAdapter(new FirmwareUpdateAdapter(getActivity()));
		
		supportFirmwareUpdate = getActivity().getResources().getBoolean(R.bool.support_firmware_update);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.back)
		{
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_firmware_update, container, false);
		root.findViewById(R.id.back).setOnClickListener(this);
		((TextView) root.findViewById(R.id.title)).setText(R.string.firmware_update);
		
		return root;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Clearing first keeps devices from being listed twice when onStart runs again after a
		// stop.
		firmwareDevices.clear();
		for (BleDevice device : deviceManager.getDevices().values())
		{
			// Same state test as event 10000, so both paths admit the same devices.
			if (device.getState() == 3)
			{
				firmwareDevices.add((Heater) device);
			}
		}
		
		Collections.sort(firmwareDevices, DEVICE_COMPARATOR);
		((FirmwareUpdateAdapter) getListAdapter()).notifyDataSetChanged();
	}
	
}
