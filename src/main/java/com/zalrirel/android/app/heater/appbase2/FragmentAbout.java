/*
 * Shows the about screen with the app's version name, taken from the package manager; its back
 * button pops the fragment back stack.
 */
package com.zalrirel.android.app.heater.appbase2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrirel.android.app.base.app.SimpleFragment;

public class FragmentAbout extends SimpleFragment implements View.OnClickListener {

    public static final String TAG = "FragmentAbout";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, parent, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.about);
        // The installed version name is formatted into the app_version string, so the text follows
        // whatever the package reports.
        try {
            ((TextView) view.findViewById(R.id.app_version)).setText(getString(R.string.app_version,
                    getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Only the version line stays empty.
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            // Popping undoes the last fragment transaction recorded on the back stack, which
            // removes this screen when it was added with one.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected String getLogTag() {
        return "FragmentAbout";
    }
}
