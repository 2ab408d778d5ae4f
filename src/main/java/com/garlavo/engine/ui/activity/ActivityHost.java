package com.garlavo.engine.ui.activity;

import com.garlavo.engine.ui.fragment.ComponentHost;

/**
 * An activity that FragmentLookup.findHost can ask for components on behalf of its fragments.
 */
public interface ActivityHost extends ComponentHost {
}
