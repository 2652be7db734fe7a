package com.zalrirel.android.app.base.app;

import android.support.v4.app.Fragment;

/**
 * Plain support fragment for screens that do not follow devices.
 */
public abstract class SimpleFragment extends Fragment {

    /** Tag for this fragment's log lines. */
    protected abstract String getLogTag();
}
