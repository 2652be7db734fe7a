/*
 * Asks for an existing password in one field and passes the typed text, without checking it, to a
 * listener or to the target fragment as the "key.password" extra with RESULT_OK. Cancel reports
 * RESULT_CANCELED. Both buttons use ordinary dialog listeners, so AlertDialog closes the dialog
 * after either click. An error resource passed in "key.error" is shown once on resume, so a caller
 * can reopen the dialog after a wrong password.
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
import android.widget.EditText;

/**
 * The dialog to verify a password
 */
public class PasswordVerifyDialog extends AppDialogFragment {

    /**
     * Held only in this instance; without it results go to the target fragment.
     */
    private PasswordVerifyListener listener;

    public PasswordVerifyDialog() {
        setCancelable(false);
    }

    /**
     * Reads the field's current text each time it is called.
     */
    private String getFieldText(int resId) {
        EditText editText = (EditText) getRootView().findViewById(resId);
        return editText.getText().toString();
    }

    private void showError(EditText editText, int resId) {
        editText.requestFocus();
        editText.setError(getActivity().getText(resId));
    }

    private String getPassword() {
        return getFieldText(R.id.password);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_password_verify, null);

        // The password is read inside the click handler, before AlertDialog's automatic dismiss
        // runs.
        builder.setTitle(getArguments().getString("key.title")).setView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hideKeyboard();

                if (listener != null) {
                    listener.onPasswordVerified(getPassword());
                } else {
                    // notify the target fragment
                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment != null) {
                        Intent intent = new Intent();
                        intent.putExtra("key.password", getPassword());
                        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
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
        return builder.create();
    }

    public void setPasswordVerifyListener(PasswordVerifyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // display an error
        int errorResId = getArguments().getInt("key.error", -1);
        if (errorResId != -1) {
            EditText editText = (EditText) getRootView().findViewById(R.id.password);
            showError(editText, errorResId);
            getArguments().remove("key.error");
        }
    }

    public interface PasswordVerifyListener {
        void onPasswordVerified(String password);

        void onCancel();
    }

    @Override
    protected String getLogTag() {
        return "DialogPasswordVerify";
    }
}
