package com.zalrirel.android.app.base.app;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's dialogs: gives access to the dialog's views and hides the soft keyboard.
 */
public abstract class AppDialogFragment extends DialogFragment {

    /** Tag for this dialog's log lines. */
    protected abstract String getLogTag();

    /**
     * Root view of the shown dialog, for looking up the views of its content; valid once the
     * dialog has been created.
     */
    protected View getRootView() {
        return getDialog().getWindow().getDecorView();
    }

    /** Hides the soft keyboard opened for a field of this dialog. */
    protected void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the dialog window's token, because the focused field sits in the dialog's window
        // and not in the activity's.
        imm.hideSoftInputFromWindow(getRootView().getWindowToken(), 0);
    }
}
