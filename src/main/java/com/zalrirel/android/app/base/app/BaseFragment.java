package com.zalrirel.android.app.base.app;

/**
 * Device-following fragment that can close itself, whether it is shown as a dialog or placed in
 * a container on the back stack.
 */
public abstract class BaseFragment extends BaseDialogFragment {

    /** Dismisses the dialog, or pops the screen off the back stack. */
    protected void close() {
        if (getShowsDialog()) {
            dismiss();
        } else {
            // popBackStack pops the top entry, so this screen must be the last one added to the
            // back stack.
            getFragmentManager().popBackStack();
        }
    }
}
