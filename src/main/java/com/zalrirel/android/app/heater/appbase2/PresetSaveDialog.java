/*
 * Asks which preset slot to save a color into and under what name, then reports the choice to its
 * target fragment. The arguments supply the color for the label's swatch, the current names of all
 * slots, the name length bounds and the device name used as title. The spinner lists one numbered
 * entry per slot, and picking one copies that slot's current name into the text field. The button
 * listeners are replaced once the dialog shows, so an invalid name leaves the dialog open with an
 * error instead of closing it.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.AppDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class PresetSaveDialog extends AppDialogFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Current names indexed by slot position, matching the spinner entries one to one.
     */
    private String[] presetNames;

    public PresetSaveDialog() {
        // Back press and outside touches don't close the dialog; only OK with a valid name, or
        // Cancel, does.
        setCancelable(false);
    }

    @Override
    @SuppressLint({"InflateParams"})
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Spinner presets;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_led_save_preset, null);

        TextView label = (TextView) view.findViewById(R.id.label_preset_save);

        // Index 2 of the relative compound drawables is the end drawable, which must be a
        // GradientDrawable to take the color.
        Drawable icon = label.getCompoundDrawablesRelative()[2];
        ((GradientDrawable) icon).setColor(getArguments().getInt("color"));

        presets = (Spinner) view.findViewById(R.id.preset_index);
        presetNames = getArguments().getStringArray("presets");
        List<String> displayNames = new ArrayList<String>();
        for (int i = 0; i < presetNames.length; i++) {
            // Entries are numbered from 1, so slot 0 shows as preset 1.
            displayNames.add(getString(R.string.preset_index, i + 1));
        }
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, displayNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        presets.setAdapter(adapter);
        presets.setOnItemSelectedListener(this);

        final EditText presetName = (EditText) view.findViewById(R.id.preset_name);
        presetName.setHint(getString(R.string.name_change_hint, getArguments().getInt("preset.name.length.min"), getArguments().getInt("preset.name.length.max")));
        // Starts with the first slot's name, matching the spinner's default first position.
        presetName.setText(presetNames[0]);

        // LengthFilter counts characters while validateName counts bytes, so a name can fit the
        // filter yet still be refused as too long.
        presetName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getArguments().getInt("preset.name.length.max")) });
        builder.setTitle(getArguments().getString("device.name"))
            .setView(view)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The buttons exist only once the dialog is shown, so the listeners are attached
                // here; replacing them stops AlertDialog from closing the dialog on every click.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (validateName()) {
                            hideKeyboard();
                            Spinner presets = (Spinner) getDialog().findViewById(R.id.preset_index);
                            EditText presetName = (EditText) getDialog().findViewById(R.id.preset_name);
                            Intent data = new Intent();
                            // The spinner position is the slot index, since the entries were built
                            // in slot order.
                            data.putExtra("preset.index", presets.getSelectedItemPosition());
                            data.putExtra("preset.name", presetName.getText().toString());
                            // Reports RESULT_OK with the selected slot position and the entered
                            // name.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                            dismiss();
                        }
                    }
                });
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        hideKeyboard();
                        // Reports RESULT_CANCELED with no data.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                        dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    protected String getLogTag() {
        return "DialogColorLedPresetSave";
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((EditText) getDialog().findViewById(R.id.preset_name)).setText(presetNames[position]);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private void showFieldError(EditText field, int errorId) {
        field.requestFocus();
        field.setError(getActivity().getText(errorId));
    }

    /**
     * Length is measured in bytes of the platform default charset, which is UTF-8 on Android. With
     * limits 2 to 10, Café counts 5 bytes and passes, and a lone é counts 2 and also passes even
     * though it is one character.
     */
    private boolean validateName() {
        EditText presetName = (EditText) getDialog().findViewById(R.id.preset_name);
        if (presetName.getText()
            .toString()
            .getBytes().length > getArguments().getInt("preset.name.length.max")) {
            showFieldError(presetName, R.string.name_too_long);
            return false;
        } else if (presetName.getText()
            .toString()
            .getBytes().length >= getArguments().getInt("preset.name.length.min")) {
            return true;
        } else {
            showFieldError(presetName, R.string.name_too_short);
            return false;
        }
    }
}
