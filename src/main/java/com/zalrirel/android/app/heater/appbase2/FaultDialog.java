/*
 * Shows a fault guide dialog built from three string resource ids passed as arguments (the fault
 * name, its cause and its remedy), with a single close button.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.AppDialogFragment;

public class FaultDialog extends AppDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Each argument is read with getInt and passed to getString, so a caller must put a valid
        // string resource id under key.fault, key.cause and key.remedy; the fault line reads as
        // the guide_fault label, a colon, then the fault text.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_guide_fault, null);
        ((TextView) view.findViewById(R.id.fault)).setText(getString(R.string.guide_fault) + ":" + getString(getArguments().getInt("key.fault")));
        ((TextView) view.findViewById(R.id.cause_detail)).setText(getString(getArguments().getInt("key.cause")));
        ((TextView) view.findViewById(R.id.remedy_detail)).setText(getString(getArguments().getInt("key.remedy")));
        // A null listener leaves the close button with the default behaviour of dismissing the
        // dialog.
        builder.setView(view)
            .setPositiveButton(R.string.close, null);
        Dialog dialog = builder.create();
        // The title bar is removed, which must be done before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected String getLogTag() {
        return "DialogFault";
    }
}
