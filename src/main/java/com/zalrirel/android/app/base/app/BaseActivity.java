package com.zalrirel.android.app.base.app;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the app; subclasses name the tag their log lines appear under.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Tag for this activity's log lines. */
    protected abstract String getLogTag();
}
