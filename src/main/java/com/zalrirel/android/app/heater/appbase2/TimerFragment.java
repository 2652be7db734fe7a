/*
 * Lists heaters in state 3 with their running timer and a switch each; turning a switch on opens a
 * time picker and turning it off clears that heater's timer. The list starts empty in each onStart
 * and is filled by state events in onDeviceUpdated. The picker returns through onActivityResult
 * with request code 0, where applyTime turns the chosen clock time into seconds from now and sends
 * it to selectedHeater. selectedHeater and timePicker hold the pending choice between showing the
 * picker and receiving its result, and removing that heater dismisses the picker.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.BaseDialogFragment;
import com.zalrirel.android.app.base.app.DeviceListFragment;
import com.zalrirel.android.app.heater.service.DeviceFilter;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.ble.model.heater.Heater;
import com.zalrirel.android.util.Logger;
import com.zalrirel.android.util.ByteUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class TimerFragment extends BaseDialogFragment implements OnCheckedChangeListener {
	private class TimerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		private String getTimerString(int seconds) {
			Logger.log("FragmentTimer", "getTimerString(" + seconds + ")");
			
			// Round up to whole minutes.
			int minutes = seconds / 60 + (((seconds % 60) > 0) ? 1 : 0);
			int hours = minutes / 60;
			
			minutes = minutes % 60;
			
			return getString(R.string.timer_value, hours, minutes);
		}
		
		@Override
		public int getCount() {
			return timers.size();
		}

		@Override
		public Object getItem(int position) {
			return timers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				
				convertView = inflater.inflate(R.layout.list_item_timer, parent, false);
			}
			
			TextView nameView = (TextView)convertView.findViewById(R.id.name);
			TextView timerTextView = (TextView)convertView.findViewById(R.id.timer_text);
			Switch timerSwitch = (Switch)convertView.findViewById(R.id.timer_switch);
			
			// The listener is removed before setChecked, so binding a recycled row does not fire
			// onCheckedChanged and open the picker or clear a timer.
			timerSwitch.setOnCheckedChangeListener(null);
			
			Heater heater = timers.get(position);
			int timerInSeconds = heater.getTimer();
			int timerState = heater.getTimerState();
			
			nameView.setText(heater.getName());
			timerTextView.setText((timerInSeconds == 0) ? "" : getTimerString(timerInSeconds));
			timerSwitch.setChecked(timerInSeconds > 0);
			// The switch is on while a timer is running, and is disabled only when both the timer
			// and the timer state are 0.
			timerSwitch.setEnabled((timerInSeconds != 0) || (timerState != 0));
			// The tag carries the heater to onCheckedChanged.
			timerSwitch.setTag(heater);
			timerSwitch.setOnCheckedChangeListener(TimerFragment.this);
			
			return convertView;
		}
	}
	
	private List<Heater> timers = new ArrayList<Heater>();
	private TimerAdapter adapter;
	private TimePickerFragment timePicker;
	private Heater selectedHeater;
	
	private void showTimePicker() {
		timePicker = new TimePickerFragment();
        timePicker.setTargetFragment(this, 0);
        timePicker.show(getFragmentManager(), "DialogTimePicker");
	}
	
	/**
	 * Example: at 22:30, choosing 06:15 gives 06:15 today, which is not after now, so it moves to
	 * tomorrow; 7 h 45 min, or 27900 seconds, is sent. Seconds and milliseconds stay as read when
	 * target was created.
	 */
	private void applyTime(Heater heater, int hourOfDay, int minute) {
		Logger.log("FragmentTimer", "applyTime(..., " + hourOfDay + ", " + minute + ")");
		
		// The picker has delivered its result, so its reference is dropped.
		timePicker = null;
		
		Calendar now = Calendar.getInstance();
		Calendar target = Calendar.getInstance();
		
		target.set(Calendar.YEAR, now.get(Calendar.YEAR));
		target.set(Calendar.MONTH, now.get(Calendar.MONTH));
		target.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
		target.set(Calendar.HOUR_OF_DAY, hourOfDay);
		target.set(Calendar.MINUTE, minute);
		
		// A time that has already passed today means the same time tomorrow.
		if (!target.after(now)) {
			target.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		Logger.log("FragmentTimer", "target=" + target);
		
		// Milliseconds are divided by 1000 as a long before the cast to int.
		heater.setTimer((int)((target.getTimeInMillis() - now.getTimeInMillis()) / 1000L));
	}
	
	private void dismissTimePicker() {
	    if (timePicker != null) {
	        timePicker.dismiss();
	        timePicker = null;
	    }
	}
	
	/**
	 * Acts only on listed heaters, and dismisses the picker when it was open for the removed
	 * heater.
	 */
	private void removeTimerDevice(BleDevice device) {
	    if (timers.contains(device)) {
            timers.remove(device);
            adapter.notifyDataSetChanged();
            
            if (selectedHeater == device) {
                dismissTimePicker();
            }
        }
	}
	
	@Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object param) {
        Heater heater = (Heater)device;
        
        switch (event) {
        case 10000:
            // Only heaters in state 3 that DeviceFilter does not exclude are added; any other
            // state removes the heater.
            if (heater.getState() == 3) {
                if (DeviceFilter.isExcluded(heater)) {
                    return;
                }
                
                timers.add(heater);
                Collections.sort(timers, DeviceListFragment.DEVICE_COMPARATOR);
                break;
            }
            
            removeTimerDevice(device);
            return;
            
        case 10001:
            // For event 10001, param is an Integer code, and each case refreshes so the switches
            // revert to the heater's values. For 20703 the limit is shown in minutes, so a limit
            // of 7200 reads as 120.
            switch ((Integer)param) {
            case 20702:
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                return;
                
            case 20703:
                adapter.notifyDataSetChanged();
                ByteUtils.showToast(getContext(), getString(R.string.timer_value_wrong, heater.getTimerLimit() / 60));
                adapter.notifyDataSetChanged();
                return;
                
            default:
                adapter.notifyDataSetChanged();
                return;
            }
            
        case 10003:
            Collections.sort(timers, DeviceListFragment.DEVICE_COMPARATOR);
            break;
            
        // These events need only the refresh at the end.
        case 10701:
        case 10702:
            break;
            
        default:
            return;
        }
        
        // Reached only by the cases that break.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onDeviceDeleted(BleDevice device) {
        removeTimerDevice(device);
    }
    
    @Override
	protected String getLogTag() {
		return "FragmentTimer";
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// Missing extras give -1, which is passed to applyTime unchanged.
				int hourOfDay = data.getIntExtra("key.hour_of_day", -1);
				int minute = data.getIntExtra("key.minute", -1);
				
				applyTime(selectedHeater, hourOfDay, minute);
			} else {
				// On cancel, the refresh rebinds the switch to the heater's actual timer, turning
				// it back off.
				adapter.notifyDataSetChanged();
			}
			
			// The picker is dismissed whether the result was accepted or cancelled.
			dismissTimePicker();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Heater heater = (Heater)buttonView.getTag();
		
		if (isChecked) {
			selectedHeater = heater;
			showTimePicker();
		} else {			
			// Turning the switch off sends a timer of 0.
			heater.setTimer(0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
	    View view = inflater.inflate(R.layout.fragment_timer, container, false);
		
		((TextView)view.findViewById(R.id.title)).setText(R.string.timer);
		
		ListView lv = (ListView)view.findViewById(R.id.timer_list);
		
		lv.setEmptyView(view.findViewById(R.id.empty_view));
		// TimerAdapter creates its inflater lazily from the activity on the first row.
		adapter = new TimerAdapter();
		lv.setAdapter(adapter);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Starts empty on each start, and rows return only as state events arrive; any picker left
		// open from before is dismissed.
		timers.clear();
		adapter.notifyDataSetChanged();
		dismissTimePicker();
	}
}
