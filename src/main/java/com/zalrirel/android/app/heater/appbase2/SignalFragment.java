/*
 * Lists heaters in state 1 or 3 with a label for their signal strength, and keeps RSSI polling on
 * for them while the screen is started. onStart rebuilds signalDevices from deviceManager, sorts
 * it and starts polling; after that, onDeviceUpdated and onDeviceDeleted keep the list current,
 * and onStop stops polling for every listed heater. SignalAdapter draws signalDevices, so each
 * change to the list is followed by notifyDataSetChanged.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.DeviceListFragment;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignalFragment extends DeviceListFragment implements View.OnClickListener {
	private class SignalAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public SignalAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return signalDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return signalDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_signal, parent, false);
			}
			
			TextView heaterName = (TextView)convertView.findViewById(R.id.heater_name);
			Heater heater = signalDevices.get(position);
			int rssi = heater.getRssi();
			TextView signalStrength = (TextView)convertView.findViewById(R.id.signal_strength);
			int resid;
			
			heaterName.setText(heater.getName());
			
			// 10000 means that no signal value has been read yet.
			if (rssi == 10000) {
				resid = R.string.waiting;
			} else if (rssi > -80) {
				resid = R.string.good;
			} else if (rssi > -90) {
				resid = R.string.fair;
			} else {
				resid = R.string.bad;
			}
			
			signalStrength.setText(resid);
			
			return convertView;
		}
	}
	
	private List<Heater> signalDevices = new ArrayList<Heater>();
	
	/**
	 * Adds the heater only when its own state is 3 or 1 and it is not already listed; it does not
	 * sort, and the return value tells the caller whether the list changed.
	 */
	private boolean addIfMonitored(Heater heater) {
	    int state = heater.getState();
	    boolean monitored = (state == 3 || state == 1);
	    
	    if (monitored) {
	        if (signalDevices.contains(heater)) {
	            return false;
	        }
	        
	        signalDevices.add(heater);
	        
	        return true;
	    } else {
	        return false;
	    }
	}
	
    @Override
    public void onDeviceAdded(BleDevice device) {
    }
    
    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object param) {
        switch (event) {
        // Event 10000 carries the new state as an Integer in param.
        case 10000:
            int stateToSet = (Integer)param;
            
            // States 3, 1 and 2 keep a listed heater; addIfMonitored checks heater.getState(), not
            // stateToSet, so the heater is added only if its own state is 1 or 3.
            if (stateToSet == 3 || stateToSet == 1 || stateToSet == 2) {
                if (addIfMonitored((Heater)device)) {
                    Collections.sort(signalDevices, DeviceListFragment.DEVICE_COMPARATOR);
                    ((SignalAdapter)getListAdapter()).notifyDataSetChanged();
                }
                
                // Polling is switched on here only for state 3.
                if (stateToSet == 3) {
                    ((Heater)device).setRssiPolling(true);
                }
                
                break;
            } else if (!signalDevices.remove(device)) {
                break;
            }
            // The device was removed from the list, so its polling stops and the list is refreshed.
            ((Heater)device).setRssiPolling(false);
            
        // The removal path above falls through to here and shares this refresh.
        case 10002:
            ((SignalAdapter)getListAdapter()).notifyDataSetChanged();
            break;
        }
    }
	
	@Override
	protected String getFragmentTag() {
		return "FragmentSignal";
	}
	
	@Override
	public void onDeviceDeleted(BleDevice device) {
	    if (signalDevices.remove(device)) {
	        ((SignalAdapter)getListAdapter()).notifyDataSetChanged();
	    }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new SignalAdapter(getActivity()));
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_signal, container, false);
		
		view.findViewById(R.id.back).setOnClickListener(this);
		((TextView)view.findViewById(R.id.title)).setText(R.string.signal_strength);
		
		return view;
	}
	
	/**
	 * The list is rebuilt and sorted on start; heaters added later by events are sorted in.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		signalDevices.clear();
		
		// Every device from deviceManager is cast to Heater.
		for (BleDevice dev: deviceManager.getDevices().values()) {
		    addIfMonitored((Heater)dev);
		}
		
		// Sorted once after all adds; later additions are sorted in onDeviceUpdated.
		Collections.sort(signalDevices, DeviceListFragment.DEVICE_COMPARATOR);
		((SignalAdapter)getListAdapter()).notifyDataSetChanged();
		
		// Polling starts only after the list is built, so only listed heaters are polled.
		for (Heater heater: signalDevices) {
		    heater.setRssiPolling(true);
		}
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    
	    // Heaters removed by state events had polling switched off when they were removed.
	    for (Heater heater: signalDevices) {
	        heater.setRssiPolling(false);
	    }
	}
}
