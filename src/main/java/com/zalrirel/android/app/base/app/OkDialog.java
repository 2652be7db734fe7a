/*
 * Shows a one-button message dialog whose title and text come from the "key.title" and
 * "key.content" arguments. Pressing OK calls the listener when one is set, otherwise sends
 * RESULT_OK with no data to the target fragment's onActivityResult; the dialog then closes.
 */
package com.zalrirel.android.app.base.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class OkDialog extends AppDialogFragment {

    /**
     * Held only in this instance and not in the arguments, so after the fragment is recreated the
     * target fragment path is used instead.
     */
    private OkListener listener;

    public OkDialog() {
        // Back presses and outside touches cannot close it, so OK is the only way out.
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
                            // notify the target fragment
                            Fragment targetFragment = getTargetFragment();
                            if (targetFragment != null) {
                                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                            }
                        }
                    }
                });
        return builder.create();
    }


    public void setOkListener(OkListener listener) {
        this.listener = listener;
    }

    public interface OkListener {
        void onOk();
    }

    @Override
    protected String getLogTag() {
        return "DialogOk";
    }
}
