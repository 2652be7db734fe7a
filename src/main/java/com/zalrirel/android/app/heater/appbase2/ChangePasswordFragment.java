/*
 * Lets the user change a heater's password. onClick checks the new password locally for a mismatch
 * with the retyped copy and for the configured length bounds. It then shows a blocking progress
 * dialog and calls heater.changePassword. The outcome arrives later through onDeviceUpdated, where
 * each handled result code hides the progress dialog and then shows a toast, marks a field with an
 * error, or opens one of two dialogs. The progress, OK and security dialog fields each hold at
 * most one live dialog: the show methods do nothing while their field is set, and the dismiss
 * methods clear it.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrirel.android.app.base.app.OkCancelDialog;
import com.zalrirel.android.app.base.app.OkDialog;
import com.zalrirel.android.app.heater.appbase.HeaterFragment;
import com.zalrirel.android.ble.connection.BleDevice;
import com.zalrirel.android.a.a.b.engineer.DeviceSecurity;
import com.zalrirel.android.util.ByteUtils;

public class ChangePasswordFragment extends HeaterFragment implements View.OnClickListener {

    /**
     * Non-null only while a change request is pending; showProgress and hideProgress are the only
     * places that set or clear it.
     */
    private ProgressDialog progressDialog;
    private OkDialog okDialog;
    private OkCancelDialog securityDialog;

    // Listeners

    @Override
    public void onDeviceAdded(BleDevice device) {
    }

    @Override
    public void onDeviceUpdated(BleDevice device, int event, Object data) {
        // Events for any other device are ignored, so another heater's results cannot end this
        // screen's pending request.
        if (heater != device) {
            return;
        }
        // Event 10102 ends the request with the success toast. Event 10001 carries an Integer
        // result code in data. A code not listed below leaves the progress dialog showing.
        switch (event) {
        case 10102:
            hideProgress();
            ByteUtils.showToast(getContext(), R.string.password_change_success);
            break;
        case 10001:
            switch ((Integer)data) {
            case 20105:
                hideProgress();
                ByteUtils.showToast(getContext(), R.string.password_change_error, Toast.LENGTH_LONG);
                break;

            case 20106:
                hideProgress();
                ByteUtils.showToast(getContext(), R.string.password_change_error_partial, Toast.LENGTH_LONG);
                break;

            case 20107:
                hideProgress();
                // Code 20107 puts the password_wrong message on the old-password field, and code
                // 20108 puts the same message on the new-password field.
                EditText oldPassword = (EditText)getView().findViewById(R.id.old_password);
                showFieldError(oldPassword, getString(R.string.password_wrong));
                break;

            case 20108:
                hideProgress();
                EditText newPassword = (EditText)getView().findViewById(R.id.new_password);
                showFieldError(newPassword, getString(R.string.password_wrong));
                break;

            case 20112:
                hideProgress();
                showOkDialog(R.string.device_compatibility_issue_when_change_password);
                break;

            case 20113:
                hideProgress();
                // The security dialog only stores a preference. Nothing here sends the change
                // again, so the user must press save once more.
                showSecurityDialog();
                break;
            }
            break;
        case 10000:
            // When this heater reaches state 5 the screen closes, and goBack also removes any
            // pending progress dialog.
            if (heater.getState() == 5) {
                goBack();
            }
            break;
        }
    }

    // Orders

    @Override
    protected void goBack() {
        // The progress dialog cannot be cancelled by the user, so without this step it would stay
        // on screen after navigating away.
        hideProgress();
        super.goBack();
    }

    @Override
    public void onDeviceDeleted(BleDevice device) {
        if (device == this.device) {
            goBack();
        }
    }

    @Override
    protected void cancelRequest() {
        // Cancelling only removes the progress dialog; nothing here withdraws a change already
        // sent to the heater.
        hideProgress();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.back) {
            hideKeyboard();
            goBack();
        } else if (id == R.id.action) {
            int minLength = getActivity().getResources().getInteger(R.integer.password_min_length);
            int maxLength = getActivity().getResources().getInteger(R.integer.password_max_length);
            EditText oldPassword = (EditText)getActivity().findViewById(R.id.old_password);
            EditText newPassword = (EditText)getActivity().findViewById(R.id.new_password);
            EditText retypePassword = (EditText)getActivity().findViewById(R.id.retype_new_password);
            // Checks run in the order mismatch, too short, too long, and only the first failure is
            // shown. For example, new "abc" with retype "abd" reports a mismatch even when 3 is
            // below the minimum. Both bounds are inclusive, so a length equal to min or max
            // passes.
            if (!newPassword.getText().toString().equals(retypePassword.getText().toString())) {
                showFieldError(newPassword, getActivity().getText(R.string.password_mismatch));
            } else if (newPassword.getText().toString().length() < minLength) {
                showFieldError(newPassword, getActivity().getText(R.string.password_too_short));
            } else if (newPassword.getText().toString().length() > maxLength) {
                showFieldError(newPassword, getActivity().getText(R.string.password_too_long));
            } else {
                // The old password is not checked locally; if it is rejected, code 20107 later
                // marks its field.
                hideKeyboard();
                showProgress();
                heater.changePassword(oldPassword.getText().toString(), newPassword.getText().toString());
            }
        }
    }

    // View

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        view.findViewById(R.id.back).setOnClickListener(this);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(R.string.password);

        TextView action = (TextView)view.findViewById(R.id.action);
        action.setText(R.string.save);
        action.setOnClickListener(this);

        TextView newPasswordTitle = (TextView) view.findViewById(R.id.new_password_label);
        // The label is formatted from the same two integer resources that onClick validates
        // against, so the hint and the checks match.
        newPasswordTitle.setText(getActivity().getResources().getString(R.string.password_new_hint,
                getActivity().getResources().getInteger(R.integer.password_min_length),
                getActivity().getResources().getInteger(R.integer.password_max_length)));

        EditText oldPassword = (EditText)view.findViewById(R.id.old_password);
        oldPassword.addTextChangedListener(new ClearErrorTextWatcher(oldPassword));
        EditText newPassword = (EditText)view.findViewById(R.id.new_password);
        newPassword.addTextChangedListener(new ClearErrorTextWatcher(newPassword));
        EditText retypePassword = (EditText)view.findViewById(R.id.retype_new_password);
        // The retype field's watcher is bound to the new-password field, which is where onClick
        // shows a mismatch error.
        retypePassword.addTextChangedListener(new ClearErrorTextWatcher(newPassword));
        return view;
    }

    @Override
    protected String getLogTag() {
        return "FragmentChangePassword";
    }

    private void showFieldError(EditText field, CharSequence error) {
        // Focus comes first so the error popup appears on the field the user has to correct.
        field.requestFocus();
        field.setError(error);
    }

    private void showProgress() {
        // The guard keeps a repeated tap from stacking dialogs. Because the dialog is not
        // cancelable, only hideProgress closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getActivity().getText(R.string.updating));
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showOkDialog(int res) {
        if (okDialog == null) {
            okDialog = new OkDialog();
            Bundle bundle = new Bundle();
            bundle.putString("key.title", device.getName());
            bundle.putString("key.content", getString(res));
            okDialog.setArguments(bundle);
            okDialog.setOkListener(new OkDialog.OkListener() {
                @Override
                public void onOk() {
                    // Clearing the field through dismissOkDialog lets a later result code show a
                    // fresh dialog.
                    dismissOkDialog();
                }
            });
            okDialog.show(getActivity().getSupportFragmentManager(), "DialogOk");
        }
    }

    private void dismissOkDialog() {
        if (okDialog != null) {
            okDialog.dismiss();
            okDialog = null;
        }
    }

    private void showSecurityDialog() {
        if (securityDialog == null) {
            securityDialog = new OkCancelDialog();
            Bundle bundle = new Bundle();
            bundle.putCharSequence("key.title", device.getName());
            bundle.putCharSequence("key.content", getString(
                    com.zalrirel.android.app.base.app.R.string.device_compatibility_issue_reduce_security_level));
            securityDialog.setArguments(bundle);
            securityDialog.setOkCancelListener(new OkCancelDialog.OkCancelListener() {
                @Override
                public void onOk() {
                    // Accepting stores the reduced-security preference through DeviceSecurity;
                    // cancelling only closes the dialog.
                    DeviceSecurity.setReduceSecurityLevel(getContext(), true);
                    dismissSecurityDialog();
                }
                @Override
                public void onCancel() {
                    dismissSecurityDialog();
                }
            });
            securityDialog.show(getActivity().getSupportFragmentManager(), "DialogOkCancel");
        }
    }

    private void dismissSecurityDialog() {
        if (securityDialog != null) {
            securityDialog.dismiss();
            securityDialog = null;
        }
    }
}
