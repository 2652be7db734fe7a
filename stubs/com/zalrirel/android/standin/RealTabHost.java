// Stand-in for Robolectric's TabHost shadows: the platform's TabHost runs, as on a phone.
package com.zalrirel.android.standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stands in for Robolectric's TabHost shadows, which keep the tabs out of the tab bar: with these
 * empty shadows the platform's own TabHost runs, so the main screen's tab bar is there to tap and
 * to draw, as on a phone. Named in src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
