/*
 * Lets the user edit a name, prefilled from the "key.name" argument, within the byte-length bounds
 * "key.name.length.min" and "key.name.length.max". The OK handler is replaced in onShow so a name
 * out of range keeps the dialog open with an error. A valid name goes to the listener, or to the
 * target fragment with RESULT_OK, the new name and the echoed "key.index". Cancel reports
 * RESULT_CANCELED, and neither handler closes the dialog itself.
 */
package com.zalrirel.android.app.base.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RenameDialog extends AppDialogFragment {

    /**
     * Held only in this instance; without it results go to the target fragment.
     */
    private RenameListener listener;

    public RenameDialog() {
        setCancelable(false);
    }

    private String getFieldText(int resId) {
        EditText editText = (EditText) getRootView().findViewById(resId);
        return editText.getText().toString();
    }

    private void showError(EditText editText, int resId) {
        editText.requestFocus();
        editText.setError(getActivity().getText(resId));
    }

    private String getName() {
        return getFieldText(R.id.name);
    }

    /**
     * Length is counted in bytes of the platform default charset, which is UTF-8 on Android, while
     * the input filter counts characters. With a maximum of 10, ten ASCII letters pass, but six
     * "é" take 12 bytes and are rejected as too long even though the filter accepts them.
     * Bundle.getInt returns 0 for a missing key, so without a minimum no name is too short.
     */
    private boolean validateName() {
        String name = getName();
        int resId;
        EditText editText = (EditText) getRootView().findViewById(R.id.name);
        if (name.getBytes().length < getArguments().getInt("key.name.length.min")) {
            resId = R.string.name_too_short;
        } else if (name.getBytes().length <= getArguments().getInt("key.name.length.max")) {
            return true;
        } else {
            resId = R.string.name_too_long;
        }
        showError(editText, resId);
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rename, null);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("key.title"));
        EditText nameField = ((EditText) view.findViewById(R.id.name));
        nameField.setHint(getString(R.string.name_change_hint, getArguments().getInt("key.name.length.min"),
                getArguments().getInt("key.name.length.max")));
        nameField.setText(getArguments().getString("key.name"));
        // The filter caps typing at the maximum in characters; the byte limit is enforced only in
        // validateName.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getArguments().getInt("key.name.length.max"))});
        // The dialog title uses "key.device.name", while the layout's own title view shows
        // "key.title".
        builder.setTitle(getArguments().getString("key.device.name")).setView(view).setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // override the default behaviour to prevent auto dismiss the dialog if
                // the name is invalid
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!validateName()) {
                            return;
                        }

                        // The keyboard is hidden only after validation passes, so it stays up
                        // while the user fixes a rejected name.
                        hideKeyboard();

                        if (listener != null) {
                            listener.onNameChanged(getName());
                        } else {
                            // notify the target fragment
                            Fragment targetFragment = getTargetFragment();
                            if (targetFragment != null) {
                                Intent intent = new Intent();
                                // The "key.index" argument is echoed back together with the new
                                // name.
                                intent.putExtra("key.index", getArguments().getInt("key.index"));
                                intent.putExtra("key.name", getName());
                                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            }
                        }
                    }
                });
                // Cancel is replaced as well, so it reports without closing the dialog itself.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();

                        if (listener != null) {
                            listener.onCancel();
                        } else {
                            // notify the target fragment
                            Fragment targetFragment = getTargetFragment();
                            if (targetFragment != null) {
                                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                            }
                        }
                    }
                });
            }
        });
        return dialog;
    }

    public interface RenameListener {
        void onNameChanged(String name);

        void onCancel();
    }

    @Override
    protected String getLogTag() {
        return "DialogRename";
    }
}
