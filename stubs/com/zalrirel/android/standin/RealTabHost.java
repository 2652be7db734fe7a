// Part of the test host, not the app: lets the platform's own TabHost run under Robolectric.
package com.zalrirel.android.standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the test host, not app code: lets Android's own TabHost run under Robolectric. The
 * shadow that Robolectric brings for it keeps tabs in a list and puts their indicators over the
 * host instead of in its TabWidget, so the tabs could not be tapped or seen.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Android's own tab spec, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
