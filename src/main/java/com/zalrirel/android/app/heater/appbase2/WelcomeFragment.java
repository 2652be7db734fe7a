package com.zalrirel.android.app.heater.appbase2;

/**
 * The app's welcome screen, shown for two seconds at launch.
 */
public class WelcomeFragment extends com.zalrirel.android.app.base.app.WelcomeFragment {

    @Override
    protected long getDelayMillis() {
        // Two seconds, in milliseconds, that the welcome screen stays up.
        return 2000;
    }

    @Override
    protected String getLogTag() {
        return "FragmentWelcome";
    }
}
