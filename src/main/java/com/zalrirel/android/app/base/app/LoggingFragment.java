/*
 * Base list fragment that writes a debug log line for each lifecycle callback it overrides, tagged
 * by the subclass through getLogTag, and then defers to the ListFragment implementation. The line
 * is logged before the super call in every callback, so it appears even if the framework method
 * then throws.
 */
package com.zalrirel.android.app.base.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrirel.android.util.Logger;

public abstract class LoggingFragment extends android.support.v4.app.ListFragment {

    /**
     * Supplies the tag for every log line below and is called again on each callback.
     */
    protected abstract String getLogTag();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The saved-state bundle is logged as is, which shows null on a first creation.
        Logger.debug(getLogTag(), "onActivityCreated(" + savedInstanceState + ")");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Only this callback prefixes the fragment's own string form, which tells instances apart
        // when several attach to one activity.
        Logger.debug(getLogTag(), this + ".onAttach(" + activity + ")");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(getLogTag(), "onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(getLogTag(), "onCreateView(" + inflater + ", " + container + ", " + savedInstanceState + ")");
        // Returns the list view built by ListFragment; subclasses that want another layout
        // override this.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger.debug(getLogTag(), "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.debug(getLogTag(), "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.debug(getLogTag(), "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.debug(getLogTag(), "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(getLogTag(), "onResume()");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Unlike the creation and restore callbacks, the bundle itself is not logged here.
        Logger.debug(getLogTag(), "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.debug(getLogTag(), "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.debug(getLogTag(), "onStop()");
        super.onStop();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Logger.debug(getLogTag(), "onViewStateRestored(" + savedInstanceState + ")");
        super.onViewStateRestored(savedInstanceState);
    }
}
