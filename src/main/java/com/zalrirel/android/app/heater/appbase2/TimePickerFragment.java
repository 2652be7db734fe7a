/*
 * Shows a 24-hour time picker that starts at the current time. The result goes to the target
 * fragment's onActivityResult with the given request code: RESULT_OK with key.hour_of_day and
 * key.minute extras when a time is set, otherwise RESULT_CANCELED with no data. A target fragment
 * must be set before showing, because both paths call getTargetFragment directly.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;

import com.zalrirel.android.app.base.app.BaseDialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends BaseDialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Set by onTimeSet so that the dismiss following a chosen time does not also report a cancel.
     */
    private boolean timeSet;

    public TimePickerFragment() {
        // Not cancelable, so back presses and touches outside the dialog do not close it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    protected String getDialogTag() {
        return "DialogTimePicker";
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!timeSet) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        timeSet = true;
        Intent data = new Intent();
        data.putExtra("key.hour_of_day", hourOfDay);
        data.putExtra("key.minute", minute);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }
}
