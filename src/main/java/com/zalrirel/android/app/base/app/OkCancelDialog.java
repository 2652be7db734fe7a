/*
 * Shows a confirmation dialog whose title and message come from the "key.title" and "key.content"
 * arguments. OK and Cancel each report to the listener when one is set, otherwise to the target
 * fragment through onActivityResult with RESULT_OK or RESULT_CANCELED and no data. With neither
 * listener nor target, a click only dismisses the dialog.
 */
package com.zalrirel.android.app.base.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class OkCancelDialog extends AppDialogFragment {

    /**
     * Held only in this instance and not in the arguments, so a recreated dialog falls back to the
     * target fragment.
     */
    private OkCancelListener listener;

    public OkCancelDialog() {
        // Back presses and outside touches do not close it, so one of the two buttons decides the
        // result.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("key.title"))
                .setMessage(getArguments().getString("key.content"))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onOk();
                        } else {
                            // The target fragment gets the request code it registered with
                            // setTargetFragment, so the caller can tell this dialog's result apart
                            // from others.
                            Fragment targetFragment = getTargetFragment();
                            if (targetFragment != null) {
                                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                } else {
                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment != null) {
                        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    }
                }
            }
        });
        return builder.create();
    }

    public void setOkCancelListener(OkCancelListener listener) {
        this.listener = listener;
    }

    public interface OkCancelListener {
        void onOk();

        void onCancel();
    }

    @Override
    protected String getLogTag() {
        return "DialogOkCancel";
    }
}
