package com.zalrirel.android.app.base.app;

import android.support.v4.app.ListFragment;

/**
 * Base of the app's list screens.
 */
public abstract class BaseListFragment extends ListFragment {

    /** Tag of this screen, also used for its log lines. */
    protected abstract String getFragmentTag();
}
