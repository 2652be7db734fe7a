/*
 * Lets the user edit the current device's name: the view shows the name and the allowed length
 * range, the save action checks the length and calls setName, and later device events report
 * success or failure by toast. The device and target fields come from HeaterBaseFragment, and the
 * fragment leaves through goBack when the device reaches state 5 or its target is deleted.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrirel.android.app.heater.appbase.HeaterBaseFragment;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.util.ByteUtils;

public class RenameFragment extends HeaterBaseFragment implements View.OnClickListener {
    private void showError(EditText editText, CharSequence error) {
        editText.requestFocus();
        editText.setError(error);
    }

    @Override
    protected String getLogTag() {
        return "FragmentRename";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rename, container, false);

        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.title)).setText(R.string.name_change);
        TextView action = (TextView)view.findViewById(R.id.action);
        action.setText(R.string.save);
        action.setOnClickListener(this);
        TextView hint = (TextView)view.findViewById(R.id.new_name_label);
        // The hint is filled with the minimum and maximum lengths from resources, the same values
        // the save action checks.
        hint.setText(getActivity().getResources().getString(R.string.name_change_hint,
                getActivity().getResources().getInteger(R.integer.name_min_length),
                getActivity().getResources().getInteger(R.integer.name_max_length)));
        EditText rename = (EditText)view.findViewById(R.id.rename);
        rename.setText(device.getName());
        rename.addTextChangedListener(new ClearErrorTextWatcher(rename));
        return view;
    }

    @Override
    protected void onReset() {
    }

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int eventCode, Object extra) {
        // Compares by reference, so only events for this exact device object count.
        if (this.device != device) {
            return;
        }
        switch (eventCode) {
            case 10000:
                if (this.device.getState() == 5) {
                    goBack();
                }
                break;
            case 10003:
                ByteUtils.showToast(getContext(), R.string.name_change_success);
                break;
            case 10001:
                // For event 10001 the extra must be an Integer code; codes other than 20110 and
                // 20109 show nothing.
                switch ((Integer)extra) {
                    case 20110:
                        ByteUtils.showToast(getContext(), R.string.name_change_error_invalid_name, Toast.LENGTH_LONG);
                        break;
                    case 20109:
                        ByteUtils.showToast(getContext(), R.string.name_change_error, Toast.LENGTH_LONG);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
        if (target == device) {
            goBack();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            hideKeyboard();
            goBack();
        } else if (id == R.id.action) {
            int minLength = getActivity().getResources().getInteger(R.integer.name_min_length);
            int maxLength = getActivity().getResources().getInteger(R.integer.name_max_length);
            // The field is found through the activity, so this relies on the fragment's view being
            // attached.
            EditText rename = (EditText)getActivity().findViewById(R.id.rename);
            String name = rename.getText().toString();
            // Length is counted in bytes of the platform default charset, UTF-8 on Android, not in
            // characters: a four-letter name made of two-byte letters measures 8.
            if (name.getBytes().length < minLength) {
                showError(rename, getActivity().getText(R.string.name_too_short));
            } else if (name.getBytes().length > maxLength) {
                showError(rename, getActivity().getText(R.string.name_too_long));
            } else {
                hideKeyboard();
                // An unchanged name sends nothing, so no success toast follows.
                if (!name.equals(device.getName())) {
                    device.setName(name);
                }
            }
        }
    }
}
