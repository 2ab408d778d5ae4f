/*
 * Static helpers that query fragments through ComponentHost. One checks whether the fragment in a
 * container reports ready (null or non-host fragments give false). The other walks up the parent
 * fragments, then the activity chain, to find a component of a requested type.
 */
package com.garlavo.engine.ui.lookup;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garlavo.engine.ui.activity.ActivityHost;
import com.garlavo.engine.ui.fragment.ComponentHost;

public class FragmentLookup {
	
	public static boolean isFragmentActive(final FragmentManager fragmentManager, final int id) {
		final Fragment fragment = fragmentManager.findFragmentById(id);
		return (fragment instanceof ComponentHost && ((ComponentHost) fragment).isReady());
	}

	public static <T> T findHost(final Fragment fragment, final Class<T> cls) {
		if (fragment != null) {
			// The walk starts at the parent, so the fragment itself is never asked. The nearest
			// ancestor with a non-null answer wins.
			for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
				if (parent instanceof ComponentHost) {
					final T t = ((ComponentHost) parent).findComponent(cls);
					if (t != null) {
						return t;
					}
				}
			}

			for (Activity parent = fragment.getActivity(); parent != null; parent = parent.getParent()) {
				if (parent instanceof ActivityHost) {
					final T t = ((ActivityHost) parent).findComponent(cls);
					if (t != null) {
						return t;
					}
				}
			}
		}
		return null;
	}
}
