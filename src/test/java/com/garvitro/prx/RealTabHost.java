package com.garvitro.prx;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric. Robolectric's built-in ShadowTabHost and
 * ShadowTabSpec keep tab specs in a list and never add the tab indicators to the TabWidget, so a
 * screen that styles its tabs (PartyDetailActivity) finds none. These shadows implement nothing,
 * so every TabHost and TabSpec method is the framework's own. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
