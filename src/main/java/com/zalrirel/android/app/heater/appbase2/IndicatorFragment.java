/*
 * Lists the heaters that have state 3 and support an indicator, with one switch per heater that
 * calls setIndicatorOn when toggled. onStart rebuilds the list from the device manager through
 * addIndicatorDevice. Device events then add, remove or resort entries, and each change is
 * followed by notifyDataSetChanged. The adapter reads indicatorDevices directly and binds a fresh
 * listener to the row's device each time a row is drawn.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Lists the devices with an indicator LED and lets each one be switched on or off.
 */
public class IndicatorFragment extends DeviceListFragment implements OnClickListener
{
	/**
	 * Only addIndicatorDevice adds to this list, so each entry is unique, in state 3 and
	 * indicator-capable at the time it is added.
	 */
	private List<Heater> indicatorDevices = new ArrayList<Heater>();
	
	private class IndicatorAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		/**
		 * Holds the heater of the row it was made for, so each toggle goes to that heater.
		 */
		private class IndicatorSwitchListener implements CompoundButton.OnCheckedChangeListener
		{
			private Heater device;
			
			public IndicatorSwitchListener(Heater device)
			{
				this.device = device;
			}
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				device.setIndicatorOn(isChecked);
			}
		}
		
		public IndicatorAdapter(Context context)
		{
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount()
		{
			return indicatorDevices.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return indicatorDevices.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View root = convertView;
			if (root == null)
			{
				root = inflater.inflate(R.layout.list_item_indicator, parent, false);
			}

			TextView nameTextView = (TextView) root.findViewById(R.id.name);
			Switch indicatorSwitch = (Switch) root.findViewById(R.id.indicator_switch);
			// The old listener is detached first because setChecked below would otherwise fire a
			// recycled row's listener and write this row's checked value to the earlier device.
			indicatorSwitch.setOnCheckedChangeListener(null);
			Heater indicatorDevice = indicatorDevices.get(position);

			nameTextView.setText(indicatorDevice.getName());
			indicatorSwitch.setChecked(indicatorDevice.isIndicatorOn());
			indicatorSwitch.setOnCheckedChangeListener(new IndicatorSwitchListener(indicatorDevice));
			return root;
		}
		
	}
	
	private boolean addIndicatorDevice(Heater device)
	{
		// Returns false for a device that is not in state 3, lacks indicator support or is already
		// listed, so callers redraw only after a real addition.
		if ((device.getState() != 3) || (!device.isIndicatorSupported()) || (indicatorDevices.contains( device)))
		{
			return false;
		}
		
		// Appended unsorted; the order is set later by event 10003 or the next onStart.
		indicatorDevices.add(device);
		
		return true;
	}
	
	/**
	 * Left empty: devices enter the list only through event 10000 or onStart.
	 */
	@Override
	public void onDeviceAdded(BleDevice device)
	{

	}
	
	@Override
	public void onDeviceUpdated(BleDevice device, int eventType, Object arg)
	{
		boolean changed = false;
		switch (eventType)
		{
			case 10000:
				if (device.getState() == 3)
				{
					// Any device that reaches state 3 must be a Heater, or this cast throws.
					changed = addIndicatorDevice( (Heater) device);
				}
				else
				{
					// Any other state drops the row; remove returns false for a device that was
					// not listed, so no redraw follows.
					changed = indicatorDevices.remove(device);
				}
				break;
			
			case 10003:
				// Event 10003 always resorts and redraws, whichever device it concerns.
				Collections.sort(indicatorDevices, DEVICE_COMPARATOR);
				changed = true;
				break;
		}
		
		if (changed)
		{
			((IndicatorAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
	protected String getFragmentTag()
	{
		return "FragmentIndicator";
	}
	
	@Override
	public void onDeviceDeleted(BleDevice device)
	{
		if (indicatorDevices.remove(device))
		{
			((IndicatorAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The adapter must exist before onStart, which casts getListAdapter to IndicatorAdapter.
		setListAdapter(new IndicatorAdapter(getActivity()));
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
		View root = inflater.inflate(R.layout.fragment_indicator, container, false);
		
		root.findViewById(R.id.back).setOnClickListener(this);
		((TextView) root.findViewById(R.id.title)).setText(R.string.indicator_led);
		
		return root;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Clearing first keeps a restarted fragment from listing devices twice, and
		// addIndicatorDevice applies the same filter as the update event.
		indicatorDevices.clear();
		for (BleDevice device : deviceManager.getDevices().values())
		{
			// Every device in the manager is cast to Heater here, whatever its state.
			addIndicatorDevice((Heater) device);
		}
		
		Collections.sort(indicatorDevices, DEVICE_COMPARATOR);
		((IndicatorAdapter) getListAdapter()).notifyDataSetChanged();
	}
}
