package com.zalrirel.android.app.heater.appbase2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on a field as soon as the user edits the text it watches.
 */
public class ClearErrorTextWatcher implements TextWatcher {

    /**
     * This can be a different field from the one being watched, so an edit in one field clears the
     * error on another.
     */
    private final EditText errorField;

    /** @param errorField the field whose error is cleared */
    public ClearErrorTextWatcher(EditText errorField) {
        this.errorField = errorField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Also runs for text set from code, so setText on the watched field clears the error too.
        errorField.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
