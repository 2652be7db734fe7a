/*
 * Asks for a new password twice and hands a valid one to a listener or, failing that, to the
 * target fragment as the "key.password" extra with RESULT_OK. The positive and negative button
 * handlers are replaced in onShow, so invalid input leaves the dialog open with an error on the
 * new-password field. Neither handler dismisses the dialog. A caller can pass an error resource in
 * "key.error", which onResume shows once and then removes from the arguments.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * the dialog to create a password
 */
public class PasswordCreateDialog extends AppDialogFragment {
    /**
     * Held only in this instance; without it the result goes to the target fragment.
     */
    private PasswordCreateListener listener;

    public PasswordCreateDialog() {
        setCancelable(false);
    }

    /**
     * Reads the current text at call time, so getNewPassword always returns what is in the field
     * when the button is pressed.
     */
    private String getFieldText(int resId) {
        EditText editText = (EditText) getRootView().findViewById(resId);
        return editText.getText().toString();
    }

    private void showError(EditText editText, int resId) {
        editText.requestFocus();
        editText.setError(getActivity().getText(resId));
    }

    /**
     * Checks run in order: match, then minimum, then maximum length from integer resources. With a
     * minimum of 6, "abc" typed twice is too short, while "abcdef" and "abcdeg" fail as a mismatch
     * first. Every error goes to the new-password field.
     */
    private boolean validatePasswords() {
        String newPassword = getNewPassword();
        String confirmPassword = getConfirmPassword();
        int resId;
        EditText editText = (EditText) getRootView().findViewById(R.id.new_password);
        if (!newPassword.equals(confirmPassword)) {
            resId = R.string.password_mismatch;
        } else {
            int minLength = getActivity().getResources().getInteger(R.integer.password_min_length);
            if (newPassword.length() < minLength) {
                resId = R.string.password_too_short;
            } else if (newPassword.length() > getActivity().getResources().getInteger(R.integer.password_max_length)) {
                resId = R.string.password_too_long;
            } else {
                return true;
            }
        }
        showError(editText, resId);

        return false;
    }

    private String getNewPassword() {
        return getFieldText(R.id.new_password);
    }


    private String getConfirmPassword() {
        return getFieldText(R.id.new_password_confirm);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_password_create, null);
        final EditText newPasswordField = ((EditText) view.findViewById(R.id.new_password));
        // The hint shows the allowed range by formatting the minimum and maximum lengths into the
        // string resource.
        newPasswordField.setHint(getString(R.string.password_new_hint, getResources().getInteger(R.integer.password_min_length),
                getResources().getInteger(R.integer.password_max_length)));
        // The buttons get null listeners here because they only exist after the dialog is shown;
        // onShow attaches the real handlers.
        builder.setTitle(getArguments().getString("key.title")).setView(view).setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // override the default behaviour to prevent auto dismiss the dialog
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideKeyboard();

                        if (!validatePasswords()) {
                            return;
                        }

                        if (listener != null) {
                            // The field is read again here, after validation passed.
                            listener.onPasswordCreated(getNewPassword());
                        } else {
                            // notify the target fragment
                            Fragment targetFragment = getTargetFragment();
                            if (targetFragment != null) {
                                Intent intent = new Intent();
                                intent.putExtra("key.password", getNewPassword());
                                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            }
                        }
                    }
                });

                // Cancel is replaced too, so it also reports without closing the dialog itself.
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

    public void setPasswordCreateListener(PasswordCreateListener listener) {
        this.listener = listener;
    }


    public interface PasswordCreateListener {
        void onPasswordCreated(String password);

        void onCancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // display an error
        int errorResId = getArguments().getInt("key.error", -1);
        if (errorResId != -1) {
            EditText editText = (EditText) getRootView().findViewById(R.id.new_password);
            showError(editText, errorResId);
            getArguments().remove("key.error");
        }
    }

    @Override
    protected String getLogTag() {
        return "DialogPasswordCreate";
    }
}
